/*
 * Tracks lesson time within a session window and pushes formatted countdowns to registered
 * callbacks once a second on the main thread. A session lasts SESSION_LENGTH from sessionStart.
 * When it has passed, restartSessionIfOver moves the start to now and zeroes usedTime. Adding a
 * callback starts the one-second tick, which reports a restart, the remaining lesson time or the
 * wait until the next session. dispose stops the tick and drops all callbacks.
 */
package com.application.xeropan.tests;

import android.os.Handler;
import android.os.Looper;

import org.androidannotations.annotations.EBean;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Lesson time of users with a lessons time limit: SESSION_LESSON_TIME of lessons per session, a
 * new session SESSION_LENGTH after the last one started. Registered callbacks get a tick every
 * second until dispose().
 */
@EBean(scope = EBean.Scope.Singleton)
public class LessonTimer {

    public interface LessonTimerCallback {
        void provideInitialAvailableTime(String text);
        void onAvailableTimeTick(String text);
        void onRemainingTimeUntilSessionRestartTick(String text);
        void onSessionRestarted();
    }

    /**
     * 15 minutes, i.e. 900,000 ms.
     */
    static final long SESSION_LESSON_TIME = 15 * 60 * 1000L;
    /**
     * 24 hours, i.e. 86,400,000 ms.
     */
    static final long SESSION_LENGTH = 24 * 60 * 60 * 1000L;

    /**
     * Keyed by tag, so each tag holds at most one callback.
     */
    private final Map<String, LessonTimerCallback> callbacks = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long sessionStart = System.currentTimeMillis();
    private long usedTime;

    /**
     * On the tick where the session restarts, every callback gets onSessionRestarted instead of a
     * time.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            boolean restarted = restartSessionIfOver();
            for (LessonTimerCallback callback : callbacks.values()) {
                if (restarted) {
                    callback.onSessionRestarted();
                } else if (hasTimeToSolveLessons()) {
                    callback.onAvailableTimeTick(format(SESSION_LESSON_TIME - usedTime));
                } else {
                    callback.onRemainingTimeUntilSessionRestartTick(format(sessionStart + SESSION_LENGTH - System.currentTimeMillis()));
                }
            }
            // Reschedules itself, so ticks continue until dispose removes them.
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Rolls an expired session over first, so it counts as having full time again.
     */
    public boolean hasTimeToSolveLessons() {
        restartSessionIfOver();
        return usedTime < SESSION_LESSON_TIME;
    }

    /** Replaces the callback under the same tag and starts the ticks. */
    public void addLessonTimerCallback(LessonTimerCallback callback, String tag) {
        callbacks.put(tag, callback);
        callback.provideInitialAvailableTime(format(SESSION_LESSON_TIME - usedTime));
        // Removing before posting keeps a single tick chain, however many callbacks are added.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 1000);
    }

    public void dispose() {
        handler.removeCallbacks(tick);
        callbacks.clear();
    }

    private boolean restartSessionIfOver() {
        if (System.currentTimeMillis() < sessionStart + SESSION_LENGTH) {
            return false;
        }
        sessionStart = System.currentTimeMillis();
        usedTime = 0;
        return true;
    }

    /**
     * Negative values show as 0:00:00, and hours do not wrap at 24. Example: 3,725,000 ms is 3725
     * s, printed as 1:02:05.
     */
    private static String format(long millis) {
        long seconds = Math.max(0, millis / 1000);
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
