/*
 * Shows a drawable centred on the uikit_circle_bg background. The constructor sets the background
 * and the scale type once, so bind only has to swap the image.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;

import com.application.xeropan.R;

/** An icon on a round background. */
public class CircleIcon extends AppCompatImageView {

    public CircleIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.uikit_circle_bg);
        // CENTER_INSIDE shrinks a larger drawable to fit inside the circle and never enlarges a
        // smaller one.
        setScaleType(ScaleType.CENTER_INSIDE);
    }

    public void bind(@DrawableRes int drawableRes) {
        setImageResource(drawableRes);
    }
}
