package com.allerio.android.utils;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

/**
 * A TouchDelegate whose area is a fraction of the source view (for example the right 40% of a row),
 * worked out from the source's size at touch time. Touches that start there go to the target view.
 */
public class FractionalTouchDelegate extends TouchDelegate {

    private final View mSource;
    private final View mTarget;
    private final RectF mSourceFraction;
    private final Rect mScrap = new Rect();
    private boolean mDelegateTargeted;

    public FractionalTouchDelegate(View source, View target, RectF sourceFraction) {
        super(new Rect(0, 0, 0, 0), target);
        mSource = source;
        mTarget = target;
        mSourceFraction = sourceFraction;
    }

    /**
     * Makes taps on the given fraction of source reach target.
     */
    public static void setupDelegate(View source, View target, RectF sourceFraction) {
        source.setTouchDelegate(new FractionalTouchDelegate(source, target, sourceFraction));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        boolean sendToDelegate = false;

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            final int width = mSource.getWidth();
            final int height = mSource.getHeight();
            mScrap.set((int) (mSourceFraction.left * width), (int) (mSourceFraction.top * height),
                    (int) (mSourceFraction.right * width), (int) (mSourceFraction.bottom * height));
            mDelegateTargeted = mScrap.contains(x, y);
            sendToDelegate = mDelegateTargeted;
            break;
        case MotionEvent.ACTION_MOVE:
            sendToDelegate = mDelegateTargeted;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            sendToDelegate = mDelegateTargeted;
            mDelegateTargeted = false;
            break;
        }

        if (sendToDelegate) {
            // The target sees the touch at its own centre, so it counts as a tap on it.
            event.setLocation(mTarget.getWidth() / 2, mTarget.getHeight() / 2);
            return mTarget.dispatchTouchEvent(event);
        }
        return false;
    }
}
