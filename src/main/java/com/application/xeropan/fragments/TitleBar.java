/*
 * Fills a title bar. init sets the title, sends back taps to the given activity's onBackPressed
 * and shows the coin count without animation. updateCoin can be called again to refresh the count
 * from the app's stored user.
 */
package com.application.xeropan.fragments;

import android.app.Activity;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.utils.AnimationHelper;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/** Title bar of a screen: back, title and the user's coins. */
@EFragment(R.layout.fragment_title_bar)
public class TitleBar extends Fragment {

    @App
    XeropanApplication app;
    @ViewById
    TextView backButton;
    @ViewById
    TextView titleText;
    @ViewById
    TextView coinLabel;

    /**
     * The view fields are set only after the view is created, so call init after that point.
     */
    public void init(final Activity activity, String title) {
        titleText.setText(title);
        backButton.setOnClickListener(view -> activity.onBackPressed());
        updateCoin(false);
    }

    /** Shows the stored user's coins; animated fades the count in. */
    public void updateCoin(boolean animated) {
        UserDTO user = app.getUser();
        // With no stored user the label is empty rather than showing 0.
        coinLabel.setText(user == null ? "" : String.valueOf(user.getVirtualCash()));
        if (animated) {
            // Fades the new count in over 300 ms.
            AnimationHelper.alphaFadeInAnimation(coinLabel, 300);
        }
    }
}
