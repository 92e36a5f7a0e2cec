/*
 * Shows a CalendarLayout in a non-focusable popup below an anchor view and reports each outside
 * touch as on or off the anchor. showBelow records the anchor's screen bounds in anchorRect, hands
 * the TextView stored as the anchor's tag to the calendar and turns the optional arrow icon up;
 * dismiss turns it back down. The touch interceptor, onTouch, compares outside touches with
 * anchorRect, so its results only mean something after showBelow has run.
 */
package com.mividor.paybox.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.paypaye.paybox.R;
import com.mividor.paybox.widget.calendar.CalendarLayout;

/**
 * 在锚点视图下方弹出日历；点击外部时通知触摸点是否落在锚点视图上
 */
public class CalendarPopupWindow extends BasePopupWindow implements
		View.OnClickListener, View.OnTouchListener {
	private Context hostContext;
	private ImageView arrowView;
	private CalendarLayout calendarLayout;
	private TextView anchorTextView;
	private OnPopupItemClickListener itemClickListener;
	private OnAnchorTouchListener touchListener;
	private Rect anchorRect = new Rect();
	private final int anchorLocation[] = new int[2];

	public CalendarPopupWindow(Context context,
			OnPopupItemClickListener itemClickListener) {
		this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				itemClickListener);
		this.hostContext = context;
		this.itemClickListener = itemClickListener;
	}

	public CalendarPopupWindow(Context context, int width,
			int height, OnPopupItemClickListener itemClickListener) {
		super(context);
		this.hostContext = context;
		// Being outside-touchable, together with the interceptor set below, is what delivers
		// ACTION_OUTSIDE events to onTouch. Being non-focusable leaves key input with the window
		// underneath.
		setFocusable(false);
		setTouchable(true);
		setOutsideTouchable(true);
		setTouchInterceptor(this);
		setWidth(width);
		setHeight(height);
		setBackgroundDrawable(new BitmapDrawable());
		calendarLayout = new CalendarLayout(context, this);
		setContentView(calendarLayout);
		init();
		onCreateContent();
	}
	
	private void init(){
	}
	
	public void onCreateContent() {}

	public void showBelow(View anchor, ImageView arrowView) {
		this.arrowView = arrowView;
		if(arrowView != null){
			this.arrowView.setBackgroundResource(R.drawable.up);
		}
		// The anchor's tag must hold a TextView: any other tag throws ClassCastException, and a
		// null tag passes null to setTargetTextView.
		anchorTextView = (TextView) anchor.getTag();
		calendarLayout.setTargetTextView(anchorTextView);
		// Screen coordinates are used, not window ones, because onTouch compares them with getRawX
		// and getRawY.
		anchor.getLocationOnScreen(anchorLocation);
		anchorRect.set(anchorLocation[0], anchorLocation[1], anchorLocation[0]
				+ anchor.getWidth(), anchorLocation[1] + anchor.getHeight());
		this.showAsDropDown(anchor);
	}

	public void setTouchListener(OnAnchorTouchListener touchListener) {
		this.touchListener = touchListener;
	}

	public void setItemClickListener(OnPopupItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public OnAnchorTouchListener getTouchListener() {
		return touchListener;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if(this.arrowView != null){
			this.arrowView.setBackgroundResource(R.drawable.pull_down);
		}
	}
	
	@Override
	public void onClick(View v) {
		if(itemClickListener != null){
			itemClickListener.onPopupitemClick(v);
		}
	}

	/**
	 * Edges count as inside. With anchorRect (100,200)-(400,250), an outside touch at raw
	 * (400,250) reports true and one at (150,260) reports false. Returning false lets the popup's
	 * own handling of the event continue.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE
				&& event.getRawX() <= anchorRect.right
				&& anchorRect.left <= event.getRawX()
				&& event.getRawY() >= anchorRect.top
				&& event.getRawY() <= anchorRect.bottom) {
			if (touchListener != null) {
				touchListener.onAnchorTouch(true);
			}
		} else if (event.getAction() == MotionEvent.ACTION_OUTSIDE
				&& touchListener != null) {
			touchListener.onAnchorTouch(false);
		}
		return false;
	}
}
