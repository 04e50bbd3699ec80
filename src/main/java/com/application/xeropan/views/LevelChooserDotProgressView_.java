/*
 * Wires LevelChooserDotProgressView at runtime. The first onFinishInflate inflates
 * level_chooser_dot_progress_view into the view. onViewChanged then collects the dot image views
 * dot0 through dot12, in that order, into imageViews before calling the parent's init(). No beans
 * are injected, so init_ only registers this view with its own notifier.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.application.xeropan.R;

import java.util.ArrayList;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LevelChooserDotProgressView_
    extends LevelChooserDotProgressView
    implements HasViews, OnViewChangedListener
{

    /**
     * Both build() and inflation from XML call onFinishInflate; this flag makes the inflate and
     * the view binding happen only once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LevelChooserDotProgressView_(Context context) {
        super(context);
        init_();
    }

    public LevelChooserDotProgressView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public LevelChooserDotProgressView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * For creation in code, where no inflater calls onFinishInflate, so build calls it to inflate
     * the layout and fill imageViews.
     */
    public static LevelChooserDotProgressView build(Context context) {
        LevelChooserDotProgressView_ instance = new LevelChooserDotProgressView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static LevelChooserDotProgressView build(Context context, AttributeSet attrs) {
        LevelChooserDotProgressView_ instance = new LevelChooserDotProgressView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static LevelChooserDotProgressView build(Context context, AttributeSet attrs, int defStyle) {
        LevelChooserDotProgressView_ instance = new LevelChooserDotProgressView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * The private notifier is active only while registering, so this view gets only its own
     * view-changed callback; the previous notifier is then restored.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * The cast is unchecked; a wrong target type fails as a ClassCastException at the caller.
     */
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflation must come before the notify call, since onViewChanged finds the dots
            // inside the inflated layout.
            LinearLayout.inflate(getContext(), R.layout.level_chooser_dot_progress_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A new list replaces any earlier one and receives dot0 to dot12 in order, at most 13
        // entries. Missing ids are skipped, so a list index matches the dot number only when no
        // earlier dot is missing. For example, if dot3 is absent, dot4 lands at index 3.
        imageViews = new ArrayList<ImageView>();
        {
            ImageView temp = ((ImageView) hasViews.internalFindViewById(R.id.dot0));
            if (temp!= null) {
                imageViews.add(temp);
            }
        }
        {
            ImageView temp = ((ImageView) hasViews.internalFindViewById(R.id.dot1));
            if (temp!= null) {
                imageViews.add(temp);
            }
        }
        {
            ImageView temp = ((ImageView) hasViews.internalFindViewById(R.id.dot2));
            if (temp!= null) {
                imageViews.add(temp);
            }
        }
        {
            ImageView temp = ((ImageView) hasViews.internalFindViewById(R.id.dot3));
            if (temp!= null) {
                imageViews.add(temp);
            }
        }
        {
            ImageView temp = ((ImageView) hasViews.internalFindViewById(R.id.dot4));
            if (temp!= null) {
                imageViews.add(temp);
            }
        }
        {
            ImageView temp = ((ImageView) hasViews.internalFindViewById(R.id.dot5));
            if (temp!= null) {
                imageViews.add(temp);
            }
        }
        {
            ImageView temp = ((ImageView) hasViews.internalFindViewById(R.id.dot6));
            if (temp!= null) {
                imageViews.add(temp);
            }
        }
        {
            ImageView temp = ((ImageView) hasViews.internalFindViewById(R.id.dot7));
            if (temp!= null) {
                imageViews.add(temp);
            }
        }
        {
            ImageView temp = ((ImageView) hasViews.internalFindViewById(R.id.dot8));
            if (temp!= null) {
                imageViews.add(temp);
            }
        }
        {
            ImageView temp = ((ImageView) hasViews.internalFindViewById(R.id.dot9));
            if (temp!= null) {
                imageViews.add(temp);
            }
        }
        {
            ImageView temp = ((ImageView) hasViews.internalFindViewById(R.id.dot10));
            if (temp!= null) {
                imageViews.add(temp);
            }
        }
        {
            ImageView temp = ((ImageView) hasViews.internalFindViewById(R.id.dot11));
            if (temp!= null) {
                imageViews.add(temp);
            }
        }
        {
            ImageView temp = ((ImageView) hasViews.internalFindViewById(R.id.dot12));
            if (temp!= null) {
                imageViews.add(temp);
            }
        }
        // init runs only after the list is filled, so it sees every dot found in the layout.
        init();
    }

}
