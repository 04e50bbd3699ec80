/*
 * Shows a list of options in a popup anchored to a view, and lets a chosen option open a nested
 * list in a fresh popup at the same anchor. A single shared instance keeps the current popup in
 * listPopupWindow: showPopup replaces it and closePopup dismisses whichever popup is current.
 * Selections reach the caller through OnItemClicked.
 */
package com.application.xeropan.ux.dropdown;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;

import com.application.xeropan.R;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.ux.dropdown.model.DropDownAdapter;
import com.application.xeropan.ux.dropdown.model.DropDownModel;
import com.application.xeropan.ux.dropdown.view.DropDownListItemView;

import java.util.List;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class DropDownHelper {

    protected ListPopupWindow listPopupWindow;

    private ListPopupWindow createListPopupWindow(final Context context, final View anchor, final int width, final List<DropDownModel> options,
                                                  final OnItemClicked callback) {

        ListPopupWindow popup = new ListPopupWindow(context);
        DropDownAdapter adapter = new DropDownAdapter(options, callback);

        popup.setAnchorView(anchor);
        popup.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drop_down_bg));
        popup.setWidth(width);
        popup.setAdapter(adapter);

        return popup;
    }

    public void closePopup() {

        try {
            if (listPopupWindow != null && listPopupWindow.isShowing()) {
                // Any exception thrown while dismissing is swallowed.
                listPopupWindow.dismiss();
            }
        } catch (Exception ignored) {
        }

    }

    public void showPopup(final Context context, final View anchor, final List<DropDownModel> options, final OnItemClicked callback, final PopupWindow.OnDismissListener dismissListener) {
        // The popup is 70% of UiUtils.getWidth(context), for example 756 for a width of 1080; the
        // cast drops any fraction.
        listPopupWindow = createListPopupWindow(context, anchor, (int) (0.7f * UiUtils.getWidth(context)), options, callback);

        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The current popup is closed before the callback and before any submenu opens;
                // closing it also runs the dismiss listener set below.
                closePopup();

                // The cast requires the adapter's rows to be DropDownListItemView instances.
                final DropDownModel model = ((DropDownListItemView) view).getModel();
                // The callback runs for every chosen item, including ones that only open a
                // submenu.
                callback.onItemClicked(model);

                // open the nested menu level, if the chosen item has one
                if (model.getSubMenuItems() != null && model.getSubMenuItems().size() > 0) {
                    // The submenu reuses the same anchor, callback and dismiss listener, and
                    // because this call recurses, menus can nest to any depth.
                    showPopup(context, anchor, model.getSubMenuItems(), callback, dismissListener);
                }

            }
        });

        if (dismissListener != null) {
            listPopupWindow.setOnDismissListener(dismissListener);
        }

        listPopupWindow.show();
    }


    public interface OnItemClicked {

        void onItemClicked(DropDownModel model);
    }
}
