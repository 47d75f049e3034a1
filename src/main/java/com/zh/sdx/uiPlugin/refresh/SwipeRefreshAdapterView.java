package com.zh.sdx.uiPlugin.refresh;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull to refresh around a list, and load-more at its end until the list is complete.
 */
public abstract class SwipeRefreshAdapterView extends SwipeRefreshLayout {

    public interface OnListLoadListener {
        void onListLoad();
    }

    protected OnRefreshListener onRefreshListener;
    protected OnListLoadListener onListLoadListener;
    protected boolean loading;
    protected boolean loadCompleted;

    public SwipeRefreshAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
        super.setOnRefreshListener(listener);
    }

    public void setOnListLoadListener(OnListLoadListener listener) {
        onListLoadListener = listener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setLoadCompleted(boolean loadCompleted) {
        this.loadCompleted = loadCompleted;
    }

    /** Shows the spinner in the given colour and refreshes, as a pull would. */
    public void autoRefresh(int colorRes) {
        setColorSchemeResources(colorRes);
        setRefreshing(true);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    /** Called when the end of the list shows: asks for more unless busy or complete. */
    protected void loadMore() {
        if (!loading && !loadCompleted && !isRefreshing() && onListLoadListener != null) {
            loading = true;
            onListLoadListener.onListLoad();
        }
    }
}
