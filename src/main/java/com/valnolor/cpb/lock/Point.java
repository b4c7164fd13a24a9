/*
 * Public fields hold a grid point's centre, its state (one of the three STATE constants) and its
 * index, all changed in place.
 */
package com.valnolor.cpb.lock;

/**
 * 手势九宫格中的一个点：圆心坐标、状态和编号。按对象本身比较，同一位置的两个点互不相等。
 */
public class Point {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_CHECK = 1;
    public static final int STATE_CHECK_ERROR = 2;

    public float x;
    public float y;
    public int state = STATE_NORMAL;
    public int index = 0;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
