package com.application.xeropan.shop.command;

/** Bus event: the shop screen switched to its more-about-PRO status. */
public class ShopToMoreAboutProCommand {
}
