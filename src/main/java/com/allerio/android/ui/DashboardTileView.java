/*
 * Makes an ImageView whose background reacts to press and enable state. Any background passed to
 * setBackgroundDrawable or setBackground is wrapped in a TileStateDrawable. That drawable tints
 * itself while pressed and fades while disabled. setBackgroundResource throws, so resource ids
 * cannot skip the wrapper. A module index stays INVALID_INDEX until setModuleIndex is called.
 */
package com.allerio.android.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DashboardTileView extends ImageView {
    
    public final static int INVALID_INDEX = -1;
    
    protected static final int _disabledAlpha = 100;
    /**
     * Each colour channel is multiplied by light gray and 1 is added, darkening the tile; a white
     * channel of 255 becomes about 205.
     */
    protected static final ColorFilter _pressedFilter = new LightingColorFilter(Color.LTGRAY, 1);
    
    private int mModuleIndex = INVALID_INDEX;

    public DashboardTileView(Context context) {
        super(context);
    }
    
    public DashboardTileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public DashboardTileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getModuleIndex() {
        return mModuleIndex;
    }
    
    public void setModuleIndex(int index) {
        mModuleIndex = index;
    }
    
    @SuppressWarnings("deprecation")
    @Override
    public void setBackgroundDrawable(Drawable d) {
        // A null background is passed through unwrapped, so the background can still be cleared.
        TileStateDrawable tileD = d == null ? null : new TileStateDrawable(d);
        super.setBackgroundDrawable(tileD);
    }
    
    @TargetApi(16)
    @Override
    public void setBackground(Drawable d) {
        TileStateDrawable tileD = d == null ? null : new TileStateDrawable(d);
        super.setBackground(tileD);
    }    
    
    /** {@inheritDoc} */
    @Override
    public void setBackgroundResource(int resid) {
        throw new UnsupportedOperationException(
                "UnsupportedOperationException: Please use setBackgroundDrawable() or setBackground()");
    }

    /**
     * Wraps one drawable in a single-layer LayerDrawable and keeps that drawable's intrinsic size,
     * captured once at construction.
     */
    protected class TileStateDrawable extends LayerDrawable {
        
        final int mMyWidth;
        final int mMyHeight;
        
        /**
         * Create a new tile drawable with the given drawable, replicating its
         * intrinsic dimensions.
         * 
         * @param d
         *            Drawable to be contained
         */
        public TileStateDrawable(Drawable d) {
            super(new Drawable[] { d });
            mMyWidth = d.getIntrinsicWidth();
            mMyHeight = d.getIntrinsicHeight();
        }
        
        /** {@inheritDoc} */
        @Override
        public int getIntrinsicWidth() {
            return mMyWidth;
        }
        
        /** {@inheritDoc} */
        @Override
        public int getIntrinsicHeight() {
            return mMyHeight;
        }
        
        /** {@inheritDoc} */
        @Override
        protected boolean onStateChange(int[] state) {
            // Scan for specific states of interest here
            boolean enabled = false;
            boolean pressed = false;
            
            for (int s : state) {
                if (s == android.R.attr.state_enabled) {
                    enabled = true;
                }
                else if (s == android.R.attr.state_pressed) {
                    pressed = true;
                }
            }

            // Mutating first keeps the alpha and filter changes from reaching other drawables that
            // share the same loaded state. Alpha is reset to full each time so a tile that was
            // disabled does not stay faded.
            mutate();
            setAlpha(255);
            // A press on a disabled tile falls into the disabled branch: it is faded to alpha 100
            // of 255 and gets no tint.
            if (enabled && pressed) {
                setColorFilter(_pressedFilter);
            }
            else if (!enabled) {
                setColorFilter(null);
                setAlpha(_disabledAlpha);                
            }
            else {
                setColorFilter(null);
            }
            
            invalidateSelf();
            return super.onStateChange(state);
        }
        
        /** {@inheritDoc} */
        @Override
        public boolean isStateful() {
            // Always reporting stateful makes the view forward its drawable state, which is what
            // triggers onStateChange.
            return true;
        }
    }    
}
