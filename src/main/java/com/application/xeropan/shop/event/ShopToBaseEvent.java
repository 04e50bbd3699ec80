package com.application.xeropan.shop.event;

/** The shop screen switched to its base (buying) status. */
public class ShopToBaseEvent {
}
