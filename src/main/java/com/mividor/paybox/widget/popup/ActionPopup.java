/*
 * Adds nothing to BasePopupWindow but a constructor that passes the context through.
 */
package com.mividor.paybox.widget.popup;

import android.content.Context;

import com.mividor.paybox.widget.BasePopupWindow;

/**
 * A popup offering actions; callers only ask whether it shows and dismiss it.
 */
public class ActionPopup extends BasePopupWindow {
	public ActionPopup(Context context) {
		super(context);
	}
}
