// Stand-in for MVCHelper under its shortened name (com.shizhefei:MVCHelper), not served by Maven Central.
package com.shizhefei.b;

import com.shizhefei.mvc.IAsyncDataSource;
import com.shizhefei.mvc.IDataAdapter;
import com.shizhefei.mvc.MVCHelper;

/** MVCHelper under the short names: a(source), a(adapter), a() = refresh, c() = destroy. */
public class g<DATA> {

    private final MVCHelper<DATA> helper;

    protected g(MVCHelper<DATA> helper) {
        this.helper = helper;
    }

    public void a(IAsyncDataSource<DATA> dataSource) {
        helper.setDataSource(dataSource);
    }

    public void a(final b_2<DATA> adapter) {
        helper.setAdapter(new IDataAdapter<DATA>() {
            @Override
            public void notifyDataChanged(DATA data, boolean isRefresh) {
                adapter.a(data, isRefresh);
            }

            @Override
            public DATA getData() {
                return adapter.b();
            }

            @Override
            public boolean isEmpty() {
                return adapter.isEmpty();
            }
        });
    }

    public void a() {
        helper.refresh();
    }

    public void c() {
        helper.destroy();
    }
}
