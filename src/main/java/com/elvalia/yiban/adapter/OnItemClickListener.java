package com.elvalia.yiban.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * Callbacks for taps and long presses on an adapter item, given its data and position.
 */
public interface OnItemClickListener<T> {

	/**
	 * listener of item view
	 * @param parent 父布局
	 * @param view 被点击的视图
	 * @param item 数据
	 * @param position 位置
	 */
	void onItemClick(ViewGroup parent, View view, T item, int position);

	/**
	 * @param parent 父布局
	 * @param view 被长按的视图
	 * @param item 数据
	 * @param position 位置
	 */
	boolean onItemLongClick(ViewGroup parent, View view, T item, int position);
}
