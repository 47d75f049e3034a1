/*
 * Wraps a RecyclerView, an overlaid empty frame and a bottom footer in one vertical layout inside
 * the refresh layout. Scrolling to the end asks the base class for more rows. Adapter changes,
 * refresh state and the completed flag all feed updateViews, which decides from the item count
 * whether the empty view or the footer shows.
 */
package com.zh.sdx.uiPlugin.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView with pull to refresh, an empty view while it has no rows, and a footer that says
 * the list is complete.
 */
public class SwipeRefreshRecyclerView extends SwipeRefreshAdapterView {

    public static class LoadConfig {
        /**
         * Empty until set, so the footer shows no text by default.
         */
        String loadCompletedText = "";

        public void setLoadCompletedText(String text) {
            loadCompletedText = text;
        }
    }

    private final RecyclerView recyclerView;
    private final FrameLayout emptyFrame;
    private final TextView footer;
    private final LoadConfig loadConfig = new LoadConfig();

    public SwipeRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        FrameLayout listFrame = new FrameLayout(context);
        recyclerView = new RecyclerView(context);
        emptyFrame = new FrameLayout(context);
        emptyFrame.setVisibility(GONE);
        listFrame.addView(recyclerView);
        // Added after the list, so the empty view draws on top of it.
        listFrame.addView(emptyFrame);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, 16, 0, 16);
        footer.setVisibility(GONE);
        // The list area takes height 0 with weight 1, so it fills whatever space the footer's own
        // height leaves.
        content.addView(listFrame, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        content.addView(footer);
        addView(content);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                // False for direction 1 means the list cannot scroll further down, which is the
                // end; loadMore itself ignores repeated calls while busy or complete.
                if (!view.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
    }

    @Override
    public boolean canChildScrollUp() {
        // The refresh layout's direct child is the LinearLayout, which never scrolls, so the pull
        // gesture is gated on the inner list being at its top.
        return recyclerView.canScrollVertically(-1);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(final RecyclerView.Adapter<?> adapter) {
        recyclerView.setAdapter(adapter);
        // Only count-changing events are observed; changed or moved ranges keep the item count and
        // so cannot alter what is shown.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateViews();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                updateViews();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                updateViews();
            }
        });
    }

    public void setEmptyView(View emptyView) {
        // Earlier empty views are removed, so only the last one given is shown.
        emptyFrame.removeAllViews();
        emptyFrame.addView(emptyView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public LoadConfig getLoadConfig() {
        return loadConfig;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        // Refresh start hides the empty view, and refresh end shows it again if the list is still
        // empty.
        updateViews();
    }

    @Override
    public void setLoadCompleted(boolean loadCompleted) {
        super.setLoadCompleted(loadCompleted);
        updateViews();
    }

    private void updateViews() {
        if (recyclerView == null) {
            return; // still being built
        }
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        boolean empty = adapter == null || adapter.getItemCount() == 0;
        // Shows the empty view only when no rows exist and no refresh is running, so it does not
        // flash during the first load.
        emptyFrame.setVisibility(empty && !isRefreshing() ? VISIBLE : GONE);
        footer.setText(loadConfig.loadCompletedText);
        // The footer shows only once loading is complete and at least one row exists; an empty
        // list shows the empty view instead.
        footer.setVisibility(loadCompleted && !empty ? VISIBLE : GONE);
    }
}
