/*
 * Holds one view with its design-size width, height, left and top margins and a layout type, as
 * input to ScreenAdapter.layoutItems, which scales these values and applies them.
 */
package com.mividor.paybox.view.scale;

import android.view.View;

/**
 * 布局项目
 */
public class LayoutItem {
    /**
     * Layout type codes matched by ScreenAdapter.applyLayoutParams: RELATIVE_LAYOUT builds
     * RelativeLayout params and LINEAR_LAYOUT builds LinearLayout params. Any other value leaves
     * the view untouched.
     */
    public static int RELATIVE_LAYOUT = -1;
    public static int LINEAR_LAYOUT = -2;

    /**
     * 控件
     */
    private View view;
    /**
     * 宽度、高度、左边距、顶边距
     */
    private double width, height, left, top;
    /**
     * 布局类型
     */
    private int layoutType;

    /**
     * width and height may also be the LayoutParams WRAP_CONTENT or MATCH_PARENT codes, which
     * ScreenAdapter passes through unscaled.
     */
    public LayoutItem(View v, double width, double height, double left, double top, int layoutType) {
        this.view = v;
        this.width = width;
        this.height = height;
        this.left = left;
        this.top = top;
        this.layoutType = layoutType;
    }

    public View getView() {
        return view;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public void setView(View view) {
        this.view = view;
    }

    public double getWidth() {
        return width;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public double getHeight() {
        return height;
    }

    public void setLeft(double left) {
        this.left = left;
    }

    public double getLeft() {
        return left;
    }

    public void setTop(double top) {
        this.top = top;
    }

    public double getTop() {
        return top;
    }

    public int getLayoutType() {
        return layoutType;
    }

}
