package com.application.xeropan.shop.logic;

public  final class FailCallbackForwarder
  implements l.a.e_2
{

  private final l.a.b_2 callback;

  public FailCallbackForwarder (l.a.b_2 callback) {
    super();
    this.callback = callback;
  }

  @Override
  public final void onFail(Object error) {
    // Casts the error, so any other type throws ClassCastException here.
    com.application.xeropan.shop.logic.SubscriptionComponent.access$2200(callback, (l.a.b.h_2) error);
  }

}
