package com.application.xeropan.core;

import org.androidannotations.annotations.EBean;

/** Shared sound bean injected into every XFragment; no code in the tree plays sounds through it yet. */
@EBean(scope = EBean.Scope.Singleton)
public class XAudioManager {
}
