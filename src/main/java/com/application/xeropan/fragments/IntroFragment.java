/*
 * Dialog that fills its title and text from fragment arguments once the views are bound and closes
 * when OK is tapped.
 */
package com.application.xeropan.fragments;

import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.application.xeropan.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * The intro popup shown once on the island: the welcome (with the user's coins) or the
 * pronunciation news.
 */
@EFragment(R.layout.fragment_intro)
public class IntroFragment extends DialogFragment {

    public enum IntroPopupType { WELCOME, PRONUNCIATION }

    /**
     * Days left; a value of 0 or less leaves out the expiration line.
     */
    @FragmentArg
    int expirationDay;
    @FragmentArg
    int remainingCoins;
    @FragmentArg
    IntroPopupType introPopupType;

    @ViewById
    TextView introTitle;
    @ViewById
    TextView introText;

    @AfterViews
    void init() {
        // A null type, as when the argument is missing, falls through to the welcome text.
        if (introPopupType == IntroPopupType.PRONUNCIATION) {
            introTitle.setText(R.string.intro_pronunciation_title);
            introText.setText(R.string.intro_pronunciation_text);
        } else {
            introTitle.setText(R.string.intro_welcome_title);
            // The coins fill the welcome string's placeholder. For example, 50 coins and
            // expirationDay 3 give the welcome text with 50, then a newline, then the expiration
            // text with 3.
            String text = getString(R.string.intro_welcome_text, remainingCoins);
            if (expirationDay > 0) {
                text += "\n" + getString(R.string.intro_welcome_expiration, expirationDay);
            }
            introText.setText(text);
        }
    }

    @Click(R.id.introOk)
    void onOkClick() {
        // The AllowingStateLoss variant lets a tap on OK after onSaveInstanceState close the
        // dialog without throwing.
        dismissAllowingStateLoss();
    }
}
