/*
 * Holds a three-page ViewPager for the guide and keeps a row of three radio buttons in step with
 * the page being shown. Both constructors inflate the same layout, add it as this view's only
 * child, and then call init, which builds the pages and attaches the page-change listener. The
 * last page is a LoadingOrderPage that receives the activity, so its button can start the next
 * screen and finish the guide.
 */
package com.valnolor.cpb.loadingUpdate;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.valnolor.cpb.R;

import unnamed.PageAdapter;

public class LoadingUPdateView extends RelativeLayout{
	private LoadingUPdateActivity activity;
	private ViewPager viewPager;
	public View contentView;
	RadioGroup radioGroup;
	RadioButton firstRadio;
	RadioButton secondRadio;
	RadioButton thirdRadio;

	private DisplayMetrics metrics;
	
	/**
	 * The context must be a LoadingUPdateActivity; any other context makes the cast throw
	 * ClassCastException.
	 */
	public LoadingUPdateView(Context activity,AttributeSet attrs) {
		super(activity, attrs);
		this.activity = (LoadingUPdateActivity) activity;
		contentView = LinearLayout.inflate(activity,
				R.layout.loading_update_activity, null);
		addView(contentView);
		init();
	}
	public LoadingUPdateView(Context activity) {
		super(activity);
		this.activity = (LoadingUPdateActivity) activity;
		contentView = LinearLayout.inflate(activity,
				R.layout.loading_update_activity, null);
		addView(contentView);
		init();
	}

	/**
	 * Requires contentView to be inflated first, because every view lookup here goes through it.
	 */
	private void init() {
		metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		viewPager = (ViewPager) contentView.findViewById(R.id.pager);
		View[] children;
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Page order fixes the index used in onPageSelected: 0 and 1 are the static layouts, and 2
		// is the order page.
		children = new View[] {
				 inflater.inflate(R.layout.loading_pager_1, null, false),
				 inflater.inflate(R.layout.loading_pager_2, null, false),
				 new LoadingOrderPage(activity)
		};
		PageAdapter adapter = new PageAdapter(children);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		radioGroup = (RadioGroup) contentView.findViewById(R.id.radiogroup);
		firstRadio = (RadioButton) contentView.findViewById(R.id.loading1);
		secondRadio = (RadioButton) contentView.findViewById(R.id.loading2);
		thirdRadio = (RadioButton) contentView.findViewById(R.id.loading3);
	}
	class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Maps the selected page index to its radio button, for example position 2 checks
		 * thirdRadio; any index outside 0 to 2 changes nothing.
		 */
		@Override
		public void onPageSelected(int position) {
			if(position == 0 ){
				firstRadio.setChecked(true);
			}else if(position==1){
				secondRadio.setChecked(true);
			}else if(position==2){
				thirdRadio.setChecked(true);
			}

		}

	}


}
