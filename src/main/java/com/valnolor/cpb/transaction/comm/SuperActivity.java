/*
 * Hosts a screen whose content sits in a shared frame with a title bar, a side menu behind a main
 * container, and an overlay; the setContentView overloads are redirected into the content slot
 * instead of replacing the frame. A left title click shrinks the main container to 75% and slides
 * it right by 65% of the screen width, which reveals the side menu. A click on the overlay, or the
 * back key, reverses this. One animator listener serves both directions and reads mIsOpen, so that
 * flag is set before each animation starts. Fragment helpers tag each fragment with its class name
 * and record it in mCurrFragment, which the listener uses to hide the current NavigationFragment
 * while the menu is shown.
 */
package com.valnolor.cpb.transaction.comm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.valnolor.cpb.R;
import com.valnolor.cpb.account.MyAccountActivity;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.comm.BaseActivity;
import com.valnolor.cpb.customview.CTitle;
import com.valnolor.cpb.customview.RelativeLayoutTouchControled;
import com.valnolor.cpb.user.login.LoginActivity;

import unnamed.LogUtil;
import unnamed.UserPrefs;
import unnamed.NavigationFragment;

/**
 * 模板界面, 提供 SlidingMenu + NavigationBar + Fragment 功能,并且 提供一些 通用的 property & func
 */
public class SuperActivity extends BaseActivity {

    /**
     * title's title at center
     */
    public static final int TITLE_CENTER = 2;

    /**
     * title's left button
     */
    public static final int TITLE_LEFT = 1;

    /**
     * title's right button
     */
    public static final int TITLE_RIGHT = 3;

    /**
     * current display fragment's class name
     */
    protected String mCurrFragment;

    /**
     * for view activity's height Pixel
     */
    protected int height;

    /**
     * for view activity's width Pixel
     */
    protected int width;

    /**
     * for animation's basic time line
     */
    private static final int ANIMATION_DUR = 100;
    
    /**
     * tag for extends activity
     */
    private static final String Tag = "SuperActivity";

    /**
     * side menu's container
     */
    private RelativeLayoutTouchControled mSideMenuContainer;

    /**
     * Fragment manager, for fragment transaction method
     */
    protected FragmentManager mFragmentManager;

    /**
     * side menu open flag
     */
    private boolean mIsOpen = false;

    /**
     * animation's displaying flag
     */
    private boolean mIsAnimating = false;

    /**
     * activity title bar
     */
    private CTitle mCTitle;

    /**
     * title bar listener
     */
    private CTitle.TitleClick mListener = new CTitle.TitleClick() {

        // Both callbacks only forward to the activity's own onLeftClick and onRightClick, so
        // subclasses change what the title buttons do by overriding those methods.
        @Override
        public void leftClick(View v) {
            SuperActivity.this.onLeftClick(v);
        }

        @Override
        public void rightClick(View v) {
            SuperActivity.this.onRightClick(v);
        }
    };

    /**
     * default for activity container
     */
    private RelativeLayoutTouchControled mMainViewContainer;

    /**
     * overlay over the shrunk content; a click on it closes the side menu
     */
    private RelativeLayout destination;

    /**
     * parent view for activity to addView center
     */
    private ViewGroup mContentParent;

    /**
     * one layout params
     */
    private RelativeLayout.LayoutParams params;

    /**
     * new layout params
     */
    private RelativeLayout.LayoutParams paramsNew;

    /**
     * layoutInflater for create view
     */
    protected LayoutInflater mLayoutInflater;

    /**
     * The inflater and fragment manager are set before the frame is built, because
     * CreateParentView inflates with mLayoutInflater and the fragment helpers use
     * mFragmentManager.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayoutInflater = LayoutInflater.from(this);
        mFragmentManager = getSupportFragmentManager();
        CreateParentView();
    }
    
    /**
     * for adapter view or View
     */
    private void CreateParentView() {
        View v = mLayoutInflater.inflate(R.layout.super_layout, null);
        // Calls the superclass setContentView directly. Going through this class's override would
        // reach addCustomView while mContentParent is still null, which calls CreateParentView
        // again and recurses without end.
        super.setContentView(v);
        // c_content is the slot that addCustomView fills, and it can only be found once the frame
        // is set as the window content.
        mContentParent = (ViewGroup) this.findViewById(R.id.c_content);
        // initView must run before bindAction, because bindAction attaches listeners to mCTitle
        // and destination, and initView is where they are looked up.
        initView();// 初始化组件
        bindAction();// 绑定事件
    }

    /**
     * for adapter view
     * 
     * @param layoutResID
     *            layout id
     * @return
     */
    private View addCustomView(int layoutResID) {
        // Builds the frame if it is missing; otherwise clears the slot, so the new layout replaces
        // any earlier one instead of stacking on it. The return value is the slot's parent, not
        // the inflated layout.
        if (mContentParent == null) CreateParentView();
        else mContentParent.removeAllViews();
        mLayoutInflater.inflate(layoutResID, mContentParent);
        return (View) mContentParent.getParent();
    }

    /**
     * for View
     * 
     * @param view
     *            content view
     * @param params
     *            params for View
     * @return
     */
    private View addCustomView(View view, ViewGroup.LayoutParams params) {
        // Same replacement rule as the resource variant, but adds a view that is already built,
        // using the caller's layout params.
        if (mContentParent == null) CreateParentView();
        else mContentParent.removeAllViews();
        mContentParent.addView(view, params);
        return (View) mContentParent.getParent();
    }

    /**
     * bind for click event
     */
    private void bindAction() {
        mCTitle.setTitleClick(mListener);
        // destination is made visible at the end of the opening animation and covers the shrunk
        // content, so a click on it closes the menu through animBack.
        destination.setOnClickListener(new View.OnClickListener() {// 添加遮罩监听事件
            @Override
            public void onClick(View v) {
                LogUtil.logWarn(Tag, "====destinationClick===");
                animBack();
            }
        });
    }

    /**
     * Shared by the opening and closing AnimatorSets. Each callback branches on isOpen(), which
     * onLeftClick and animBack set before they start the animation, so the flag already holds the
     * target state. When opening, onAnimationStart must run before onAnimationEnd, because the end
     * callback copies the params captured at the start.
     */
    private Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationCancel(Animator animation) {
            // Clears the busy flag when the animation is cancelled.
            SuperActivity.this.mIsAnimating = false;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Opening has finished, so the overlay is placed over the shrunk, shifted main
            // container. Touches there then close the menu instead of reaching the content.
            if (SuperActivity.this.isOpen()) {// 当出现side menu时,寻找当前fragment并让他消失
                // Scaling to 0.75 around the view's centre leaves a margin of (1 - 0.75) / 2 =
                // 12.5% on each side; a container 1080 px wide gives left = 135.
                int left = (int) (SuperActivity.this.mMainViewContainer.getWidth() * (1.00f - 0.75 * 1.00) / 2);
                int top = (int) (SuperActivity.this.mMainViewContainer.getHeight() * (1.00f - 0.75 * 1.00) / 2);
                // Adds the container's own position in its parent, since the margins are relative
                // to that parent.
                left += SuperActivity.this.mMainViewContainer.getLeft();
                top += SuperActivity.this.mMainViewContainer.getTop();
                // Copies the params captured in onAnimationStart for this same animation, then
                // overrides their size and margins.
                SuperActivity.this.paramsNew = new RelativeLayout.LayoutParams(
                        (ViewGroup.MarginLayoutParams) SuperActivity.this.params);
                // The sizes use the screen dimensions times the 0.75 scale; a 1080 × 1920 screen
                // gives an overlay of 810 × 1440.
                SuperActivity.this.paramsNew.width = (int) (SuperActivity.this.width * 0.75);
                SuperActivity.this.paramsNew.height = (int) (SuperActivity.this.height * 0.75);
                // Adds the 65% slide from getFadeInAnimation. With a 1080 px screen and left =
                // 135, leftMargin = 135 + 702 = 837.
                SuperActivity.this.paramsNew.setMargins(left + (int) (SuperActivity.this.width * 0.65), top, 0, 0);
                // The main container stops taking touches while the menu is open; the else branch
                // gives them back after closing.
                SuperActivity.this.mMainViewContainer.setTouchable(false);
                SuperActivity.this.destination.setLayoutParams(SuperActivity.this.paramsNew);
                SuperActivity.this.destination.setVisibility(View.VISIBLE);
                LogUtil.logDebug(
                        Tag,
                        "width=" + SuperActivity.this.paramsNew.width + ",height=" + SuperActivity.this.paramsNew.height
                                + ",topMargin=" + SuperActivity.this.paramsNew.topMargin + ",leftMargin="
                                + SuperActivity.this.paramsNew.leftMargin);
            } else {
                // 点击关闭后，显示Fragment
                SuperActivity.this.mMainViewContainer.setTouchable(true);
            }
            // The busy flag is cleared whether the menu opened or closed.
            SuperActivity.this.mIsAnimating = false;
            LogUtil.logError(Tag, "Animator end");
            // Finds the current fragment by the class-name tag recorded by addFragment or
            // replaceFragment. A NavigationFragment stays hidden while the menu is open and is
            // shown again after closing, and the side menu takes touches only while open.
            Fragment fg = SuperActivity.this.mFragmentManager.findFragmentByTag(mCurrFragment);
            if (fg != null && fg instanceof NavigationFragment) ((NavigationFragment) fg).setHidden(isOpen());
            // activity touch event set
            SuperActivity.this.mSideMenuContainer.setTouchable(isOpen());
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationStart(Animator animation) {
            // When opening, keeps the main container's layout params as the template for the
            // overlay. When closing, hides the overlay at once so it cannot catch touches during
            // the slide back.
            if (SuperActivity.this.isOpen())
                SuperActivity.this.params = (RelativeLayout.LayoutParams) SuperActivity.this.mMainViewContainer.getLayoutParams();
            else SuperActivity.this.destination.setVisibility(View.GONE);
            // During either animation the current NavigationFragment is hidden and the side menu
            // ignores touches; onAnimationEnd sets both from the final state.
            Fragment fg = SuperActivity.this.mFragmentManager.findFragmentByTag(mCurrFragment);
            if (fg != null && fg instanceof NavigationFragment) ((NavigationFragment) fg).setHidden(true);
            SuperActivity.this.mSideMenuContainer.setTouchable(false);
        }
    };

    /**
     * Builds the opening animation. It scales the view to the given factors and, at the same time,
     * slides it right by 65% of the screen width, decelerating over ANIMATION_DUR (100 ms). It
     * carries mAnimatorListener, so starting it drives the overlay, the touch state and the
     * fragment visibility.
     */
    private AnimatorSet getFadeInAnimation(View _V, float _ScaleX, float _ScaleY) {
        AnimatorSet mAnim = new AnimatorSet();
        ObjectAnimator mScaleAnimX = ObjectAnimator.ofFloat(_V, "scaleX", _ScaleX);
        ObjectAnimator mScaleAnimY = ObjectAnimator.ofFloat(_V, "scaleY", _ScaleY);
        ObjectAnimator mTrans = ObjectAnimator.ofFloat(_V, "translationX", (int) (SuperActivity.this.width * 0.65));
        mAnim.playTogether(mScaleAnimX, mScaleAnimY, mTrans);
        mAnim.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.decelerate_interpolator));// 设置插速器
        mAnim.addListener(mAnimatorListener);
        mAnim.setDuration(ANIMATION_DUR);
        return mAnim;
    }

    /**
     * Reverse of getFadeInAnimation: scales to the given factors and returns translationX to 0 on
     * an accelerating curve, with the same duration and listener.
     */
    private AnimatorSet getFadeOutAnimation(View _V, float _ScaleX, float _ScaleY) {
        AnimatorSet mAnim = new AnimatorSet();
        ObjectAnimator mScaleAnimX = ObjectAnimator.ofFloat(_V, "scaleX", _ScaleX);
        ObjectAnimator mScaleAnimY = ObjectAnimator.ofFloat(_V, "scaleY", _ScaleY);
        ObjectAnimator mTrans = ObjectAnimator.ofFloat(_V, "translationX", 0);
        mAnim.playTogether(mScaleAnimX, mScaleAnimY, mTrans);
        mAnim.setInterpolator(new AccelerateInterpolator());// 设置插速器
        mAnim.addListener(mAnimatorListener);
        mAnim.setDuration(ANIMATION_DUR);
        return mAnim;
    }

    /**
     * 初始化
     */
    private void initView() {
        // Looks up the parts of the frame, and gives the main container the side menu container as
        // its touch destination view.
        destination = (RelativeLayout) findViewById(R.id.destination);
        mSideMenuContainer = (RelativeLayoutTouchControled) findViewById(R.id.side_content);
        mMainViewContainer = (RelativeLayoutTouchControled) findViewById(R.id.over_lay);
        mMainViewContainer.setDstinationTouchView(mSideMenuContainer);

        mCTitle = (CTitle) findViewById(R.id.c_title);
        // Screen size in pixels, read once here, sets both the slide distance and the overlay
        // size.
        width = App.instance().getScreenWidthPx();
        height = App.instance().getScreenHeightPx();

    }

    /**
     * 添加 Fragment
     * 
     * @param resId
     * @param fg
     * @param mBackStack
     */
    public void addFragment(int resId, Fragment fg, boolean mBackStack) {
        // Tags the fragment with its class name and records it as the current fragment, which the
        // animator listener later looks up. Two fragments of the same class share one tag.
        FragmentTransaction mTransaction = mFragmentManager.beginTransaction();
        mCurrFragment = fg.getClass().getName();
        mTransaction.add(resId, fg, mCurrFragment);
        // With mBackStack set, the transaction goes on the back stack with a null name.
        if (mBackStack) mTransaction.addToBackStack(null);
        mTransaction.commit();
    }

    /**
     * Shorthand overloads: the container defaults to c_content and the back stack defaults to off.
     */
    public void addFragment(int resId, Fragment fg) {
        addFragment(resId, fg, false);
    }

    public void addFragment(Fragment fg, boolean mBackStack) {
        addFragment(R.id.c_content, fg, mBackStack);
    }

    public void addFragment(Fragment fg) {
        addFragment(fg, false);
    }

    /**
     * 隐藏 Fragment
     * 
     * @param fg
     */
    public void hideFragment(Fragment fg) {
        // Hides the fragment without removing it, so it keeps its state; showFragment reverses
        // this. mCurrFragment is not changed.
        FragmentTransaction mTransaction = mFragmentManager.beginTransaction();
        mTransaction.hide(fg);
        mTransaction.commit();
    }

    /**
     * 恢复 Fragment
     * 
     * @param fg
     */
    public void showFragment(Fragment fg) {
        FragmentTransaction mTransaction = mFragmentManager.beginTransaction();
        mTransaction.show(fg);
        mTransaction.commit();
    }

    /**
     * 替换 Fragment
     * 
     * @param resId
     * @param fg
     * @param mBackStack
     */
    public void replaceFragment(int resId, Fragment fg, boolean mBackStack) {
        // Like addFragment, but replace removes the fragments already in the container before
        // adding. mCurrFragment is updated in the same way.
        FragmentTransaction mTransaction = mFragmentManager.beginTransaction();
        mCurrFragment = fg.getClass().getName();
        mTransaction.replace(resId, fg, mCurrFragment);
        if (mBackStack) mTransaction.addToBackStack(null);
        mTransaction.commit();
    }

    /**
     * These overloads default to no back stack, and the one-argument form also targets c_content.
     */
    public void replaceFragment(int resId, Fragment fg) {
        replaceFragment(resId, fg, false);
    }

    public void replaceFragment(Fragment fg) {
        replaceFragment(R.id.c_content, fg, false);
    }

    /**
     * 根据 tag 来查找 Fragment
     * 
     * @param tag
     * @return
     */
    public Fragment findFragment(String tag) {
        // Returns null when no fragment has that tag; tags set by this class are fragment class
        // names.
        return mFragmentManager.findFragmentByTag(tag);
    }

    /**
     * 移除 Fragment
     * 
     * @param Tag
     */
    public void removeFragment(String Tag) {
        // Does nothing when no fragment matches the tag.
        Fragment mFagment = mFragmentManager.findFragmentByTag(Tag);
        if (mFagment != null) {
            FragmentTransaction mTransaction = mFragmentManager.beginTransaction();
            mTransaction.remove(mFagment);
            mTransaction.commit();
        }
    }

    /**
     * 回退到指定的栈
     * 
     * @param name
     */
    public void popBackStack(String name) {
        // The flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE: it pops back to the entry named
        // name, that entry included, and does so synchronously.
        mFragmentManager.popBackStackImmediate(name, 1);
    }

    /**
     * 右侧按钮: 未登录时打开登录界面, 否则打开我的账户界面
     */
    protected void onRightClick(View v) {
        // The current user is read from UserPrefs on each click, so a login or logout elsewhere
        // takes effect without rebuilding this screen.
        if (UserPrefs.getInstance(App.instance()).getCurrent().equals("")) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            startActivity(new Intent(this, MyAccountActivity.class));
        }
    }

    /**
     * fragment 左侧按钮点击后效果
     * 
     * @param v
     */
    public void onLeftClick(View v) {
        // Opens the side menu. mIsOpen must be set before start(), because the shared listener
        // checks isOpen() in onAnimationStart. The 0.75 scale matches the overlay math in
        // onAnimationEnd.
        setIsAnimating(true);
        mIsOpen = true;
        getFadeInAnimation(mMainViewContainer, 0.75f, 0.75f).start();
    }

    /**
     * close the side menu
     */
    protected void animBack() {
        // Closes the menu under the same ordering rule: the flag is cleared before the animation
        // starts, so the listener takes the closing branch. A scale of 1.0 undoes the open scale.
        mIsOpen = false;
        getFadeOutAnimation(mMainViewContainer, 1.0f, 1.0f).start();
    }

    public boolean isOpen() {
        return mIsOpen;
    }

    public boolean isAnimating() {
        return mIsAnimating;
    }

    public void setIsAnimating(boolean value) {
        mIsAnimating = value;
    }

    /**
     * The index must be TITLE_LEFT or TITLE_RIGHT; other values, and a title bar that is not
     * found, are ignored.
     */
    public void setTitleIcon(int index, int iconResid) {
        if (mCTitle != null) {
            if (TITLE_LEFT == index) {
                mCTitle.setLeftBg(iconResid);
            } else if (TITLE_RIGHT == index) {
                mCTitle.setRightBg(iconResid);
            }
        }
    }

    /**
     * set title's text
     * 
     * @param index
     * @param nameResId
     */
    public void setTitleText(int index, int nameResId) {
        // Resolves the string resource and hands it to the CharSequence overload.
        setTitleText(index, getResources().getString(nameResId));
    }

    /**
     * set title's text
     * 
     * @param index
     * @param name
     */
    public void setTitleText(int index, CharSequence name) {
        // The index picks the left, center or right text; unknown indexes, or a null title bar, do
        // nothing.
        if (mCTitle != null) {
            if (TITLE_LEFT == index) {
                mCTitle.setTextLeftTxt(name);
            } else if (TITLE_CENTER == index) {
                mCTitle.setTitle(name);
            } else if (TITLE_RIGHT == index) {
                mCTitle.setTextRightTxt(name);
            }
        }
    }

    /**
     * hide a button of the title bar
     * 
     * @param index
     * @param status
     */
    public void setTitleVisibility(int index, int status) {
        // The left and right indexes hide their button through the title bar's gone methods.
        if (mCTitle != null) {
            if (TITLE_LEFT == index) {
                mCTitle.goneLeftBtn();
            } else if (TITLE_CENTER == index) {
            } else if (TITLE_RIGHT == index) {
                mCTitle.goneRightBtn();
            }
        }
    }

    /**
     * add side menu content view
     * 
     * @param resId
     * @return
     */
    protected View addmSideMenuView(int resId) {
        // Same replace-on-each-call pattern as addCustomView, but fills the side menu container
        // and returns that container's parent.
        if (mSideMenuContainer == null) CreateParentView();
        else mSideMenuContainer.removeAllViews();
        mLayoutInflater.inflate(resId, mSideMenuContainer);
        return (View) mSideMenuContainer.getParent();
    }

    /**
     * Redirects subclass layouts into the c_content slot, so the title bar, side menu and overlay
     * stay in place.
     */
    @Override
    public void setContentView(int layoutResID) {
        addCustomView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        // Without params, the view fills the slot in both directions.
        this.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        addCustomView(view, params);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean flag = true;
        // Pressing back while the menu is open closes the menu and reports the event as handled.
        // All other keys, and the key-up event, go through normally.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK && isOpen()) {
            animBack();
        } else flag = super.dispatchKeyEvent(event);
        return flag;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the side menu's touchability from the open state each time the screen comes
        // back to the front.
        mSideMenuContainer.setTouchable(isOpen());
    }
}
