/*
 * Rotates a view about its vertical axis for 500 ms, using a Camera for perspective. Each frame,
 * applyTransformation turns progress into an angle, reports the progress to the optional listener
 * and applies the rotation around the given centre.
 */
package com.mividor.paybox.widget;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view half a turn about its vertical axis through (centerX, centerY), in depth. Past
 * the middle the view is shown from its front again, so the listener can swap the picture there
 * (onFlipProgress gets the interpolated time, 0 to 1).
 */
public class FlipAnimation extends Animation {
	private final float centerX;
	private final float centerY;
	private final boolean forward;
	/**
	 * Created in initialize, so applyTransformation relies on initialize having run first.
	 */
	private Camera camera;
	private FlipListener flipListener;

	public interface FlipListener {
		void onFlipProgress(float progress);
	}

	/**
	 * forward turns the right edge away from the viewer, otherwise towards it.
	 */
	public FlipAnimation(float centerX, float centerY, boolean forward) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.forward = forward;
		setDuration(500);
	}

	public void setFlipListener(FlipListener flipListener) {
		this.flipListener = flipListener;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// The angle jumps at the halfway point: time 0.4 gives 72°, while time 0.6 gives 108 - 180
		// = -72°, so the second half turns from -90° back to 0.
		float degrees = 180 * interpolatedTime;
		if (interpolatedTime >= 0.5f) {
			degrees -= 180;
		}
		if (!forward) {
			degrees = -degrees;
		}
		if (flipListener != null) {
			flipListener.onFlipProgress(interpolatedTime);
		}
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		// The two translations move the rotation pivot from the view's origin to (centerX,
		// centerY).
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
