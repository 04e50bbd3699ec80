/*
 * Empty class with no fields or methods; only its type carries meaning.
 */
package com.application.xeropan.core.event;

public class ShowShopEvent {
}
