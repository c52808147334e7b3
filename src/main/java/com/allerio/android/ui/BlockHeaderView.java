package com.allerio.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.Gravity;

import com.allerio.android.R;
import com.allerio.android.utils.help.UIUtils;

/**
 * Column header block with white, left-aligned text over the block colour. Layers 0, 2 and 3 of
 * btn_block_track_header are hidden.
 */
public class BlockHeaderView extends BlockView {

    public BlockHeaderView(Context context, long blockId, String title, long startTime, long endTime, boolean containsStarred, int column, String colour) {
        super(context, blockId, title, startTime, endTime, containsStarred, false, column, colour);
    }
    
    @Override
    protected void setLookAndFeel(Context context) {
        // check to see if we have a colour
        int colour = Color.WHITE;
        // Only a 7-character value such as "#1A2B3C" is parsed. A malformed 7-character string
        // leaves the colour white.
        if (mColour != null && mColour.length() == 7) {
            try {
                colour = Color.parseColor(mColour);
            } catch (IllegalArgumentException e) {
                colour = Color.WHITE;
            }
        }
        
        // Load our layered drawable
        LayerDrawable buttonDrawable = (LayerDrawable) (context.getResources()
                .getDrawable(R.drawable.btn_block_track_header));

        // Set the accent colours
        Drawable background = buttonDrawable.getDrawable(1);
        // SRC_ATOP tints only the opaque pixels of layer 1 with the colour.
        background.setColorFilter(colour, PorterDuff.Mode.SRC_ATOP);
        
        // turn off the overlays
        buttonDrawable.getDrawable(2).setAlpha(0);
        buttonDrawable.getDrawable(0).setAlpha(0);
        buttonDrawable.getDrawable(3).setAlpha(0);
        
        // Set the text colour
        setTextColor(Color.WHITE);
        
        // Left align the text
        setGravity(Gravity.LEFT);

        setTextSize(12);
        
        // allow two lines, with ellipsize for overrun
        setMaxLines(2);
        setEllipsize(TextUtils.TruncateAt.END);
        
        // Set the new background
        UIUtils.setBackgroundDrawable(this, buttonDrawable);        
    }
}
