package com.allerio.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;

import com.allerio.android.R;
import com.allerio.android.utils.help.UIUtils;

/**
 * Button for one schedule block. BlocksLayout positions it from its column and its start and end
 * times. Its look is built in the constructor through setLookAndFeel, which subclasses override.
 */
public class BlockView extends Button {

    /**
     * Alpha applied to the background layers of a disabled block.
     */
    protected static final int DISABLED_BLOCK_ALPHA = 160;
    
    /**
     * Column number for blocks spanning all columns
     */
    public static final int SPANNING_COLUMN = -1;
    
    private final long mBlockId;
    private final String mTitle;
    private final long mStartTime;
    private final long mEndTime;
    private final boolean mContainsStarred;
    private final int mColumn;
    private final boolean mContainsMeeting;
    /**
     * Expected as "#RRGGBB"; any other value leaves the block white.
     */
    protected final String mColour;
    
    public BlockView(Context context, long blockId, String title,
            long startTime, long endTime, boolean containsStarred, boolean containsMeeting, int column, String colour) {
        super(context);
        
        mBlockId = blockId;
        mTitle = title;
        mStartTime = startTime;
        mEndTime = endTime;
        mContainsStarred = containsStarred;
        mColumn = column;
        mColour = colour;
        mContainsMeeting = containsMeeting;
        
        setHeight(LayoutParams.MATCH_PARENT);
        setText(mTitle);
        
        // Called from the constructor, so an override runs before the subclass's own fields are
        // assigned.
        setLookAndFeel(context);
    }
    
    public long getBlockId() {
        return mBlockId;
    }
    
    public long getStartTime() {
        return mStartTime;
    }
    
    public long getEndTime() {
        return mEndTime;
    }
    
    public int getColumn() {
        return mColumn;
    }
    
    public boolean isMeeting() {
        return mContainsMeeting;
    }
    
    /**
     * The background must still be the LayerDrawable from setLookAndFeel, with at least four
     * layers. Otherwise the cast or getDrawable(3) fails.
     */
    public void setDisabled() {
        setFocusable(false);
        setEnabled(false);
        
        LayerDrawable d = (LayerDrawable) getBackground();
        d.getDrawable(0).setAlpha(DISABLED_BLOCK_ALPHA);
        d.getDrawable(3).setAlpha(DISABLED_BLOCK_ALPHA);
    }
    
    protected void setLookAndFeel(Context context) {
        // Set the text colour
        setTextColor(Color.BLACK);
        
        // Set to left align the text
        setGravity(Gravity.LEFT);
        
        setTextSize(12);

        // Determine the background colour
        int colour = Color.WHITE;
        
        // Use the block's own colour if it is valid
        if ( (mColour != null) &&
             (mColour.length() == 7)) 
        {            
            // A failed parse is ignored and the block stays white.
            try {
                colour = Color.parseColor(mColour);
            }
            catch (Exception e) {}
        }
        
        // Load our layered drawable
        LayerDrawable buttonDrawable = (LayerDrawable) (context.getResources()
                .getDrawable(R.drawable.btn_block));

        // Set the accent colours
        Drawable background = buttonDrawable.getDrawable(1);
        // Layer 1 is tinted, while layers 2 (star) and 4 (meeting) show only when their flag is
        // set.
        background.setColorFilter(colour, PorterDuff.Mode.SRC_ATOP);
        
        // Select the star drawable to turn on/off
        buttonDrawable.getDrawable(2).setAlpha(
                mContainsStarred ? 255 : 0);
        
        // Select the meeting drawable to turn on/off
        buttonDrawable.getDrawable(4).setAlpha(
                mContainsMeeting ? 255 : 0);
        
        // Set the new background
        UIUtils.setBackgroundDrawable(this, buttonDrawable);        
    }
}
