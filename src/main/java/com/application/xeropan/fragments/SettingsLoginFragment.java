/*
 * Shows the user's subscription status and links Facebook or Google sign-in to the current account
 * from the settings screen. After views are bound, init fills the payment labels from app's user
 * state and gives each login button either a click handler or a checked state. A login click shows
 * the full-screen overlay, disables both buttons and starts the provider flow from
 * BaseLoginFragment. Results come back through onActivityResult and notifyLoggedIn. A valid user
 * is stored on app, classroom or nexus members first fetch their student record in the background,
 * and doAfterSuccessfulLogin then posts an event, refreshes the buttons and tells the registered
 * listener.
 */
package com.application.xeropan.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.application.xeropan.R;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.classroom.utils.ClassRoomErrorHandler;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.event.LoggedInAndUpdateIslandEvent;
import com.application.xeropan.interfaces.ClassroomRetryCallback;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.net.AnalyticsManager;
import com.application.xeropan.shop.logic.SalesFlowManager;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.views.UxMainButtonView;
import com.badoo.mobile.util.WeakHandler;
import com.google.android.gms.auth.api.Auth;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment(R.layout.fragment_settings_login)
public class SettingsLoginFragment extends BaseLoginFragment implements UxMainButtonView.UxMainButtonTitleLineCounterManager {

    @Bean protected AnalyticsManager analyticsManager;

    @ViewById protected TextView proStatusLabel;
    @ViewById protected TextView subscriptionPlanLabel;
    @ViewById protected TextView renewalLabel;
    @ViewById protected UxMainButtonView renewSubscriptionButton;
    @ViewById protected TextView extraDayForInvitationLabel;
    @ViewById protected UxMainButtonView uxFacebookLoginButton;
    @ViewById protected UxMainButtonView uxGoogleLoginButton;

    /**
     * Set by setLoginListener, cleared by destroy, and read only in doAfterSuccessfulLogin.
     */
    private SettingsLoginListener loginListener;
    /**
     * Created in init; onActivityResult uses it to delay hiding the overlay after a cancelled flow
     * and skips that step while it is still null.
     */
    protected WeakHandler weakHandler;
    @Bean protected SalesFlowManager salesFlowManager;

    private void initLabelValues() {
        // Returns silently when the fragment is detached or its views are not bound yet, so it is
        // harmless to call early.
        if (isAdded()) {
            if (proStatusLabel == null) {
                return;
            }

            // Each label is the resource prefix joined directly to the payment text with no
            // separator, so any spacing has to live in the string resource.
            String status = getString(R.string.settings_pro_status_label) + app.getUser().getState().getPayment().getStatusText();
            String plan = getString(R.string.settings_subscription_plan_label) + app.getUser().getState().getPayment().getPlanText();

            // Handled separately because the renewal line also decides whether the renew button is
            // shown.
            initRenewalLabelValue();

            String dayForInvitation =
                    getString(R.string.extra_day_for_invitation_label) +
                            app.getUser().getState().getPayment().getExtraDayForInvitationText();

            proStatusLabel.setText(status);
            subscriptionPlanLabel.setText(plan);
            extraDayForInvitationLabel.setText(dayForInvitation);
        }
    }

    private void initRenewalLabelValue() {
        String renewalLabelStr;

        // For a cancelled subscription, the date is formatted into a message and the button is
        // shown and bound; otherwise the label is prefix plus date and the button is hidden.
        if (salesFlowManager.isSubscriptionCanceled()) {
            renewalLabelStr = getString(
                    R.string.subscription_canceled_status_message,
                    app.getUser().getState().getPayment().getRenewalDateText());
            renewSubscriptionButton.setVisibility(View.VISIBLE);
            renewSubscriptionButton.setIncludeFontPadding(false);
            renewSubscriptionButton.bind(new OnSubscriptionDetailsClickListener(this));
        } else {
            renewalLabelStr = getString(R.string.settings_renewal_date_label) +
                    app.getUser().getState().getPayment().getRenewalDateText();
            renewSubscriptionButton.setVisibility(View.GONE);
        }

        renewalLabel.setText(renewalLabelStr);
    }

    private void openSubscriptionDetailsPage() {
        // Needs an attached fragment with a context, since both the package name and startActivity
        // depend on it.
        if (!isAdded() || getContext() == null) {
            return;
        }

        // Nothing happens when no purchased subscription id is known.
        if (salesFlowManager.getPurchasedSubscriptionId() != null) {
            String packageName = getContext().getPackageName();
            String subscription = salesFlowManager.getPurchasedSubscriptionId();

            try {
                // The store URL carries the purchased id as sku and this app's package name; any
                // failure to start the activity, such as no handler for it, shows a short toast
                // instead.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/account/subscriptions" +
                                "?sku=" + subscription + "&package=" + packageName)));
            } catch (Exception e) {
                Toast.makeText(
                        getContext(),
                        getString(R.string.open_subscription_details_in_store_error),
                        Toast.LENGTH_SHORT)
                        .show();
                e.printStackTrace();
            }
        }
    }

    public void onSubscriptionDetailsClick(View view) {
        openSubscriptionDetailsPage();
    }

    public void clearDefaultAccountAndReconnect() {
        // Acts only on a connected client, so it does nothing before connection or after destroy
        // has cleared the client.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.clearDefaultAccountAndReconnect();
        }
    }

    public void destroy() {
        // Dropping the listener ensures no onLoggedIn callback reaches the owner after teardown.
        loginListener = null;

        if (googleApiManager != null) {
            // The client is cleared only together with disposing its manager.
            googleApiManager.dispose();
            mGoogleApiClient = null;
        }
    }

    public void disableButtons() {
        // Only the Facebook view is null-checked; the Google view is assumed to be bound whenever
        // it is.
        if (uxFacebookLoginButton != null) {
            uxFacebookLoginButton.setEnabled(false);
            uxGoogleLoginButton.setEnabled(false);
        }
    }

    /**
     * Routed to the main thread, because it is also reached from getStudent's background flow and
     * it updates buttons.
     */
    @UiThread
    void doAfterSuccessfulLogin() {
        ServiceBus.triggerEvent(new LoggedInAndUpdateIslandEvent(app.getCurrentIsland(),
                LoggedInAndUpdateIslandEvent.LoginContext.SETTINGS));
        initButtons();

        // Reading the field once into a local means a destroy that clears it between the check and
        // the call cannot cause a null dereference.
        SettingsLoginFragment.SettingsLoginListener listener = this.loginListener;

        if (listener != null) {
            listener.onLoggedIn();
        }
    }

    public void facebookLogin() {
        Log.d("FACEBOOK LOGIN", "clicked");

        // Overlay with a 200 ms fade-in at half opacity; the buttons are disabled so a second tap
        // cannot start a parallel login.
        getXActivity().showFullScreenLoading(200, 0.5f);
        showKeyHash();

        disableButtons();

        logInWithFacebook();
    }

    /**
     * Runs on a background thread. On failure, the error handler is given a retry callback that
     * calls getStudent again with the same id. On success, the student is stored before login is
     * completed.
     */
    @Background
    void getStudent(final int userId) {
        getXActivity().classRoomWebServerService
                .getStudentById(userId, app.getAccessToken(), new Callback<Student>() {
                    @Override
                    public void failure(RetrofitError error) {
                        ClassRoomErrorHandler.handleError(error, getXActivity(), new ClassroomRetryCallback() {
                            @Override
                            public void onRetryRequest() {
                                getStudent(userId);
                            }
                        });
                    }

                    @Override
                    public void success(Student student, Response response) {
                        app.setStudent(student);
                        doAfterSuccessfulLogin();
                    }
                });
    }

    public void googleLogin() {
        Log.d("GOOGLE LOGIN", "clicked");

        getXActivity().showFullScreenLoading(200, 0.5f);
        disableButtons();
        startConnect();
    }

    @Override
    public void handleLinkCredentialError(String errorMessage) {
        // Hides the overlay and re-enables the buttons; errorMessage itself is not shown here.
        getXActivity().hideFullScreenLoading(null, false);
        resetButtons();
    }

    @AfterViews
    protected void init() {
        // Created only after views are bound, which is why onActivityResult checks it for null.
        weakHandler = new WeakHandler();

        initLabelValues();
        initButtons();
    }

    public void initButtons() {
        // Requires both views; for each provider, a null or empty id means not linked and binds
        // the login click, while a present id only marks the button checked. Calling it again
        // after login turns the newly linked provider's button to checked.
        if (uxGoogleLoginButton != null && uxFacebookLoginButton != null) {
            if (app.getUser().getFacebookId() == null || app.getUser().getFacebookId().isEmpty()) {
                uxFacebookLoginButton.bind(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        facebookLogin();

                    }
                });
            } else {
                uxFacebookLoginButton.setButtonChecked();
            }

            if (app.getUser().getGooglePlusId() == null || app.getUser().getGooglePlusId().isEmpty()) {
                uxGoogleLoginButton.bind(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        googleLogin();

                    }
                });
            } else {
                uxGoogleLoginButton.setButtonChecked();
            }
        }
    }

    public void initLineCounterManager() {
        if (uxFacebookLoginButton != null) {
            // Each button reports its title line count back through onLineCount.
            uxFacebookLoginButton.getButtonTitleLineCount(this);
            uxGoogleLoginButton.getButtonTitleLineCount(this);
        }
    }

    @Override
    public void notifyLoggedIn(final UserDTO user) {
        // The overlay is hidden first in both branches.
        getXActivity().hideFullScreenLoading(null, false);

        if (user != null && user.isValid()) {
            app.setAccessToken(user.getAccessToken());
            app.setUser(user);
            app.setLastVisitedIsland(user.getCurrentIsland());
            setLoginSettings(user);

            // Classroom or nexus members need a student record before login counts as done; nexus
            // members also switch the classroom service with setRestService(true) before that
            // fetch.
            if (user.isClassroomOrNexusMember()) {
                if (user.isNexusMember()) {
                    getXActivity().classRoomWebServerService.setRestService(true);
                }

                getStudent(user.getId());
            } else {
                doAfterSuccessfulLogin();
            }
        } else {
            resetButtons();
            // Falls back to an empty message when the user or its error text is null.
            String errorText =
                    user == null || user.getErrorMessage() == null ? "" : user.getErrorMessage();

            getXActivity().handleError(
                    new DialogMessage(errorText, DialogMessage.DialogType.ERROR,
                            new DialogErrorMessageAdapter() {
                                @Override
                                public void onRetry() {
                                    // Retry replays the same user object, and only while the
                                    // fragment is still attached.
                                    if (isAdded()) {
                                        notifyLoggedIn(user);
                                    }
                                }
                            }));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("LoginRecommendation", requestCode + " < " + resultCode);
        // Results with request code 456 are ignored completely, skipping both the overlay and the
        // button reset below.
        if (requestCode == 456) {
            return;
        }

        if (getXActivity() != null) {
            getXActivity().showFullScreenLoading(200, 0.5f);
        }

        // Branch order matters: the request code is checked before RESULT_CANCELED, so a cancelled
        // result for the Google login request code still goes to handleSignInResult.
        if (requestCode == getGoogleRequestCodeResolveErr() && resultCode == Activity.RESULT_OK) {
            try {
                // A client already connecting or connected at this point is treated as a failed
                // login, which shows the error dialog; otherwise a new connection is started.
                if (mGoogleApiClient.isConnecting() || mGoogleApiClient
                        .isConnected()) {
                    notifyLoggedIn(null);
                } else {
                    mGoogleApiClient.connect();
                }
            } catch (IllegalStateException ex) {
                notifyLoggedIn(null);
                ex.printStackTrace();
            }

        } else if (requestCode == getGoogleLoginRequestCode()) {
            handleSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(data));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (getXActivity() != null && weakHandler != null) {
                // Hides the overlay 200 ms later, even though the lines at the end of this method
                // already hide it immediately.
                weakHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getXActivity().hideFullScreenLoading(null, false);
                    }
                }, 200L);
            }

        } else {
            // Any remaining request is treated as the Facebook flow's result.
            if (fbManager != null) {
                fbManager.onActivityResult(requestCode, resultCode, data);
            }
        }

        // Every path except code 456 ends here with the buttons reset and the overlay hidden.
        resetButtons();
        getXActivity().hideFullScreenLoading(null, false);
    }

    @Override
    public void onLineCount(int lineCount) {
        // If a title wraps, for example to 2 lines on either button, both buttons switch to the
        // smaller text size so they stay matched.
        if (lineCount > 1) {
            if (uxGoogleLoginButton != null && uxFacebookLoginButton != null) {
                uxGoogleLoginButton.setTextSize(
                        getResources().getDimension(R.dimen.ux_profile_login_button_smaller_text_size));
                uxFacebookLoginButton.setTextSize(
                        getResources().getDimension(R.dimen.ux_profile_login_button_smaller_text_size));
            }
        }
    }

    public void resetButtons() {
        // Only unlinked providers are reset; linked ones keep their checked state.
        if (uxFacebookLoginButton != null) {
            if (app.getUser().getFacebookId() == null || app.getUser().getFacebookId().isEmpty()) {
                uxFacebookLoginButton.resetButton();
            }

            if (app.getUser().getGooglePlusId() == null || app.getUser().getGooglePlusId().isEmpty()) {
                uxGoogleLoginButton.resetButton();
            }
        }
    }

    public void setLoginListener(SettingsLoginListener listener) {
        this.loginListener = listener;
    }

    /**
     * Implemented by the owner to react once an account has been linked here.
     */
    public interface SettingsLoginListener {
        void onLoggedIn();
    }
}
