package com.elvalia.yiban.adapter;

import android.content.Context;

import com.shizhefei.b.b_2;

import java.util.List;

/**
 * ListCommonAdapter that a page loader (com.shizhefei.b.g) fills: each page's reply string goes
 * to a(data, isRefresh), where the subclass parses it into the list.
 */
public abstract class CommonAdapter2<T> extends ListCommonAdapter<T> implements b_2<String> {

	public CommonAdapter2(Context context, int itemLayoutId, List<T> datas) {
		super(context, itemLayoutId, datas);
	}
}
