/*
 * Shows a pager of name and quote pages. It reuses ProFunctionsViewPager.PageAdapter with names as
 * titles, quotes as texts and one avatar image for every page. referencePager is looked up by a
 * subclass after it inflates the layout, so bind, resetPagersPosition and dispose need that done
 * first.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.application.xeropan.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import java.util.Arrays;

/** What learners say about PRO: a pager of quotes. */
@EViewGroup(R.layout.view_social_reference)
public class SocialReferenceView extends LinearLayout {

    @ViewById
    protected ViewPager referencePager;

    public SocialReferenceView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void bind(FragmentManager fragmentManager) {
        // Names and quotes are matched by index, and the count of names sets the number of pages.
        referencePager.setAdapter(new ProFunctionsViewPager.PageAdapter(fragmentManager,
                Arrays.asList(getResources().getStringArray(R.array.social_reference_names)),
                Arrays.asList(getResources().getStringArray(R.array.social_reference_quotes)),
                R.drawable.social_reference_avatar));
    }

    /**
     * Passing false jumps to the first page without the smooth scroll animation.
     */
    public void resetPagersPosition() { referencePager.setCurrentItem(0, false); }

    /**
     * Dropping the adapter releases the pages built by bind; bind must run again before the pager
     * shows anything.
     */
    public void dispose() { referencePager.setAdapter(null); }
}
