/*
 * RelativeLayout that notifies a DrawFinishCallback, when one is set, after each of its onDraw
 * passes.
 */
package com.mividor.paybox.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.mividor.paybox.activity.callback.DrawFinishCallback;

public class GuideRelativeLayout extends RelativeLayout {
	private DrawFinishCallback drawFinishListener;

	public GuideRelativeLayout(Context context) {
		super(context);
	}

	public GuideRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GuideRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public DrawFinishCallback getDrawFinishListener() {
		return drawFinishListener;
	}

	public void setDrawFinishListener(DrawFinishCallback drawFinishListener) {
		this.drawFinishListener = drawFinishListener;
	}

	/**
	 * The callback follows super.onDraw on every redraw, so it may fire many times and always sees
	 * the layout's own drawing already done.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);	
		if(drawFinishListener != null){
			drawFinishListener.onDrawFinish(this);
		}
	}
}
