/*
 * Builds one radio button per LanguageSelection and checks the one matching the user's language
 * code; tapping a button sends that language to the server. On a valid profile reply the app's
 * user is replaced and the screen closes. An invalid reply or a network failure shows an error
 * dialog whose retry repeats the same request.
 */
package com.application.xeropan;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.application.xeropan.core.XActivity;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.enums.LanguageSelection;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** The user's language: the current one is checked; choosing another saves it on the server. */
@EActivity(R.layout.activity_languages)
public class LanguagesActivity extends XActivity {

    @FragmentById
    TitleBar titleBar;
    @ViewById
    RadioGroup languageList;

    @AfterViews
    void init() {
        titleBar.init(this, getString(R.string.settings_language));
        LanguageSelection current = LanguageSelection.findByIdentifier(app.getUser().getLanguageCode());
        for (final LanguageSelection language : LanguageSelection.values()) {
            RadioButton button = new RadioButton(this);
            button.setText(language.getLanguageName());
            // A button is checked only when its value equals the selection found for the user's
            // code.
            button.setChecked(language == current);
            button.setOnClickListener(view -> chooseLanguage(language));
            languageList.addView(button);
        }
    }

    void chooseLanguage(final LanguageSelection language) {
        // The loading indicator is hidden first on each reply path, before the user is set or an
        // error is shown.
        showXLoading();
        webServerService.updateLanguage(language.getIdentifier(), new Callback<ProfileDTO>() {
            @Override
            public void success(ProfileDTO profile, Response response) {
                hideXLoading();
                if (profile.isValid()) {
                    app.setUser(profile.getUser());
                    finish();
                } else {
                    // A missing error message on an invalid reply is replaced with an empty string
                    // before the dialog is shown.
                    showError(profile.getErrorMessage() != null ? profile.getErrorMessage() : "", language);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideXLoading();
                showError(error.getMessage(), language);
            }
        });
    }

    private void showError(String message, final LanguageSelection language) {
        handleError(new DialogMessage(message, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
            @Override
            public void onRetry() {
                // Retry resends the same language and shows the loading indicator again.
                chooseLanguage(language);
            }
        }));
    }
}
