// Stand-in for the MVCHelper library's asynchronous data source (com.shizhefei:MVCHelper), not served by Maven Central.
package com.shizhefei.mvc;

public interface IAsyncDataSource<DATA> {

    /** Loads the first page and hands it to the sender. */
    void refresh(ResponseSender<DATA> sender) throws Exception;

    /** Loads the next page and hands it to the sender. */
    void loadMore(ResponseSender<DATA> sender) throws Exception;

    boolean hasMore();
}
