/*
 * Shows each Subscribe's name in a plain TextView built in code from the application context, with
 * no layout inflation.
 */
package com.elvalia.yiban.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvalia.yiban.app.AppContext;
import com.elvalia.yiban.model.Subscribe;

import java.util.List;

/**
 * 订阅标签列表，每行显示标签名
 */
public class SubscribeAdapter extends BaseAdapter {

	private List<Subscribe> list;
	private AppContext appContext;

	public SubscribeAdapter(List<Subscribe> list, AppContext appContext) {
		this.list = list;
		this.appContext = appContext;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are always TextViews made below, so the cast holds. Padding and color are
		// set once, when the view is made; the text is set on every call.
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = new TextView(appContext);
			textView.setPadding(30, 30, 30, 30);
			textView.setTextColor(0xff2a2a2a);
		}
		textView.setText(list.get(position).getName());
		return textView;
	}
}
