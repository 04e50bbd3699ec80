/*
 * Fills a card inflated from view_daily_lesson_card with one LessonDTO and sends taps to a
 * DailyLessonItemClickListener, along with the card, its position and a ClickAction. bind uses the
 * card type to decide whether this is a follow-us card, which hides the info icon and empties the
 * subtitle. It also shows the star only for a locked bonus lesson, and shakeStarAnim can later
 * draw attention to that star.
 */
package com.application.xeropan.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.interfaces.DailyLessonItemClickListener;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.models.enums.SubscriptionState;

/**
 * A card of a lesson strip: the card opens the lesson (a follow-us card its link), the info icon
 * the lesson details. Locked bonus lessons show their star.
 */
public class DailyLessonBasicCardView extends LessonCardView {

    public enum ClickAction { OPEN_LESSON, INFO, ON_FOLLOW_US }

    private final TextView name;
    private final TextView subTitle;
    private final ImageView info;
    private final ImageView star;

    public DailyLessonBasicCardView(Context context) {
        super(context);
        inflate(context, R.layout.view_daily_lesson_card, this);
        name = findViewById(R.id.cardName);
        subTitle = findViewById(R.id.cardSubTitle);
        info = findViewById(R.id.cardInfo);
        star = findViewById(R.id.cardStar);
    }

    public void bind(LessonDTO lesson, final int position, final DailyLessonItemClickListener listener) {
        // Computed once and captured by the click lambda, so a tap reports ON_FOLLOW_US or
        // OPEN_LESSON according to the lesson bound last.
        final boolean followUs = lesson.getCardType() == CardType.FOLLOW_US_CARD;
        name.setText(lesson.getName());
        // The subtitle is the enum constant name of the lesson type, for example BONUS_LESSON. It
        // is empty for follow-us cards and for lessons with no type.
        subTitle.setText(followUs || lesson.getLessonType() == null ? "" : lesson.getLessonType().name());
        info.setVisibility(followUs ? GONE : VISIBLE);
        star.setVisibility(lesson.getLessonType() == LessonType.BONUS_LESSON
                && lesson.getSubscriptionState() == SubscriptionState.LOCKED ? VISIBLE : GONE);
        // Both listeners are replaced on every bind, so a reused card reports its new position. A
        // null listener makes taps do nothing.
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(this, position, followUs ? ClickAction.ON_FOLLOW_US : ClickAction.OPEN_LESSON);
            }
        });
        info.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(this, position, ClickAction.INFO);
            }
        });
    }

    /** Shakes the star to show that the bonus lesson is locked. */
    public void shakeStarAnim() {
        // Made visible first because bind hides the star unless the lesson is a locked bonus
        // lesson.
        star.setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(star, View.ROTATION, 0, -20, 20, -20, 20, 0).setDuration(500).start();
    }
}
