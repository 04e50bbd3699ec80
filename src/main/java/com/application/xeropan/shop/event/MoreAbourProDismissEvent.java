package com.application.xeropan.shop.event;

/** The more-about-PRO screen asks the shop to close. */
public class MoreAbourProDismissEvent {
}
