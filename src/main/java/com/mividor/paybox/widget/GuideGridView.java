/*
 * GridView that notifies a DrawFinishCallback, when one is set, after each of its onDraw passes.
 */
package com.mividor.paybox.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.GridView;

import com.mividor.paybox.activity.callback.DrawFinishCallback;

public class GuideGridView extends GridView {
	private DrawFinishCallback drawFinishListener;

	public GuideGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GuideGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GuideGridView(Context context) {
		super(context);
	}

	public DrawFinishCallback getDrawFinishListener() {
		return drawFinishListener;
	}

	public void setDrawFinishListener(DrawFinishCallback drawFinishListener) {
		this.drawFinishListener = drawFinishListener;
	}
	
	/**
	 * Fires after super.onDraw on every redraw, not once, so the listener sees the grid's own
	 * drawing and must cope with repeated calls.
	 */
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(drawFinishListener != null){
			drawFinishListener.onDrawFinish(this);
		}
	}
}
