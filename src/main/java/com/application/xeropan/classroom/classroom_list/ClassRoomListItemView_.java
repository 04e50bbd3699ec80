/*
 * Builds ClassRoomListItemView instances and assigns their view fields. Each constructor registers
 * this object with its own OnViewChangedNotifier. build then calls onFinishInflate, which inflates
 * item_classroom into the view and notifies onViewChanged, where every child is looked up by id
 * and stored in the parent's fields. The alreadyInflated_ flag stops a second onFinishInflate call
 * from inflating the layout again.
 */
package com.application.xeropan.classroom.classroom_list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.application.xeropan.R;
import com.application.xeropan.views.UsersPresenterView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ClassRoomListItemView_ extends ClassRoomListItemView implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate so later calls skip inflation and field lookup.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ClassRoomListItemView_(Context context) {
        super(context);
        init_();
    }

    public ClassRoomListItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ClassRoomListItemView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * Use build rather than a constructor: a constructor alone leaves the layout uninflated and
     * every view field null until onFinishInflate runs.
     */
    public static ClassRoomListItemView build(Context context) {
        ClassRoomListItemView_ instance = new ClassRoomListItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static ClassRoomListItemView build(Context context, AttributeSet attrs) {
        ClassRoomListItemView_ instance = new ClassRoomListItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ClassRoomListItemView build(Context context, AttributeSet attrs, int defStyleAttr) {
        ClassRoomListItemView_ instance = new ClassRoomListItemView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // Swaps this view's notifier in just long enough to register, then restores the previous
        // one, so registration lands in onViewChangedNotifier_ and the shared current notifier is
        // left as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View>T internalFindViewById(int id) {
        // Lets onViewChanged search this view's hierarchy through the HasViews interface.
        return findViewById(id);
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // The static inflate attaches the layout's root as a child of this view.
            RelativeLayout.inflate(getContext(), R.layout.item_classroom, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The super call runs on every invocation, outside the guard.
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast follows the layout's declared type; an id missing from item_classroom leaves
        // its field null.
        contentRoot = (RelativeLayout) hasViews.internalFindViewById(R.id.contentRoot);
        title = (TextView) hasViews.internalFindViewById(R.id.title);
        subTitle = (TextView) hasViews.internalFindViewById(R.id.subTitle);
        assignmentsLabel = (TextView) hasViews.internalFindViewById(R.id.assignmentsLabel);
        navigateToClassButton = (ConstraintLayout) hasViews.internalFindViewById(R.id.navigateToClassButton);
        titleShimmer = hasViews.internalFindViewById(R.id.titleShimmer);
        subTitleShimmer = hasViews.internalFindViewById(R.id.subTitleShimmer);
        assingmentsShimmer = hasViews.internalFindViewById(R.id.assingmentsShimmer);
        badge = (ImageView) hasViews.internalFindViewById(R.id.badge);
        usersPresenterView = (UsersPresenterView) hasViews.internalFindViewById(R.id.usersPresenterView);
    }

}
