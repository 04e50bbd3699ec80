/*
 * Static helpers that fade views in and out, some with a scale change. The plain fade-in animates
 * alpha with an ObjectAnimator and makes the view VISIBLE when it starts. The blow variants use
 * the view's property animator. They grow the view from 0.9 to full size on the way in, and from
 * full size to 1.1 on the way out. After the fade-out the view is INVISIBLE and its scale is
 * reset.
 */
package com.application.xeropan.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

/** Fades; the fade-ins make the view VISIBLE, "blow" adds a slight grow. */
public class AnimationHelper {

    /**
     * Start scale of the blow-in; the blow-out mirrors it as 2 - 0.9 = 1.1.
     */
    private static final float BLOW_SCALE = 0.9f;

    public interface OnAnimationEndListener {
        void onAnimationEnd();
    }

    /** Not started: the caller plays it (alone or in a set). */
    public static ObjectAnimator buildAlphaFadeInAnimation(final View view, int duration) {
        // Alpha always runs from 0 to 1, whatever the view's current alpha.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility is set when the animation starts, so a view placed in a delayed set
                // stays hidden until its turn.
                view.setVisibility(View.VISIBLE);
            }
        });
        return animator;
    }

    public static void alphaFadeInAnimation(View view, int duration) {
        buildAlphaFadeInAnimation(view, duration).start();
    }

    public static void alphaFadeInWithBlowAnimation(View view, int duration) {
        alphaFadeInWithBlowAnimation(view, duration, null);
    }

    public static void alphaFadeInWithBlowAnimation(View view, int duration, final OnAnimationEndListener listener) {
        // Setting the start state before making the view visible avoids a frame at full alpha and
        // size.
        view.setAlpha(0f);
        view.setScaleX(BLOW_SCALE);
        view.setScaleY(BLOW_SCALE);
        view.setVisibility(View.VISIBLE);
        // A null listener is allowed; the end action then does nothing.
        view.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(duration).withEndAction(() -> {
            if (listener != null) {
                listener.onAnimationEnd();
            }
        });
    }

    /** Fades out growing, leaves the view INVISIBLE at its normal size, then runs onEnd. */
    public static void alphaFadeOutWithBlowAnimation(final View view, int duration, final Runnable onEnd) {
        // Resetting the scale to 1 after hiding prepares the view for a later fade-in; its alpha
        // stays 0.
        view.animate().alpha(0f).scaleX(2f - BLOW_SCALE).scaleY(2f - BLOW_SCALE).setDuration(duration).withEndAction(() -> {
            view.setVisibility(View.INVISIBLE);
            view.setScaleX(1f);
            view.setScaleY(1f);
            if (onEnd != null) {
                onEnd.run();
            }
        });
    }
}
