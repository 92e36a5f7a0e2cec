/*
 * Builds a vertical two-button menu inside a BankPopupWindow and forwards each button press to the
 * item listener given to the constructor. The listener receives the pressed Button itself, so it
 * tells filter from settlement by getId().
 */
package com.mividor.paybox.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.paypaye.paybox.R;

/**
 * The account tab's menu under the header button: filter_btn and settlement_btn, whose clicks go
 * to the item listener.
 */
public class OperatePopup extends BankPopupWindow implements View.OnClickListener {

	public OperatePopup(Context context, OnPopupItemClickListener itemClickListener,
			OnAnchorTouchListener touchListener) {
		super(context, itemClickListener);
		setOnAnchorTouchListener(touchListener);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(createButton(context, R.id.filter_btn, R.string.filter));
		layout.addView(createButton(context, R.id.settlement_btn, R.string.settlement));
		setContentView(layout);
		// The width is 120 dp in pixels, for example 360 px at density 3; the height is left to
		// the base class.
		setWidth((int) (120 * context.getResources().getDisplayMetrics().density));
	}

	private Button createButton(Context context, int id, int textId) {
		Button button = new Button(context);
		button.setId(id);
		button.setText(textId);
		button.setOnClickListener(this);
		return button;
	}

	public void show(View anchor) {
		// null is passed because this menu has no arrow view.
		showBelow(anchor, null);
	}

	@Override
	public void onClick(View v) {
		// Without a listener a press does nothing here; the menu is not dismissed by this class.
		if (itemClickListener != null) {
			itemClickListener.onPopupitemClick(v);
		}
	}
}
