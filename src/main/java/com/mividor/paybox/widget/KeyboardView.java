/*
 * Arranges its children as a grid of equal cells anchored to the bottom of the view. onMeasure
 * takes the cell size from the first child's layout params and stores the strides and total
 * height. onLayout then uses those stored fields to place children row by row.
 */
package com.mividor.paybox.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.app.resources.ResourceIds;

public class KeyboardView extends ViewGroup {
	/**
	 * Defaults are 3 columns and 4 rows; only the two-argument constructor can override them from
	 * XML.
	 */
	private int columns = 3;
	private int rows = 4;
	private int cellWidth;
	private int cellHeight;
	private int totalHeight;
	private int colStride;
	private int rowStride;
	
	public KeyboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public KeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.KeyboardView);
		// Index 1 holds rows and index 0 columns; a value of 0 keeps the default.
		int _rows = ta.getInteger(1, 0);
		int _columns = ta.getInteger(0, 0);
		if(_rows != 0){
			this.rows = _rows;
		}
		if(_columns != 0){
			this.columns = _columns;
		}
	}

	public KeyboardView(Context context) {
		super(context);
	}

	public void setCellBackground(int drawableId){
		int count = getChildCount();
		for(int i = 0; i < count; i++){
			View childView = getChildAt(i);
			childView.setBackgroundResource(drawableId);
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cursor = 0;
		int count = getChildCount();
		// The grid sits at the bottom: height 500, totalHeight 400 and paddingTop 10 put the first
		// row at 110.
		int top = (b - t) - totalHeight + super.getPaddingTop();
		for (int row = 0; row < rows; row++) {
			int left = super.getPaddingLeft();
			for (int col = 0; col < columns; col++) {
				// Children beyond rows times columns are never laid out, and a short last row
				// stays partly empty.
				if(cursor < count){
					getChildAt(cursor).layout(left, top, left + cellWidth, top + cellHeight);
					cursor++;
					left += colStride;
				}else{
					break;
				}
			}
			top += rowStride;
		}
	}
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		View childView = getChildAt(0);
		childView.measure(0, 0);
		for (int i = 1; i < getChildCount(); i++) {
			View view = getChildAt(i);
			view.measure(0, 0);
		}

		// Cell size comes from the first child's layout params, so it must be a fixed pixel size,
		// and every cell gets it. Padding is added to each stride as a per-cell gap: a 100 by 80
		// cell with padding 10 on each side gives strides 120 and 100, so a 3 by 4 grid asks for
		// 360 by 400.
		cellWidth = childView.getLayoutParams().width;
		cellHeight = childView.getLayoutParams().height;
		colStride = cellWidth + super.getPaddingLeft() + super.getPaddingRight();
		rowStride = cellHeight + super.getPaddingTop() + super.getPaddingBottom();
		int heightParam = rows * rowStride;
		totalHeight = heightParam;
		setMeasuredDimension(
				resolveSize(columns * colStride, widthMeasureSpec),
				resolveSize(heightParam, heightMeasureSpec));
	}
}
