/*
 * Stand-in for LRecyclerView (com.github.jdsjlzx, served from JitPack only): a RecyclerView that
 * reports its scrolling to an LScrollListener. Only the members this app calls; no pull to refresh.
 */
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class LRecyclerView extends RecyclerView {

    private LScrollListener mLScrollListener;
    private int mScrolledXDistance;
    private int mScrolledYDistance;

    public LRecyclerView(Context context) {
        this(context, null);
    }

    public LRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** This stand-in has no pull to refresh, so there is nothing to switch. */
    public void setPullRefreshEnabled(boolean enabled) {
    }

    public void setLScrollListener(LScrollListener listener) {
        mLScrollListener = listener;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        mScrolledXDistance += dx;
        mScrolledYDistance += dy;
        if (mLScrollListener == null) {
            return;
        }
        if (dy < 0) {
            mLScrollListener.onScrollUp();
        } else if (dy > 0) {
            mLScrollListener.onScrollDown();
        }
        // Distances are totals from the top-left, as the list has scrolled so far.
        mLScrollListener.onScrolled(Math.max(mScrolledXDistance, 0), Math.max(mScrolledYDistance, 0));
        if (dy > 0 && !canScrollVertically(1)) {
            mLScrollListener.onBottom();
        }
    }

    public interface LScrollListener {
        /** Pull to refresh released; not sent while refreshing is disabled. */
        void onRefresh();

        void onScrollUp();

        void onScrollDown();

        void onBottom();

        void onScrolled(int distanceX, int distanceY);
    }
}
