/*
 * Immutable position flags: first and last refer to the row's own section, the Overall variants to
 * the whole list, and index is stored as given.
 */
package com.application.xeropan.models;

/** Where a row sits in its section and in the whole list. */
public class PositionInfo {

    /**
     * One row can be both first and last in a one-row section; in a one-row list, all four flags
     * are true.
     */
    private final int index;
    private final boolean first;
    private final boolean last;
    private final boolean firstOverall;
    private final boolean lastOverall;

    public PositionInfo(int index, boolean first, boolean last, boolean firstOverall, boolean lastOverall) {
        this.index = index;
        this.first = first;
        this.last = last;
        this.firstOverall = firstOverall;
        this.lastOverall = lastOverall;
    }

    public int getIndex() {
        return index;
    }

    public boolean isFirst() {
        return first;
    }

    public boolean isLast() {
        return last;
    }

    public boolean isFirstOverall() {
        return firstOverall;
    }

    public boolean isLastOverall() {
        return lastOverall;
    }
}
