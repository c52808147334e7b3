package com.allerio.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.allerio.android.R;
import com.allerio.android.mapping.d2.ZoomHelper;
import com.allerio.android.mapping.d2.containers.InteractiveHall;
import com.allerio.android.mapping.d2.containers.NavigationResult;
import com.allerio.android.mapping.d2.containers.mapItems.abstracts.AbstractMapItem;
import com.allerio.android.mapping.d2.containers.mapItems.abstracts.InterfaceMapItem;

import java.util.ArrayList;

/**
 * A map hall layout that draws a navigation path and an animated marker over its children. It
 * turns a two-finger pinch into a scale value that it reports through the handler. It claims every
 * touch for itself and forwards short taps to its children.
 */
public class AbsoluteLayoutEg extends AbsoluteLayout {

    // We can be in one of these 2 states
    private static final int NONE = 0;
    /**
     * Only two modes are used: NONE between gestures and ZOOM while a pinch is active.
     */
    private static final int ZOOM = 2;

    // zoom, we need scale factor
    private Float scaleFactor = 1.0f;

    // zoom, we need touch event coodinates
    private int mode = NONE;
    private PointF touch_start = new PointF();
    private PointF touch_mid = new PointF();
    private float touch_oldDist = 1f;
    /**
     * Temporary pinch scale applied around the visible centre in onDraw; it goes back to 1
     * whenever a finger lifts.
     */
    private float pinchScale = 1;

    /**
     * Stays -1 until setHallId is called; calculatePath keeps only map items that InteractiveHall
     * matches to this id.
     */
    private long hallId = -1;

    private Handler handler;

    public AbsoluteLayoutEg(final Context context) {
        super(context);
        init(context);
    }

    public AbsoluteLayoutEg(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AbsoluteLayoutEg(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);

    }

    private static String TAG = "MitaTia";
    private Path naviPath;
    private Paint naviPaint;
    private NavigationResult navigationResult;
    private ArrayList<AbstractMapItem> tmpPoints;
    private TwoDScrollView twoDscroller;

	public static final int PATH_ANIMATION_STEPS = 100;
  private PathMeasure navigationPathmeasure;
	private static Bitmap bmImage;

	
    /**
     * Sets the navigation path to be drawn on this Hall
     * @param result
     * @param linePaint
     * @param scaleFactor
     */
    public void setNavigationPath(final NavigationResult result, final Paint linePaint, final Float scaleFactor) {
        this.navigationResult = result;
        this.naviPaint = linePaint;

        this.scaleFactor = scaleFactor;
    }
    
    /**
     * clears navigation path from this Hall
     */
    public void clearNavigationPath() {
        this.navigationResult = null;
    }

    private Path tmpPath = new Path();
    
    /**
     * calculates navigation path, based on currently set navigationResult
     */
    private void calculatePath() {
        
        // While a pinch is active the path is dropped, so no line is drawn during scaling.
        if(mode == ZOOM)
        {
            naviPath = null;
            return;
        }
        final float scale = scaleFactor;    // preserve in internal variable for the time of the calculation

        final int paddingUp = this.getPaddingTop();
        final int paddingLeft = this.getPaddingLeft();
        
        // A path needs at least two navigation points, otherwise nothing is drawn.
        if (navigationResult == null ||
                naviPaint == null ||
                navigationResult.getNavigationPointsSize() < 2) {
            naviPath = null;    // to be safe
            return;
        }

        boolean firstSet = true;
        // tmpPath is reused on every call, so after the first draw naviPath and tmpPath are the
        // same object.
        tmpPath.rewind();   // clean old
        tmpPoints = navigationResult.getNavigationPoints();

        for (AbstractMapItem mapItem : tmpPoints) {
            // only points belonging to this hall are drawn
            if (!InteractiveHall.isThisFromThisHall(mapItem, hallId)) {
                continue;
            }
            
            // INVALID_COORDINATE marks an item with no navigation coordinates; such items are
            // skipped rather than joined into the line.
            if (mapItem.getNaviX() == InterfaceMapItem.INVALID_COORDINATE || mapItem.getNaviY() == InterfaceMapItem.INVALID_COORDINATE) {
                // invalid navigation data
                continue;
            }

            // Map coordinates are multiplied by the scale and shifted by the padding. For example,
            // naviX 100 at scale 1.5 with left padding 10 gives x 160.
            if (firstSet) {
                tmpPath.moveTo(
                        (float)(mapItem.getNaviX() * scale) + paddingLeft,
                        (float)(mapItem.getNaviY() * scale) + paddingUp);
                firstSet = false;
            } else {
                tmpPath.lineTo(
                        (float)(mapItem.getNaviX() * scale) + paddingLeft,
                        (float)(mapItem.getNaviY() * scale) + paddingUp);
            }
        }

        this.naviPath = tmpPath; // and remember
        
    }

    /**
     * rather than overriding onDraw we don't want to intercept the magic done in super.dispatchDraw()
     * draws navigation marker
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save(Canvas.MATRIX_SAVE_FLAG |
                Canvas.CLIP_SAVE_FLAG |
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                Canvas.CLIP_TO_LAYER_SAVE_FLAG);    // save current state (makes sure no matrices are applied from TouchListener)

        super.dispatchDraw(canvas);

        canvas.restore();   // restore above state (this should be transparent)
 
        // The marker is drawn after the children and outside the saved state, so it sits on top of
        // them.
        drawNavigationMarker(canvas);
    }
    

    int iCurStep = 0;
    /**
     * Each frame draws the marker at one step along the path and then invalidates so the next
     * frame moves it on. After the last step it returns to the start, so the animation loops for
     * as long as a path is set.
     */
    protected void drawNavigationMarker(final Canvas canvas) {
    	
        if (this.naviPath != null) {
 
        	Matrix mxTransform = new Matrix();
        	
        	//create path measure
        	navigationPathmeasure = new PathMeasure(this.naviPath, false);
        	
        	//work out the length of the path
        	final float fSegmentLen = navigationPathmeasure.getLength() / PATH_ANIMATION_STEPS;

     	// Steps 0 to 100 inclusive cover both ends, and step 100 reaches the full length. For
     	// example, a 500px path moves 5px per step.
     	if(iCurStep <= PATH_ANIMATION_STEPS )
        	{
        		//move the marker along the path by using the matrix values.
        		navigationPathmeasure.getMatrix(iCurStep * fSegmentLen , mxTransform, PathMeasure.POSITION_MATRIX_FLAG);
     	    	// Shifting by half the bitmap size centres the star on the path point instead of
     	    	// hanging it from its top-left corner.
     	    	mxTransform.preTranslate(-bmImage.getWidth() / 2, -bmImage.getHeight() / 2);
  
     	    	canvas.drawBitmap(bmImage, mxTransform, null );
     	    	
     	    	iCurStep++;
     	    	invalidate();
        	}
     	else
     	        {
     	    	iCurStep = 0;
     	    	invalidate();
     	        }
        }
     
    }
    
    /**
     * draws navigation path
     * @param canvas
     */
    protected void drawNavigationPath(final Canvas canvas) {
        // The path is recalculated on every draw, so a new navigation result or scale shows on the
        // next redraw.
        calculatePath();
        
        if (this.naviPath != null) {
            canvas.drawPath(this.naviPath, this.naviPaint);
        }
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    /**
     * get the scale factor of the matrix
     * @return
     */
    public float getScaleFactor() {
        return scaleFactor;
    }

    private void init(final Context context) {
    	// bmImage is static, so every new instance decodes the bitmap again and replaces the one
    	// shared by all instances.
    	bmImage = BitmapFactory.decodeResource(getResources(), R.drawable.star_gold);
    }

    /** Determine the space between the first two fingers */
    private float spacing(final WrapMotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }
    
    private void midPoint(final PointF point, final WrapMotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // the order is important
    	drawNavigationPath(canvas);
    		
        // The scale is set after the path is drawn, so it affects only later drawing on this
        // canvas and not the path itself.
        canvas.scale(pinchScale, pinchScale, getVisibleCentre().x, getVisibleCentre().y);	//put reference at centre
    }
    
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return true;
	}    
	
    @Override
    public boolean onTouchEvent(MotionEvent rawEvent) {
        
    	WrapMotionEvent event = WrapMotionEvent.wrap(rawEvent);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            touch_start.set(event.getX(), event.getY());
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            
        	// Keeps ancestors such as the scroller from taking the gesture while two fingers are
        	// down.
        	requestDisallowInterceptTouchEvent(true);
        	
            touch_oldDist = spacing(event);
                // A pinch starts only if the fingers are more than 10px apart. This also keeps
                // touch_oldDist from being tiny, which would make the ratio in ACTION_MOVE huge.
                if (touch_oldDist > 10f) {
                    midPoint(touch_mid, event);
                    mode = ZOOM;
                }
            break;
        case MotionEvent.ACTION_UP:
        	//< 8 means slight move, treat as a click
        	int xDiff = (int) Math.abs(event.getX() - touch_start.x);
        	int yDiff = (int) Math.abs(event.getY() - touch_start.y);
    	    // Both axes must stay under 8px from the down point. For example, 5px right and 3px
    	    // down still counts as a tap.
    	    if (xDiff < 8 && yDiff < 8) {
    	        dispachClickToChildren(rawEvent);
    	    }
        	// fall through: the end of the gesture also ends any zoom
        case MotionEvent.ACTION_POINTER_UP:
            requestDisallowInterceptTouchEvent(false);

            // The scale is sent only when a pinch ends, under the key "scale". The handler must be
            // set before any pinch finishes.
            if(mode == ZOOM)
            {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putFloat("scale", pinchScale);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }

            mode = NONE;
            // Resetting to 1 removes the temporary canvas scale on the next draw.
            pinchScale = 1;
            break;
        case MotionEvent.ACTION_MOVE:
            if (mode == ZOOM) {
                float newDist = spacing(event);

                if (newDist > 10f) {
                	// For example, fingers 100px apart at the start and 150px apart now give 1.5,
                	// before ZoomHelper.limitZoom is applied.
                	pinchScale = newDist / touch_oldDist; // setting the scaling of the
                    pinchScale = ZoomHelper.limitZoom(pinchScale);

                    // matrix...if scale > 1 means
                    // zoom in...if scale < 1 means
                    // zoom out
                    invalidate();
                }

            }
            break;
        }
        
        return true;
    }
    
    /**
     * Walks the children from the last added backwards. It stops at the first child whose hit
     * rectangle holds the down point and whose performClick returns true.
     */
    private boolean dispachClickToChildren (final MotionEvent ev) {
        final Rect frame = new Rect();
        for (int i = getChildCount()-1; i >= 0; i--) {
            final View v = getChildAt(i);
            if (v.getVisibility() != View.VISIBLE && v.getAnimation() == null) {
                continue;
            }
            v.getHitRect(frame);
            frame.set(frame.left, frame.top, frame.right, frame.bottom);
            // Uses the down point rather than the up point, so the tap goes to the child under
            // where the finger first touched.
            if (frame.contains((int)touch_start.x, (int)touch_start.y)) {
                if (v.performClick()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * set scale factor of the hall
     * @param scale
     */
    public void setScaleFactor(final float scale) {
        this.scaleFactor = scale;
    }

    public void setHallId(long hallId) {
        this.hallId = hallId;
    }

	/**
	 * The parent must be a TwoDScrollView; the cast result is cached on first use. The centre is
	 * the scroll offset plus half the scroller size. For example, scrollX 200 and width 800 give x
	 * 600.
	 */
	private PointF getVisibleCentre() {	
		if (twoDscroller == null){
			twoDscroller = (TwoDScrollView) this.getParent();
		}
		
		float centreX = twoDscroller.getScrollX() + twoDscroller.getWidth()/2;
		float centreY = twoDscroller.getScrollY() + twoDscroller.getHeight()/2;
		
	return new PointF(centreX, centreY);
	}
 
}
