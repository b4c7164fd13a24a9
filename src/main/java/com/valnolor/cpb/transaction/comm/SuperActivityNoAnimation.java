/*
 * Simpler screen template: it inflates a frame with a title bar and a content slot, and redirects
 * the setContentView overloads into that slot so subclasses keep the title bar. The left title
 * click finishes the activity, and the right click does nothing unless a subclass overrides
 * onRightClick. Fragment helpers tag each fragment with its class name and keep the latest one in
 * mCurrFragment. There is no side menu or animation state.
 */
package com.valnolor.cpb.transaction.comm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.BaseActivity;
import com.valnolor.cpb.customview.CTitle;

/**
 * 模板界面, 提供 NavigationBar + Fragment 功能,并且 提供一些 通用的 property & func
 */
public class SuperActivityNoAnimation extends BaseActivity {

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
     * Fragment manager, for fragment transaction method
     */
    private FragmentManager mFragmentManager;

    /**
     * activity title bar
     */
    private CTitle mCTitle;

    /**
     * title bar listener
     */
    private CTitle.TitleClick mListener = new CTitle.TitleClick() {

        // Both callbacks only forward to the activity's onLeftClick and onRightClick, which
        // subclasses override to change the buttons.
        @Override
        public void leftClick(View v) {
            SuperActivityNoAnimation.this.onLeftClick(v);
        }

        @Override
        public void rightClick(View v) {
            SuperActivityNoAnimation.this.onRightClick(v);
        }
    };

    /**
     * parent view for activity to addView center
     */
    private ViewGroup mContentParent;

    /**
     * layoutInflater for create view
     */
    private LayoutInflater mLayoutInflater;

    /**
     * The inflater and fragment manager are set before CreateParentView, which inflates with
     * mLayoutInflater.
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
        View v = mLayoutInflater.inflate(R.layout.super_layout_no_animation, null);
        // Calls the superclass method directly. The overridden setContentView would reach
        // addCustomView while mContentParent is still null and call CreateParentView again without
        // end.
        super.setContentView(v);
        mContentParent = (ViewGroup) this.findViewById(R.id.c_content);
        // initView also attaches the title listener, so the title bar reacts to clicks as soon as
        // the frame exists.
        initView();// 初始化组件
    }

    /**
     * for adapter view
     * 
     * @param layoutResID
     *            layout id
     * @return
     */
    private View addCustomView(int layoutResID) {
        // Builds the frame if it is missing; otherwise clears the slot, so each call replaces the
        // earlier content. Returns the slot's parent.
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
        // Same replacement rule, but for a view that is already built, using the caller's params.
        if (mContentParent == null) CreateParentView();
        else mContentParent.removeAllViews();
        mContentParent.addView(view, params);
        return (View) mContentParent.getParent();
    }

    /**
     * 初始化
     */
    private void initView() {
        // The title bar can only be found after the frame is set as the window content.
        mCTitle = (CTitle) findViewById(R.id.c_title);
        mCTitle.setTitleClick(mListener);
    }

    /**
     * 添加 Fragment
     * 
     * @param resId
     * @param fg
     * @param mBackStack
     */
    public void addFragment(int resId, Fragment fg, boolean mBackStack) {
        // The fragment's class name becomes both its tag and mCurrFragment, so findFragment and
        // removeFragment can reach it by that name. Two fragments of the same class share the tag.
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
     * 替换 Fragment
     * 
     * @param resId
     * @param fg
     * @param mBackStack
     */
    public void replaceFragment(int resId, Fragment fg, boolean mBackStack) {
        // Like addFragment, but replace first removes the fragments already in the container.
        FragmentTransaction mTransaction = mFragmentManager.beginTransaction();
        mCurrFragment = fg.getClass().getName();
        mTransaction.replace(resId, fg, mCurrFragment);
        if (mBackStack) mTransaction.addToBackStack(null);
        mTransaction.commit();
    }

    /**
     * Same defaults as the addFragment overloads.
     */
    public void replaceFragment(int resId, Fragment fg) {
        replaceFragment(resId, fg, false);
    }

    public void replaceFragment(Fragment fg, boolean mBackStack) {
        replaceFragment(R.id.c_content, fg, mBackStack);
    }

    public void replaceFragment(Fragment fg) {
        replaceFragment(fg, false);
    }

    /**
     * 根据 tag 来查找 Fragment
     * 
     * @param tag
     * @return
     */
    public Fragment findFragment(String tag) {
        // Returns null when no fragment has the tag.
        return mFragmentManager.findFragmentByTag(tag);
    }

    /**
     * 移除 Fragment
     * 
     * @param Tag
     */
    public void removeFragment(String Tag) {
        // Does nothing when no fragment has that tag.
        Fragment mFagment = mFragmentManager.findFragmentByTag(Tag);
        if (mFagment != null) {
            FragmentTransaction mTransaction = mFragmentManager.beginTransaction();
            mTransaction.remove(mFagment);
            mTransaction.commit();
        }
    }

    /**
     * 右侧按钮点击, 默认不做处理
     */
    protected void onRightClick(View v) {
    }

    /**
     * fragment 左侧按钮点击后效果
     * 
     * @param v
     */
    public void onLeftClick(View v) {
        // The left button closes this screen by default; subclasses override onLeftClick for other
        // behaviour.
        finish();
    }

    /**
     * Only TITLE_LEFT and TITLE_RIGHT take an icon; other indexes, and a null title bar, are
     * ignored.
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
     * set title's center text
     * 
     * @param aStringId
     */
    public void setTitleText(int aStringId) {
        // Sets only the center title from a string resource.
        this.setTitleText(TITLE_CENTER, getResources().getString(aStringId));
    }

    /**
     * set title's text
     * 
     * @param index
     * @param name
     */
    public void setTitleText(int index, String name) {
        // The index picks the left, center or right text; unknown indexes do nothing.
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
     * Subclass layouts go into the c_content slot, so the title bar stays.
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

}
