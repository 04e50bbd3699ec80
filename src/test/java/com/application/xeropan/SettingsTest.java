/*
 * Robolectric tests for the settings screen, reached from the island hub through the profile menu.
 * The static helpers are also used by other tests. They open settings, call the backend's HTTP API
 * directly, run the class join dialog and build the expected footer text. Each test acts on
 * settings controls or popups. It then checks three places: local state (AppSettings and the
 * "app_settings" preferences), the live user object, and what the backend reports. Some tests
 * change the backend first, by setting options, deleting the profile or stopping the server, to
 * reach error paths. The only state that one call passes to another is proEvent, which the event
 * bus fills once a test registers this object.
 */
package com.application.xeropan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.application.xeropan.android.AppSettings;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.event.ProSubscriptionEvent;

import host.AppHost;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Scanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    /**
     * Read once per test instance, and then used to check the live user and settings after each
     * action.
     */
    private final XeropanApplication app = XeropanApplication_.getInstance();
    /**
     * Stays null until a ProSubscriptionEvent arrives, so the assertion can tell "no event" apart
     * from false.
     */
    private Boolean proEvent;

    /**
     * Event bus subscriber, called only after a test has passed this object to
     * ServiceBus.register.
     */
    @Subscribe
    public void onPro(ProSubscriptionEvent event) {
        proEvent = event.isUserPro();
    }

    /** From the island hub: profile page, its menu, "Settings" (the menu's last item). */
    static Activity settings(Activity island) {
        click(island.findViewById(R.id.barProfile));
        click(island.findViewById(R.id.profileMenu));
        ListPopupWindow menu = ShadowListPopupWindow.getLatestListPopupWindow();
        // Clicks the last item by position: with six items, count - 1 is index 5.
        menu.performItemClick(menu.getListView().getCount() - 1);
        Activity settings = AppHost.followStarted(2000);
        assertTrue(settings instanceof SettingsActivity_);
        // The 500 ms settle gives the screen time to bind its values before callers read them.
        AppHost.settle(500);
        return settings;
    }

    /** The backend's HTTP API as the user of the token, at the server_url setting. */
    static String backend(String method, String path, String token, String body) {
        try {
            // The base address comes from the server_url string resource, so requests reach the
            // same backend the app uses.
            HttpURLConnection http = (HttpURLConnection) new URL(XeropanApplication_.getInstance().getString(R.string.server_url) + path).openConnection();
            http.setRequestMethod(method);
            http.setRequestProperty("Authorization", "Bearer " + token);
            // The request body is written only when there is one, and GET and DELETE calls pass
            // null.
            if (body != null) {
                http.setDoOutput(true);
                http.getOutputStream().write(body.getBytes("UTF-8"));
            }
            // For status 400 and above the error stream is read, so error bodies such as "Unknown
            // access token" can be asserted. The "\\A" delimiter makes next() return the whole
            // body as one token.
            return new Scanner(http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream(), "UTF-8").useDelimiter("\\A").next();
        } catch (IOException e) {
            // Wraps the checked exception so that tests need not declare IOException.
            throw new UncheckedIOException(e);
        }
    }

    /** Join dialog from settings with a class code; its result goes back to settings, which may open the onboarding. */
    static Activity joinClass(Activity settings, String code, int expectedResult) {
        click(settings.findViewById(R.id.joinToClassroom));
        // The join dialog is its own activity, so its views are searched after following the
        // start.
        Activity dialog = AppHost.followStarted(2000);
        ((TextView) dialog.findViewById(R.id.classCodeInput)).setText(code);
        click(dialog.findViewById(R.id.joinButton));
        await("join dialog done", dialog::isFinishing);
        assertEquals(expectedResult, shadowOf(dialog).getResultCode());
        // The dialog's result is handed back to settings by hand, and settings then starts the
        // activity returned below, such as the class onboarding.
        shadowOf(settings).receiveResult(dialog.getIntent(), expectedResult, null);
        return AppHost.followStarted(2000);
    }

    static String footer(String monthYear, String registered) {
        // Builds the expected footer from the current time. Registered 2022-11-02T18:05 and now 10
        // days and one minute later gives "10 days", because toDays drops the partial day.
        return "Member since " + monthYear + ", " + Duration.between(LocalDateTime.parse(registered), LocalDateTime.now()).toDays() + " days";
    }

    /**
     * Opens a text popup from a settings row, types the text and presses OK. The popup is returned
     * so callers can check whether it closes or asks again.
     */
    private static Dialog enter(Activity settings, int link, String text) {
        click(settings.findViewById(link));
        Dialog popup = latestDialog();
        ((TextView) popup.findViewById(R.id.popupInput)).setText(text);
        click(popup.findViewById(R.id.popupOk));
        return popup;
    }

    private static Dialog awaitDialog(String text) {
        // Waits until the newest dialog is showing and contains the text.
        await(text, () -> latestDialog().isShowing() && AppHost.texts(latestDialog().getWindow().getDecorView()).contains(text));
        return latestDialog();
    }

    @Test
    public void openSettingsShowsLabelsAndServerSettings() {
        Activity island = launch(ANNA);
        // rating_complete is set on the server before settings opens, so the done marker of rateUs
        // can show only if the app read the server options.
        backend("POST", "/settings", ANNA, "{\"option\":{\"rating_complete\":\"true\"}}");
        Activity settings = settings(island);
        assertTrue(texts(settings).containsAll(Arrays.asList("User ID: ANNA-2024", "Build: 4.0.58", "Version: 958000")));
        await("server settings bound", () -> settings.findViewById(R.id.rateUs).findViewById(R.id.settingLinkDone).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.optionalAdaptiveTesting).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.settingsFooter).getVisibility());
    }

    @Test
    public void togglesChangeLocalSettings() {
        Activity settings = settings(launch(ANNA));
        AppSettings local = app.getSettings();
        // Joins the four flags into one string, for example "truefalsetruetrue".
        String before = "" + local.getLessonSoundsEnabled() + local.isSlowSoundPlayEnabled() + local.isTestMotivationEnabled() + local.isOptionalAdaptiveTestingEnabled();
        for (int toggle : new int[]{R.id.lessonSounds, R.id.playAudioInSlowMode, R.id.motivationInTest, R.id.optionalAdaptiveTesting}) {
            // Each row's inner settingToggle is clicked, not the row itself.
            settings.findViewById(toggle).findViewById(R.id.settingToggle).performClick();
        }
        // Swaps every flag through the placeholder T: "truefalsetruetrue" becomes "TfalseTT", then
        // "TtrueTT", then "falsetruefalsefalse". So every toggle must have flipped exactly once.
        assertEquals(before.replace("true", "T").replace("false", "true").replace("T", "false"),
                "" + local.getLessonSoundsEnabled() + local.isSlowSoundPlayEnabled() + local.isTestMotivationEnabled() + local.isOptionalAdaptiveTestingEnabled());
    }

    @Test
    public void redeemValidPromotionCodeMakesUserPro() {
        Activity settings = settings(launch(ANNA));
        // Registered before the code is entered, so the ProSubscriptionEvent from the redeem is
        // caught.
        ServiceBus.register(this);
        Dialog popup = enter(settings, R.id.promotionCode, "WELCOME30");
        awaitDialog("Saved!");
        assertTrue(app.getUser().getState().getPayment().isProStatus());
        assertEquals(Boolean.TRUE, proEvent);
        // The popup closes only after the success message.
        await("popup closed", () -> !popup.isShowing());
    }

    // A wrong code fails, then the input comes back
    @Test
    public void invalidPromotionCodeFailsAndAsksAgain() {
        Activity settings = settings(launch(ANNA));
        Dialog popup = enter(settings, R.id.promotionCode, "SUMMER2019");
        awaitDialog("This promotion code is not valid");
        // After the error, the same popup is showing again with its input visible.
        await("input again", () -> popup.isShowing() && popup.findViewById(R.id.popupInput).getVisibility() == View.VISIBLE);
        assertFalse(app.getUser().getState().getPayment().isProStatus());
    }

    // The user is gone on the server: each request ends in its error dialog, the user stays
    @Test
    public void serverFailuresShowErrorDialogs() {
        Activity settings = settings(launch(ANNA));
        // Deleting the profile on the server makes each later request of this user fail.
        backend("DELETE", "/profile", ANNA, null);
        Dialog coupon = enter(settings, R.id.promotionCode, "WELCOME30");
        // Both the error and the coupon popup are dismissed before the next control is used.
        awaitDialog("Retry").dismiss();
        coupon.dismiss();
        click(settings.findViewById(R.id.deleteProfile));
        click(latestDialog().findViewById(R.id.popupOk));
        ((AlertDialog) awaitDialog("Retry")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitDialog("Retry").dismiss();
        System.setProperty("signin.facebook", "fb-anna");
        click(settings.findViewById(R.id.uxFacebookLoginButton));
        awaitDialog("No account belongs to this sign-in");
        // The local user keeps its name and its empty Facebook id after all the failures.
        assertEquals("Anna", app.getUser().getName());
        assertEquals("", app.getUser().getFacebookId());
    }

    // A network error's retry redeems the code once the server answers again
    @Test
    public void promotionCodeRetryAfterNetworkErrorRedeemsIt() {
        Activity settings = settings(launch(ANNA));
        // With the server stopped, the redeem request ends in a network error.
        backend.BackendServer.stop();
        enter(settings, R.id.promotionCode, "WELCOME30");
        AlertDialog error = (AlertDialog) awaitDialog("Retry");
        // The server is started again before Retry is pressed, so only the retried request can
        // succeed.
        backend.BackendServer.ensureStarted();
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("pro", () -> app.getUser().getState().getPayment().isProStatus());
    }

    @Test
    public void changeEmailStoresItOnServer() {
        Activity settings = settings(launch(ANNA));
        // "anna@" is rejected, and that popup closes after the error message.
        Dialog popup = enter(settings, R.id.eMail, "anna@");
        awaitDialog("The entered email seems to be invalid.");
        await("closed", () -> !popup.isShowing());
        click(settings.findViewById(R.id.eMail));
        // Reopening the popup shows the stored address, so the rejected input was not kept.
        TextView input = latestDialog().findViewById(R.id.popupInput);
        assertEquals("anna@example.com", input.getText().toString());
        input.setText("anna.b@example.com");
        click(latestDialog().findViewById(R.id.popupOk));
        await("stored", () -> "anna.b@example.com".equals(app.getUser().getEmail()));
        // The new address is saved under the key "Email" in the app_settings preferences and on
        // the server profile.
        assertEquals("anna.b@example.com", app.getSharedPreferences("app_settings", 0).getString("Email", null));
        assertTrue(backend("GET", "/profile", ANNA, null).contains("\"email\":\"anna.b@example.com\""));
    }

    @Test
    public void deleteCacheEmptiesCacheFolder() throws IOException {
        Activity island = launch(ANNA);
        // 4096 bytes written into the cache folder make the size label different from "0 B" before
        // deletion.
        File cached = new File(island.getCacheDir(), "lesson.mp3");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        Activity settings = settings(island);
        TextView size = settings.findViewById(R.id.deleteCache).findViewById(R.id.settingLinkTextLabel);
        assertNotEquals("0 B", size.getText().toString());
        click(settings.findViewById(R.id.deleteCache));
        click(latestDialog().findViewById(R.id.popupOk));
        // The file is already gone right after confirming, while the size label is updated later
        // and has to be waited for.
        assertFalse(cached.exists());
        await("size label", () -> size.getText().toString().equals("0 B"));
    }

    @Test
    public void logoutClearsUserAndRestartsAtLauncher() {
        Activity settings = settings(launch(ANNA));
        click(settings.findViewById(R.id.logout));
        click(latestDialog().findViewById(R.id.popupOk));
        Activity splash = AppHost.followStarted(3000);
        assertTrue(splash instanceof SplashActivity_);
        // The splash screen is started with FLAG_ACTIVITY_CLEAR_TASK, so the screens behind it are
        // removed.
        assertTrue((splash.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(app.getUser());
        awaitText(splash, "Start");
    }

    @Test
    public void deleteProfileRemovesItOnServerAndLogsOut() {
        Activity settings = settings(launch(ANNA));
        click(settings.findViewById(R.id.deleteProfile));
        click(latestDialog().findViewById(R.id.popupOk));
        assertTrue(AppHost.followStarted(3000) instanceof SplashActivity_);
        assertNull(app.getUser());
        // The backend no longer knows ANNA's token, and its error body is read through the error
        // stream.
        assertTrue(backend("GET", "/profile", ANNA, null).contains("Unknown access token"));
    }

    @Test
    public void joinClassroomOpensOnboardingOfTheClass() {
        // BEN joins with ENG7B, the dialog must return RESULT_OK, and settings then opens the
        // onboarding for that class.
        Activity onboarding = joinClass(settings(launch(BEN)), "ENG7B", Activity.RESULT_OK);
        awaitText(onboarding, "Welcome to English 7B!");
        assertTrue(backend("GET", "/classroom/users/2/classes", BEN, null).contains("ENG7B"));
    }

    @Test
    public void surveyRatingLikeAndShareAreMarkedDone() {
        System.setProperty("signin.facebook", "fb-anna");
        Activity settings = settings(launch(ANNA));
        click(settings.findViewById(R.id.questionnaire));
        // The survey starts as an activity with the survey URL as its data.
        Intent survey = shadowOf(settings).getNextStartedActivity();
        assertEquals(settings.getString(R.string.uikit_survey_url), survey.getDataString());
        // The survey counts as completed even when its result is RESULT_CANCELED.
        shadowOf(settings).receiveResult(survey, Activity.RESULT_CANCELED, null);
        assertTrue(app.getSettings().IsSurveyCompleted());
        click(settings.findViewById(R.id.rateUs));
        // The rate-us URL resource is formatted with the package name.
        assertEquals(settings.getString(R.string.uikit_rate_us_url, settings.getPackageName()), shadowOf(settings).getNextStartedActivity().getDataString());
        click(settings.findViewById(R.id.facebookLike));
        assertEquals(settings.getString(R.string.uikit_facebook_page_url), shadowOf(settings).getNextStartedActivity().getDataString());
        click(settings.findViewById(R.id.facebookShare));
        // Sharing ends asynchronously, so both the done marker and the local flag are waited for.
        await("shared", () -> settings.findViewById(R.id.facebookShare).findViewById(R.id.settingLinkDone).getVisibility() == View.VISIBLE && app.getSettings().IsUserLikedOnFacebook());
        String options = backend("GET", "/settings", ANNA, null);
        // The backend must store each of the three options as the string "true", and the full
        // options body is printed if one is missing.
        for (String option : new String[]{"rating_complete", "facebook_liked", "settings_facebook_share"}) {
            assertTrue(options, options.contains("\"" + option + "\":\"true\""));
        }
        assertTrue(app.getSettings().IsRatingCompleted() && app.getSettings().isFacebookShareCompleted());
    }

    @Test
    public void settingsPagesOpenWithTheirUrls() {
        Activity settings = settings(launch(ANNA));
        // Parallel arrays: link i must open a page whose WebView last loaded urls[i].
        int[] links = {R.id.knowledgeBase, R.id.blog, R.id.privacyPolicy, R.id.termsAndConditions, R.id.versionHistory};
        int[] urls = {R.string.knowledgeBaseLink, R.string.blogLink, R.string.uikit_privacy_policy_url, R.string.uikit_terms_url, R.string.versionHistoryLink};
        for (int i = 0; i < links.length; i++) {
            click(settings.findViewById(links[i]));
            Activity page = AppHost.followStarted(2000);
            assertEquals(settings.getString(urls[i]), shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        }
        click(settings.findViewById(R.id.chooseLanguage));
        assertTrue(AppHost.followStarted(2000) instanceof LanguagesActivity_);
        click(settings.findViewById(R.id.dailyRoutine));
        assertTrue(AppHost.followStarted(2000) instanceof DailyRoutineActivity_);
    }

    // The footer, with the labels of a running subscription
    @Test
    public void footerShowsRegistrationMonthAndDaysForSocialUser() {
        Activity settings = settings(launch(BEN));
        // BEN's footer and subscription labels are checked together, and the footer's day count
        // comes from footer().
        assertTrue(texts(settings).containsAll(Arrays.asList(footer("November 2022", "2022-11-02T18:05:00"),
                "Status: PRO", "Plan: 12 months", "Renewal: 2030-11-02", "Extra days for invitations: 7")));
        // With a running subscription, the renew button is hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.renewSubscriptionButton).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.optionalAdaptiveTesting).getVisibility());
    }

    @Test
    public void pushPermissionAndFollowerToggleSetOptions() {
        // practice_reminder starts as false on the server, so the granted case below has to change
        // it to true.
        backend("POST", "/settings", ANNA, "{\"option\":{\"practice_reminder\":\"false\"}}");
        SettingsActivity settings = (SettingsActivity) settings(launch(ANNA));
        SharedPreferences local = app.getSharedPreferences("app_settings", 0);
        String[] push = {"android.permission.POST_NOTIFICATIONS"};
        // A denied push permission shows a toast and leaves PracticeReminderEnabled false. The
        // default of true means a missing key would also fail the assertion.
        settings.onRequestPermissionsResult(SettingsActivity.REQUEST_PUSH, push, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission was not granted!", ShadowToast.getTextOfLatestToast());
        assertFalse(local.getBoolean("PracticeReminderEnabled", true));
        settings.onRequestPermissionsResult(SettingsActivity.REQUEST_PUSH, push, new int[]{PackageManager.PERMISSION_GRANTED});
        settings.toggleFollowNotificationEnabled(false);
        // The pattern requires practice_reminder to come before follower_notifications_enabled in
        // the server's answer.
        await("options on the server", () -> backend("GET", "/settings", ANNA, null)
                .matches(".*\"practice_reminder\":\"true\".*\"follower_notifications_enabled\":\"false\".*"));
        // Granting the permission turns the reminder on locally, and the follower toggle is stored
        // as false.
        assertTrue(local.getBoolean("PracticeReminderEnabled", false));
        assertFalse(local.getBoolean("FollowerNotificationEnabled", true));
    }

    @Test
    public void linkFacebookInSettingsRefreshesButtonsAndFooter() {
        System.setProperty("signin.facebook", "fb-anna");
        Activity settings = settings(launch(ANNA));
        View facebook = settings.findViewById(R.id.uxFacebookLoginButton);
        click(facebook);
        // Linking Facebook refreshes the footer, which now shows ANNA's registration month and day
        // count.
        awaitText(settings, footer("March 2023", "2023-03-14T09:30:00"));
        // The Facebook button is disabled once an account is linked.
        assertFalse(facebook.isEnabled());
        assertEquals("fb-anna", app.getUser().getFacebookId());
        assertTrue(backend("GET", "/profile", ANNA, null).contains("\"facebookId\":\"fb-anna\""));
    }

    @Test
    public void cancelledSubscriptionRenewOpensStorePage() {
        // token-cleo is a user whose subscription is cancelled, so the renew button is shown.
        Activity settings = settings(launch("token-cleo"));
        assertTrue(texts(settings).contains("Your subscription is cancelled. PRO ends on 2030-01-15."));
        click(settings.findViewById(R.id.renewSubscriptionButton));
        // The store URL names the subscription's sku and the app's package.
        assertEquals("https://play.google.com/store/account/subscriptions?sku=pro_1_month&package=" + settings.getPackageName(),
                shadowOf(settings).getNextStartedActivity().getDataString());
    }
}
