/*
 * A padded text row that shows a DropDownModel's title and keeps the bound model so getModel can
 * hand it back.
 */
package com.application.xeropan.ux.dropdown.view;

import android.content.Context;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.ux.dropdown.model.DropDownModel;

/**
 * A drop-down row: the item's title, with an arrow mark when it opens a sub-menu.
 */
public class DropDownListItemView extends TextView {
    private DropDownModel model;

    public DropDownListItemView(Context context) {
        super(context);
        // Rounds the dimension to whole pixels and uses it on all four sides.
        int padding = Math.round(getResources().getDimension(R.dimen._10sdp));
        setPadding(padding, padding, padding, padding);
        setTextColor(getResources().getColor(R.color.drop_down_item_text));
    }

    public void bind(DropDownModel model) {
        this.model = model;
        // A null or empty sub-menu list counts as none; otherwise two spaces and a › mark follow
        // the title.
        boolean hasSubMenu = model.getSubMenuItems() != null && !model.getSubMenuItems().isEmpty();
        setText(hasSubMenu ? model.getTitle() + "  \u203A" : model.getTitle());
    }

    public DropDownModel getModel() {
        return model;
    }
}
