/*
 * Lazily created singleton: the first getInstance_ call constructs the instance, and later calls
 * return that same instance.
 */
package com.application.xeropan.modules.tooltip;

import android.content.Context;

public final class TooltipManager_ extends TooltipManager {
    private static TooltipManager_ instance_;

    private TooltipManager_() {
    }

    public static TooltipManager_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new TooltipManager_();
        }
        return instance_;
    }
}
