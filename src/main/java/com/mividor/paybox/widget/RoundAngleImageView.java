/*
 * Draws the image with four rounded corners. draw renders the normal view into an offscreen
 * bitmap, erases the area outside each corner arc with a DST_OUT paint, then copies the result to
 * the real canvas. Background and image are both clipped this way.
 */
package com.mividor.paybox.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.app.resources.ResourceIds;

public class RoundAngleImageView extends ImageView {
	/**
	 * Radii are in pixels. From XML they are read with 5 px as the fallback; without attributes, 5
	 * is scaled by density, giving 10 px at density 2.
	 */
	private int cornerRadiusX = 5;
	private int cornerRadiusY = 5;
	private Paint cornerPaint;
	private Paint bitmapPaint;

	public RoundAngleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttributes(context, attrs);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	public RoundAngleImageView(Context context) {
		super(context);
		initAttributes(context, null);
	}

	private void initAttributes(Context context, AttributeSet attrs){
		if(attrs != null){
			TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.RoundAngleImageView);
			cornerRadiusX = typedArray.getDimensionPixelSize(0, cornerRadiusX);
			cornerRadiusY = typedArray.getDimensionPixelSize(1, cornerRadiusY);
			typedArray.recycle();
		}else{
			float density = context.getResources().getDisplayMetrics().density;
			cornerRadiusX = (int) (cornerRadiusX * density);
			cornerRadiusY = (int) (cornerRadiusY * density);
		}

		cornerPaint = new Paint();
		cornerPaint.setColor(Color.WHITE);
		cornerPaint.setAntiAlias(true);
		// DST_OUT removes destination pixels wherever this opaque paint covers, so the color
		// itself never shows.
		cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

		bitmapPaint = new Paint();
		bitmapPaint.setXfermode(null);
	}

	/**
	 * With radii of 10 the path runs (0,10), (0,0), (10,0), then follows the arc of oval
	 * (0,0,20,20) from its top back to its left. This encloses only the corner sliver outside the
	 * arc.
	 */
	private void drawTopLeftCorner(Canvas canvas){
		Path path = new Path();
		path.moveTo(0, cornerRadiusY);
		path.lineTo(0, 0);
		path.lineTo(cornerRadiusX, 0);
		RectF ovalRect = new RectF(0, 0, cornerRadiusX * 2, cornerRadiusY * 2);
		path.arcTo(ovalRect, -90, -90);
		path.close();
		canvas.drawPath(path, cornerPaint);
	}

	/**
	 * The arc starts at 90 degrees, the bottom point (rx, height), and sweeps to the left point
	 * (0, height - ry).
	 */
	private void drawBottomLeftCorner(Canvas canvas){
		Path path = new Path();
		path.moveTo(0, getHeight() - cornerRadiusY);
		path.lineTo(0, getHeight());
		path.lineTo(cornerRadiusX, getHeight());
		RectF ovalRect = new RectF(0, getHeight() - cornerRadiusY * 2, 0 + cornerRadiusX * 2, getHeight());
		path.arcTo(ovalRect, 90, 90);
		path.close();
		canvas.drawPath(path, cornerPaint);
	}

	/**
	 * The arc runs from the right point at 0 degrees to the bottom point at 90.
	 */
	private void drawBottomRightCorner(Canvas canvas){
		Path path = new Path();
		path.moveTo(getWidth() - cornerRadiusX, getHeight());
		path.lineTo(getWidth(), getHeight());
		path.lineTo(getWidth(), getHeight() - cornerRadiusY);
		RectF ovalRect = new RectF(getWidth() - cornerRadiusX * 2, getHeight()
				- cornerRadiusY * 2, getWidth(), getHeight());
		path.arcTo(ovalRect, 0, 90);
		path.close();
		canvas.drawPath(path, cornerPaint);
	}

	/**
	 * The arc runs from the top point at -90 degrees to the right point at 0.
	 */
	private void drawTopRightCorner(Canvas canvas){
		Path path = new Path();
		path.moveTo(getWidth(), cornerRadiusY);
		path.lineTo(getWidth(), 0);
		path.lineTo(getWidth() - cornerRadiusX, 0);
		RectF ovalRect = new RectF(getWidth() - cornerRadiusX * 2, 0,
				getWidth(), 0 + cornerRadiusY * 2);
		path.arcTo(ovalRect, -90, 90);
		path.close();
		canvas.drawPath(path, cornerPaint);
	}

	@Override
	public void draw(Canvas canvas) {
		// A new bitmap is made on each call and recycled at the end. Bitmap.createBitmap throws
		// for a zero width or height, so draw must only run once the view has a size.
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas bitCanvas = new Canvas(bitmap);
		super.draw(bitCanvas);

		// Corners are erased after super.draw because DST_OUT only removes pixels already on the
		// bitmap.
		drawTopLeftCorner(bitCanvas);
		drawTopRightCorner(bitCanvas);
		drawBottomLeftCorner(bitCanvas);
		drawBottomRightCorner(bitCanvas);
		canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);

		bitmap.recycle();
	}
}
