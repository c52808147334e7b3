package com.allerio.android.mapping.d2.containers.mapItems.abstracts;

import android.content.Context;

import com.allerio.android.mapping.d2.containers.CoordinateSet;
import com.allerio.android.ui.MapItemView;

/**
 * A map item drawn from shape points, with colours, label and a bounding box that is computed
 * lazily and cached.
 */
public abstract class AbstractMapDrawableItem extends AbstractMapItem {
    public static final String INVALID_COLOR = "-1";
    
    protected String label = "";
    protected String mFillColor = INVALID_COLOR;
    protected String mTextColor = INVALID_COLOR;
    protected CoordinateSet[] mShapePoints;

    protected CoordinateSet[] mZeroBasedShapePoints;

    protected int mRotation = 0;
    protected int mZOrder = 0;
    protected int mVersion = 0;
    protected int mVectorFormat = 0;
    
    /**
     * These extremes mark the bounding box as not yet calculated; each getter compares against
     * them and calls calculateBoundingBox on a match.
     */
    protected double mMinX = Double.MAX_VALUE;
    protected double mMinY = Double.MAX_VALUE;
    protected double mMaxX = -Double.MAX_VALUE;
    protected double mMaxY = -Double.MAX_VALUE;
    protected double mHeight = Double.MIN_VALUE;
    protected double mWidth = Double.MIN_VALUE;
    
    protected boolean mFavourite = false;

    /**
     * @return the displayedString
     */
    public String getDisplayedString() {
        // A null or empty label falls back to mapId.
        if (label != null && label.length() > 0) {
            return label;
        } 
        return mapId;
    }

    public abstract int getType();

    @Override
    public boolean isDrawable() {
        return true;
    }

    public abstract boolean displaysText();

    /**
     * @return the fillColor
     */
    public String getFillColor() {
        return mFillColor;
    }

    /**
     * @return the height
     */
    public double getHeight() {
    	// Computed on first read; resetInternalValues restores the markers so the next read
    	// recomputes.
    	if (mHeight == Double.MIN_VALUE) {
    		calculateBoundingBox();
    	}
        return mHeight;
    }

    /**
     * @return the label
     */
    public String getLabel() {
        return label;
    }

    /**
     * @return the maxX
     */
    public double getMaxX() {
    	if (mMaxX == -Double.MAX_VALUE) {
    		calculateBoundingBox();
    	}
        return mMaxX;
    }

    /**
     * @return the maxY
     */
    public double getMaxY() {
    	if (mMaxY == -Double.MAX_VALUE) {
    		calculateBoundingBox();
    	}
        return mMaxY;
    }

    /**
     * @return the minX
     */
    public double getMinX() {
    	if (mMinX == Double.MAX_VALUE) {
    		calculateBoundingBox();
    	}
        return mMinX;
    }

    /**
     * @return the minY
     */
    public double getMinY() {
    	if (mMinX == Double.MAX_VALUE) {
    		calculateBoundingBox();
    	}
        return mMinY;
    }

    /**
     * @return the rotation
     */
    public int getRotation() {
        return mRotation;
    }

    /**
     * @return the shapePoints
     */
    public CoordinateSet[] getShapePoints() {
        return mShapePoints;
    }

    /**
     * @return the textColor
     */
    public String getTextColor() {
        return mTextColor;
    }

    /**
     * @return the VectorFormat
     */
    public int getVectorFormat() {
        return mVectorFormat;
    }

    /**
     * @return the Version
     */
    public int getVersion() {
        return mVersion;
    }

    /**
     * @return the width
     */
    public double getWidth() {
    	if (mWidth == Double.MIN_VALUE) {
    		calculateBoundingBox();
    	}
        return mWidth;
    }
    
    /**
     * Points shifted so the bounding box starts at the origin, for example (10,20),(30,50) with
     * min (10,20) become (0,0),(20,30). Returns null when no points are set.
     */
    public CoordinateSet[] getZeroBasedPoints() {
    	if (mShapePoints == null) {return null;}
    	// Once built, the cache is returned as is until resetInternalValues clears it.
    	if (mZeroBasedShapePoints != null && mZeroBasedShapePoints.length > 0) {
    		return mZeroBasedShapePoints;
    	}
    	
    	mZeroBasedShapePoints = new CoordinateSet[mShapePoints.length];
    	for (int i=0; i<mShapePoints.length; i++) {
    		mZeroBasedShapePoints[i] = new CoordinateSet(mShapePoints[i].getX()-this.getMinX(), mShapePoints[i].getY()-this.getMinY());
    	}
    	
    	return mZeroBasedShapePoints;
    }

    /**
     * @return the zOrder
     */
    public int getzOrder() {
        return mZOrder;
    }

    public boolean isFavourite() {
        return mFavourite;
    }

    /**
     * Validate is polygon is valid and ready for display
     * 
     * @return boolean
     */
    public boolean isValidShape() {
        // A polygon needs at least three points; fewer, or none, is not displayable.
        return (getShapePoints() != null && getShapePoints().length > 2);
    }

    /**
     * Resets the cached bounding box values
     */
    public void resetInternalValues() {
        mMinX = Double.MAX_VALUE;
        mMinY = Double.MAX_VALUE;
        mMaxX = -Double.MAX_VALUE;
        mMaxY = -Double.MAX_VALUE;
        mHeight = Double.MIN_VALUE;
        mWidth = Double.MIN_VALUE;
        mZeroBasedShapePoints = null;
    }

    public abstract MapItemView createMapItemView(Context mContext);


    /**
     * @param mFavourite the mFavourite to set
     */
    public void setFavourite(boolean mFavourite) {
        this.mFavourite = mFavourite;
    }

    /**
     * @param fillColor the fillColor to set
     */
    public void setFillColor(String fillColor) {
        mFillColor = fillColor;
    }

    /**
     * Set points from Booths Node/Shape
     * 
     * @param mPointArray
     */
    public void setPoints(CoordinateSet[] mPointArray) {
        mShapePoints = mPointArray;
    }

    /**
     * @param rotation the rotation to set
     */
    public void setRotation(int rotation) {
        mRotation = rotation;
    }

    /**
     * @param textColor the textColor to set
     */
    public void setTextColor(String textColor) {
        mTextColor = textColor;
    }

    /**
     * @param VectorFormat the VectorFormat to set
     */
    public void setVectorFormat(int VectorFormat) {
        mVectorFormat = VectorFormat;
    }

    /**
     * @param Version the Version to set
     */
    public void setVersion(int Version) {
        mVersion = Version;
    }
    
    /**
     * @param z the z to set
     */
    public void setzOrder(int z) {
        mZOrder = z;
    }

    //Validate and work out min and max values for drawing
    private void calculateBoundingBox() {
        // Throws NullPointerException if no points were set. Every caller reaches this only after
        // a marker check, so values are compared against the marker extremes.
        for (CoordinateSet coord : mShapePoints) {
            if (coord.getX()  > mMaxX) mMaxX = coord.getX();
            if (coord.getX()  < mMinX) mMinX = coord.getX();
            if (coord.getY()  > mMaxY) mMaxY = coord.getY();
            if (coord.getY()  < mMinY) mMinY = coord.getY();
        }
        // Example: x from 10 to 30 and y from 20 to 50 give width 20 and height 30.
        mHeight = mMaxY - mMinY;
        mWidth = mMaxX - mMinX;
    }
    
    public String toString() {
    	StringBuffer out = new StringBuffer();
    	
    	out.append("MapDrawable" +
    			"[mapId="+getMapId() +
    			"/ naviId="+getNaviId() +
    			" / hallId="+getHallId() +
    			" / x="+getNaviX() +
    			" / y="+getNaviY()
    	);
    	
    	out.append(" / Adj: ");
    	// Adjacencies are a set, so their order in the output is not fixed.
    	for (String adj: adjacencies) {
    		out.append(adj+" ");
    	}
    	
    	out.append("]");
    	
    	return out.toString();
    }
}
