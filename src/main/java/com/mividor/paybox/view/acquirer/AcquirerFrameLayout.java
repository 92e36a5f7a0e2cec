/*
 * Records its own size each time it draws: onDraw copies getWidth and getHeight into frameWidth
 * and frameHeight and logs both through FileLogger. Until the first draw, both getters return 0.
 */
package com.mividor.paybox.view.acquirer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.mividor.paybox.helper.FileLogger;

/**
 * 控制显示验证的FrameLayout
 */
public class AcquirerFrameLayout extends FrameLayout {
	private int frameHeight;
	private int frameWidth;
	private String logTag = "AcquirerFrameLayout";

	public AcquirerFrameLayout(Context context) {
		super(context);
	}

	public AcquirerFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AcquirerFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public int getFrameWidth() {
		return frameWidth;
	}

	public void setFrameWidth(int frameWidth) {
		this.frameWidth = frameWidth;
	}

	public int getFrameHeight() {
		return frameHeight;
	}

	public void setFrameHeight(int frameHeight) {
		this.frameHeight = frameHeight;
	}

	/**
	 * The size is read after super.onDraw on every redraw, so a 720x400 frame stores 720 and 400
	 * even if a setter changed them earlier.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		setFrameWidth(getWidth());
		setFrameHeight(getHeight());
		FileLogger.logWithTag(logTag, "onDraw,Width=" + getWidth());
		FileLogger.logWithTag(logTag, "onDraw,Height=" + getHeight());
	}



}
