/*
 * Draws a vertical time ruler with one band per hour from mStartHour up to mEndHour; each band has
 * a divider line, a filled margin column mHeaderWidth wide and a right-aligned 12-hour label. The
 * constructor reads the event time zone and calendar hours from the app config, then lets the
 * view's tag pick one of five presets that override the sizes, colours and divider flag. onMeasure
 * requests mHourHeight pixels per hour, and getTimeVerticalOffset maps a timestamp onto that same
 * pixel scale so callers can position items against the ruler.
 */
package com.allerio.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;

import com.allerio.android.db.config.AppConfig;
import com.allerio.android.db.datastore.DataStoreSingleton;
import com.allerio.android.utils.help.UIUtils;

import java.util.TimeZone;

/**
 * A simple view that provides a vertical ruler divided into hourly areas, with
 * a column for labels on the left-hand side.
 */
public class TimeRulerView extends View {

	/**
	 * These strings are compared with the view's tag in the constructor; any other tag, or no tag,
	 * keeps the field defaults below.
	 */
	private static final String TYPE_SCHEDULE_HEADER = "schedule_header";
	private static final String TYPE_SCHEDULE_MARGIN = "schedule_margin";
	private static final String TYPE_SCHEDULE_PANEL = "schedule_panel";
	private static final String TYPE_MYAGENDA_MARGIN = "my_agenda_margin";
	private static final String TYPE_MYAGENDA_PANEL = "my_agenda_panel";

	private TimeZone confTimeZone;
	private int mStartHour;
	private int mEndHour;
	/**
	 * The defaults are raw pixel values, unlike the presets, which convert dip through
	 * UIUtils.dipToPixels.
	 */
	private int mHeaderWidth = 70;

	private int mHourHeight = 90;
	private boolean mHorizontalDivider = true;

	private int mLabelTextSize = 20;
	private int mLabelPaddingLeft = 8;
	private int mLabelColor = Color.BLACK;
	private int mDividerColor = Color.LTGRAY;
	private int mMarginColor = Color.LTGRAY;

	private Paint mDividerPaint = new Paint();
	private Paint mMarginPaint = new Paint();
	private Paint mLabelPaint = new Paint();

	public TimeRulerView(Context context) {
		this(context, null);
	}

	public TimeRulerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TimeRulerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		AppConfig config = DataStoreSingleton.getInstance(context).getConfig(context, false);
		// TimeZone.getTimeZone returns GMT for an ID it does not recognise.
		confTimeZone = TimeZone.getTimeZone(config.getEventTimeZone());
		mStartHour = config.getWidgets().getSchedule().getCalendarStartHour();
		mEndHour = config.getWidgets().getSchedule().getCalendarEndHour();
		
		// Determine ruler type from tag.
		String type = this.getTag() != null ? (String) this.getTag() : "";
		// View's constructor reads android:tag from attrs, so a tag set in XML is already
		// available here; a tag set later in code does not change the preset.
		if (type.equals(TYPE_SCHEDULE_HEADER)) {
			// The header preset forces a single-hour span, so it measures one band high.
			mStartHour = 0;
			mEndHour = 1;
			mHeaderWidth = 0;
			mHourHeight = UIUtils.dipToPixels(40, context);
			mHorizontalDivider = false;
			mLabelTextSize = UIUtils.dipToPixels(13, context);
			mLabelPaddingLeft = UIUtils.dipToPixels(5, context);
			mLabelColor = Color.parseColor("#6C6B6C");
			mDividerColor = Color.parseColor("#6C6B6C");
			mMarginColor = Color.parseColor("#6C6B6C");
		} else if (type.equals(TYPE_SCHEDULE_MARGIN)) {
			mHeaderWidth = UIUtils.dipToPixels(46, context);
			mHourHeight = UIUtils.dipToPixels(80, context);
			mHorizontalDivider = false;
			mLabelTextSize = UIUtils.dipToPixels(13, context);
			mLabelPaddingLeft = UIUtils.dipToPixels(5, context);
			mLabelColor = Color.WHITE;
			mDividerColor = Color.TRANSPARENT;
			mMarginColor = Color.TRANSPARENT;
		} else if (type.equals(TYPE_SCHEDULE_PANEL)) {
			mHeaderWidth = 0;
			mHourHeight = UIUtils.dipToPixels(80, context);
			mHorizontalDivider = true;
			mLabelTextSize = UIUtils.dipToPixels(13, context);
			mLabelPaddingLeft = UIUtils.dipToPixels(5, context);
			mLabelColor = Color.WHITE;
			mDividerColor = Color.parseColor("#999999");
			mMarginColor = Color.parseColor("#3F4143");
		} else if (type.equals(TYPE_MYAGENDA_MARGIN)) {
			mHeaderWidth = UIUtils.dipToPixels(46, context);
			mHourHeight = UIUtils.dipToPixels(80, context);
			mHorizontalDivider = false;
			mLabelTextSize = UIUtils.dipToPixels(13, context);
			mLabelPaddingLeft = UIUtils.dipToPixels(5, context);
			mLabelColor = Color.parseColor("#333333");
			mDividerColor = Color.TRANSPARENT;
			mMarginColor = Color.TRANSPARENT;
		} else if (type.equals(TYPE_MYAGENDA_PANEL)) {
			mHeaderWidth = 0;
			mHourHeight = UIUtils.dipToPixels(80, context);
			mHorizontalDivider = true;
			mLabelTextSize = UIUtils.dipToPixels(13, context);
			mLabelPaddingLeft = UIUtils.dipToPixels(5, context);
			mLabelColor = Color.WHITE;
			mDividerColor = Color.parseColor("#999999");
			mMarginColor = Color.parseColor("#3F4143");
		}
	}

	public int getTimeVerticalOffset(long timeMillis) {
		Time t = new Time(confTimeZone.getID());
		t.set(timeMillis);
		// Minutes are counted from mStartHour in the event time zone; for example, 09:30 with a
		// start of 8 gives 90. A time before the start hour yields a negative value.
		int mins = (t.hour - mStartHour) * 60 + t.minute;
		// Multiplying before dividing keeps integer precision; with an hour height of 80 px, 90
		// minutes maps to 120 px.
		return (mHourHeight * mins) / 60;
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		// For example, hours 8 to 18 give 10 bands, so the view asks for 10 × mHourHeight pixels
		// of height.
		int hours = mEndHour - mStartHour;
		int desiredHeight = mHourHeight * hours;
		int desiredWidth = mHeaderWidth;

		// resolveSize respects the parent's EXACTLY or AT_MOST constraints over the desired size.
		int width = resolveSize(desiredWidth, widthMeasureSpec);
		int height = resolveSize(desiredHeight, heightMeasureSpec);

		setMeasuredDimension(width, height);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int height = mHourHeight;

		Paint dividerPaint = mDividerPaint;
		dividerPaint.setColor(mDividerColor);
		dividerPaint.setStyle(Paint.Style.FILL);

		Paint marginPaint = mMarginPaint;
		marginPaint.setColor(mMarginColor);
		marginPaint.setStyle(Paint.Style.FILL);

		Paint labelPaint = mLabelPaint;
		labelPaint.setColor(mLabelColor);
		labelPaint.setTextSize(mLabelTextSize);
		labelPaint.setTypeface(Typeface.create((String) null, Typeface.ITALIC));
		labelPaint.setAntiAlias(true);

		Paint.FontMetricsInt metrics = labelPaint.getFontMetricsInt();
		// Ascent is negative above the baseline. Placing the baseline half its height below
		// lineStart centres the label vertically on the divider line.
		int labelHeight = Math.abs(metrics.ascent);
		int labelOffset = labelHeight / 2;

		String label;
		int right = getRight();

		int hours = mEndHour - mStartHour;

		for (int i = 0; i < hours; i++) {
			int lineStart = i * height;
			int lineEnd = (i + 1) * height;

			// Draw divider
			canvas.drawLine(0, lineStart, right, lineStart, dividerPaint);

			// Draw background
			canvas.drawRect(0, lineStart, mHeaderWidth, lineEnd, marginPaint);

			// Draw label on header
			int hr = mStartHour + i;
			// Converts a 24-hour value to a 12-hour label: 0 becomes "12am", 11 becomes "11am", 12
			// becomes "12pm" and 13 becomes "1pm".
			if (hr == 0) {
				label = "12am";
			} else if (hr <= 11) {
				label = hr + "am";
			} else if (hr == 12) {
				label = "12pm";
			} else {
				label = (hr - 12) + "pm";
			}
			float labelWidth = labelPaint.measureText(label);
			// Right-aligns the label inside the margin column by starting it at the header width
			// minus the text width minus the padding.
			canvas.drawText(label, 0, label.length(), mHeaderWidth - labelWidth
					- mLabelPaddingLeft, lineStart + labelOffset, labelPaint);
		}
	}

	public int getHeaderWidth() {
		return mHeaderWidth;
	}

}
