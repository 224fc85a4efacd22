// Stand-in for the MVCHelper library's page loader (com.shizhefei:MVCHelper), not served by Maven Central.
package com.shizhefei.mvc;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;

/**
 * Wires a data source to an adapter: refresh() loads the first page, and scrolling a list to its
 * last row loads the next page while the data source has more.
 */
public class MVCHelper<DATA> {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IAsyncDataSource<DATA> dataSource;
    private IDataAdapter<DATA> adapter;
    private boolean loading;
    private boolean destroyed;
    /** Counts requests, so that a reply to a request a later refresh replaced is dropped. */
    private int requestId;

    public MVCHelper(View contentView) {
        if (contentView instanceof AbsListView) {
            ((AbsListView) contentView).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                        loadMore();
                    }
                }
            });
        }
    }

    public void setDataSource(IAsyncDataSource<DATA> dataSource) {
        this.dataSource = dataSource;
    }

    public void setAdapter(IDataAdapter<DATA> adapter) {
        this.adapter = adapter;
    }

    public void refresh() {
        if (dataSource == null || destroyed) {
            return;
        }
        request(true);
    }

    public void loadMore() {
        if (dataSource == null || destroyed || loading || !dataSource.hasMore()) {
            return;
        }
        request(false);
    }

    public boolean isLoading() {
        return loading;
    }

    public void destroy() {
        destroyed = true;
        requestId++;
    }

    /** Called on the main thread after a refresh or a load-more ended, with or without data. */
    protected void onLoadEnd(boolean isRefresh) {
    }

    private void request(final boolean isRefresh) {
        final int id = ++requestId;
        loading = true;
        ResponseSender<DATA> sender = new ResponseSender<DATA>() {
            @Override
            public void sendData(final DATA data) {
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (id != requestId) {
                            return;
                        }
                        loading = false;
                        if (adapter != null) {
                            adapter.notifyDataChanged(data, isRefresh);
                        }
                        onLoadEnd(isRefresh);
                    }
                });
            }

            @Override
            public void sendError(final Exception exception) {
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (id != requestId) {
                            return;
                        }
                        Log.w("MVCHelper", "load failed", exception);
                        loading = false;
                        onLoadEnd(isRefresh);
                    }
                });
            }
        };
        try {
            if (isRefresh) {
                dataSource.refresh(sender);
            } else {
                dataSource.loadMore(sender);
            }
        } catch (Exception e) {
            sender.sendError(e);
        }
    }

    private void onMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
