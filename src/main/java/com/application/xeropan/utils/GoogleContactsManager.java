package com.application.xeropan.utils;

import org.androidannotations.annotations.EBean;

/** Google contacts access of the login screens; they call no member of it yet. */
@EBean(scope = EBean.Scope.Singleton)
public class GoogleContactsManager {
}
