package com.application.xeropan.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.application.xeropan.R;

/** Opens the app's outside pages (URLs in strings_uikit.xml) in a browser or the store. */
public class LinkHelper {

    private final Activity activity;

    public LinkHelper(Activity activity) {
        this.activity = activity;
    }

    public void openSurvey(int requestCode) {
        activity.startActivityForResult(view(activity.getString(R.string.uikit_survey_url)), requestCode);
    }

    public void openFacebookForLike(int requestCode) {
        activity.startActivityForResult(view(activity.getString(R.string.uikit_facebook_page_url)), requestCode);
    }

    /** The app's page in the store. */
    public void rateUsForSettings() {
        activity.startActivity(view(activity.getString(R.string.uikit_rate_us_url, activity.getPackageName())));
    }

    private static Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
