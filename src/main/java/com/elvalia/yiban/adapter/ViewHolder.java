/*
 * Wraps one inflated row and stores itself in the row's tag, so a recycled view leads back to it.
 * It caches child views by id, so findViewById runs once per id. Each setter looks up a child by
 * id, casts it to the widget type it needs and returns the holder, so calls can be chained inside
 * a subclass's convert.
 */
package com.elvalia.yiban.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvalia.yiban.view.TagCloudView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Holds one row's views by id, for ListView adapters (kept in the row's tag) and RecyclerView
 * adapters alike.
 */
public class ViewHolder extends RecyclerView.ViewHolder {

	private SparseArray<View> mViews;
	/**
	 * The row's position in the adapter's data, set on every bind.
	 */
	int mPosition;
	private View mConvertView;
	private Context mContext;

	public ViewHolder(Context context, View itemView, int position) {
		super(itemView);
		mContext = context;
		mConvertView = itemView;
		mPosition = position;
		mViews = new SparseArray<View>();
		// ViewHolder.get depends on this tag to recover the holder from a recycled convertView.
		mConvertView.setTag(this);
	}

	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		if (convertView == null) {
			// With attachToRoot false the parent only supplies layout params, and the list or
			// RecyclerView adds the row itself.
			View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
			return new ViewHolder(context, itemView, position);
		}
		// A recycled view must have been built here, or its tag is not a ViewHolder and the cast
		// fails. Only the position is updated; the cached children stay valid because the view is
		// the same.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.mPosition = position;
		return holder;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		// A missing id caches null, so later calls for that id search again and also return null.
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		// The cast is unchecked, so asking for the wrong widget type fails with ClassCastException
		// where the caller assigns the result.
		return (T) view;
	}

	public View getConvertView() {
		return mConvertView;
	}

	public int getItemPosition() {
		return mPosition;
	}

	public ViewHolder setText(int viewId, CharSequence text) {
		TextView tv = getView(viewId);
		tv.setText(text);
		return this;
	}

	public ViewHolder setTextColor(int viewId, int color) {
		TextView tv = getView(viewId);
		tv.setTextColor(color);
		return this;
	}

	public ViewHolder setColorRes(int viewId, int colorRes) {
		TextView tv = getView(viewId);
		// colorRes is a color resource id and is resolved to a color value here, unlike
		// setTextColor, which takes the value directly.
		tv.setTextColor(mContext.getResources().getColor(colorRes));
		return this;
	}

	public ViewHolder setVisible(int viewId, boolean visible) {
		// false means GONE, not INVISIBLE, so the view also gives up its space in the layout.
		getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}

	public ViewHolder setEnable(int viewId, boolean enable) {
		getView(viewId).setEnabled(enable);
		return this;
	}

	public ViewHolder setChecked(int viewId, boolean checked) {
		CompoundButton view = getView(viewId);
		view.setChecked(checked);
		return this;
	}

	public ViewHolder setBackgroundColor(int viewId, int color) {
		getView(viewId).setBackgroundColor(color);
		return this;
	}

	public ViewHolder setBackgroundRes(int viewId, int backgroundRes) {
		getView(viewId).setBackgroundResource(backgroundRes);
		return this;
	}

	public ViewHolder setImageResource(int viewId, int resId) {
		ImageView view = getView(viewId);
		view.setImageResource(resId);
		return this;
	}

	public ViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
		ImageView view = getView(viewId);
		view.setImageBitmap(bitmap);
		return this;
	}

	public ViewHolder setImageDrawable(int viewId, Drawable drawable) {
		ImageView view = getView(viewId);
		view.setImageDrawable(drawable);
		return this;
	}

	/**
	 * 网络图片，view 为 SimpleDraweeView
	 */
	public ViewHolder setImageURI(int viewId, String url) {
		SimpleDraweeView view = getView(viewId);
		view.setImageURI(Uri.parse(url));
		return this;
	}

	public ViewHolder setProgress(int viewId, int progress) {
		ProgressBar view = getView(viewId);
		view.setProgress(progress);
		return this;
	}

	public ViewHolder setTags(int viewId, List<String> tags) {
		TagCloudView view = getView(viewId);
		view.setTags(tags);
		return this;
	}

	public ViewHolder setGridAdapter(int viewId, ListAdapter adapter) {
		// Works for any AbsListView, such as a GridView or a ListView nested in the row.
		AbsListView view = getView(viewId);
		view.setAdapter(adapter);
		return this;
	}

	public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
		getView(viewId).setOnClickListener(listener);
		return this;
	}
}
