package com.application.xeropan;

import java.util.TimerTask;

/**
 * TimerTask posting closePopups to the UI thread, since Timer threads must not touch dialogs.
 */
class SettingsActivity$3$1 extends TimerTask {
    final SettingsActivity$3 this$1;

    SettingsActivity$3$1(SettingsActivity$3 emailCallback) {
        super();
        this$1 = emailCallback;
    }

    public void closePopups() {
        this$1.this$0.inputPopupHelper.closeDialogs();
    }

    @Override
    public void run() {
        this$1.this$0.runOnUiThread(() -> closePopups());
    }
}
