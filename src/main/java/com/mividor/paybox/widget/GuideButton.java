/*
 * Button that notifies a DrawFinishCallback, when one is set, after each of its onDraw passes.
 */
package com.mividor.paybox.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

import com.mividor.paybox.activity.callback.DrawFinishCallback;

public class GuideButton extends Button {
	private DrawFinishCallback drawFinishListener;
	
	public GuideButton(Context context) {
		super(context);
	}

	public GuideButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GuideButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * The callback runs after super.onDraw on every redraw, so it sees the button already drawn
	 * and may be called many times.
	 */
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);	
		if(drawFinishListener != null){
			drawFinishListener.onDrawFinish(this);
		}
	}

	public DrawFinishCallback getDrawFinishListener() {
		return drawFinishListener;
	}

	public void setDrawFinishListener(DrawFinishCallback drawFinishListener) {
		this.drawFinishListener = drawFinishListener;
	}
}
