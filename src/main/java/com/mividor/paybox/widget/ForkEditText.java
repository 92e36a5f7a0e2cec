/*
 * Text field whose left icon and background show its state. Each edit restores the normal look,
 * losing focus with text shows the hint look, and on request it shows an error look with a fork
 * icon on the right; a tap on the fork clears the text. It acts as its own TextWatcher and focus
 * listener, forwarding edits and focus loss to an OnInputListener and every focus change to an
 * OnFocusChangedListener. Icon ids must be set, for example through setIconResources, before the
 * show methods change anything.
 */
package com.mividor.paybox.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.callback.DrawFinishCallback;
import com.mividor.paybox.helper.DateFormatter;
import com.mividor.paybox.helper.InputValidator;

public class ForkEditText extends EditText implements TextWatcher,
		View.OnFocusChangeListener {

	/**
	 * A value of 0 means unset; each show method returns without change while its id is 0.
	 */
	private int iconRes = 0;
	private int hintIconRes = 0;
	private int errorIconRes = 0;
	/**
	 * Left icons are drawn 40 dp square and the fork 20 dp, with both sizes converted to pixels
	 * once at construction.
	 */
	private int iconSize = DateFormatter.dpToPx(40);
	private int forkIconSize = DateFormatter.dpToPx(20);
	private Drawable forkIcon;
	private OnInputListener inputListener;
	private OnFocusChangedListener focusListener;
	private DrawFinishCallback drawFinishListener;

	/**
	 * Every constructor installs this object as the focus listener. A later outside call to
	 * setOnFocusChangeListener would replace it and stop the icon and listener updates in
	 * onFocusChange.
	 */
	public ForkEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.addTextChangedListener(this);
		this.setOnFocusChangeListener(this);
	}

	public ForkEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.addTextChangedListener(this);
		this.setOnFocusChangeListener(this);
	}

	public ForkEditText(Context context) {
		super(context);
		this.addTextChangedListener(this);
		this.setOnFocusChangeListener(this);
	}

	/**
	 * Sets only a left drawable, so any fork icon on the right is removed as well.
	 */
	public void showIconRes() {
		if (iconRes != 0) {
			Drawable leftIcon = this.getContext().getResources()
					.getDrawable(iconRes);
			leftIcon.setBounds(0, 0, iconSize, iconSize);
			this.setCompoundDrawables(leftIcon, null, null, null);
			resetBackground();
		}
	}

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}
	
	public void setIconResources(int iconRes, int errorIconRes, int hintIconRes){
		this.iconRes = iconRes;
		this.errorIconRes = errorIconRes;
		this.hintIconRes = hintIconRes;
	}
	
	public void setIconResourcesWithListener(int iconRes, int errorIconRes,
			int hintIconRes, OnInputListener inputListener) {
		this.iconRes = iconRes;
		this.errorIconRes = errorIconRes;
		this.hintIconRes = hintIconRes;
		this.inputListener = inputListener;
	}

	public void setDrawFinishListener(DrawFinishCallback drawFinishListener) {
		this.drawFinishListener = drawFinishListener;
	}
	
	public void setFocusListener(OnFocusChangedListener focusListener) {
		this.focusListener = focusListener;
	}

	public void setInputListener(OnInputListener inputListener) {
		this.inputListener = inputListener;
	}

	public void showHintIconRes() {
		if (hintIconRes != 0) {
			Drawable leftIcon = this.getContext().getResources()
					.getDrawable(hintIconRes);
			leftIcon.setBounds(0, 0, iconSize, iconSize);
			this.setCompoundDrawables(leftIcon, null, null, null);
			resetBackground();
		}
	}

	public void setHintIconRes(int hintIconRes) {
		this.hintIconRes = hintIconRes;
	}

	public void showErrorIconRes() {
		if (errorIconRes != 0) {
			Drawable leftIcon = this.getContext().getResources()
					.getDrawable(errorIconRes);
			leftIcon.setBounds(0, 0, iconSize, iconSize);
			this.setCompoundDrawables(leftIcon, null, null, null);
			this.setBackgroundResource(R.drawable.edit_error_bg);
		}
	}

	public void setErrorIconRes(int errorIconRes) {
		this.errorIconRes = errorIconRes;
	}

	/**
	 * Bounds are set on both drawables because setCompoundDrawables uses them as given. The fork's
	 * width then counts in getTotalPaddingRight, which onTouchEvent relies on.
	 */
	public void showErrorState() {
		if (errorIconRes != 0) {
			this.setBackgroundResource(R.drawable.edit_error_bg);
			forkIcon = this.getContext().getResources()
					.getDrawable(R.drawable.fork);
			forkIcon.setBounds(0, 0, forkIconSize, forkIconSize);

			Drawable leftIcon = this.getContext().getResources()
					.getDrawable(errorIconRes);
			leftIcon.setBounds(0, 0, iconSize, iconSize);
			this.setCompoundDrawables(leftIcon, null, forkIcon, null);
		}
	}

	public void resetBackground() {
		this.setBackgroundResource(R.drawable.password_verify_bg);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (drawFinishListener != null) {
			drawFinishListener.onDrawFinish(this);
		}
	}

	public OnFocusChangedListener getFocusListener() {
		return focusListener;
	}

	/**
	 * On focus loss the hint icon is applied before onFocusLost runs, so a listener that calls
	 * showErrorState overrides it.
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (!hasFocus) {
			if (!InputValidator.isEmpty(this.getText().toString())) {
				showHintIconRes();
			}
			if (inputListener != null) {
				inputListener.onFocusLost(this, hasFocus);
			}
		}
		if (focusListener != null) {
			focusListener.onFocusChanged(view, hasFocus);
		}
	}

	/**
	 * Also fires for setText calls, including the clear in onTouchEvent, so listeners see
	 * programmatic changes too.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if (inputListener != null) {
			inputListener.onInputChanged(this);
		}
	}

	/**
	 * Runs before each change and resets the icon and background, so an error state disappears as
	 * soon as the text is edited.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		showIconRes();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Example: width 600, paddingRight 10 and a 20 px fork with no drawable padding give a total
	 * right padding of 30, so a release at x between 570 and 590 clears the text. Without a right
	 * drawable the range is empty.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// 点击右侧图标区域时清空输入
			boolean isInnerWidth = (event.getX() > getWidth()
					- getTotalPaddingRight() && event.getX() < (getWidth() - getPaddingRight()));
			if (isInnerWidth) {
				this.setText("");
				this.resetBackground();
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	public interface OnInputListener {
		public void onInputChanged(EditText editText);

		public void onFocusLost(View focusView, boolean hasFocus);
	}

	public interface OnFocusChangedListener {
		public void onFocusChanged(View focusView, boolean hasFocus);
	}

	public DrawFinishCallback getDrawFinishListener() {
		return drawFinishListener;
	}

	public void showHintIfInvalid() {
		if (!InputValidator.isEmpty(this.getText().toString())) {
			showHintIconRes();
		}
	}
}
