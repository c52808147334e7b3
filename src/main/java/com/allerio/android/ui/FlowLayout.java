/*
 * Places children in wrapping rows in two passes that must agree. onMeasure applies the
 * row-breaking rule to find the size it needs, and onLayout applies the same rule to the measured
 * child sizes to place each child. Children marked GONE are skipped in both passes, so they take
 * no space.
 */
package com.allerio.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right in rows, starting a new row when the next child does not
 * fit in the remaining width. Each row is as tall as its tallest child.
 */
public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // maxWidth is the inner width after padding, while measureChild receives the parent's own
        // specs and takes this view's padding off by itself.
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Without a width limit everything goes into one row.
        final int maxWidth = (widthMode == MeasureSpec.UNSPECIFIED)
                ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

        int x = 0;
        int rowHeight = 0;
        int usedWidth = 0;
        int usedHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            final int w = child.getMeasuredWidth();
            final int h = child.getMeasuredHeight();

            // The x > 0 test stops a child wider than the whole row from leaving an empty row
            // before it; that child starts a row of its own. For maxWidth 100 and widths 60, 50,
            // 30, the 50 breaks to a second row and the 30 joins it, giving usedWidth 80 and two
            // rows.
            if (x > 0 && x + w > maxWidth) {
                usedHeight += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            x += w;
            rowHeight = Math.max(rowHeight, h);
            usedWidth = Math.max(usedWidth, x);
        }
        // The loop only counts a row's height when the next row begins, so the last row is added
        // here. With no visible children the size is just the padding.
        usedHeight += rowHeight;

        // resolveSize keeps the wanted size, cuts it to the spec's size under AT_MOST and replaces
        // it with the spec's size under EXACTLY.
        final int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        final int height = resolveSize(usedHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rows break against the width actually assigned, using the same test as onMeasure.
        final int maxWidth = (r - l) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            final int w = child.getMeasuredWidth();
            final int h = child.getMeasuredHeight();

            if (x > 0 && x + w > maxWidth) {
                y += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            final int left = getPaddingLeft() + x;
            final int top = getPaddingTop() + y;
            child.layout(left, top, left + w, top + h);
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }
}
