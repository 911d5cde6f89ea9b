package com.calnelor.cloudgame.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Pull to refresh and pull to load more around a list.
 */
public class TwinklingRefreshLayout extends FrameLayout {
    /** A drag of this many dp at the list's top refreshes it, at its bottom loads more. */
    public static final int PULL_DP = 60;

    /** The refresh listener: onRefresh refreshes, onLoadMore loads more. */
    public abstract static class OnRefreshListener {
        public abstract void onRefresh(TwinklingRefreshLayout layout);

        public abstract void onLoadMore(TwinklingRefreshLayout layout);
    }

    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;
    private OnRefreshListener listener;

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** The refresh ended. */
    public void finishRefreshing() {
        refreshing = false;
    }

    /** Loading more ended. */
    public void finishLoadmore() {
        loadingMore = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            onPull(event.getY() - downY);
        }
        return false;
    }

    /** Refreshes after a pull down at the top, loads more after a pull up at the bottom, one at a time. */
    public void onPull(float dy) {
        View list = getChildAt(0);
        float pull = PULL_DP * getResources().getDisplayMetrics().density;
        if (listener == null || refreshing || loadingMore) {
            return;
        }
        if (dy > pull && enableRefresh && !list.canScrollVertically(-1)) {
            refreshing = true;
            listener.onRefresh(this);
        } else if (dy < -pull && enableLoadmore && !list.canScrollVertically(1)) {
            loadingMore = true;
            listener.onLoadMore(this);
        }
    }
}
