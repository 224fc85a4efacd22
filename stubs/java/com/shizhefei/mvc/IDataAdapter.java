// Stand-in for the MVCHelper library's data adapter (com.shizhefei:MVCHelper), not served by Maven Central.
package com.shizhefei.mvc;

public interface IDataAdapter<DATA> {

    void notifyDataChanged(DATA data, boolean isRefresh);

    DATA getData();

    boolean isEmpty();
}
