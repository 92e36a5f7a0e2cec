/*
 * A full-width popup with two configurable buttons and a cancel button, all routed to the one
 * click listener passed in at construction. The text, background and text colour of the two
 * buttons can be changed after creation. show places the popup over the parent view at the stored
 * gravity, which is the bottom unless setGravity changed it.
 */
package com.mividor.paybox.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.paypaye.paybox.R;

/**
 * Bottom popup with two choice buttons (btn_ubind, btn_default_pay) and btn_cancel; every click
 * goes to the caller's listener; cancel also dismisses the popup.
 */
public class DevicePopup extends BasePopupWindow {
	private final View parent;
	private final Button firstButton;
	private final Button secondButton;
	private int gravity = Gravity.BOTTOM;

	public DevicePopup(View parent, Activity activity, final View.OnClickListener listener) {
		super(activity);
		this.parent = parent;
		View content = activity.getLayoutInflater().inflate(R.layout.popup_device, null);
		setContentView(content);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable, so the popup takes key input such as back while it is shown.
		setFocusable(true);
		firstButton = (Button) content.findViewById(R.id.btn_ubind);
		secondButton = (Button) content.findViewById(R.id.btn_default_pay);
		firstButton.setOnClickListener(listener);
		secondButton.setOnClickListener(listener);
		content.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses before the listener runs, so the listener sees the popup already
				// closed; the two choice buttons never dismiss it themselves.
				dismiss();
				listener.onClick(v);
			}
		});
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	public void setFirstButton(String text, int backgroundRes) {
		firstButton.setText(text);
		firstButton.setBackgroundResource(backgroundRes);
	}

	public void setSecondButton(String text, int backgroundRes) {
		secondButton.setText(text);
		secondButton.setBackgroundResource(backgroundRes);
	}

	/** Text colour of the two choice buttons. */
	public void setContentColor(int color) {
		firstButton.setTextColor(color);
		secondButton.setTextColor(color);
	}

	public void show() {
		// Uses the gravity set by setGravity; showAt overrides it for one call without storing it.
		showAt(gravity);
	}

	public void showAt(int gravity) {
		// Zero offsets from the gravity edge of the parent's window.
		showAtLocation(parent, gravity, 0, 0);
	}
}
