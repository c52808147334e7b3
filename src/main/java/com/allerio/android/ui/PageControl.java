/*
 * Draws page-indicator dots. The page count sets the measured width, and the current page picks
 * which dot gets the white paint instead of grey. Sizes are given in dp and multiplied by the
 * screen density.
 */
package com.allerio.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, with the dot of the current page filled in.
 */
public class PageControl extends View {

    private final Paint mActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mInactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mSpacing;
    private int mPageCount = 0;
    private int mCurrentPage = 0;

    public PageControl(Context context) {
        this(context, null);
    }

    public PageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        // At density 2 the radius is 6px and the dots are 20px apart, centre to centre.
        final float density = context.getResources().getDisplayMetrics().density;
        mRadius = 3 * density;
        mSpacing = 10 * density;
        mActivePaint.setColor(Color.WHITE);
        mInactivePaint.setColor(Color.GRAY);
    }

    public int getPageCount() {
        return mPageCount;
    }

    public void setPageCount(int pageCount) {
        mPageCount = pageCount;
        // The width depends on the page count, so a new count needs a new measure as well as a
        // redraw; setCurrentPage only redraws.
        requestLayout();
        invalidate();
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public void setCurrentPage(int currentPage) {
        // A value outside 0 to count - 1 leaves every dot grey.
        mCurrentPage = currentPage;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot gets one spacing of width, so 5 pages at density 2 need 100px plus padding. The
        // height is 12 + 10 = 22px plus padding.
        final int w = (int) (mPageCount * mSpacing) + getPaddingLeft() + getPaddingRight();
        final int h = (int) (2 * mRadius + mSpacing / 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The dots are centred as a group in the view.
        final float startX = (getWidth() - mPageCount * mSpacing) / 2f + mSpacing / 2f;
        final float y = getHeight() / 2f;
        // In a 200px-wide view with 5 dots 20px apart, startX is (200 - 100) / 2 + 10 = 60, so the
        // dots sit at x 60, 80, 100, 120 and 140.
        for (int i = 0; i < mPageCount; i++) {
            canvas.drawCircle(startX + i * mSpacing, y, mRadius, i == mCurrentPage ? mActivePaint : mInactivePaint);
        }
    }
}
