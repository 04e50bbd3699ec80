/*
 * Flattens a list of sections into one row list and maps each row to one of three view types.
 * Holder creation and binding for each type are delegated to the subclass's hooks. The flat list
 * is rebuilt from scratch in the constructor and in notifyDataChanged. The rows therefore reflect
 * the sections as of the last of those two calls.
 */
package com.application.xeropan.adapters.section;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** RecyclerView adapter over sections: a header row, the child rows, and a footer row for an empty section. */
public abstract class SectionRecyclerViewAdapter<S extends Section<C>, C, SVH extends RecyclerView.ViewHolder, CVH extends RecyclerView.ViewHolder, FVH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_SECTION = 0;
    private static final int TYPE_CHILD = 1;
    private static final int TYPE_FOOTER = 2;

    protected List<SectionWrapper<S, C>> flatItemList = new ArrayList<>();

    public SectionRecyclerViewAdapter(Context context, List<S> sections) {
        buildFlatList(sections);
    }

    private void buildFlatList(List<S> sections) {
        // For example, a section A with children a0 and a1, followed by an empty section B, gives
        // five rows: A header, a0, a1, B header, B footer.
        flatItemList = new ArrayList<>();
        for (int s = 0; s < sections.size(); s++) {
            S section = sections.get(s);
            flatItemList.add(new SectionWrapper<S, C>(section, null, s, -1, false));
            // Child items must be non-null. A null child makes its row report isSection, so it
            // would be typed and bound as a header.
            List<C> children = section.getChildItems();
            for (int c = 0; c < children.size(); c++) {
                flatItemList.add(new SectionWrapper<>(section, children.get(c), s, c, false));
            }
            if (children.isEmpty()) {
                flatItemList.add(new SectionWrapper<S, C>(section, null, s, -1, true));
            }
        }
    }

    public void notifyDataChanged(List<S> sections) {
        buildFlatList(sections);
        // This is a full data-set change: every visible row is rebound, and no per-item change
        // animations run.
        notifyDataSetChanged();
    }

    public abstract SVH onCreateSectionViewHolder(ViewGroup viewGroup, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup viewGroup, int viewType);

    public abstract FVH onCreateFooterViewHolder(ViewGroup viewGroup, int viewType);

    public abstract void onBindSectionViewHolder(SVH sectionViewHolder, int sectionIndex, S section);

    public abstract void onBindChildViewHolder(CVH childViewHolder, int sectionIndex, int childIndex, C child);

    public abstract void onBindFooterViewHolder(FVH footerViewHolder, int sectionIndex, S section);

    @Override
    public int getItemViewType(int position) {
        SectionWrapper<S, C> item = flatItemList.get(position);
        // Footer must be tested before isSection; otherwise a footer row would be typed and bound
        // as a header.
        return item.isFooter() ? TYPE_FOOTER : item.isSection() ? TYPE_SECTION : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SECTION) return onCreateSectionViewHolder(parent, viewType);
        if (viewType == TYPE_FOOTER) return onCreateFooterViewHolder(parent, viewType);
        return onCreateChildViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts rely on onCreateViewHolder having created this row's holder through the hook
        // for its view type. A hook that returns a different holder class causes a
        // ClassCastException here.
        SectionWrapper<S, C> item = flatItemList.get(position);
        if (item.isFooter()) {
            onBindFooterViewHolder((FVH) holder, item.getSectionIndex(), item.getSection());
        } else if (item.isSection()) {
            onBindSectionViewHolder((SVH) holder, item.getSectionIndex(), item.getSection());
        } else {
            onBindChildViewHolder((CVH) holder, item.getSectionIndex(), item.getChildIndex(), item.getChild());
        }
    }

    @Override
    public int getItemCount() {
        return flatItemList.size();
    }
}
