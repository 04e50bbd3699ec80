/*
 * Checks the first screen for a new user and for a stored user, then the start screen's links,
 * anonymous sign-up and Facebook sign-in. launch(null) starts without a stored user, and
 * AppHost.followStarted picks up the next activity the app starts, waiting up to 3000 ms. Facebook
 * outcomes are chosen through the signin.facebook property: unset means cancelled, and a value is
 * sent as the Facebook id.
 */
package com.application.xeropan;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.game.GameActivity_;

import host.AppHost;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    @Test
    public void newUserSeesTheStartScreen() {
        Activity screen = launch(null);
        assertTrue(screen instanceof SplashActivity_);
        awaitText(screen, "Start");
    }

    @Test
    public void storedUserGoesToTheIsland() {
        Activity screen = launch(ANNA);
        assertTrue(screen instanceof GameActivity_);
        awaitText(screen, "Travel");
    }

    // The start screen's account link and its terms and privacy links
    @Test
    public void startScreenLinksLeadOn() {
        Activity screen = launch(null);
        click(screen.findViewById(R.id.alreadyHaveAccountButton));
        // The account button swaps the start buttons for the login buttons on the same screen.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loginButtonContainer).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.startButtonContainer).getVisibility());
        TextView terms = screen.findViewById(R.id.termsText);
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class);
        // Links are matched to URLs by order: the first span is the terms link, the second the
        // privacy policy.
        int[] urls = {R.string.uikit_terms_url, R.string.uikit_privacy_policy_url};
        for (int i = 0; i < urls.length; i++) {
            links[i].onClick(terms);
            // Each link starts an activity carrying its URL in the "url" extra.
            assertEquals(screen.getString(urls[i]), shadowOf(screen).getNextStartedActivity().getStringExtra("url"));
        }
    }

    @Test
    public void startCreatesUserOnBackendAndLandsOnIsland() {
        click(launch(null).findViewById(R.id.startButton));
        Activity island = AppHost.followStarted(3000);
        assertTrue(island instanceof GameActivity_);
        awaitText(island, "Greetings");
        // The backend names a new user after its template plus the new id, which is the highest
        // existing id + 1; "Guest 4" therefore means id 4.
        assertEquals("Guest 4", XeropanApplication_.getInstance().getUser().getName());
    }

    // Facebook sign-in on the start screen: cancelled, refused, then retried as the account's owner
    @Test
    public void startScreenSignInCancelRefusalAndRetry() {
        Activity screen = launch(null);
        click(screen.findViewById(R.id.alreadyHaveAccountButton));
        View facebook = screen.findViewById(R.id.uxFacebookLoginButton);
        click(facebook);
        await("cancelled", () -> facebook.isEnabled() && !SignInTest.loaderShown(screen));
        // No account has this Facebook id, and a caller without a token cannot get it linked, so
        // the backend refuses.
        System.setProperty("signin.facebook", "fb-nobody");
        click(facebook);
        await("refused", () -> latestDialog() instanceof AlertDialog
                && AppHost.texts(latestDialog().getWindow().getDecorView()).contains("No account belongs to this sign-in"));
        // Set before the dialog's positive button, so the retry uses Ben's Facebook id and signs
        // in as Ben.
        System.setProperty("signin.facebook", "fb-token-ben");
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity island = AppHost.followStarted(3000);
        assertTrue(island instanceof GameActivity_);
        assertEquals("Ben", XeropanApplication_.getInstance().getUser().getName());
    }
}
