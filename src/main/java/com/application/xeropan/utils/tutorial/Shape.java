package com.application.xeropan.utils.tutorial;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

/** A hole cut in the tutorial mask around a target, grown by padding. */
public abstract class Shape {

    protected Target target;
    protected int padding;

    public Shape(Target target, int padding) {
        this.target = target;
        this.padding = padding;
    }

    public abstract void draw(Canvas canvas, Paint eraser, int padding);

    public abstract int getHeight();

    public abstract Point getPoint();

    public abstract boolean isTouchOnFocus(double x, double y);

    public abstract void reCalculateAll();
}
