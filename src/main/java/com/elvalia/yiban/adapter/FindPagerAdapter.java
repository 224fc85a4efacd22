/*
 * Builds pager pages, one per SubscribeHot entry. Each page shows the entry's name, subscriber
 * count, subscribe state and a grid of its articles. Clicks go back to the hosting BaseActivity
 * through refresh, with a string tag and the page position. The subscribe button sends "subscripe"
 * when the entry is not yet subscribed, and the page body sends "intent". The nested grid adapter
 * chooses one of three cell forms for each article (voice, text or image) from its voice and imgs
 * fields.
 */
package com.elvalia.yiban.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.app.AppContext;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.Urls;
import com.elvalia.yiban.model.SubscribeArticle;
import com.elvalia.yiban.model.SubscribeHot;
import com.elvalia.yiban.view.MyMesureGridView;

import java.util.List;

public class FindPagerAdapter extends RecyclingPagerAdapter {

    private List<SubscribeHot> list;
    private AppContext appContext;
    private BaseActivity activity;

    public FindPagerAdapter(List<SubscribeHot> list, AppContext appContext, BaseActivity activity) {
        this.list = list;
        this.appContext = appContext;
        this.activity = activity;
    }

    @Override
    public View getView(final int position, View view, ViewGroup container) {
        Holder holder;
        // Views are looked up only when no recycled view is passed. Otherwise the holder from the
        // tag is reused, and all the content below is bound again.
        if (view == null) {
            holder = new Holder();
            view = LayoutInflater.from(appContext).inflate(R.layout.item_find_pager, null);
            holder.ll_find = (LinearLayout) view.findViewById(R.id.find_hot_ll);
            holder.tv_name = (TextView) view.findViewById(R.id.find_hot_name);
            holder.tv_subscribe_num = (TextView) view.findViewById(R.id.find_hot_subscribe_num);
            holder.tv_subscribe_btn = (TextView) view.findViewById(R.id.find_hot_subscribe_btn);
            holder.grid = (MyMesureGridView) view.findViewById(R.id.find_hot_grid);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        final SubscribeHot hot = list.get(position);
        holder.tv_name.setText(hot.getName());
        // Shown as 已有12人订阅 for an attencount of 12.
        holder.tv_subscribe_num.setText("已有" + hot.getAttencount() + "人订阅");
        // An is_subscription of 0 means not subscribed; any other value shows 已订阅.
        if (hot.getIs_subscription() == 0) {
            holder.tv_subscribe_btn.setText("+订阅");
        } else {
            holder.tv_subscribe_btn.setText("已订阅");
        }
        // Listeners are set again on every bind, so a recycled page reports its current position
        // and entry.
        holder.tv_subscribe_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read at click time, so a tap on an already subscribed entry does
                // nothing.
                if (hot.getIs_subscription() == 0) {
                    activity.refresh("subscripe", position);
                }
            }
        });
        holder.ll_find.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.refresh("intent", position);
            }
        });
        // A new grid adapter is made on every bind over this entry's twitter_list.
        holder.grid.setAdapter(new ListCommonAdapter<SubscribeArticle>(activity,
                R.layout.item_find_grid, list.get(position).getTwitter_list()) {
            @Override
            public void convert(ViewHolder holder, SubscribeArticle article) {
                // Any voice value other than "0" shows the voice block with the info text,
                // whatever the images.
                if (!article.getVoice().equals("0")) {
                    holder.setVisible(R.id.find_grid_voice_ll, true);
                    holder.setVisible(R.id.find_grid_img, false);
                    holder.setVisible(R.id.find_grid_text, false);
                    holder.setText(R.id.find_grid_voice_title,article.getInfo());
                } else {
                    // Without voice, an empty imgs string shows plain text; otherwise the image
                    // cell is used.
                    if (article.getImgs().equals("")) {
                        holder.setVisible(R.id.find_grid_voice_ll, false);
                        holder.setVisible(R.id.find_grid_img, false);
                        holder.setVisible(R.id.find_grid_text, true);
                        holder.setText(R.id.find_grid_text, article.getInfo());
                    } else {
                        holder.setVisible(R.id.find_grid_voice_ll, false);
                        holder.setVisible(R.id.find_grid_img, true);
                        holder.setVisible(R.id.find_grid_text, false);
                        // imgs holds comma-separated names and only the first is loaded. For
                        // example, "a.jpg,b.jpg" loads a.jpg through Urls.getImgUrl.
                        holder.setImageURI(R.id.find_grid_img, Urls.getImgUrl(article.getImgs().split(",")[0]));
                    }
                }
            }
        });
        return view;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    class Holder {
        private LinearLayout ll_find;
        private TextView tv_name, tv_subscribe_num, tv_subscribe_btn;
        private MyMesureGridView grid;
    }

}
