/*
 * Immutable holder for one colour resource id, the primary colour of a themed screen, fixed when
 * it is constructed.
 */
package com.application.xeropan.utils;

import androidx.annotation.ColorRes;

/** Colours of a thematic (island) screen. */
public class ThematicRes {

    private final int primaryColorRes;

    public ThematicRes(@ColorRes int primaryColorRes) {
        this.primaryColorRes = primaryColorRes;
    }

    @ColorRes
    public int getPrimaryColorRes() {
        return primaryColorRes;
    }
}
