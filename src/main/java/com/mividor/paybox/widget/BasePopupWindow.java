/*
 * PopupWindow subclass that passes each constructor's arguments straight to PopupWindow. It
 * declares two callback interfaces for popups in this package: one for clicks on a popup's items,
 * one reporting whether an outside touch landed on the anchor view.
 */
package com.mividor.paybox.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 定义基本的PopupWindow
 */
public class BasePopupWindow extends PopupWindow {
	public BasePopupWindow(Context context) {
		super(context);
	}

	public BasePopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BasePopupWindow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BasePopupWindow(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	public interface OnPopupItemClickListener{
		void onPopupitemClick(View v);
	}

	public interface OnAnchorTouchListener{
		void onAnchorTouch(boolean touchAnchor);
	}
}
