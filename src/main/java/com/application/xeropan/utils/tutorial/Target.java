package com.application.xeropan.utils.tutorial;

import android.graphics.Point;
import android.graphics.Rect;

/** What a tutorial mask points at: its bounds on screen and its centre. */
public interface Target {
    Rect getRect();

    Point getPoint();
}
