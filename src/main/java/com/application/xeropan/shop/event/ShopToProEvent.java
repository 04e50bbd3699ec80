package com.application.xeropan.shop.event;

/** The shop screen switched to its PRO status (the user has PRO). */
public class ShopToProEvent {
}
