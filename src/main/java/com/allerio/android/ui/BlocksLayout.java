/*
 * Lays out a day schedule as a time grid. A ruler view sets the size of the whole layout and maps
 * times to vertical pixel offsets. Block views are placed by column across and by start and end
 * time down. A "now" marker is stretched across the full width at the current local time. The
 * ruler and marker are found by id, and every public entry point re-finds them before use, so they
 * must be declared as children, for example in the inflated XML.
 */
package com.allerio.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.allerio.android.R;
import com.allerio.android.utils.help.UIUtils;

import java.util.TimeZone;

public class BlocksLayout extends ViewGroup {
	
	/**
	 * Number of equal columns the width beside the ruler header is split into; onLayout divides by
	 * it, so it must be positive.
	 */
	protected int mColumns = 3;
	protected View mNowView;
	protected TimeRulerView mRulerView;

	public BlocksLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
    public BlocksLayout(Context context) {
    	this(context, null);
    }

    public BlocksLayout(Context context, AttributeSet attrs) {
    	this(context, attrs, 0);
    }
    
    /**
     * Called at the start of removeAllBlocks, onMeasure and onLayout, so a missing ruler or marker
     * fails at once with a clear message rather than later with a null pointer.
     */
    protected void ensureChildren() {
    	mRulerView = (TimeRulerView) findViewById(R.id.blocks_ruler);
        if (mRulerView == null) {
            throw new IllegalStateException("Must include a R.id.blocks_ruler view.");
        }
    	mRulerView.setDrawingCacheEnabled(true);
    	
    	mNowView = findViewById(R.id.blocks_now);
        if (mNowView == null) {
            throw new IllegalStateException("Must include a R.id.blocks_now view.");
        }
        mNowView.setDrawingCacheEnabled(true);
    }

    /**
     * Clearing every child also drops the ruler and marker, so they are re-added right away and
     * stay the first two children ahead of any blocks.
     */
    public void removeAllBlocks() {
    	// Ensure our static views are in place
    	ensureChildren();
    	
    	// Remove all views
    	removeAllViews();
    	
    	// Add back the static views
    	addView(mRulerView);
    	addView(mNowView);
    }
    
    public void addBlock(BlockView blockView) {
        blockView.setDrawingCacheEnabled(true);
        
        // Blocks are appended after the ruler and marker, so later blocks are drawn on top of
        // earlier ones where they overlap.
        addView(blockView, getChildCount());
    }
    
    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
    	// Ensure we have the right children for layout
        ensureChildren();
        
        // Measure the ruler
        mRulerView.measure(widthMeasureSpec, heightMeasureSpec);
        
        // Measure the now view
        mNowView.measure(widthMeasureSpec, heightMeasureSpec);
        
        // Determine our width/height from the ruler
        int width = mRulerView.getMeasuredWidth();
        int height = mRulerView.getMeasuredHeight();
        
        // Let the system decide which size to use
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }
    
    /** {@inheritDoc} */
    @Override
    protected void onLayout (boolean changed, int l, int t, int r, int b) {
        // Ensure we have the right children for layout
        ensureChildren();
        
        final TimeRulerView rulerView = this.mRulerView;
        
        // Layout ruler view, accounting for header space
        final int headerWidth = rulerView.getHeaderWidth();

        // Work out the column width once
        final int columnWidth = (this.getWidth() - headerWidth) / mColumns;
        
        // Work out the spanned width once
        final int spannedColumnWidth = this.getWidth() - headerWidth;
        
        // Layout the ruler view
        rulerView.layout(0, 0, this.getWidth(), this.getHeight());

        // Layout the blocks
        final int count = getChildCount();
        for (int i=0;i<count;i++) {
            final View child = getChildAt(i);
            
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            
            // Determine the position/size of the view
            if (child instanceof BlockHeaderView) {
                // Get the blocks
                BlockView bv = (BlockView) child;
                
                final int headerHeight = UIUtils.dipToPixels(40, child.getContext());
                
                // With header 100 and columns 300 wide, column 2 spans 700 to 1000.
                final int left = headerWidth + (bv.getColumn() * columnWidth);
                final int right = left + columnWidth;
                
                child.layout(left, 0, right, headerHeight);                 
            }
            else if (child instanceof BlockNonTrackView) {
                // Get the blocks
                BlockView bv = (BlockView) child;
                
                // Blocks run from the ruler offset of their start time to the offset of their end
                // time, so a block's height is proportional to its duration.
                final int top = rulerView.getTimeVerticalOffset(bv.getStartTime());
                final int bottom = rulerView.getTimeVerticalOffset(bv.getEndTime());

                int left = headerWidth + (bv.getColumn() * columnWidth);
                int right = left + columnWidth;
                
                // SPANNING_COLUMN replaces the column position with the full width to the right of
                // the header.
                if (bv.getColumn() == BlockView.SPANNING_COLUMN) {
                    left = headerWidth;
                    right = left + spannedColumnWidth;
                }
                
                // A 3dp gap is trimmed from the bottom of these blocks.
                final int offset = UIUtils.dipToPixels(3, child.getContext());
                
                child.layout(left, top, right, bottom-offset);                
            }
            else if (child instanceof BlockView) {
                // Get the blocks
                BlockView bv = (BlockView) child;
                
                final int top = rulerView.getTimeVerticalOffset(bv.getStartTime());
                final int bottom = rulerView.getTimeVerticalOffset(bv.getEndTime());

                int left = headerWidth + (bv.getColumn() * columnWidth);
                int right = left + columnWidth;
                
                if (bv.getColumn() == BlockView.SPANNING_COLUMN) {
                    left = headerWidth;
                    right = left + spannedColumnWidth;
                }
                
                child.layout(left, top, right, bottom);                
            }
        }        
        
        layoutNowView();
    }
    
    protected void layoutNowView() {
        final View child = mNowView;
        
        // The default time zone's offset is added to the current epoch time, so the ruler is given
        // a local wall-clock value rather than UTC.
        long now = System.currentTimeMillis() + TimeZone.getDefault().getOffset(System.currentTimeMillis());
 
        final int top = mRulerView.getTimeVerticalOffset(now);
        final int bottom = top + child.getMeasuredHeight();
        final int right = this.getWidth();
        
        // Bring it to the front (in case it's not)
        child.bringToFront();
        
        // Layout the view
        child.layout(0, top, right, bottom);
    }
    
    /**
     * The new count is only read on the next layout pass, because this method does not request
     * one.
     */
    public void setColumns(int columns) {
    	mColumns = columns;
    }
    
}
