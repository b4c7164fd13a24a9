/*
 * Scales with a filtered matrix; 0.5 turns a 200x100 bitmap into 100x50.
 */
package com.valnolor.cpb.lock;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 手势图片缩放
 */
public class BitmapUtil {

    /**
     * 按比例缩放，返回新的图片
     */
    public static Bitmap zoom(Bitmap bitmap, float scale) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
