/*
 * Holds the whole bitmap-to-view transform in one Matrix. resetMatrix builds the starting scale
 * and centring, pinches and one-finger drags post further scales and moves onto it, and onDraw
 * draws the bitmap through it. mScale tracks the matrix's zoom so that a pinch stays between the
 * starting scale and MAX_ZOOM times it.
 */
package com.allerio.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Shows one bitmap that can be dragged and pinch-zoomed. The default scale decides how the bitmap
 * first appears: fitted inside the view, or at its original size.
 */
public class ZoomableImageView extends View {

    /** Fit the whole bitmap inside the view, centred. */
    public static final int DEFAULT_SCALE_FIT_INSIDE = 0;
    /** Show the bitmap at its own size, centred. */
    public static final int DEFAULT_SCALE_ORIGINAL = 1;

    /** How far past the starting scale a pinch may zoom in. */
    private static final float MAX_ZOOM = 4f;

    private final Matrix mMatrix = new Matrix();
    /**
     * Bitmap filtering smooths the image when the matrix scales it.
     */
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final ScaleGestureDetector mScaleDetector;
    private Bitmap mBitmap;
    private int mDefaultScale = DEFAULT_SCALE_FIT_INSIDE;
    private float mMinScale = 1f;
    private float mScale = 1f;
    private float mLastX;
    private float mLastY;

    public ZoomableImageView(Context context) {
        this(context, null);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Clamping and then recomputing the factor keeps mScale and the matrix in step.
                // With limits 0.5 to 2 and mScale 1.8, a factor of 1.5 would give 2.7, so newScale
                // is 2 and only 2 / 1.8 ≈ 1.11 is applied.
                final float newScale = Math.max(mMinScale, Math.min(mScale * factor, mMinScale * MAX_ZOOM));
                factor = newScale / mScale;
                mScale = newScale;
                // Scaling about the focus point keeps the spot between the fingers in place.
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                invalidate();
                return true;
            }
        });
    }

    /**
     * @param scale {@link #DEFAULT_SCALE_FIT_INSIDE} or {@link #DEFAULT_SCALE_ORIGINAL}
     */
    public void setDefaultScale(int scale) {
        // Takes effect at the next setBitmap or size change, which rebuild the matrix.
        mDefaultScale = scale;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        resetMatrix();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size, so the matrix is rebuilt here, which also drops any
        // zoom or drag made so far.
        resetMatrix();
    }

    private void resetMatrix() {
        mMatrix.reset();
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        final int bw = mBitmap.getWidth();
        final int bh = mBitmap.getHeight();
        if (mDefaultScale == DEFAULT_SCALE_FIT_INSIDE) {
            // The smaller ratio makes both sides fit. An 800x400 bitmap in a 400x300 view gets
            // min(0.5, 0.75) = 0.5, is drawn 400x200 and is moved down by (300 - 200) / 2 = 50.
            mScale = Math.min((float) getWidth() / bw, (float) getHeight() / bh);
        } else {
            mScale = 1f;
        }
        // The starting scale becomes the floor, so a pinch cannot zoom out below it.
        mMinScale = mScale;
        mMatrix.postScale(mScale, mScale);
        mMatrix.postTranslate((getWidth() - bw * mScale) / 2f, (getHeight() - bh * mScale) / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, mMatrix, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first so it can tell a pinch from a drag.
        mScaleDetector.onTouchEvent(event);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            mLastX = event.getX();
            mLastY = event.getY();
            break;
        case MotionEvent.ACTION_POINTER_UP:
            // The remaining finger becomes the drag reference, so the image does not jump.
            final int remaining = event.getActionIndex() == 0 ? 1 : 0;
            mLastX = event.getX(remaining);
            mLastY = event.getY(remaining);
            break;
        case MotionEvent.ACTION_MOVE:
            // Moves during a pinch, or with several fingers down, are left to the detector.
            if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
                mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                mLastX = event.getX();
                mLastY = event.getY();
                invalidate();
            }
            break;
        }
        return true;
    }
}
