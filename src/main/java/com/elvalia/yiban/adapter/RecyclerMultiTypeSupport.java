package com.elvalia.yiban.adapter;

/**
 * Maps each item to a view type, and each view type to its layout.
 */
public interface RecyclerMultiTypeSupport<T>
{

	/**
	 * @param itemType
	 * 
	 * @return layoutId
	 * 
	 */
	public int getLayoutId(int itemType);

	/**
	 * @param position
	 * @param t
	 * 
	 * @return viewType
	 */
	public int getItemViewType(int position, T t);

}
