/*
 * Draws a full-screen translucent mask over a container, with see-through holes cut where given
 * shapes lie, and reports a tap inside the main shape. The nested Builder creates the view, passes
 * each setting to the matching private setter, and then adds the view to the container at full
 * size. A target shape must be set before the first draw or touch, because onDraw and onTouchEvent
 * both call it. Each frame, onDraw repaints an offscreen bitmap sized by onMeasure, erases the
 * shapes from it and copies the result to the screen; dismiss drops the listener and detaches the
 * view.
 */
package com.application.xeropan.utils.tutorial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.application.xeropan.R;

import java.util.ArrayList;
import java.util.List;

public class MaskedTutorialView extends FrameLayout {

    private Target targetView;
    private Shape targetShape;

    private int width;
    private int height;
    private Bitmap bitmap;
    private Canvas canvas;

    private Paint eraser;
    private int maskColor;

    private List<Shape> extraShapesToClear;

    private TargetClickListener targetClickListener;

    /**
     * Set on the first tap inside the target and never reset, so the listener fires at most once
     * per view.
     */
    private boolean isClickedPerformed;

    public MaskedTutorialView(Context context) {
        super(context);
        init(context);
    }

    public MaskedTutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MaskedTutorialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public MaskedTutorialView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // FrameLayout skips onDraw by default; this makes it run so the mask gets painted.
        setWillNotDraw(false);
        eraser = new Paint();
        eraser.setColor(Color.WHITE);
        // CLEAR mode sets covered pixels to fully transparent, so the white color has no visible
        // effect and each shape becomes a hole rather than a painted area.
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraser.setFlags(Paint.ANTI_ALIAS_FLAG);

        extraShapesToClear = new ArrayList<>();
        maskColor = getResources().getColor(R.color.tutorial_black_mask);
    }

    private void show(ViewGroup container) {
        // MATCH_PARENT in both directions makes the mask cover the whole container; with a null
        // container the view is never attached and so never drawn.
        final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (container != null)
            container.addView(this, params);
    }

    public void dismiss() {
        setVisibility(GONE);
        // Dropping the listener stops any later touch from calling back after dismissal.
        targetClickListener = null;
        if (getParent() != null && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The bitmap is created lazily at the measured size, and again when that size changes, so
        // a measure pass must run first. A zero width or height makes createBitmap throw.
        if (bitmap == null || canvas == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            this.canvas = new Canvas(bitmap);
        }

        // Clearing first resets every pixel; without it a translucent mask color would pile onto
        // the previous frame's pixels, darkening the mask and leaving old holes partly
        // see-through.
        this.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        this.canvas.drawColor(maskColor);

        // The padding argument is 0 because shapes such as RoundedRect already include their own
        // padding in the area they erase.
        targetShape.draw(this.canvas, eraser, 0);

        for (Shape shape : extraShapesToClear) {
            shape.draw(this.canvas, eraser, 0);
        }

        // Drawing through the offscreen bitmap keeps the cleared holes transparent, so the content
        // behind this view shows through them.
        if(canvas != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Stored for onDraw, which compares them with the bitmap size to decide whether to rebuild
        // the bitmap.
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean caught = false;
        final float eventX = event.getX();
        final float eventY = event.getY();

        // Hit-testing uses the shape's own test, so for a RoundedRect the padded rectangle counts
        // as inside.
        caught = targetShape.isTouchOnFocus(eventX, eventY);

        // Only the finger lifting inside the shape counts as a click; where the press began is not
        // checked.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (caught && targetClickListener != null && !isClickedPerformed) {
                isClickedPerformed = true;
                targetClickListener.onTargetAreaClicked();
            }
        }

        // Returning true for every event consumes all touches, so nothing under the mask can be
        // tapped while it is shown.
        return true;
    }

    private void setExtraShapesToClear(List<Shape> shapes) {
        // Appends rather than replaces, so repeated calls add to the shapes already set.
        extraShapesToClear.addAll(shapes);
    }

    private void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
    }

    private void setTargetClickListener(TargetClickListener targetClickListener) {
        this.targetClickListener = targetClickListener;
    }

    private void setTargetShape(Shape targetShape) {
        this.targetShape = targetShape;
    }

    private void setTargetView(Target targetView) {
        this.targetView = targetView;
    }

    public interface TargetClickListener {
        void onTargetAreaClicked();
    }

    public static class Builder {
        private MaskedTutorialView maskedTutorialView;

        private ViewGroup container;

        public Builder(Context context, ViewGroup container) {
            this.container = container;
            // The view is created at once and each setter below configures it directly, so one
            // Builder yields one view.
            maskedTutorialView = new MaskedTutorialView(context);
        }

        public Builder setExtraShapesToClear(List<Shape> extraShapesToClear) {
            maskedTutorialView.setExtraShapesToClear(extraShapesToClear);
            return this;
        }

        public Builder setMaskColor(int maskColor) {
            maskedTutorialView.setMaskColor(maskColor);
            return this;
        }

        public Builder setTargetClickListener(TargetClickListener targetClickListener) {
            maskedTutorialView.setTargetClickListener(targetClickListener);
            return this;
        }

        public Builder setTargetShape(Shape targetShape) {
            maskedTutorialView.setTargetShape(targetShape);
            return this;
        }

        public Builder setTargetView(Target targetView) {
            maskedTutorialView.setTargetView(targetView);
            return this;
        }

        /**
         * Attaches the view to the container and returns it so the caller can dismiss it later.
         */
        public MaskedTutorialView show() {
            maskedTutorialView.show(container);
            return maskedTutorialView;
        }
    }
}
