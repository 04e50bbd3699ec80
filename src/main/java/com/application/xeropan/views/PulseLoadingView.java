package com.application.xeropan.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.application.xeropan.R;

/**
 * Full-screen loading overlay (layout view_pulse_loading: a spinner over a dimmed background). It
 * starts GONE and takes every touch while shown.
 */
public class PulseLoadingView extends FrameLayout {

    public static final int HIDE_MS = 200;

    public interface DoneCallback {
        void done();
    }

    public PulseLoadingView(Context context) {
        this(context, null);
    }

    public PulseLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_pulse_loading, this);
        setClickable(true);
        setVisibility(GONE);
    }

    /** VISIBLE at once, fading in over fadeInMs; backgroundAlpha 0..1 dims what is behind. */
    public void show(int fadeInMs, float backgroundAlpha) {
        animate().cancel();
        setBackgroundColor(Color.argb(Math.round(backgroundAlpha * 255), 0, 0, 0));
        setVisibility(VISIBLE);
        setAlpha(0f);
        animate().alpha(1f).setDuration(fadeInMs);
    }

    /** Fades out, then GONE. cb (may be null) runs after the fade when callbackOnEnd, else at once. */
    public void hide(final DoneCallback cb, final boolean callbackOnEnd) {
        if (cb != null && !callbackOnEnd) {
            cb.done();
        }
        animate().cancel();
        animate().alpha(0f).setDuration(HIDE_MS).withEndAction(() -> {
            setVisibility(GONE);
            if (cb != null && callbackOnEnd) {
                cb.done();
            }
        });
    }
}
