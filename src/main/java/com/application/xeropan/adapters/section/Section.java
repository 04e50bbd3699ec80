package com.application.xeropan.adapters.section;

import java.util.List;

/** A section of a SectionRecyclerViewAdapter: its child rows. */
public interface Section<C> {
    List<C> getChildItems();
}
