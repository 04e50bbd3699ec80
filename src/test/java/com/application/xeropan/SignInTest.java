/*
 * Checks Facebook sign-in from the island's login panel and from classroom onboarding. The test
 * registers itself on ServiceBus, so onLoginAttempt records every LoginAttemptEvent state in
 * arrival order, and the whole sequence is asserted. The signin.facebook system property decides
 * the outcome: while it is unset the sign-in ends cancelled, and once it is set its value becomes
 * the signed-in user's Facebook id. loaderShown is also used by StartTest.
 */
package com.application.xeropan;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.event.LoginAttemptEvent;
import com.application.xeropan.views.PulseLoadingView;

import host.AppHost;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.application.xeropan.core.event.LoginAttemptEvent.State.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SignInTest extends AppTestBase {

    /**
     * JUnit makes a new instance for each test, so the list always starts empty.
     */
    private final List<LoginAttemptEvent.State> attempts = new ArrayList<>();

    @Subscribe
    public void onLoginAttempt(LoginAttemptEvent event) {
        attempts.add(event.getState());
    }

    /**
     * Only direct children of the content root are checked, so a loader nested deeper is not seen.
     */
    static boolean loaderShown(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof PulseLoadingView && content.getChildAt(i).getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void islandLoginPanelSignsInWithFacebook() {
        Activity island = launch(ANNA);
        // Registered before any sign-in click, so both attempts are recorded.
        ServiceBus.register(this);
        View container = island.findViewById(R.id.loginRecommendationContainer);
        View panel = container.findViewById(R.id.loginRoot);
        View facebook = container.findViewById(R.id.uxFacebookLoginButton);
        // The panel opens and closes by animating its layout height, so a height above 0 means
        // open.
        await("panel opened", () -> panel.getLayoutParams().height > 0);
        click(container.findViewById(R.id.close));
        await("panel closed", () -> panel.getLayoutParams().height == 0);
        click(facebook);
        // A cancelled sign-in reopens the panel and removes the loader.
        await("cancelled, panel open again", () -> attempts.contains(ERROR) && panel.getLayoutParams().height > 0 && !loaderShown(island));
        System.setProperty("signin.facebook", "fb-anna");
        click(facebook);
        await("signed in", () -> attempts.contains(SUCCESS));
        // Each attempt reports START and RESET before its outcome.
        assertEquals(Arrays.asList(START, RESET, ERROR, START, RESET, SUCCESS), attempts);
        assertEquals("fb-anna", XeropanApplication_.getInstance().getUser().getFacebookId());
    }

    @Test
    public void classroomOnboardingSocialLoginJoinsTheClass() {
        click(launch(null).findViewById(R.id.startButton));
        Activity onboarding = SettingsTest.joinClass(SettingsTest.settings(AppHost.followStarted(3000)), "ENG7B", Activity.RESULT_FIRST_USER);
        click(onboarding.findViewById(R.id.loginButton));
        View facebook = onboarding.findViewById(R.id.uxFacebookLoginButton);
        click(facebook);
        await("cancelled", () -> facebook.isEnabled() && !loaderShown(onboarding));
        // This Facebook id belongs to Ben's account, so the sign-in switches to Ben, and the class
        // joined during onboarding is then found among Ben's classes.
        System.setProperty("signin.facebook", "fb-token-ben");
        click(facebook);
        await("interest chooser", () -> onboarding.findViewById(R.id.interestChooser).getVisibility() == View.VISIBLE);
        awaitText(onboarding, "Welcome to English 7B!");
        assertEquals("Ben", XeropanApplication_.getInstance().getUser().getName());
        assertTrue(SettingsTest.backend("GET", "/classroom/users/2/classes", BEN, null).contains("ENG7B"));
    }
}
