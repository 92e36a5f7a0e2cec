/*
 * Runs a camera preview on the layout's SurfaceView and scans it for a QR code one frame at a
 * time. surfaceCreated opens the camera and asks for a single frame. onPreviewFrame decodes that
 * frame and then either asks for the next one or hands the text to CaptureResultAct and finishes.
 * The camera field is shared by the surface callbacks and is null once surfaceDestroyed has
 * released it.
 */
package com.mividor.paybox.activity.apply.qrcode;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseActivity;

import java.io.IOException;

/**
 * 一键付：扫描二维码。Shows the camera preview and decodes one preview frame at a time until a QR code
 * is found, then opens CaptureResultAct with its text as "address" (blank when the code could not
 * be read, which shows the error page).
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed; null means no camera is held.
	 */
	private Camera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_layout);
		findViewById(R.id.head_back).setOnClickListener(BackListener);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		camera = Camera.open();
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.startPreview();
		// A one-shot callback delivers just one frame, so onPreviewFrame must register it again to
		// keep scanning.
		camera.setOneShotPreviewCallback(this);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			// The pending one-shot callback is cleared before the camera is stopped and released.
			// The field is then nulled, so a second call does nothing.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera frameCamera) {
		// The frame bytes are laid out at the camera's preview size, so width and height come from
		// the camera's parameters, not from the view.
		Camera.Size size = frameCamera.getParameters().getPreviewSize();
		String text = decode(data, size.width, size.height);
		if (text == null) {
			// 本帧没有二维码，继续取下一帧
			frameCamera.setOneShotPreviewCallback(this);
			return;
		}
		Intent intent = new Intent(this, CaptureResultAct.class);
		intent.putExtra("address", text);
		startActivity(intent);
		// After finish the surface goes away and surfaceDestroyed releases the camera.
		finish();
	}

	/**
	 * Decodes a QR code in a YUV (NV21) preview frame. Returns its text, "" for a code that was found
	 * but could not be read, or null when the frame holds no code.
	 */
	public static String decode(byte[] yuv, int width, int height) {
		// The crop is the whole frame (left 0, top 0, full width and height), not mirrored, and
		// only its luminance is used.
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
				new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false)));
		try {
			return new QRCodeReader().decode(bitmap).getText();
		} catch (NotFoundException e) {
			return null;
		} catch (ChecksumException e) {
			return "";
		} catch (FormatException e) {
			return "";
		}
	}
}
