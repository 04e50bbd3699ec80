package com.application.xeropan.modules.tooltip;

import org.androidannotations.annotations.EBean;

/**
 * App-wide keeper of the screens' tooltips.
 */
@EBean(scope = EBean.Scope.Singleton)
public class TooltipManager {
}
