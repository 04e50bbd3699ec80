package com.application.xeropan.shop.logic;

public  final class FailCallbackForwarder
  implements org.jdeferred.FailCallback
{

  private final org.jdeferred.Deferred callback;

  public FailCallbackForwarder (org.jdeferred.Deferred callback) {
    super();
    this.callback = callback;
  }

  @Override
  public final void onFail(Object error) {
    // Casts the error, so any other type throws ClassCastException here.
    com.application.xeropan.shop.logic.SubscriptionComponent.access$2200(callback, (org.jdeferred.multiple.OneReject) error);
  }

}
