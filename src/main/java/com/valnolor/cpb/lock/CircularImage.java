/*
 * Image view whose mask is a filled black oval covering the view's full current size, so the
 * picture shows as a circle or an ellipse.
 */
package com.valnolor.cpb.lock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * 包含遮罩圆形图片，的标签
 * @className CircularImage
 */
public class CircularImage extends MaskedImage {

	public CircularImage(Context context) {
		super(context);
	}
	
	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Reads the size at call time, so it needs a laid-out view: before layout both sizes are 0,
	 * and Bitmap.createBitmap rejects a zero width or height.
	 */
	@Override
	public Bitmap createMask() {
		
		int height = getHeight();
		
		int width = getWidth();
		//生成的Bitmap格式规定为ARGB_8888
		Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);//创建彩色位图
		Canvas canvas = new Canvas(mask);
		//抗锯齿，抗锯齿会使绘制速度变慢
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		
		float w = getWidth();
		float h = getHeight();
		// A new ARGB_8888 bitmap starts fully transparent, so only the oval region of the mask is
		// opaque.
		canvas.drawOval(new RectF(0,0,w,h),paint);
		
		return mask;
	}
}
