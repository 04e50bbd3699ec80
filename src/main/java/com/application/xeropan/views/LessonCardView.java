package com.application.xeropan.views;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Base of the lesson cards; CardType tells what a LessonDTO in a card strip stands for.
 */
public class LessonCardView extends FrameLayout {

    public enum CardType { LESSON_CARD, TUTORIAL_CARD, FOLLOW_US_CARD }

    public LessonCardView(Context context) {
        super(context);
    }
}
