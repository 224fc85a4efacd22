package com.elvalia.yiban.adapter;

import android.content.Context;

import com.shizhefei.mvc.IDataAdapter;

import java.util.List;

/**
 * ListCommonAdapter that a page loader (com.shizhefei.mvc.MVCHelper) fills: each page's reply string goes
 * to notifyDataChanged(data, isRefresh), where the subclass parses it into the list.
 */
public abstract class CommonAdapter2<T> extends ListCommonAdapter<T> implements IDataAdapter<String> {

	public CommonAdapter2(Context context, int itemLayoutId, List<T> datas) {
		super(context, itemLayoutId, datas);
	}
}
