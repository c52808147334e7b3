package com.allerio.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A horizontal row of pages of equal width that snaps to the nearest page when a swipe ends. An
 * attached {@link PageControl} and listener follow the current page.
 */
public class SwipeView extends HorizontalScrollView {

    /**
     * Told when a swipe settles on another page.
     */
    public interface OnPageChangedListener {
        public void onPageChanged(int oldPage, int newPage);
    }

    private final LinearLayout mLinearLayout;
    private int mPageWidth = 0;
    private int mCurrentPage = 0;
    private PageControl mPageControl;
    private OnPageChangedListener mOnPageChangedListener;
    private boolean mFlung = false;

    public SwipeView(Context context) {
        this(context, null);
    }

    public SwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mLinearLayout = new LinearLayout(context);
        mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        super.addView(mLinearLayout, -1, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The row that holds the pages. */
    public LinearLayout getChildContainer() {
        return mLinearLayout;
    }

    public int getPageWidth() {
        return mPageWidth;
    }

    /** Sets the width of every page, those there already and those added later. */
    public void setPageWidth(int pageWidth) {
        mPageWidth = pageWidth;
        for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
            mLinearLayout.getChildAt(i).getLayoutParams().width = pageWidth;
        }
        mLinearLayout.requestLayout();
    }

    /** Adds a page at the end of the row. */
    public void addPage(View page) {
        mLinearLayout.addView(page, new LinearLayout.LayoutParams(mPageWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        if (mPageControl != null) {
            mPageControl.setPageCount(getPageCount());
        }
    }

    public void removeAllPages() {
        mLinearLayout.removeAllViews();
        mCurrentPage = 0;
        if (mPageControl != null) {
            mPageControl.setPageCount(0);
        }
    }

    public int getPageCount() {
        return mLinearLayout.getChildCount();
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public void setPageControl(PageControl pageControl) {
        mPageControl = pageControl;
        if (mPageControl != null) {
            mPageControl.setPageCount(getPageCount());
            mPageControl.setCurrentPage(mCurrentPage);
        }
    }

    public void setOnPageChangedListener(OnPageChangedListener listener) {
        mOnPageChangedListener = listener;
    }

    public void scrollToPage(int page) {
        setCurrentPage(page);
        scrollTo(mCurrentPage * mPageWidth, 0);
    }

    public void smoothScrollToPage(int page) {
        setCurrentPage(page);
        smoothScrollTo(mCurrentPage * mPageWidth, 0);
    }

    private void setCurrentPage(int page) {
        page = Math.max(0, Math.min(page, getPageCount() - 1));
        final int oldPage = mCurrentPage;
        mCurrentPage = page;
        if (mPageControl != null) {
            mPageControl.setCurrentPage(page);
        }
        if (oldPage != page && mOnPageChangedListener != null) {
            mOnPageChangedListener.onPageChanged(oldPage, page);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            mFlung = false;
        }
        final boolean handled = super.onTouchEvent(ev);
        // When the finger lifts without a fling, settle on the page that shows most.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !mFlung && mPageWidth > 0) {
            smoothScrollToPage((getScrollX() + mPageWidth / 2) / mPageWidth);
            return true;
        }
        return handled;
    }

    @Override
    public void fling(int velocityX) {
        // A fling moves one page in its direction instead of free scrolling.
        if (mPageWidth > 0) {
            mFlung = true;
            smoothScrollToPage(mCurrentPage + (velocityX > 0 ? 1 : -1));
        }
    }
}
