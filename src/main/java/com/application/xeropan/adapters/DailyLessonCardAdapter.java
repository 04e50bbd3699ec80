/*
 * Holds a list of lessons and shows each as a card tinted with the theme's primary colour, passing
 * the click listener to every card on bind. The list changes only through addAll, clear and
 * refresh, and none of these notifies the RecyclerView. Callers must therefore notify after a
 * change before it shows.
 */
package com.application.xeropan.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.interfaces.DailyLessonItemClickListener;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.utils.ThematicRes;
import com.application.xeropan.views.DailyLessonBasicCardView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lesson cards of a strip, one DailyLessonBasicCardView each.
 */
public class DailyLessonCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ThematicRes thematicRes;
    private final List<LessonDTO> items = new ArrayList<>();
    private DailyLessonItemClickListener clickListener;

    public DailyLessonCardAdapter(ThematicRes thematicRes) {
        this.thematicRes = thematicRes;
    }

    /** Hook for strips that page their cards; the strips built here have one page only. */
    public void addNewItems(int customPage) {
    }

    public void setClickListener(DailyLessonItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public LessonDTO getItem(int position) {
        // Returns null rather than throwing for a position outside 0..size-1, such as -1 or size.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public void addAll(List<LessonDTO> lessons) {
        if (lessons != null) {
            items.addAll(lessons);
        }
    }

    public void clear() {
        items.clear();
    }

    public void refresh(int position, LessonDTO lesson) {
        // A null lesson or an out-of-range position is ignored; for example, refresh(3, x) on a
        // two-item list changes nothing.
        if (lesson != null && position >= 0 && position < items.size()) {
            items.set(position, lesson);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DailyLessonBasicCardView card = new DailyLessonBasicCardView(parent.getContext());
        // Without a theme, the card keeps its own default background.
        if (thematicRes != null) {
            card.setBackgroundColor(parent.getResources().getColor(thematicRes.getPrimaryColorRes()));
        }
        return new RecyclerView.ViewHolder(card) {
        };
    }

    /**
     * The listener is read at bind time, so setClickListener affects only cards bound after the
     * call.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((DailyLessonBasicCardView) holder.itemView).bind(items.get(position), position, clickListener);
    }
}
