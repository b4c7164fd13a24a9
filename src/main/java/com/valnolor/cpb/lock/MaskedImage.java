/*
 * Subclasses supply the mask, and onDraw caches it, asking for a new one only when the view size
 * changes. Drawing happens on an offscreen layer. There the DST_IN paint keeps image pixels only
 * where the mask has alpha, and what lies under the view is left untouched.
 */
package com.valnolor.cpb.lock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 带遮罩的图片：图片只在子类给出的遮罩不透明处显示
 * @className MaskedImage
 */
public abstract class MaskedImage extends ImageView {
	private static final PorterDuffXfermode MASK_XFERMODE = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
	private Bitmap mask;
	private Paint paint;

	public MaskedImage(Context context) {
		super(context);
	}

	public MaskedImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MaskedImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 与控件同大小的遮罩 */
	public abstract Bitmap createMask();

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		// Without an image, or before layout, there is nothing to mask, so plain ImageView drawing
		// is used.
		if (drawable == null || getWidth() == 0 || getHeight() == 0) {
			super.onDraw(canvas);
			return;
		}
		if (mask == null || mask.getWidth() != getWidth() || mask.getHeight() != getHeight()) {
			mask = createMask();
		}
		if (paint == null) {
			paint = new Paint();
			paint.setFilterBitmap(false);
			paint.setXfermode(MASK_XFERMODE);
		}
		// 先在图层上画图片，再用遮罩裁剪
		int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		// The drawable is stretched to the full view, so scaleType has no effect here.
		drawable.setBounds(0, 0, getWidth(), getHeight());
		drawable.draw(canvas);
		canvas.drawBitmap(mask, 0, 0, paint);
		canvas.restoreToCount(layer);
	}
}
