/*
 * Turns a list of Subscribe items into an alphabetical list whose rows carry a letter header and a
 * divider. A row shows its header only when its py value differs from the previous row's. It shows
 * its divider only when the next row shares its py value, so the list must already be grouped by
 * py for each group to get a single header. getPositionForSection maps a letter's character code
 * to the first row whose py starts with it, while getSections and getSectionForPosition return
 * fixed empty values.
 */
package com.elvalia.yiban.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.model.Subscribe;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class FindMoreAdapter extends BaseAdapter implements SectionIndexer {

    private Context mContext;
    private List<Subscribe> list;

    public FindMoreAdapter(Context context, List<Subscribe> mdata) {
        this.mContext = context;
        this.list = mdata;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates the row and looks up its views only for a fresh row. Recycled rows reuse the
        // holder stored in the tag, so every visibility and text below must be set on each call.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_name, null);
            holder.tv_title = (TextView) convertView.findViewById(R.id.name_title);
            holder.tv_letter = (TextView) convertView.findViewById(R.id.name_letter);
            holder.ll_letter = (LinearLayout) convertView.findViewById(R.id.name_letter_ll);
            holder.iv_line = (ImageView) convertView.findViewById(R.id.name_line);
            convertView.setTag(holder);
            AutoUtils.autoSize(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Subscribe itemData = list.get(position);
        // The first row always shows its header, since there is no previous row to compare with.
        if (position == 0) {
            holder.ll_letter.setVisibility(View.VISIBLE);
            holder.tv_letter.setText(itemData.getPy());
        } else {
            String previousLetters = list.get(position - 1).getPy();
            // Rows that share the previous row's py value hide the header. For example, py values
            // A, A, B show headers on rows 0 and 2 only.
            if (itemData.getPy().equals(previousLetters)) {
                holder.ll_letter.setVisibility(View.GONE);
            } else {
                holder.ll_letter.setVisibility(View.VISIBLE);
                holder.tv_letter.setText(itemData.getPy());
            }
        }

        // The last row never shows a divider. Other rows show one only when the next row is in the
        // same py group, so A, A, B puts a divider under row 0 alone.
        if (position == list.size() - 1) {
            holder.iv_line.setVisibility(View.GONE);
        } else {
            String nextLetters = list.get(position + 1).getPy();
            if (itemData.getPy().equals(nextLetters)) {
                holder.iv_line.setVisibility(View.VISIBLE);
            } else {
                holder.iv_line.setVisibility(View.GONE);
            }
        }

        holder.tv_title.setText(itemData.getName());
        return convertView;
    }

    @Override
    public Object[] getSections() {
        // Returns an empty array, so no section labels are supplied.
        return new Object[0];
    }

    /**
     * 传入的是A B C D的 ascii码，返回对应的A B C d所在的下标
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        // The '!' code maps to the top of the list whatever the contents.
        if (sectionIndex == '!') {
            return 0;
        } else {
            for (int i = 0; i < getCount(); i++) {
                Subscribe sortModel = list.get(i);
                String sortStr = sortModel.getPy();
                // Compares the upper-cased first character of py with the given code, so
                // lower-case py values still match. An empty py string would make charAt(0) throw.
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == sectionIndex) {
                    // Returns the first match, e.g. the first 'B' at index 3 gives 3.
                    // Returns -1 when no item starts with that letter.
                    return i;
                }
            }
            return -1;
        }
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0.
        return 0;
    }

    class ViewHolder {
        private LinearLayout ll_letter;
        private TextView tv_letter;
        private TextView tv_title;
        private ImageView iv_line;
    }

}
