/*
 * Draws a pill-shaped switch whose knob sits on the left when off and on the right when on. Touch
 * input reaches performClick, which flips the state, redraws and calls the listener before the
 * normal click handling.
 */
package com.valnolor.cpb.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滑动开关：点击切换开/关并通知监听；setCheck、changeView只改显示状态，不通知。
 */
public class SlipButton extends View {

	private boolean checked;

	private OnChangedListener changedListener;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final RectF rect = new RectF();

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setCheck(boolean check) {
		changeView(check);
	}

	public void changeView(boolean check) {
		checked = check;
		invalidate();
	}

	public void SetOnChangedListener(OnChangedListener listener) {
		changedListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		// Consuming every event, ACTION_DOWN included, is what makes the view receive the later
		// ACTION_UP.
		return true;
	}

	@Override
	public boolean performClick() {
		checked = !checked;
		invalidate();
		if (changedListener != null) {
			changedListener.OnChanged(checked);
		}
		return super.performClick();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 开：蓝底滑块在右；关：灰底滑块在左
		float h = getHeight();
		rect.set(0, 0, getWidth(), h);
		paint.setColor(checked ? 0xff1e88e5 : 0xffcccccc);
		canvas.drawRoundRect(rect, h / 2, h / 2, paint);
		paint.setColor(0xffffffff);
		// A corner radius of half the height gives round ends, and the knob is 2px smaller than
		// that radius: a 100x40 view gets a knob of radius 18 centred at x 20 or 80.
		canvas.drawCircle(checked ? getWidth() - h / 2 : h / 2, h / 2, h / 2 - 2, paint);
	}

	public interface OnChangedListener {
		void OnChanged(boolean checkState);
	}
}
