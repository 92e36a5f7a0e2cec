/*
 * Shows a twelve-key number pad in a PopupWindow and types its keys into an EditText. showKeyboard
 * must run before any key is pressed: it records the field, builds the pad once and reuses it, and
 * scrolls the root view up by however much the pad would overlap that field. onClick edits the
 * recorded field's text. On the done key it closes the pad and scrolls the root view back to its
 * start.
 */
package com.mividor.paybox.widget;

import android.app.Activity;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.paypaye.paybox.R;

/**
 * The on-screen number pad for PIN fields: a KeyboardView of 1-9, "完成", 0 and "删除" shown at
 * the given gravity of the window. Keys type into the field last given. While the pad is up the
 * root view is scrolled so that it does not cover that field.
 */
public class KeyboardHelper implements View.OnClickListener {
	/**
	 * onClick tells keys apart only by comparing a button's text with these constants, so a key's
	 * label is also its identity.
	 */
	private static final String DONE = "完成";
	private static final String DELETE = "删除";
	private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", DONE, "0",
			DELETE};
	private View rootView;
	private Activity activity;
	private PopupWindow popup;
	private EditText target;
	/**
	 * Set by createKeypad and zero until the first showKeyboard call builds the pad.
	 */
	private int keyHeight;

	public KeyboardHelper(View rootView, Activity activity) {
		this.rootView = rootView;
		this.activity = activity;
	}

	public void showKeyboard(int gravity, EditText editText) {
		target = editText;
		// The pad is built on the first call only; later calls keep the same buttons and only
		// switch target, so keys then type into the newest field.
		if (popup == null) {
			popup = new PopupWindow(createKeypad(), ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// When the pad is already up, the gravity of a later call is ignored and the pad stays
		// where it first appeared.
		if (!popup.isShowing()) {
			popup.showAtLocation(rootView, gravity, 0, 0);
		}
		int[] location = new int[2];
		target.getLocationOnScreen(location);
		// Twelve keys at a third of the screen width each make four rows, so the pad's top is
		// taken as four key heights above the bottom; at 1920 px tall and density 3, keys are 150
		// px and the top is 1920 - 600 = 1320.
		int keypadTop = activity.getResources().getDisplayMetrics().heightPixels - 4 * keyHeight;
		// Continuing the example, a field whose bottom edge is at 1400 gives 1400 - 1320 = 80, so
		// the root scrolls up 80 px; a field above the pad gives zero or less and no scroll.
		int covered = location[1] + target.getHeight() - keypadTop;
		if (covered > 0) {
			rootView.scrollBy(0, covered);
		}
	}

	private View createKeypad() {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		keyHeight = (int) (50 * metrics.density);
		KeyboardView keypad = new KeyboardView(activity);
		for (String key : KEYS) {
			Button button = new Button(activity);
			button.setText(key);
			button.setOnClickListener(this);
			keypad.addView(button, new ViewGroup.LayoutParams(metrics.widthPixels / 3, keyHeight));
		}
		keypad.setCellBackground(R.drawable.keyboard_normal);
		return keypad;
	}

	@Override
	public void onClick(View v) {
		String key = ((Button) v).getText().toString();
		Editable text = target.getText();
		if (DONE.equals(key)) {
			popup.dismiss();
			// scrollTo rather than scrollBy, so the view returns to its start however many scrolls
			// happened.
			rootView.scrollTo(0, 0);
		} else if (DELETE.equals(key)) {
			if (text.length() > 0) {
				text.delete(text.length() - 1, text.length());
			}
		} else {
			text.append(key);
		}
	}
}
