/*
 * Lesson card data that the server deserializes through the no-arg constructor or that the app
 * builds locally with just a card type and a name; validity means the server sent no error
 * message.
 */
package com.application.xeropan.models.dto;

import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.models.enums.SubscriptionState;
import com.application.xeropan.views.LessonCardView;

/** A lesson card's data; the app also makes local cards (follow-us, tutorial) by name. */
public class LessonDTO {
    private int id;
    private String name;
    private LessonType lessonType;
    private SubscriptionState subscriptionState;
    private int bestResult;
    /**
     * Starts at -1 instead of 0, so an old result that was never set differs from a real score of
     * zero.
     */
    private int oldResult = -1;
    private boolean skeleton;
    private String errorMessage;
    /**
     * Gson uses the no-arg constructor, so server lessons keep this LESSON_CARD default unless the
     * JSON supplies a card type.
     */
    private LessonCardView.CardType cardType = LessonCardView.CardType.LESSON_CARD;

    public LessonDTO() {
    }

    /**
     * Locally made cards leave id and bestResult at 0, and lessonType and subscriptionState null.
     */
    public LessonDTO(LessonCardView.CardType cardType, String name) {
        this.cardType = cardType;
        this.name = name;
    }

    public boolean isValid() { return errorMessage == null; }
    public String getErrorMessage() { return errorMessage; }
    public int getId() { return id; }
    public String getName() { return name; }
    public LessonType getLessonType() { return lessonType; }
    public SubscriptionState getSubscriptionState() { return subscriptionState; }
    public int getBestResult() { return bestResult; }
    public void setBestResult(int bestResult) { this.bestResult = bestResult; }
    public void setOldResult(int oldResult) { this.oldResult = oldResult; }
    public boolean isSkeleton() { return skeleton; }
    public LessonCardView.CardType getCardType() { return cardType; }
}
