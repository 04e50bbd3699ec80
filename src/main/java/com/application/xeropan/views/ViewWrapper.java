/*
 * Wraps any single view as a RecyclerView holder, so an adapter reaches its typed view through
 * getView without casting.
 */
package com.application.xeropan.views;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A RecyclerView holder of one view. */
public class ViewWrapper<V extends View> extends RecyclerView.ViewHolder {
    private final V view;

    public ViewWrapper(V view) {
        super(view);
        this.view = view;
    }

    public V getView() {
        return view;
    }
}
