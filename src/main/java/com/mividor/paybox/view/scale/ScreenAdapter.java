/*
 * Scales views laid out against a fixed design resolution to fit the real screen. The constructor
 * reads the display metrics and derives scaleX and scaleY as screen pixels over design pixels.
 * layoutItems loads each LayoutItem into instance fields, which computeLayoutSize and then
 * applyLayoutParams read in that order. The helpers therefore share state and only make sense
 * inside that loop. dpToPx and the getters expose the factors to other code.
 */
package com.mividor.paybox.view.scale;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.List;

/**
 * 基于设计尺寸等比例的适配
 */
public class ScreenAdapter {

    /**
     * 基准dpi
     */
    public static final double BASE_DPI = 160.0;
    /**
     * DPI密度
     */
    public double densityDpi;
    /**
     * 屏幕像素宽度
     */
    public double screenWidth;
    /**
     * 屏幕像素高度
     */
    public double screenHeight;
    /**
     * 设计分辨率宽度
     */
    private double designWidth;
    /**
     * 设计分辨率高度
     */
    private double designHeight;
    /**
     * 设计分辨率和真实分辨貌的比值
     */
    private double scaleX, scaleY, scaleXAlt;
    /**
     * 屏幕的密度
     */
    private double densityScale;
    /**
     * 设计布局类型宽度，高度，左边距，顶边距
     */
    private double rawWidth, rawHeight, rawLeft, rawTop;
    /**
     * 由于适配导致的宽度、高度，左边距、顶边距
     */
    private double layoutWidth, layoutHeight, marginLeft, marginTop;
    /**
     * 控件
     */
    private View itemView;
    /**
     * 布局类型
     */
    private int layoutType;
    private final int RELATIVE_LAYOUT_TYPE = LayoutItem.RELATIVE_LAYOUT;
    private final int LINEAR_LAYOUT_TYPE = LayoutItem.LINEAR_LAYOUT;
    private final int WRAP_CONTENT_SIZE = LinearLayout.LayoutParams.WRAP_CONTENT;
    private final int MATCH_PARENT_SIZE = LinearLayout.LayoutParams.MATCH_PARENT;
    /**
     * 上下文
     */
    private Context context;

    /**
     * 设计的分辨率
     *
     * @param context 上下文
     * @param designW 设计的宽度
     * @param designH 设计的高度
     */
    public ScreenAdapter(Context context, double designW, double designH) {
        // context must be an Activity, because readDisplayMetrics casts it to reach the window
        // manager; any other Context type throws ClassCastException.
        this.context = context;
        // 屏幕参数
        this.readDisplayMetrics();
        // 设计的参照参数
        this.designHeight = designH;
        // Example: a 1080 by 1920 screen against a 720 by 1280 design gives scaleX 1.5 and scaleY
        // 1.5. scaleXAlt is computed the same way as scaleX, so the two always hold the same
        // value. A zero design size gives an infinite factor.
        this.designWidth = designW;
        // 基于设计尺寸的比例系数
        this.scaleX = (screenWidth / designWidth);
        // 基于设计尺寸的比例系数
        this.scaleY = (screenHeight / designHeight);
        // 基于设计尺寸的比例系数
        this.scaleXAlt = (screenWidth / designWidth);
    }

    /**
     * 获取屏幕参数
     */
    private void readDisplayMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 屏幕分辨率
        screenWidth = dm.widthPixels;
        // densityScale is 160 divided by densityDpi, for example 160 / 320 = 0.5 on a 320 dpi
        // screen.
        screenHeight = dm.heightPixels;
        // 屏幕密度dpi
        densityDpi = dm.densityDpi;
        // 密渡比例系数
        densityScale = BASE_DPI / densityDpi;
    }

    /**
     * 计算布局大小
     */
    private void computeLayoutSize() {
        // WRAP_CONTENT (-2) and MATCH_PARENT (-1) are kept as they are, because scaling would turn
        // them into other negative numbers that no longer match those codes. All other widths are
        // multiplied by scaleX, so 200 becomes 300 at 1.5.
        if (rawWidth == LinearLayout.LayoutParams.WRAP_CONTENT || rawWidth == LinearLayout.LayoutParams.MATCH_PARENT) {
            layoutWidth = rawWidth;
        } else {
            layoutWidth = rawWidth * scaleX;
        }

        if (rawHeight == LinearLayout.LayoutParams.WRAP_CONTENT || rawHeight == LinearLayout.LayoutParams.MATCH_PARENT) {
            layoutHeight = rawHeight;
        } else {
            layoutHeight = rawHeight * scaleY;
        }
    }

    /**
     * 应用layoutParams
     */
    private void applyLayoutParams() {
        // Casting to int truncates, so 33 design pixels at 1.5 give 49.5 and then 49; right and
        // bottom margins are always 0. A layoutType matching neither code sets nothing and leaves
        // the view's earlier params in place.
        if (layoutType == RELATIVE_LAYOUT_TYPE) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    (int) layoutWidth, (int) layoutHeight);
            layoutParams.setMargins((int) marginLeft, (int) marginTop, 0, 0);
            itemView.setLayoutParams(layoutParams);
        } else if (layoutType == LINEAR_LAYOUT_TYPE) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    (int) layoutWidth, (int) layoutHeight);
            layoutParams.setMargins((int) marginLeft, (int) marginTop, 0, 0);
            itemView.setLayoutParams(layoutParams);
        }
    }

    /**
     * 获取比例系数
     */
    public double getScaleXAlt() {
        return scaleXAlt;
    }

    /**
     * DP转PX
     */
    public int dpToPx(int dp) {
        // Multiplies by both scaleX and densityScale and then truncates. For example, dp 20 on a
        // 1080-wide screen with a 720 design and 320 dpi gives 20 * 1.5 * 0.5 = 15.
        return (int) (dp * scaleX * densityScale);
    }

    /**
     * 设置布局适配参数
     *
     * @param layoutItems 布局项目集合
     */
    public void layoutItems(List<LayoutItem> layoutItems) {
        // Each item overwrites every shared field before the two helpers run, so nothing carries
        // over from one item to the next; an empty list changes nothing.
        for (int i = 0; i < layoutItems.size(); i++) {
            itemView = layoutItems.get(i).getView();
            rawWidth = layoutItems.get(i).getWidth();
            rawHeight = layoutItems.get(i).getHeight();
            rawLeft = layoutItems.get(i).getLeft();
            rawTop = layoutItems.get(i).getTop();
            // 计算布局大小
            this.computeLayoutSize();
            // Margins scale like sizes, left by scaleX and top by scaleY: a top of 40 with scaleY
            // 1.5 becomes 60.
            marginLeft = rawLeft * scaleX;
            marginTop = rawTop * scaleY;
            layoutType = layoutItems.get(i).getLayoutType();
            // 应用布局参数
            this.applyLayoutParams();
        }
    }

    public double getScaleY() {
        return scaleY;
    }

    public double getScaleX() {
        return scaleX;
    }

    public double getDensityScale() {
        return densityScale;
    }
}
