package com.allerio.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.allerio.android.mapping.d2.containers.CoordinateSet;
import com.allerio.android.mapping.d2.containers.mapItems.abstracts.InterfaceMapItem;

 /**
  * Map shape view that fills and outlines a polygon scaled by its parent's scale factor, then
  * draws its text sized to fit. Item type 0 is a booth and 1 is an annotation; other types draw
  * only the shape.
  */
 public class MapItemView extends TextView implements InterfaceMapItem {
  
 	private static final float MINIMUM_WIDTH_TO_DIPLAY_TEXT = 20.0f;

	private int mFillColor = Color.parseColor("#ffffffff");
	private int mOutlineColor = Color.parseColor("#ff000000");
	private int mTextColor = Color.parseColor("#ffffffff");

	private int mItemType = MAP_ITEM_BOOTH;
	/**
	 * Field initialisers run after the TextView constructor, so this holds the text size that
	 * constructor resolved.
	 */
	private final float DEFAULT_TEXT_SIZE = this.getTextSize();

	private float bgx, bgy, bgStartX, bgStartY;
	private float mScaleFactor = 1.0f;
	private CoordinateSet[] mZeroBasedShapePoints;

	private Path mShapePath;
	private Paint mShapePaint;

	// Text:
	private Paint mTextPaint;
	private Rect mTextBoundingRect;

	private int mViewWidth, mViewHeight; // Required for onDraw() calls.
	private int mTextBaseline;
	private AbsoluteLayoutEg mAbsLayout;
	private Boolean bRotate = false;
  
	/**
	 * Basic constructor.
	 * 
	 * @param context
	 */
	public MapItemView(Context context) {
		super(context);

		init();
	}

	/**
	 * Basic constructor.
	 * 
	 * @param context
	 */
	public MapItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	/**
	 * Basic constructor.
	 * 
	 * @param context
	 */
	public MapItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	/**
	 * Fit the annotation text into the view, rotating it for tall, narrow views.
	 */
	void adjustTextAnnotationTextSize() {
		// Measures at size 100 and then scales linearly. Example: bounds 50 px high and 200 px
		// wide in a 40 x 300 view give min(32/50*100, 240/200*100) = 64.
		mTextPaint.setTextSize(100.0f);
		mTextPaint.setTextScaleX(1.0f);

		mTextBoundingRect = new Rect();
		String text = getText().toString();
		mTextPaint.getTextBounds(text, 0, text.length(), mTextBoundingRect);

		float targetH, targetW;
		// Views more than twice as tall as wide draw the text rotated, so the target height and
		// width swap. Example: a 30 x 100 view gets targetH 24 and targetW 80.
		if (mViewHeight > mViewWidth * 2) {
			bRotate = true;
			targetH = mViewWidth * 0.8f;
			targetW = mViewHeight * 0.8f;
		} else {
			bRotate = false;
			targetH = mViewHeight * 0.8f;
			targetW = mViewWidth * 0.8f;
		}

		int h = mTextBoundingRect.bottom - mTextBoundingRect.top;
		float sizeh = targetH / h * 100.0f;

		int w = mTextBoundingRect.right - mTextBoundingRect.left;
		float sizew = targetW / w * 100.0f;

		mTextPaint.setTextSize(Math.min(sizeh, sizew));

		// Re-measure so that we can centre the text:
		mTextPaint.getTextBounds(text, 0, text.length(), mTextBoundingRect);
		// onDraw draws at mViewHeight - mTextBaseline, which centres the re-measured bounds
		// vertically.
		mTextBaseline = mTextBoundingRect.bottom
				+ (mViewHeight - (mTextBoundingRect.bottom - mTextBoundingRect.top))
				/ 2;

	}

	/**
	 * Adjust the size of the booth text to match the height of the booth.
	 */
	void adjustBoothTextSize() {
		mTextPaint.setTextSize(100.0f);
		mTextPaint.setTextScaleX(1.0f);

		mTextBoundingRect = new Rect();
		String text = getText().toString();
		mTextPaint.getTextBounds(text, 0, text.length(), mTextBoundingRect);

		
		int h = mTextBoundingRect.bottom - mTextBoundingRect.top;
		float targetH = mViewHeight * 0.8f;
		float sizeh = targetH / h * 100.0f;

		int w = mTextBoundingRect.right - mTextBoundingRect.left;
		float targetW = mViewWidth * 0.8f;
		float sizew = targetW / w * 100.0f;

		mTextPaint.setTextSize(Math.min(sizeh, sizew));

		// Re-measure so that we can centre the text:
		mTextPaint.getTextBounds(text, 0, text.length(), mTextBoundingRect);
		mTextBaseline = mTextBoundingRect.bottom
				+ (mViewHeight - (mTextBoundingRect.bottom - mTextBoundingRect.top))
				/ 2;
	}

	/**
	 * @param canvas
	 */
	private void drawBackgroundShape(Canvas canvas) {
		// The parent must be an AbsoluteLayoutEg, or this cast throws. It is looked up once, on
		// the first draw.
		if (mAbsLayout == null) {
			mAbsLayout = (AbsoluteLayoutEg) getParent();
		}
		// The cached path is reused only while the parent's scale is unchanged and a path exists;
		// otherwise it is rebuilt at the new scale.
		if (mAbsLayout.getScaleFactor() == mScaleFactor && !mShapePath.isEmpty()) {
			drawPath(canvas);
		} else {

			// Recalculate the path:
			mShapePath.rewind();
			mScaleFactor = mAbsLayout.getScaleFactor();

			// Float.MIN_VALUE marks "no first point yet", so the first point starts the path with
			// moveTo and later points add lines.
			bgStartX = Float.MIN_VALUE;
			bgStartY = Float.MIN_VALUE;

			// Calculate the point at which the top of the shape should be:
			for (int i = 0; i < mZeroBasedShapePoints.length; i++) {
				bgx = (float) (mZeroBasedShapePoints[i].getX() * mScaleFactor);
				bgy = (float) (mZeroBasedShapePoints[i].getY() * mScaleFactor);

				if (bgStartX == Float.MIN_VALUE) {
					bgStartX = bgx;
					bgStartY = bgy;
					mShapePath.moveTo(bgStartX, bgStartY);
				} else {
					mShapePath.lineTo(bgx, bgy);
				}

			}

			// Closes the polygon back to its first point so the outline has no gap.
			mShapePath.lineTo(bgStartX, bgStartY);

			// Set Text Size to Default before measuring the text:
			this.setTextSize(TypedValue.COMPLEX_UNIT_PX, DEFAULT_TEXT_SIZE);

			drawPath(canvas);
		}

	}

	/**
	 * @param canvas
	 */
	private void drawPath(Canvas canvas) {
		// Set Colour
		mShapePaint.setStyle(Paint.Style.FILL);
		// Fill first, then stroke, so the outline is drawn on top of the fill.
		mShapePaint.setColor(mFillColor);
		canvas.drawPath(mShapePath, mShapePaint);

		// Draw Outline
		mShapePaint.setStyle(Paint.Style.STROKE);
		mShapePaint.setColor(mOutlineColor);
		canvas.drawPath(mShapePath, mShapePaint);
	}

	public int getItemType() {
		return mItemType;
	}

	/**
	 * Common initialiser for constructors.
	 */
	private void init() {

		mItemType = MAP_ITEM_BOOTH;

		// Prepare the text rendering:
		mTextPaint = new Paint();
		mTextPaint.setTypeface(Typeface.DEFAULT);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setAntiAlias(true);

		// Prepare the shape drawing:
		mShapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		// Prepare shape path (used to draw the background shape and outline):
		mShapePath = new Path();
	}

	@Override
	/**
	 * The function called when this view is to be re-drawn.
	 */
	protected void onDraw(Canvas canvas) {

		// Update the coordinates of the view (and its text content):
		if (mZeroBasedShapePoints != null && mZeroBasedShapePoints.length > 2) {
			drawBackgroundShape(canvas);
		}

		// Draw the text if it is legal to do so (booth or annotation items):
		if (getItemType() == MAP_ITEM_BOOTH
				|| getItemType() == MAP_ITEM_TEXT) {
			// Text is skipped for views narrower than 20 px, matching the threshold that
			// onSizeChanged uses for sizing.
			if (!(this.getWidth()< MINIMUM_WIDTH_TO_DIPLAY_TEXT)){
				mTextPaint.setColor(mTextColor);

				if (bRotate) {
					// Rotates -90 degrees about the centre. This comes after the shape, so only
					// the text is turned.
					canvas.rotate(-90.0f, mViewWidth / 2, mViewHeight / 2);
				}
				canvas.drawText(this.getText().toString(), (mViewWidth / 2),
						(float) (mViewHeight - mTextBaseline), mTextPaint);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		mViewWidth = w;
		mViewHeight = h;

		// Now that w and h are known, adjust the size of the text.
		if ((w != oldw || h != oldh) && !(w < MINIMUM_WIDTH_TO_DIPLAY_TEXT)) {
			if (getItemType() == MAP_ITEM_TEXT) {
				adjustTextAnnotationTextSize();
			} else if (getItemType() == MAP_ITEM_BOOTH) {
				adjustBoothTextSize();
			}

		}
	}

	public void setColors(int fillColor, int outlineColor, int textColor) {

		this.mFillColor = fillColor;
		this.mOutlineColor = outlineColor;
		this.mTextColor = textColor;

	}

	public void setItemType(int itemType) {
		this.mItemType = itemType;
	}

	public void setScaleFactor(float scaleFactor) {
		// drawBackgroundShape overwrites this whenever it differs from the parent's scale factor.
		this.mScaleFactor = scaleFactor;
	}

	public void setZeroBasedShapePoints(CoordinateSet[] shapePointArray) {
		mZeroBasedShapePoints = shapePointArray;
	}

}
