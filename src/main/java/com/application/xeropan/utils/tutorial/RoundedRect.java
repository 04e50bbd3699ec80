/*
 * Defines a rounded-rectangle hole for the tutorial mask: the target's bounds grown by a padding
 * on every side, used both for erasing and for touch hit-testing.
 */
package com.application.xeropan.utils.tutorial;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

public class RoundedRect extends Shape {
    RectF adjustedRect;

    private int radius;

    private static final int DEFAULT_RADIUS = 10;

    public RoundedRect(Target target) {
        this(target, 0);
    }

    public RoundedRect(Target target, int padding) {
        super(target, padding);
        radius = DEFAULT_RADIUS;
        calculateAdjustedRect();
    }

    public RoundedRect(Target target, int padding, int radius) {
        super(target, padding);
        this.radius = radius;
        calculateAdjustedRect();
    }

    /**
     * Example: a target rect with left 100, top 200, right 300, bottom 260 and padding 8 becomes
     * 92, 192, 308, 268. The target's rect is read only here, so a moved target needs
     * reCalculateAll.
     */
    private void calculateAdjustedRect() {
        RectF rect = new RectF();
        rect.set(target.getRect());
        rect.left -= padding;
        rect.top -= padding;
        rect.right += padding;
        rect.bottom += padding;

        adjustedRect = rect;
    }

    @Override
    public void draw(Canvas canvas, Paint eraser, int padding) {
        // The padding argument is ignored, because the padding was already applied to
        // adjustedRect.
        canvas.drawRoundRect(adjustedRect, radius, radius, eraser);
    }

    @Override
    public int getHeight() {
        return (int) adjustedRect.height();
    }

    @Override
    public Point getPoint() {
        return target.getPoint();
    }

    @Override
    public boolean isTouchOnFocus(double x, double y) {
        return adjustedRect.contains((float) x, (float) y);
    }

    @Override
    public void reCalculateAll() {
        calculateAdjustedRect();
    }
}
