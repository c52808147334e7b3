package com.allerio.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;

import com.allerio.android.R;
import com.allerio.android.utils.help.UIUtils;

/**
 * Block for non-session slots such as registration, coffee, reception and lunch. It is drawn as a
 * tiled image and takes no taps.
 */
public class BlockNonTrackView extends BlockView {
    
    private int mType;
    
    public BlockNonTrackView(Context context, long blockId, String title,
            long startTime, long endTime, boolean containsStarred, int column, String colour, int type) {
        super(context, blockId, title, startTime, endTime, containsStarred, false, column, colour);
        
        mType = type;
        // setLookAndFeel already ran in the BlockView constructor while mType was still 0, so it
        // used the default drawable. This second call applies the real type.
        setLookAndFeel(context);
    }
    
    @Override
    protected void setLookAndFeel(Context context) {        
        // Set the text colour
        setTextColor(Color.WHITE);
        
        // Center align the text
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        
        // Set style
        setTypeface(Typeface.DEFAULT_BOLD);

        // Set text size
        setTextSize(14);
        
        // Check the type and set the drawable from that
        int drawable = R.drawable.btn_block_register;
        
        // Any type other than 1 to 4, including 0, keeps the registration drawable.
        switch (mType) {
        case 1: { // registration
            drawable = R.drawable.btn_block_register;
            break;
        }
        case 2: { // coffee break
            drawable = R.drawable.btn_block_coffee;
            break;
        }
        case 3: { // reception
            drawable = R.drawable.btn_block_reception;
            break;
        }   
        case 4: { // lunch break
            drawable = R.drawable.btn_block_lunch;
            break;
        }      
        }
        
        LayerDrawable buttonDrawable = (LayerDrawable) (context.getResources()
                .getDrawable(drawable));
        
        // From the layers, grab the first background and pull out the bitmap
        BitmapDrawable bd = (BitmapDrawable) buttonDrawable.getDrawable(0);
        Bitmap b2 = bd.getBitmap();
        
        // Create our background drawable to be tiled
        BitmapDrawable backDrawable = new BitmapDrawable(context.getResources(), b2);
        backDrawable.setTileModeX(Shader.TileMode.REPEAT);
        backDrawable.setTileModeY(Shader.TileMode.REPEAT);        
        
        // Set the new background
        UIUtils.setBackgroundDrawable(this, backDrawable);
        
        // Disable "clickability"
        setFocusable(false);
        // Disabled so the slot takes neither taps nor focus.
        setEnabled(false);
    }

}
