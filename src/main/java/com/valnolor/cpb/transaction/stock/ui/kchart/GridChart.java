/*
 * Lays out and draws a chart frame that subclasses fill. The view splits into an X title strip,
 * axisXTitleQuadrantHeight high, at the bottom or top, and the quadrant beside it. The data
 * quadrant is that quadrant minus four paddings, and the grid lines are spaced over it. onDraw
 * paints the border, dashed grid, axes, the drawData hook and then the titles, asking
 * getLatitudeTitle and getLongitudeTitle for each line's text. Setters only store values; the next
 * onDraw uses them.
 */
package com.valnolor.cpb.transaction.stock.ui.kchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 网格图：边框、坐标轴、经线(竖)和纬线(横)及其刻度文字。
 * 数据区为去掉X轴刻度条后的区域，再减去四边的留白。
 * 经纬线都从数据区的一边到另一边等分，刻度文字由子类给出。
 */
public class GridChart extends View implements IChart {

	public static final int AXIS_X_POSITION_BOTTOM = 1;
	public static final int AXIS_X_POSITION_TOP = 2;
	public static final int AXIS_Y_POSITION_LEFT = 4;
	public static final int AXIS_Y_POSITION_RIGHT = 8;

	private int axisXColor = Color.GRAY;
	private int axisYColor = Color.GRAY;
	private int latitudeColor = Color.GRAY;
	private int longitudeColor = Color.GRAY;
	private int borderColor = Color.GRAY;
	private int longitudeFontColor = Color.GRAY;
	private int latitudeFontColor = Color.GRAY;
	private float longitudeFontSize;
	private float latitudeFontSize;
	private int latitudeNum = 4;
	private int longitudeNum = 3;
	private boolean displayLongitudeTitle = true;
	private boolean displayLatitudeTitle = true;
	private boolean displayLatitude = true;
	private boolean displayLongitude = true;
	private float dataQuadrantPaddingTop;
	private float dataQuadrantPaddingBottom;
	private float dataQuadrantPaddingLeft;
	private float dataQuadrantPaddingRight;
	private float axisXTitleQuadrantHeight;
	/**
	 * Positions are only compared for equality: any value other than AXIS_X_POSITION_TOP puts the
	 * strip at the bottom, and any value other than AXIS_Y_POSITION_RIGHT puts the Y axis on the
	 * left.
	 */
	private int axisXPosition = AXIS_X_POSITION_BOTTOM;
	private int axisYPosition = AXIS_Y_POSITION_LEFT;

	public GridChart(Context context) {
		super(context);
		initDefault();
	}

	public GridChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDefault();
	}

	private void initDefault() {
		// Defaults scale with density: 10sp titles and a 16dp strip, so at density 2 the strip is
		// 32px.
		float scaled = getResources().getDisplayMetrics().scaledDensity;
		longitudeFontSize = 10 * scaled;
		latitudeFontSize = 10 * scaled;
		axisXTitleQuadrantHeight = 16 * getResources().getDisplayMetrics().density;
	}

	// ---- 区域 ----

	/** 边框内区域(不含X轴刻度条)的上边 */
	protected float getQuadrantTop() {
		return axisXPosition == AXIS_X_POSITION_TOP ? axisXTitleQuadrantHeight : 0;
	}

	protected float getQuadrantBottom() {
		// With the strip on top, the quadrant runs to the last pixel row; otherwise it stops where
		// the strip starts, e.g. at 200 for a height of 216 and a 16px strip.
		return axisXPosition == AXIS_X_POSITION_TOP ? getHeight() - 1 : getHeight() - axisXTitleQuadrantHeight;
	}

	protected float getDataQuadrantLeft() {
		return dataQuadrantPaddingLeft;
	}

	protected float getDataQuadrantRight() {
		// The last pixel column is width - 1, so a 301px view with no padding spans 0 to 300.
		return getWidth() - 1 - dataQuadrantPaddingRight;
	}

	protected float getDataQuadrantTop() {
		return getQuadrantTop() + dataQuadrantPaddingTop;
	}

	protected float getDataQuadrantBottom() {
		return getQuadrantBottom() - dataQuadrantPaddingBottom;
	}

	protected float getDataQuadrantWidth() {
		return getDataQuadrantRight() - getDataQuadrantLeft();
	}

	protected float getDataQuadrantHeight() {
		return getDataQuadrantBottom() - getDataQuadrantTop();
	}

	/** 第index条纬线的y，0为最下面一条 */
	protected float getLatitudeY(int index) {
		if (latitudeNum <= 1) {
			return getDataQuadrantBottom();
		}
		// Float arithmetic spaces the lines evenly from bottom to top: with the data area at
		// 0..200 and four lines, y is 200, 133.3, 66.7 and 0. A single line sits at the bottom;
		// zero or fewer draws none, since the loops don't run.
		return getDataQuadrantBottom() - getDataQuadrantHeight() * index / (latitudeNum - 1);
	}

	/** 第index条经线的x，0为最左面一条 */
	protected float getLongitudeX(int index) {
		if (longitudeNum <= 1) {
			return getDataQuadrantLeft();
		}
		// Same spacing from left to right: three lines over 0..300 give x of 0, 150 and 300.
		return getDataQuadrantLeft() + getDataQuadrantWidth() * index / (longitudeNum - 1);
	}

	/** 第index条纬线的刻度文字，null不画 */
	protected String getLatitudeTitle(int index) {
		return null;
	}

	/** 第index条经线的刻度文字，null不画 */
	protected String getLongitudeTitle(int index) {
		return null;
	}

	// ---- 绘制 ----

	@Override
	protected void onDraw(Canvas canvas) {
		// The order sets the layering: grid and axes under the data, and titles last so they stay
		// readable over it.
		super.onDraw(canvas);
		drawBorder(canvas);
		if (displayLongitude) {
			drawLongitudes(canvas);
		}
		if (displayLatitude) {
			drawLatitudes(canvas);
		}
		drawAxis(canvas);
		drawData(canvas);
		if (displayLongitudeTitle) {
			drawLongitudeTitles(canvas);
		}
		if (displayLatitudeTitle) {
			drawLatitudeTitles(canvas);
		}
	}

	/** 数据（如蜡烛线）：画在网格之上、刻度文字之下 */
	protected void drawData(Canvas canvas) {
	}

	private void drawBorder(Canvas canvas) {
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(borderColor);
		// The stroke rectangle covers only the quadrant, so the title strip stays outside the
		// frame.
		canvas.drawRect(0, getQuadrantTop(), getWidth() - 1, getQuadrantBottom(), paint);
	}

	private void drawAxis(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(axisXColor);
		// The X axis runs along the edge between the quadrant and the strip.
		float y = axisXPosition == AXIS_X_POSITION_TOP ? getQuadrantTop() : getQuadrantBottom();
		canvas.drawLine(0, y, getWidth() - 1, y, paint);
		paint.setColor(axisYColor);
		float x = axisYPosition == AXIS_Y_POSITION_RIGHT ? getWidth() - 1 : 0;
		canvas.drawLine(x, getQuadrantTop(), x, getQuadrantBottom(), paint);
	}

	private Paint dashPaint(int color) {
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		// Dashes of 5px drawn and 5px skipped.
		paint.setPathEffect(new DashPathEffect(new float[] { 5, 5 }, 0));
		return paint;
	}

	private void drawLongitudes(Canvas canvas) {
		Paint paint = dashPaint(longitudeColor);
		for (int i = 0; i < longitudeNum; i++) {
			float x = getLongitudeX(i);
			// Vertical lines span the whole quadrant, not just the data area, so paddings don't
			// shorten them.
			canvas.drawLine(x, getQuadrantTop(), x, getQuadrantBottom(), paint);
		}
	}

	private void drawLatitudes(Canvas canvas) {
		Paint paint = dashPaint(latitudeColor);
		for (int i = 0; i < latitudeNum; i++) {
			float y = getLatitudeY(i);
			// Horizontal lines run across the full view width.
			canvas.drawLine(0, y, getWidth() - 1, y, paint);
		}
	}

	/** 日期写在X轴刻度条里：第一条左对齐，最后一条右对齐，其余居中 */
	private void drawLongitudeTitles(Canvas canvas) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(longitudeFontColor);
		paint.setTextSize(longitudeFontSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		float stripTop = axisXPosition == AXIS_X_POSITION_TOP ? 0 : getQuadrantBottom();
		// Centres the text in the strip: with a 16px strip, ascent -9 and descent 3, the text is
		// 12px tall, so the baseline is 2 + 9 = 11px below the strip's top.
		float baseline = stripTop + (axisXTitleQuadrantHeight - (fm.descent - fm.ascent)) / 2 - fm.ascent;
		for (int i = 0; i < longitudeNum; i++) {
			String title = getLongitudeTitle(i);
			if (title == null) {
				continue;
			}
			float w = paint.measureText(title);
			float x = getLongitudeX(i) - w / 2;
			// End labels align inward, so they start or finish on their line instead of hanging
			// past the data area.
			if (i == 0) {
				x = getLongitudeX(i);
			} else if (i == longitudeNum - 1) {
				x = getLongitudeX(i) - w;
			}
			// The clamp keeps labels inside the view; a label wider than the view starts at 0.
			canvas.drawText(title, Math.max(0, Math.min(x, getWidth() - w)), baseline, paint);
		}
	}

	/** 价格写在纬线旁的Y轴一侧：最下面一条写在线上方，其余写在线下方 */
	private void drawLatitudeTitles(Canvas canvas) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(latitudeFontColor);
		paint.setTextSize(latitudeFontSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		float gap = 2 * getResources().getDisplayMetrics().density;
		for (int i = 0; i < latitudeNum; i++) {
			String title = getLatitudeTitle(i);
			// Null skips the line, so subclasses can label only some lines.
			if (title == null) {
				continue;
			}
			float w = paint.measureText(title);
			// Titles on the right end gap px before the right edge; titles on the left start gap
			// px in.
			float x = axisYPosition == AXIS_Y_POSITION_RIGHT ? getWidth() - 1 - gap - w : gap;
			// The bottom title sits above its line, with its descent gap px over it, so it stays
			// in the data area. The others hang below their lines, with their tops gap px under
			// them.
			float y = i == 0 ? getLatitudeY(i) - gap - fm.descent : getLatitudeY(i) + gap - fm.ascent;
			canvas.drawText(title, x, y, paint);
		}
	}

	// ---- 属性 ----

	public void setAxisXColor(int axisXColor) {
		this.axisXColor = axisXColor;
	}

	public void setAxisYColor(int axisYColor) {
		this.axisYColor = axisYColor;
	}

	public void setLatitudeColor(int latitudeColor) {
		this.latitudeColor = latitudeColor;
	}

	public void setLongitudeColor(int longitudeColor) {
		this.longitudeColor = longitudeColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public void setLongitudeFontColor(int longitudeFontColor) {
		this.longitudeFontColor = longitudeFontColor;
	}

	public void setLatitudeFontColor(int latitudeFontColor) {
		this.latitudeFontColor = latitudeFontColor;
	}

	public void setLongitudeFontSize(float longitudeFontSize) {
		this.longitudeFontSize = longitudeFontSize;
	}

	public void setLatitudeNum(int latitudeNum) {
		this.latitudeNum = latitudeNum;
	}

	public int getLatitudeNum() {
		return latitudeNum;
	}

	public void setLongitudeNum(int longitudeNum) {
		this.longitudeNum = longitudeNum;
	}

	public int getLongitudeNum() {
		return longitudeNum;
	}

	public void setDisplayLongitudeTitle(boolean displayLongitudeTitle) {
		this.displayLongitudeTitle = displayLongitudeTitle;
	}

	public void setDisplayLatitudeTitle(boolean displayLatitudeTitle) {
		this.displayLatitudeTitle = displayLatitudeTitle;
	}

	public void setDisplayLatitude(boolean displayLatitude) {
		this.displayLatitude = displayLatitude;
	}

	public void setDisplayLongitude(boolean displayLongitude) {
		this.displayLongitude = displayLongitude;
	}

	public void setDataQuadrantPaddingTop(float dataQuadrantPaddingTop) {
		this.dataQuadrantPaddingTop = dataQuadrantPaddingTop;
	}

	public void setDataQuadrantPaddingBottom(float dataQuadrantPaddingBottom) {
		this.dataQuadrantPaddingBottom = dataQuadrantPaddingBottom;
	}

	public void setDataQuadrantPaddingLeft(float dataQuadrantPaddingLeft) {
		this.dataQuadrantPaddingLeft = dataQuadrantPaddingLeft;
	}

	public void setDataQuadrantPaddingRight(float dataQuadrantPaddingRight) {
		this.dataQuadrantPaddingRight = dataQuadrantPaddingRight;
	}

	public void setAxisXTitleQuadrantHeight(float axisXTitleQuadrantHeight) {
		this.axisXTitleQuadrantHeight = axisXTitleQuadrantHeight;
	}

	public void setAxisXPosition(int axisXPosition) {
		this.axisXPosition = axisXPosition;
	}

	public void setAxisYPosition(int axisYPosition) {
		this.axisYPosition = axisYPosition;
	}
}
