/*
 * Static helpers for screens: refreshing a list adapter, colouring spans of text, string tests,
 * sign-based prefixes and colours for numeric strings, point-in-view checks, fade animations, and
 * drawing a view into a bitmap. Colour and string lookups go through App.instance() resources, so
 * the application object must exist before they are called. pointInView reuses one static location
 * buffer across calls.
 */
package com.valnolor.cpb.transaction.comm;

import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ListView;

import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * 公用工具类平台, 提供一些公用方法
 */
public class Util {

    /**
     * Gives aList to the list view's current adapter and returns that adapter. It returns null
     * when the list view is null or has no adapter, and leaves the adapter unchanged when aList is
     * null. The cast expects the adapter to be an ArrayListAdapter.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Serializable> ArrayListAdapter<T> setListData(ArrayList<T> aList, ListView aListView) {
        ArrayListAdapter adapter = null;
        if (aListView != null) {
            adapter = (ArrayListAdapter<T>) aListView.getAdapter();
        }
        if (adapter != null && aList != null) {
            adapter.setList(aList);
        }
        return adapter;
    }

    /**
     * 将 str 中 start 到 end 之间的字符颜色变化为 color
     * 
     * @param str
     * @param start
     * @param end
     * @param color
     * @return
     */
    public static SpannableString strChangeColor(SpannableString str, int start, int end, int color) {
        // The span is applied only to a non-empty range starting at 0 or later; start 2 with end 2
        // leaves the text uncoloured. Both ends are exclusive, so text inserted at the edges is
        // not coloured.
        if (start > -1 && end > start) str.setSpan(new ForegroundColorSpan(color), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return str;
    }

    /**
     * 将str的 start 之后的字符串变色
     * 
     * @param str
     * @param start
     * @param color
     * @return
     */
    public static SpannableString strChangeColor(String str, int start, int color) {
        // end is str.length(), so the colour runs through the last character.
        return strChangeColor(str, start, str.length(), color);
    }

    /**
     * 将整个str变色
     * 
     * @param str
     * @param color
     * @return
     */
    public static SpannableString strChangeColor(String str, int color) {
        return strChangeColor(str, 0, str.length(), color);
    }

    /**
     * 将 _String 中 start 到 end 之间的字符颜色变化为 _Color
     * 
     * @param _String
     * @param start
     * @param end
     * @param _Color
     * @return
     */
    public static SpannableString strChangeColor(String _String, int start, int end, int _Color) {
        // Wraps the plain string so a span can be attached; the caller receives the new
        // SpannableString.
        SpannableString _StringA = new SpannableString(_String);
        return strChangeColor(_StringA, start, end, _Color);
    }

    public static CharSequence joinMoreText(String... _StringA) {
        SpannableStringBuilder str_SB = new SpannableStringBuilder();
        return str_SB;
    }

    /**
     * True for null or zero-length input.
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0 || "".equals(str);
    }

    /**
     * reused buffer for a view's location on screen
     */
    private static int[] sLocation = new int[2];

    /**
     * The point must be in screen coordinates, since it is compared with getLocationOnScreen. The
     * left and top edges count as inside; the right and bottom edges do not.
     */
    public static boolean pointInView(float localX, float localY, View _View) {
        _View.getLocationOnScreen(sLocation);
        return localX >= sLocation[0] && localX < sLocation[0] + _View.getWidth() && localY >= sLocation[1]
                && localY < sLocation[1] + _View.getHeight();
    }

    /**
     * 动画2 渐隐
     * 
     * @param _View
     *            待渐隐的view
     */
    public static void fadeOut(View _View) {
        // Only a visible view is faded. It is disabled first and set to GONE right after the 400
        // ms alpha animation starts; the parent still draws a child that has an animation
        // attached, so the fade is shown.
        if (_View.getVisibility() == View.VISIBLE) {
            _View.setEnabled(false);
            Animation fadeOut = new AlphaAnimation(1.0F, 0.0F);
            fadeOut.setDuration(400L);
            _View.startAnimation(fadeOut);
            _View.setVisibility(View.GONE);
        }
    }

    /**
     * 动画2 渐现
     * 
     * @param _View
     *            待渐现的view
     */
    public static void fadeIn(View _View) {
        // Re-enables the view after the fade call, so the view ends up enabled even when it was
        // already visible and no animation ran.
        fadeIn(_View, 0.0F, 1.0F, 400L);
        _View.setEnabled(true);
    }

    public static void fadeIn(View _View, float startAlpha, float endAlpha, long duration) {
        // Leaves a visible view alone; otherwise makes it visible and animates alpha from
        // startAlpha to endAlpha over duration milliseconds.
        if (_View.getVisibility() != View.VISIBLE) {
            _View.setVisibility(View.VISIBLE);
            Animation fadeIn = new AlphaAnimation(startAlpha, endAlpha);
            fadeIn.setDuration(duration);
            _View.startAnimation(fadeIn);
        }
    }

    /**
     * 判断汉字
     * 
     * @param str
     *            待检查的字符串
     * @return true:有汉字.false:没汉字.
     */
    public static boolean isChinese(String str) {
        if (str == null) return false;
        // find() needs only one character in the range U+4E00 to U+9FBF anywhere in the string, so
        // "abc中" returns true. The pattern is compiled on every call.
        Pattern p = Pattern.compile("[\\u4E00-\\u9FBF]+");
        str = str.trim();
        return p.matcher(str).find();
    }

    /**
     * 判断是否是数字
     * 
     * @param str
     * @return
     */
    public static boolean isNumeric(String str) {
        // matches() requires the whole string to be ASCII digits: "123" returns true, while "-1"
        // and "1.5" return false.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * 判断两个CharSequence是否相等
     * 
     * @param a
     * @param b
     * @return
     */
    public static boolean equals(CharSequence a, CharSequence b) {
        // The same reference, which includes both being null, counts as equal.
        if (a == b) {
            return true;
        }
        int length;
        // Different lengths, or a single null, give false. Two Strings are compared with
        // String.equals; any other pair is compared character by character, so a String and a
        // StringBuilder holding the same text are equal.
        if (a != null && b != null && (length = a.length()) == b.length()) {
            if (a instanceof String && b instanceof String) {
                return a.equals(b);
            } else {
                for (int i = 0; i < length; i++) {
                    if (a.charAt(i) != b.charAt(i)) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 显示增加标志
     * 
     * @param a
     * @return
     */
    public static String addMarkByPlusMinus(String a) {
        // Parses a only to test its sign and returns the original text. Zero also gets the plus,
        // so "0" becomes "+0" while "-3.5" stays as it is. Text that is not a number throws
        // NumberFormatException.
        double value = Double.parseDouble(a);
        if (value >= 0) {
            return "+" + a;
        }
        return a;
    }

    /**
     * 显示增加标志上颜色
     * 
     * @param a
     * @return
     */
    public static int getColorByPlusMinus(String a) {
        // Positive values map to profit_gain_red, negative values to profit_loss_green, and zero
        // to text_color_999999; parsing follows the same rules as addMarkByPlusMinus.
        double value = Double.parseDouble(a);
        if (value > 0) {
            return transformColor(R.color.profit_gain_red);
        } else if (value < 0) {
            return transformColor(R.color.profit_loss_green);
        }
        return transformColor(R.color.text_color_999999);
    }

    /**
     * 把view 转换为Bitmap
     * 
     * @param view
     * @return
     */
    public static Bitmap convertViewToBitmap(View view) {
        // Measures with UNSPECIFIED specs so the view takes its natural size, lays it out at the
        // origin, and returns its drawing cache. The cache is left enabled on the view.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    /**
     * 颜色转换
     * 
     * @param resId
     * @return
     */
    public static int transformColor(int resId) {
        // Resolves through the application's resources, so no activity context is needed.
        return App.instance().getResources().getColor(resId);
    }

    public static String transformString(int resId) {
        return App.instance().getResources().getString(resId);
    }

}
