/*
 * Walks the classroom join flow, from a stored classroom code through the splash screen's join
 * entry and the island's popup to the classroom onboarding screen, for a new user and for a user
 * who already has a name. openOnboarding builds that path, and tap clicks a button inside
 * whichever dialog is newest, first confirming a notification popup that may cover it. Assertions
 * read the stored user, student and settings from the application singleton.
 */
package com.application.xeropan;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.android.XeropanApplication_;

import host.AppHost;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ClassroomOnboardingTest extends AppTestBase {

    @Test
    public void newUserChoosesNameAndJoinsClassroom() {
        Activity onboarding = openOnboarding(null);
        ((EditText) onboarding.findViewById(R.id.outlinedInputEditText)).setText("  Nora ");
        click(onboarding.findViewById(R.id.continueButton));
        awaitText(onboarding, "Welcome to English 7B!");
        XeropanApplication app = XeropanApplication_.getInstance();
        assertEquals("Nora", app.getUser().getName());
        assertEquals("Nora", app.getStudent().getName());
        // The stored classroom code is gone once joining succeeds.
        assertNull(app.getSettings().getClassRoomCode());
        assertFalse(app.getUser().getClassroomInfo().isNeedToShowChangeNameScreen());
    }

    @Test
    public void blankNameKeepsContinueDisabledAndLoginLinkOpensSocialLogin() {
        Activity onboarding = openOnboarding(null);
        EditText name = onboarding.findViewById(R.id.outlinedInputEditText);
        assertFalse(onboarding.findViewById(R.id.continueButton).isEnabled());
        name.setText("   ");
        // Whitespace alone keeps Continue disabled; one visible character enables it.
        assertFalse(onboarding.findViewById(R.id.continueButton).isEnabled());
        name.setText(" a ");
        assertTrue(onboarding.findViewById(R.id.continueButton).isEnabled());
        click(onboarding.findViewById(R.id.loginButton));
        awaitText(onboarding, "Log in with Facebook");
    }

    @Test
    public void userWithNameJoinsAtOnceAndFinishesOnboarding() {
        Activity onboarding = openOnboarding(ANNA);
        awaitText(onboarding, "Welcome to English 7B!");
        // A user who already has a name joins without the name screen, so its input view is
        // absent.
        assertNull(onboarding.findViewById(R.id.nameInput));
        click(onboarding.findViewById(R.id.interestChooserDone));
        assertTrue(onboarding.isFinishing());
        assertTrue(XeropanApplication_.getInstance().getSettings().isClassroomInterestChooserShown());
    }

    /** The user (null: a new one from the start screen), then a classroom link (its code stored) and the island's join popup. */
    private static Activity openOnboarding(String token) {
        Activity start = launch(token);
        if (token == null) {
            click(start.findViewById(R.id.startButton));
            // A new user first passes the start screen and its intro dialog.
            AppHost.followStarted(5000);
            tap(R.id.introOk);
        }
        XeropanApplication app = XeropanApplication_.getInstance();
        // The classroom code is stored before the splash is started with the join key.
        app.getSettings().setClassRoomCode("ENG7B");
        AppHost.start(SplashActivity_.intent(app).openKey(SplashActivity.OPEN_CLASSROOM_JOIN).get());
        AppHost.followStarted(2000);
        tap(R.id.uxDialogNext);
        Activity onboarding = AppHost.followStarted(3000);
        assertTrue(onboarding instanceof ClassRoomOnboardingActivity_);
        return onboarding;
    }

    private static void tap(int id) {
        await("dialog " + id, () -> {
            Dialog d = latestDialog();
            // On each poll, any showing dialog with popupOk is confirmed first so the wanted
            // dialog can come up; the wait ends only when the newest showing dialog holds the
            // wanted view.
            if (d != null && d.isShowing() && d.findViewById(R.id.popupOk) != null) {
                d.findViewById(R.id.popupOk).performClick(); // the day's notification
            }
            return d != null && d.isShowing() && d.findViewById(id) != null;
        });
        click(latestDialog().findViewById(id));
    }
}
