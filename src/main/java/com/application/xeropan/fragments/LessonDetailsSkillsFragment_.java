/*
 * Extends LessonDetailsSkillsFragment to read the lessonCompleted argument in onCreate and to
 * inflate the layout when the superclass gives no view. Once the view exists, it binds the title,
 * the five skill icons and the five XP texts. Control runs through onCreate (notifier swap and
 * argument read), then onCreateView, then onViewCreated, which fires onViewChanged and ends in the
 * superclass init. onDestroyView drops the bound references, and the next view pass binds them
 * again. Instances come from builder(), whose lessonCompleted setter fills the argument that
 * onCreate reads back.
 */
package com.application.xeropan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.views.CircleIcon;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.ArrayList;

public final class LessonDetailsSkillsFragment_ extends LessonDetailsSkillsFragment implements HasViews, OnViewChangedListener {

    /**
     * The builder's setter and onCreate both use this key, so they must stay in step.
     */
    public static final String LESSON_COMPLETED_ARG = "lessonCompleted";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current, so the static register call below attaches to
        // it; the previous notifier is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Bundle args = getArguments();
        // Read before super.onCreate so the superclass already sees the value; without the key the
        // field keeps its default.
        if (args != null && args.containsKey(LESSON_COMPLETED_ARG)) {
            lessonCompleted = args.getBoolean(LESSON_COMPLETED_ARG);
        }
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_lesson_details_skills, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the fragment holds no destroyed views; internalFindViewById then returns null
        // until a new view is created.
        contentView_ = null;
        lessonSkillsTitle = null;
        icons = null;
        skillXPs = null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        lessonSkillsTitle = (TextView) hasViews.internalFindViewById(R.id.lessonSkillsTitle);
        icons = new ArrayList<>();
        // Icons missing from the layout are skipped, so list positions follow the found views:
        // without speakingIcon, listeningIcon takes index 1, and the XP list below behaves the
        // same way.
        for (int id : new int[]{R.id.activeExpressionsIcon, R.id.speakingIcon, R.id.listeningIcon, R.id.writingIcon, R.id.readingIcon}) {
            CircleIcon icon = hasViews.internalFindViewById(id);
            if (icon != null) {
                icons.add(icon);
            }
        }
        skillXPs = new ArrayList<>();
        for (int id : new int[]{R.id.activeExpressionsXP, R.id.speakingXP, R.id.listeningXP, R.id.writingXP, R.id.readingXP}) {
            TextView xp = hasViews.internalFindViewById(id);
            if (xp != null) {
                skillXPs.add(xp);
            }
        }
        // Called only after all fields are bound, so init can use them.
        init();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, LessonDetailsSkillsFragment> {

        @Override
        public LessonDetailsSkillsFragment build() {
            LessonDetailsSkillsFragment_ fragment_ = new LessonDetailsSkillsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ lessonCompleted(boolean lessonCompleted) {
            args.putBoolean(LESSON_COMPLETED_ARG, lessonCompleted);
            return this;
        }
    }
}
