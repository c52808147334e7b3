/*
 * Scrolls one child in both directions by reading drags itself. onInterceptTouchEvent takes over a
 * gesture once a single finger moves past the touch slop, and onTouchEvent then turns each move
 * into scrollBy. The overridden scrollTo clamps every position to the child's extent, which also
 * bounds scrollBy because View.scrollBy goes through scrollTo.
 */
package com.allerio.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A FrameLayout that scrolls its single child both horizontally and vertically. The child is
 * measured without limits, and a drag beyond the touch slop scrolls it, kept within its bounds.
 */
public class TwoDScrollView extends FrameLayout {

    private final int mTouchSlop;
    private float mLastX;
    private float mLastY;
    private boolean mIsBeingDragged = false;

    public TwoDScrollView(Context context) {
        this(context, null);
    }

    public TwoDScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoDScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The slop is the distance in pixels, scaled for the screen, that a touch may move before
        // it counts as a drag.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClipChildren(true);
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        // UNSPECIFIED in both directions lets the child be as large as it wants, which is what
        // lets it outgrow the view and scroll.
        child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
            int parentHeightMeasureSpec, int heightUsed) {
        final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        // In UNSPECIFIED mode the size part sets no limit, so the child again takes its full
        // wanted size.
        child.measure(MeasureSpec.makeMeasureSpec(lp.leftMargin + lp.rightMargin, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(lp.topMargin + lp.bottomMargin, MeasureSpec.UNSPECIFIED));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            mLastX = ev.getX();
            mLastY = ev.getY();
            mIsBeingDragged = false;
            break;
        case MotionEvent.ACTION_MOVE:
            // Only a one-finger drag scrolls; a pinch is left to the child.
            if (ev.getPointerCount() == 1
                    && (Math.abs(ev.getX() - mLastX) > mTouchSlop || Math.abs(ev.getY() - mLastY) > mTouchSlop)) {
                // The reference point moves to where the drag starts, so the first scroll step
                // does not jump by the slop distance.
                mLastX = ev.getX();
                mLastY = ev.getY();
                mIsBeingDragged = true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mIsBeingDragged = false;
            break;
        }
        // Returning true takes the rest of the gesture from the child, and the later events come
        // to onTouchEvent.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            mLastX = ev.getX();
            mLastY = ev.getY();
            // With no child the gesture is declined, so no further events of it arrive here.
            return getChildCount() > 0;
        case MotionEvent.ACTION_MOVE:
            final float x = ev.getX();
            final float y = ev.getY();
            // The content follows the finger: a finger moving 20px left gives scrollBy(20, 0),
            // which shows more of the right side.
            scrollBy((int) (mLastX - x), (int) (mLastY - y));
            mLastX = x;
            mLastY = y;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mIsBeingDragged = false;
            break;
        }
        return true;
    }

    /**
     * Keeps the scroll position inside the child, so its edges never move past the view's edges.
     */
    @Override
    public void scrollTo(int x, int y) {
        if (getChildCount() > 0) {
            final View child = getChildAt(0);
            // A 1000px-wide child in a 400px view with no padding allows x from 0 to 600.
            // scrollTo(700, 0) stops at 600 and a negative x stops at 0, and a child no larger
            // than the view cannot scroll on that axis.
            final int maxX = Math.max(0, child.getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
            final int maxY = Math.max(0, child.getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
            x = Math.max(0, Math.min(x, maxX));
            y = Math.max(0, Math.min(y, maxY));
            // Calling super only on a real change avoids needless scroll callbacks and redraws.
            if (x != getScrollX() || y != getScrollY()) {
                super.scrollTo(x, y);
            }
        }
    }
}
