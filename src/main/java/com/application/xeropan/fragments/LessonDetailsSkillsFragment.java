/*
 * Shows a lesson's five skills as icons with XP labels, paired by list index. After the views are
 * bound, each icon gets its drawable and the title reflects the lessonCompleted argument. bind
 * fills every label with earned and maximum XP when the lesson has a best result above zero, or
 * with only the obtainable maximum otherwise, colours the labels, and fades them all in together.
 * resetValues hides the labels so they can be bound again.
 */
package com.application.xeropan.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.application.xeropan.R;
import com.application.xeropan.models.LessonInfoDTO;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.views.CircleIcon;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewsById;

@EFragment(R.layout.fragment_lesson_details_skills)
public class LessonDetailsSkillsFragment extends Fragment {

    private static final int ANIM_DURATION = 400;

    @ViewById
    protected TextView lessonSkillsTitle;

    /**
     * The order of ids sets the index that init and setProgressionValues use: 0 pairs
     * activeExpressions with the vocabulary values, then speaking, listening, writing and reading.
     * Both lists must keep this same order.
     */
    @ViewsById({
            R.id.activeExpressionsIcon,
            R.id.speakingIcon,
            R.id.listeningIcon,
            R.id.writingIcon,
            R.id.readingIcon}
    )
    protected List<CircleIcon> icons;

    @ViewsById({
            R.id.activeExpressionsXP,
            R.id.speakingXP,
            R.id.listeningXP,
            R.id.writingXP,
            R.id.readingXP}
    )
    protected List<TextView> skillXPs;

    /**
     * Picks only the title text; the XP labels choose their format from bestResult on their own.
     */
    @FragmentArg
    protected boolean lessonCompleted;

    @AfterViews
    protected void init() {
        // Indices follow the icons id order above.
        icons.get(0).bind(R.drawable.uj_aktiv_szokincs);
        icons.get(1).bind(R.drawable.beszed);
        icons.get(2).bind(R.drawable.beszedertes);
        icons.get(3).bind(R.drawable.iras);
        icons.get(4).bind(R.drawable.olvasas);

        lessonSkillsTitle.setText(lessonCompleted ? getResources().getString(R.string.lesson_detail_earned_skills) : getResources().getString(R.string.lesson_detail_obtainable_skills));
    }

    private void setProgressionValues(LessonInfoDTO lessonInfo) {
        // getResources needs an attached context, so a bind that arrives after detach does
        // nothing.
        if(!isAdded()) {
            return;
        }

        // Example: bestResult 80 with vocabulary 30 of 50 uses the earned format with (30, 50);
        // bestResult 0 uses the obtainable format with 50 alone.
        skillXPs.get(0).setText(lessonInfo.getBestResult() > 0 ? getResources().getString(R.string.lesson_detail_earned_skills_xp, lessonInfo.getVocabularyXP(), lessonInfo.getVocabularyMaxXP()) : getResources().getString(R.string.lesson_detail_obtainable_skills_xp, lessonInfo.getVocabularyMaxXP()));
        // The colour depends only on the maximum XP, since both bestResult branches pick the same
        // pair: above zero gives the skill colour, zero gives dark text.
        skillXPs.get(0).setTextColor(lessonInfo.getBestResult() > 0 ? lessonInfo.getVocabularyMaxXP() > 0 ? getResources().getColor(R.color.vocabularyIconCircle) : getResources().getColor(R.color.ux_general_dark_text) : lessonInfo.getVocabularyMaxXP() > 0 ? getResources().getColor(R.color.vocabularyIconCircle) : getResources().getColor(R.color.ux_general_dark_text));
        skillXPs.get(1).setText(lessonInfo.getBestResult() > 0 ? getResources().getString(R.string.lesson_detail_earned_skills_xp, lessonInfo.getSpeakingXP() , lessonInfo.getSpeakingMaxXP()) : getResources().getString(R.string.lesson_detail_obtainable_skills_xp, lessonInfo.getSpeakingMaxXP()));
        skillXPs.get(1).setTextColor(lessonInfo.getBestResult() > 0 ? lessonInfo.getSpeakingMaxXP() > 0 ? getResources().getColor(R.color.speakingIconCircle) : getResources().getColor(R.color.ux_general_dark_text) : lessonInfo.getSpeakingMaxXP() > 0 ? getResources().getColor(R.color.speakingIconCircle) : getResources().getColor(R.color.ux_general_dark_text) );
        skillXPs.get(2).setText(lessonInfo.getBestResult() > 0 ? getResources().getString(R.string.lesson_detail_earned_skills_xp, lessonInfo.getListeningXP() , lessonInfo.getListeningMaxXP()) : getResources().getString(R.string.lesson_detail_obtainable_skills_xp, lessonInfo.getListeningMaxXP()));
        skillXPs.get(2).setTextColor(lessonInfo.getBestResult() > 0 ? lessonInfo.getListeningMaxXP() > 0 ? getResources().getColor(R.color.listeningIconCircle) : getResources().getColor(R.color.ux_general_dark_text) : lessonInfo.getListeningMaxXP() > 0 ? getResources().getColor(R.color.listeningIconCircle) : getResources().getColor(R.color.ux_general_dark_text) );
        skillXPs.get(3).setText(lessonInfo.getBestResult() > 0 ? getResources().getString(R.string.lesson_detail_earned_skills_xp, lessonInfo.getWritingXP() , lessonInfo.getWritingMaxXP()) : getResources().getString(R.string.lesson_detail_obtainable_skills_xp, lessonInfo.getWritingMaxXP()));
        skillXPs.get(3).setTextColor(lessonInfo.getBestResult() > 0 ? lessonInfo.getWritingMaxXP() > 0 ? getResources().getColor(R.color.writingIconCircle) : getResources().getColor(R.color.ux_general_dark_text) : lessonInfo.getWritingMaxXP() > 0 ? getResources().getColor(R.color.writingIconCircle) : getResources().getColor(R.color.ux_general_dark_text) );
        skillXPs.get(4).setText(lessonInfo.getBestResult() > 0 ? getResources().getString(R.string.lesson_detail_earned_skills_xp, lessonInfo.getReadingXP() , lessonInfo.getReadingMaxXP()) : getResources().getString(R.string.lesson_detail_obtainable_skills_xp, lessonInfo.getReadingMaxXP()));
        skillXPs.get(4).setTextColor(lessonInfo.getBestResult() > 0 ? lessonInfo.getReadingMaxXP() > 0 ? getResources().getColor(R.color.readingIconCircle) : getResources().getColor(R.color.ux_general_dark_text) : lessonInfo.getReadingMaxXP() > 0 ? getResources().getColor(R.color.readingIconCircle) : getResources().getColor(R.color.ux_general_dark_text) );

        // The fade starts only after every label has its text and colour.
        startAnimations();
    }

    private void startAnimations() {
        // Builds one alpha fade-in per label, so all five appear together.
        List<Animator> animators = new ArrayList<>();

        for(TextView xp: skillXPs) {
            animators.add(AnimationHelper.buildAlphaFadeInAnimation(xp, ANIM_DURATION));
        }

        if(animators.size() > 0) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animators.toArray(new ObjectAnimator[animators.size()]));
            // Setting the duration on the set applies the same 400 ms to every child animator.
            animatorSet.setDuration(ANIM_DURATION);
            animatorSet.start();
        }
    }

    /**
     * Public entry point; all work happens in setProgressionValues, including the detach check.
     */
    public void bind(LessonInfoDTO lessonInfo) {
        setProgressionValues(lessonInfo);
    }

    public void resetValues() {
        // GONE removes the labels from layout until bind fills them and fades them in.
        for(TextView xp : skillXPs) {
            xp.setVisibility(View.GONE);
        }
    }
}
