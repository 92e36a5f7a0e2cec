/*
 * Builds and updates page-indicator dots, drawn as plain ovals 8dp across. setCount sizes the
 * array, createIndicator fills each slot and wrapIndicator boxes a dot for the row.
 * selectIndicator then repaints every created dot, white for the chosen index and grey for the
 * rest. setCount must come before createIndicator, because the array starts empty.
 */
package com.mividor.paybox.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Makes the row of page dots under a pager: one dot per page, the current page's dot lit.
 */
public class IndicatorHelper {
	private Context context;
	private ImageView[] indicators = new ImageView[0];
	private int dotSize;

	public IndicatorHelper(Context context) {
		this.context = context;
		this.dotSize = (int) (8 * context.getResources().getDisplayMetrics().density);
	}

	public void setCount(int count) {
		// Drops any dots made before; call it again only when rebuilding the whole row.
		indicators = new ImageView[count];
	}

	/**
	 * The dot for the page at index; the first page's dot starts lit.
	 */
	public ImageView createIndicator(int index) {
		ImageView dot = new ImageView(context);
		// The index must be below the count given to setCount, or ArrayIndexOutOfBoundsException
		// is thrown.
		indicators[index] = dot;
		dot.setImageDrawable(createDot(index == 0));
		return dot;
	}

	/**
	 * Puts the dot in a padded box of the given layout width and height, to add to the row.
	 */
	public View wrapIndicator(ImageView indicator, int width, int height) {
		LinearLayout box = new LinearLayout(context);
		// Half a dot's width of space on each side, so neighbouring dots sit one dot width apart.
		box.setPadding(dotSize / 2, 0, dotSize / 2, 0);
		box.addView(indicator, new LinearLayout.LayoutParams(width, height));
		return box;
	}

	public void selectIndicator(int index) {
		// Slots never created are skipped; an index out of range leaves every dot grey.
		for (int i = 0; i < indicators.length; i++) {
			if (indicators[i] != null) {
				indicators[i].setImageDrawable(createDot(i == index));
			}
		}
	}

	private GradientDrawable createDot(boolean selected) {
		GradientDrawable dot = new GradientDrawable();
		dot.setShape(GradientDrawable.OVAL);
		dot.setSize(dotSize, dotSize);
		dot.setColor(selected ? Color.WHITE : Color.GRAY);
		return dot;
	}
}
