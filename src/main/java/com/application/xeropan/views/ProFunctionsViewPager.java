/*
 * A pager of feature pages whose content comes from string arrays. bind builds the title and text
 * lists, puts the timer page first in SHOP_WITH_TIMER mode, and hands the lists to PageAdapter.
 * PageAdapter makes one Page fragment per position, carrying the title, text and image in the
 * fragment's arguments. setMode only affects the next bind. startAutoSwipe posts a runnable that
 * moves on one page every AUTO_SWIPE_DELAY and wraps to the first page, until stopAutoSwipe or
 * dispose removes it.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.application.xeropan.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Pages of what PRO gives, swiping on by itself; with a lessons time limit the timer page comes first. */
public class ProFunctionsViewPager extends ViewPager {

    /**
     * Milliseconds before the first automatic page change and between later ones.
     */
    private static final int AUTO_SWIPE_DELAY = 4000;

    public enum Mode {
        SHOP, SHOP_WITH_TIMER
    }

    private Mode mode = Mode.SHOP;
    private final Runnable autoSwipe = new Runnable() {
        @Override
        public void run() {
            // With no adapter or no pages, the runnable stops rescheduling itself, so the loop
            // ends until startAutoSwipe is called again.
            if (getAdapter() != null && getAdapter().getCount() > 0) {
                // Wraps by modulo: with 5 pages, page 4 moves on to (4 + 1) % 5 = 0.
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount());
                postDelayed(this, AUTO_SWIPE_DELAY);
            }
        }
    };

    public ProFunctionsViewPager(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setMode(Mode mode) { this.mode = mode; }

    public void bind(FragmentManager fragmentManager) {
        // Copied into ArrayLists because lists from Arrays.asList have a fixed size, and the
        // add(0, ...) calls below would throw.
        List<String> titles = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.pro_function_titles)));
        List<String> texts = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.pro_function_texts)));
        if (mode == Mode.SHOP_WITH_TIMER) {
            titles.add(0, getContext().getString(R.string.pro_function_timer_title));
            texts.add(0, getContext().getString(R.string.pro_function_timer_text));
        }
        // A new adapter is set on every bind, so calling bind again after setMode rebuilds the
        // pages.
        setAdapter(new PageAdapter(fragmentManager, titles, texts, R.drawable.pro_function_image));
    }

    public void startAutoSwipe() {
        // Removing any pending post first stops repeated calls from running several swipe loops at
        // once.
        stopAutoSwipe();
        postDelayed(autoSwipe, AUTO_SWIPE_DELAY);
    }

    public void stopAutoSwipe() { removeCallbacks(autoSwipe); }

    /**
     * Stops the loop before dropping the adapter, so no swipe runs against a null adapter.
     */
    public void dispose() {
        stopAutoSwipe();
        setAdapter(null);
    }

    /** Pages of an image, a title and a text (also the social reference's quotes). */
    public static class PageAdapter extends FragmentStatePagerAdapter {
        /**
         * titles sets the page count, and texts is read at the same index, so texts needs at least
         * as many entries.
         */
        private final List<String> titles;
        private final List<String> texts;
        private final int imageRes;

        public PageAdapter(FragmentManager fragmentManager, List<String> titles, List<String> texts, int imageRes) {
            super(fragmentManager);
            this.titles = titles;
            this.texts = texts;
            this.imageRes = imageRes;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its own Bundle with the entries at this position and the shared image
            // resource.
            Bundle args = new Bundle();
            args.putString("title", titles.get(position));
            args.putString("text", texts.get(position));
            args.putInt("image", imageRes);
            Page page = new Page();
            page.setArguments(args);
            return page;
        }

        @Override
        public int getCount() { return titles.size(); }
    }

    public static class Page extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Reads its content only from its arguments, so a page that the state adapter
            // recreates from saved state shows the same image, title and text.
            View view = inflater.inflate(R.layout.view_pro_function_page, container, false);
            ((ImageView) view.findViewById(R.id.pageImage)).setImageResource(getArguments().getInt("image"));
            ((TextView) view.findViewById(R.id.pageTitle)).setText(getArguments().getString("title"));
            ((TextView) view.findViewById(R.id.pageText)).setText(getArguments().getString("text"));
            return view;
        }
    }
}
