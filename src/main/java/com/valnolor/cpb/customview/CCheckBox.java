/*
 * A compound view that behaves as a checkbox by swapping the inner image's background between two
 * drawable resources. A tap on either the layout or the image flips one boolean, repaints the
 * image and passes the new state to an optional OnCheckListener, while setChecked changes state
 * from code.
 */
package com.valnolor.cpb.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valnolor.cpb.R;

public class CCheckBox extends RelativeLayout {
	
	private ImageView checkBtn;
	
	private OnCheckListener checkListener;
	
	/**
	 * Starts false, and no image is set for it until the first toggle or a setter call.
	 */
	private boolean  isChecked;
	
	private int check_box = R.drawable.check_box;
	
	private int check_box_checked = R.drawable.check_box_checked;
	
	public CCheckBox(Context context) {
		super(context);
		init();
	}

	public CCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Must run from every constructor: it inflates the child layout into this view and looks up
	 * checkBtn, which setClick and the image-changing setters need non-null.
	 */
	private void init(){
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.c_check_box, this, true);
		checkBtn = (ImageView) findViewById(R.id.checkBtn);
		setClick();
	}
	
	private void setClick(){
		
		this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isChecked = !isChecked;
				if(isChecked)
					checkBtn.setBackgroundResource(check_box_checked);
				else
				checkBtn.setBackgroundResource(check_box);
				if(checkListener!=null)
					checkListener.checkListener(isChecked);
			}
		});
		
		// The image has its own copy of the toggle; since it handles its own clicks, a tap on it
		// runs this handler rather than the layout's, so each tap flips the state once.
		checkBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isChecked = !isChecked;
				if(isChecked)
					checkBtn.setBackgroundResource(check_box_checked);
				else
				checkBtn.setBackgroundResource(check_box);
				if(checkListener!=null)
					checkListener.checkListener(isChecked);
			}
		});
		
	}

	/**
	 * 获取  checkListener
	 */
	public OnCheckListener getCheckListener() {
		return checkListener;
	}

	/**
	 * 获取  check_box
	 */
	public int getCheck_box() {
		return check_box;
	}

	/**
	 * 获取  check_box_checked
	 */
	public int getCheck_box_checked() {
		return check_box_checked;
	}

	/**
	 * 获取  isChecked
	 */
	public boolean isChecked() {
		return isChecked;
	}

	/**
	 * 设置  checkListener
	 */
	public void setCheckListener(OnCheckListener checkListener) {
		this.checkListener = checkListener;
	}

	/**
	 * 设置  check_box
	 */
	public void setCheck_box(int check_box) {
		this.check_box = check_box;
		checkBtn.setBackgroundResource(check_box);
	}

	/**
	 * 设置  check_box_checked
	 */
	public void setCheck_box_checked(int check_box_checked) {
		this.check_box_checked = check_box_checked;
	}
	
	/**
	 * 设置  isChecked
	 */
	public void setChecked(boolean isChecked) {
		// Unlike a tap, this does not notify checkListener, so callers can restore state without
		// triggering their own callback.
		this.isChecked = isChecked;
		if(isChecked)
			checkBtn.setBackgroundResource(check_box_checked);
		else
		checkBtn.setBackgroundResource(check_box);
	}


	public static interface OnCheckListener{
		public void checkListener(boolean isChecked);
	}
	
}
