/*
 * Shows one line of text that stays centred when it fits and otherwise scrolls right to left in a
 * loop. setText trims the text and measures it with a Paint that copies the TextView's size and
 * typeface. It compares that width with the width saved in onLayout. Text that fits is centred
 * inside a ScrollView. Wider text gets its full width and a left margin equal to the view width,
 * so it starts just past the right edge. prepare rebuilds the move-out animation when the travel
 * distance changes, startMarquee posts it, and its end listener restarts it until cancelled.
 */
package com.valnolor.cpb.transaction.stock.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valnolor.cpb.R;

/**
 * 跑马灯文字
 *
 */
public class MarqueeText extends LinearLayout {

	/**
	 * Sets scroll speed: duration is MS_PER_PX times the distance, e.g. 300 px of text in a 200 px
	 * view travels 500 px over 10000 ms.
	 */
	public static final int MS_PER_PX = 20;
	public static final int PAUSE_BETWEEN_ANIMATIONS = 0;
	public static final int TEXTVIEW_VIRTUAL_WIDTH = 2000;

	private LayoutAnimationController mAnimationController;
	private Runnable mAnimationRunnable;
	private boolean mCancelled = false;


	/**
	 * Pixels travelled in one pass, text width plus view width; prepare compares it with the
	 * previous value to decide whether to rebuild the animations.
	 */
	private float mDistance;

	private Animation mMoveIn;

	private Animation mMoveOut;

	private Paint mPaint;

	private ScrollView mScrollView;
	private TextView mTextView;
	private float mTextWidth;
	/**
	 * Width saved by onLayout; it is zero until the first layout pass, so setText compares against
	 * zero if called before layout.
	 */
	private int mWidth;

	/**
	 * True only when the text is strictly wider than mWidth; an exactly equal width stays static
	 * and centred.
	 */
	private boolean mIsMarqueeNeeded = false;

	private static final boolean DEBUG = false;
	private static final String TAG = "MarqueeText";


	public MarqueeText(Context context) {
		super(context);
		mMoveOut = null;
		mMoveIn = null;
		init(context);
	}

	public MarqueeText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMoveOut = null;
		mMoveIn = null;
		init(context);
	}

	/**
	 * Narrows the TextView back to the view width, skipping setLayoutParams (and the layout
	 * request it triggers) when the width already matches.
	 */
	private void cutTextView(TextView textView) {
		if (textView.getWidth() != mWidth){
			ViewGroup.LayoutParams lParams = textView.getLayoutParams();
			lParams.width = mWidth;
			textView.setLayoutParams(lParams);
		}
	}

	/**
	 * The cast holds because the parent is the ScrollView, a FrameLayout, so the TextView must
	 * already have been added by setText.
	 */
	private void expandTextView(TextView textView) {
		FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams)textView.getLayoutParams();
		lParams.width = (int) mTextWidth;
		lParams.leftMargin = mWidth;
		textView.setLayoutParams(lParams);
	}

	private void init(Context context) {
		initView(context);

		// Prepare the paint object for measuring the text.
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(1.0f);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	private void initView(Context context) {
		// Setup view layout
		this.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 3);
		setLayoutParams(params);

		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;

		mScrollView = new ScrollView(context);

		mTextView = new TextView(context);
		mTextView.setSingleLine(true);
		mTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		mTextView.setTextAppearance(context, R.style.font_gray_9_12);

		addView(mScrollView, params);
	}

	private void prepare() {
		float oldDistance = mDistance;
		mPaint.setTextSize(mTextView.getTextSize());
		mPaint.setTypeface(mTextView.getTypeface());
		// Measures with the TextView's own text size and typeface so the width follows the font it
		// renders with.
		mTextWidth = mPaint.measureText(mTextView.getText().toString());
		mIsMarqueeNeeded = (mTextWidth>mWidth ? true : false);
		/*
		 * Number of pixels to move is equal to
		 * the view width plus the
		 * length of the text in pixels
		 */
		mDistance = mTextWidth + mWidth;
		// Rebuilds only on a change, so a new text with the same measured width keeps the existing
		// animations, whose duration already fits.
		if (oldDistance != mDistance) {
			setupMarquee();
		}
	}

	private void setupMarquee() {
		/*
		 * The duration grows with the distance so that
		 * the text always moves at the same speed
		 * (MS_PER_PX milliseconds per pixel).
		 */
		int duration = (int) (MS_PER_PX * mDistance);

		// To move out of the area:
		mMoveOut = new TranslateAnimation(0, -mDistance, 0, 0);
		mMoveOut.setDuration(duration);
		mMoveOut.setInterpolator(new LinearInterpolator());
		mMoveOut.setFillAfter(true);

		// To move in:
		mMoveIn = new TranslateAnimation(-mDistance, 0, 0, 0);
		mMoveIn.setDuration(duration);
		mMoveIn.setStartOffset(0);
		mMoveIn.setInterpolator(new LinearInterpolator());
		mMoveIn.setFillAfter(true);

		mMoveOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				// Each start clears the flag, undoing the mCancelled = true that reset sets just
				// before a restart.
				mCancelled = false;
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// Restart the scrolling unless the animation has been cancelled.
				if (!mCancelled) {
					// reset clears the finished animation and any pending start before the same
					// animation runs again, which keeps the scroll looping.
					reset();
					mTextView.startAnimation(mMoveOut);
				}


			}
		});

		mMoveIn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				cutTextView(mTextView);
				if (mCancelled) {
					return;
				}
			}
		});

		mAnimationController = new LayoutAnimationController(mMoveOut);
		mAnimationController.setOrder(LayoutAnimationController.ORDER_REVERSE);
	}

	private void startTextAnimation() {
		mAnimationRunnable = new Runnable() {

			@Override
			public void run() {
				mTextView.startAnimation(mMoveOut);
			}
		};
		// Queued on the view's message queue rather than run inline; reset removes it if it has
		// not run yet.
		postDelayed(mAnimationRunnable, 0);
	}


	@Override
	protected void onDraw(Canvas canvas) {
		Log.v("wujun", "MarqueeText  onDraw");
		super.onDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Log.v("wujun", "MarqueeText  onLayout");
		// Only records the width; the current text is not re-measured until setText runs again.
		mWidth = getMeasuredWidth();
	}

	public void prepareText(){
		expandTextView(mTextView);
	}

	/**
	 * Marks scrolling cancelled, drops a pending start and rewinds both animations; relies on
	 * setupMarquee having built them.
	 */
	public void reset() {
		Log.d("MarqueeText", "Resetting animation.");
		mCancelled = true;
		if (mAnimationRunnable != null) {
			removeCallbacks(mAnimationRunnable);
		}
		mTextView.clearAnimation();
		mMoveOut.reset();
		mMoveIn.reset();
	}


	@Override
	public void setOnClickListener(View.OnClickListener l) {
		// Also set on the TextView so taps that land on it reach the same listener.
		super.setOnClickListener(l);
		mTextView.setOnClickListener(l);
	}

	public void setText(String text) {
		// Detaches the TextView first, because adding a view that still has a parent throws.
		mScrollView.removeAllViews();
		// text must not be null. Measuring uses the trimmed text.
		mTextView.setText(text.trim());
		prepare();
		if (mIsMarqueeNeeded) {
			FrameLayout.LayoutParams params =new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			// Example: view 200 px, text 300 px gives a 300 px wide TextView starting at x = 200,
			// just off the right edge.
			params.width = (int) mTextWidth;
			//这一行非常重要，textView.getWidth比设置的params.width小


			params.leftMargin = mWidth;
			mScrollView.addView(mTextView,params);
		}else{
			FrameLayout.LayoutParams params =new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER);
			mScrollView.addView(mTextView,params);
		}
	}


	public void startMarquee() {
		// Text that fits is never animated, but the flag is still cleared.
		if (mIsMarqueeNeeded) {
			startTextAnimation();
		}
		mCancelled = false;
	}
}
