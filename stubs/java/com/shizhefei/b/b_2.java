// Stand-in for MVCHelper's data adapter under its shortened name (com.shizhefei:MVCHelper), not served by Maven Central.
package com.shizhefei.b;

/** IDataAdapter under the short names: a = notifyDataChanged, b = getData. */
public interface b_2<DATA> {

    void a(DATA data, boolean isRefresh);

    DATA b();

    boolean isEmpty();
}
