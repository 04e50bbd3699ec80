package com.application.xeropan.utils;

import java.io.Serializable;

/** The resources of the island a screen was opened from; kept in saved state. */
public class IslandRes implements Serializable {
}
