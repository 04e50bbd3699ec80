/*
 * Adapter over a list of DropDownModel rows that reads the caller's list directly, so count and
 * rows follow that list. Each row is a DropDownListItemView bound to its model.
 */
package com.application.xeropan.ux.dropdown.model;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.application.xeropan.ux.dropdown.DropDownHelper;
import com.application.xeropan.ux.dropdown.view.DropDownListItemView;

import java.util.List;

/**
 * Rows of a drop-down menu, each a DropDownListItemView (DropDownHelper casts them so).
 */
public class DropDownAdapter extends BaseAdapter {
    private final List<DropDownModel> options;

    public DropDownAdapter(List<DropDownModel> options, DropDownHelper.OnItemClicked callback) {
        // clicks reach the callback through DropDownHelper's item listener
        this.options = options;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public DropDownModel getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the model ids, so duplicate model ids give rows the same id.
        return options.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled view only when it is a DropDownListItemView, otherwise makes a new
        // one; bind then replaces its text and model.
        DropDownListItemView view = convertView instanceof DropDownListItemView
                ? (DropDownListItemView) convertView : new DropDownListItemView(parent.getContext());
        view.bind(getItem(position));
        return view;
    }
}
