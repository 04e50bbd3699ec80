/*
 * Adapts a jdeferred fail callback so that a rejection is cast to OneReject and handed, with the
 * Deferred captured at construction, to SubscriptionComponent.onSkuDetailsFailed.
 */
package com.application.xeropan.shop.logic;

import org.jdeferred.Deferred;
import org.jdeferred.FailCallback;
import org.jdeferred.multiple.OneReject;

public final class FailCallbackForwarder
  implements FailCallback
{

  private final Deferred callback;

  public FailCallbackForwarder (Deferred callback) {
    super();
    this.callback = callback;
  }

  @Override
  public final void onFail(Object error) {
    SubscriptionComponent.onSkuDetailsFailed(callback, (OneReject) error);
  }

}
