/*
 * Calls one OnBottomReachedListener, set with setOnBottomReachedListener, from onScrollChanged
 * whenever a downward scroll brings the bottom edge of the first child into view.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener when its content is scrolled to the bottom.
 */
public class ObservableScrollView extends ScrollView {

    public interface OnBottomReachedListener {
        void onBottomReached();
    }

    private OnBottomReachedListener onBottomReachedListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBottomReachedListener(OnBottomReachedListener listener) {
        this.onBottomReachedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Fires only while scrolling down (t > oldt), once the scroll offset plus the view's
        // height reaches the first child's bottom. For example, with the child's bottom at 2000
        // and a height of 800, it fires at t 1200 or more.
        if (onBottomReachedListener != null && getChildCount() > 0 && t > oldt
                && t + getHeight() >= getChildAt(0).getBottom()) {
            onBottomReachedListener.onBottomReached();
        }
    }
}
