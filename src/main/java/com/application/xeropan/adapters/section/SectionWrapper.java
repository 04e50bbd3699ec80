package com.application.xeropan.adapters.section;

/**
 * One row of the flat list: a section header, a child, or a section footer (only sections without
 * children get one). Header and footer are section rows (isSection), so a row's position equals
 * the number of section rows and children before it.
 */
public class SectionWrapper<S, C> {
    private final S section;
    private final C child;
    private final int sectionIndex;
    private final int childIndex;
    private final boolean footer;

    SectionWrapper(S section, C child, int sectionIndex, int childIndex, boolean footer) {
        this.section = section;
        this.child = child;
        this.sectionIndex = sectionIndex;
        this.childIndex = childIndex;
        this.footer = footer;
    }

    public boolean isSection() { return child == null; }
    public boolean isFooter() { return footer; }
    public S getSection() { return section; }
    public C getChild() { return child; }
    public int getSectionIndex() { return sectionIndex; }
    public int getChildIndex() { return childIndex; }
}
