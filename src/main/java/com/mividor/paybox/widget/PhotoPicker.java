/*
 * Offers camera, album or cancel in a full-width focusable popup. On a choice it closes itself and
 * launches the matching system picker, with the slot as request code. Because the result comes
 * back under the slot number, the camera-or-album choice is stored on the host activity
 * beforehand. Each of the two known hosts is told through its own method.
 */
package com.mividor.paybox.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.mividor.paybox.activity.apply.buydevice.BuyDeviceAct;
import com.mividor.paybox.activity.personal.ModifyReceiBankAct;

/**
 * Asks whether a photo comes from the camera or the album, and starts that picker for the photo
 * slot. The host (BuyDeviceAct or ModifyReceiBankAct) learns the source and hands the photo, in
 * its onActivityResult with the slot as the request code, to the listener (the fragment, which
 * registered itself with the host).
 */
public class PhotoPicker extends PopupWindow implements View.OnClickListener {
	private View rootView;
	private Activity activity;
	/**
	 * Used as the startActivityForResult request code, so the host can tell which photo slot a
	 * result belongs to.
	 */
	private int slot;
	private Button cameraButton;
	private Button albumButton;

	public PhotoPicker(View rootView, Activity activity, BuyDeviceAct.PhotoListener listener,
			int slot) {
		super(activity);
		this.rootView = rootView;
		this.activity = activity;
		this.slot = slot;
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		cameraButton = addButton(layout, "拍照");
		albumButton = addButton(layout, "从相册选择");
		addButton(layout, "取消");
		setContentView(layout);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A focusable PopupWindow receives key events, so Back closes it.
		setFocusable(true);
	}

	private Button addButton(LinearLayout layout, String text) {
		Button button = new Button(activity);
		button.setText(text);
		button.setOnClickListener(this);
		layout.addView(button);
		return button;
	}

	public void show(int gravity) {
		showAtLocation(rootView, gravity, 0, 0);
	}

	@Override
	public void onClick(View v) {
		// Dismissing first, for every button, is what makes the cancel button work: it has no
		// branch below.
		dismiss();
		if (v == cameraButton) {
			pick(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), BuyDeviceAct.CAMERA_REQUEST_CODE);
		} else if (v == albumButton) {
			pick(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
					BuyDeviceAct.ALBUM_REQUEST_CODE);
		}
	}

	/**
	 * The source must reach the host before the activity starts, since the result carries only the
	 * slot; any other host gets no source, but the picker still starts.
	 */
	private void pick(Intent intent, int source) {
		if (activity instanceof BuyDeviceAct) {
			((BuyDeviceAct) activity).setPickSource(source);
		} else if (activity instanceof ModifyReceiBankAct) {
			((ModifyReceiBankAct) activity).setRequestCode(source);
		}
		activity.startActivityForResult(intent, slot);
	}
}
