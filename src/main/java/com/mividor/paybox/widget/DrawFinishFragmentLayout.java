/*
 * FrameLayout that notifies a DrawFinishCallback, when one is set, each time its onDraw finishes.
 */
package com.mividor.paybox.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.mividor.paybox.activity.callback.DrawFinishCallback;

public class DrawFinishFragmentLayout extends FrameLayout {
	private DrawFinishCallback drawFinishListener;

	public DrawFinishFragmentLayout(Context context) {
		super(context);
	}

	public DrawFinishFragmentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawFinishFragmentLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public DrawFinishCallback getDrawFinishListener() {
		return drawFinishListener;
	}

	public void setDrawFinishListener(DrawFinishCallback drawFinishListener) {
		this.drawFinishListener = drawFinishListener;
	}
	

	/**
	 * The callback runs after super.onDraw on every redraw, not just once. A listener must cope
	 * with repeated calls and always sees the layout's own drawing already done.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(drawFinishListener != null){
			drawFinishListener.onDrawFinish(this);
		}
	}	
}
