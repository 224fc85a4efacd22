/*
 * Strategy for ListMultiCommonAdapter that reports how many row types exist, which type a row has
 * and which layout it uses.
 */
package com.elvalia.yiban.adapter;

public interface ListMultiTypeSupport<T> {

	int getLayoutId(int position, T item);

	int getViewTypeCount();

	int getItemViewType(int position, T item);
}
