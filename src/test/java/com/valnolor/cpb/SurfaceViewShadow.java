package com.valnolor.cpb;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part for SurfaceView (set in robolectric.properties): Robolectric's own holder hands out
 * no canvas, so nothing a SurfaceView draws (the gold chart) is ever seen. Here the holder draws into
 * a bitmap of the view's size and the view shows the last posted frame where it sits when the window
 * is drawn, as the device composes a surface over its window.
 */
@Implements(SurfaceView.class)
public class SurfaceViewShadow extends ShadowSurfaceView {
	@RealObject
	private SurfaceView view;
	private final BitmapHolder holder = new BitmapHolder();

	@Override
	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Override
	public FakeSurfaceHolder getFakeSurfaceHolder() {
		return holder;
	}

	@Implementation
	protected void dispatchDraw(Canvas canvas) {
		Bitmap frame = holder.front;
		if (frame != null) {
			canvas.drawBitmap(frame, 0, 0, null);
		}
	}

	private class BitmapHolder extends FakeSurfaceHolder {
		private volatile Bitmap front;
		private Bitmap back;

		@Override
		public Canvas lockCanvas() {
			if (view.getWidth() <= 0 || view.getHeight() <= 0) {
				return null;
			}
			back = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			return new Canvas(back);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			front = back;
			view.postInvalidate();
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, view.getWidth(), view.getHeight());
		}
	}
}
