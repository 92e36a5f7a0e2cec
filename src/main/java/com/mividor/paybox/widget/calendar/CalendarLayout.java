/*
 * Draws a month grid in code: a header with previous and next arrows and a year-month title, a
 * weekday row starting on Sunday, then 42 day cells. The month field always holds day 1 of the
 * month shown, which showMonth uses to place the days. A tap on a filled cell writes a yyyy-MM-dd
 * date into the target view, closes the popup, releases its anchor listener and passes the cell to
 * the popup's onClick. setTargetTextView must be called before a day is tapped.
 */
package com.mividor.paybox.widget.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mividor.paybox.widget.CalendarPopupWindow;

import java.util.Calendar;
import java.util.Locale;

/**
 * A month of days with arrows to the months before and after. A tapped day is written into the
 * target TextView as yyyy-MM-dd; the popup then closes and gets the click.
 */
public class CalendarLayout extends LinearLayout implements View.OnClickListener {
	private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};
	private CalendarPopupWindow popupWindow;
	private TextView targetTextView;
	private TextView prevView;
	private TextView nextView;
	private TextView monthView;
	/**
	 * Six rows of seven: the longest layout, 31 days starting on a Saturday, uses offset 6 + 31 =
	 * 37 cells.
	 */
	private TextView[] dayViews = new TextView[42];
	/** The first day of the month shown. */
	private Calendar month = Calendar.getInstance();
	private int cellSize;

	public CalendarLayout(Context context, CalendarPopupWindow popupWindow) {
		super(context);
		this.popupWindow = popupWindow;
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		// Each cell is a 40 dp square, for example 120 px at density 3.
		cellSize = (int) (40 * context.getResources().getDisplayMetrics().density);
		LinearLayout header = addRow();
		prevView = addCell(header, 1, "<");
		prevView.setOnClickListener(this);
		// The header spans 1 + 5 + 1 = 7 cells, the width of a week row.
		monthView = addCell(header, 5, "");
		nextView = addCell(header, 1, ">");
		nextView.setOnClickListener(this);
		LinearLayout row = addRow();
		for (String weekDay : WEEK_DAYS) {
			addCell(row, 1, weekDay);
		}
		for (int i = 0; i < dayViews.length; i++) {
			if (i % 7 == 0) {
				row = addRow();
			}
			dayViews[i] = addCell(row, 1, "");
			dayViews[i].setOnClickListener(this);
		}
		// Pinning day 1 makes DAY_OF_WEEK give the weekday the month starts on, and day 1 exists
		// in every month, so adding months never clamps the day.
		month.set(Calendar.DAY_OF_MONTH, 1);
		showMonth();
	}

	public void setTargetTextView(TextView targetTextView) {
		this.targetTextView = targetTextView;
	}

	private LinearLayout addRow() {
		LinearLayout row = new LinearLayout(getContext());
		addView(row);
		return row;
	}

	private TextView addCell(LinearLayout row, int span, String text) {
		TextView cell = new TextView(getContext());
		cell.setGravity(Gravity.CENTER);
		cell.setTextColor(Color.BLACK);
		cell.setText(text);
		row.addView(cell, new LinearLayout.LayoutParams(cellSize * span, cellSize));
		return cell;
	}

	private void showMonth() {
		monthView.setText(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月");
		// Counts from Sunday to match WEEK_DAYS: a month starting on Wednesday (DAY_OF_WEEK 4)
		// gets offset 3.
		int offset = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < dayViews.length; i++) {
			// With offset 3, cells 0 to 2 give day values below 1 and stay blank, and cell 3 shows
			// day 1; cells past the month's last day are also blank.
			int day = i - offset + 1;
			dayViews[i].setText(day >= 1 && day <= days ? String.valueOf(day) : "");
		}
	}

	@Override
	public void onClick(View v) {
		if (v == prevView || v == nextView) {
			month.add(Calendar.MONTH, v == prevView ? -1 : 1);
			showMonth();
		} else if (((TextView) v).length() > 0) {
			int day = Integer.parseInt(((TextView) v).getText().toString());
			// Calendar months are zero-based, hence the + 1; Locale.US keeps the digits ASCII, and
			// month index 2 with day 7 gives "-03-07".
			targetTextView.setText(String.format(Locale.US, "%d-%02d-%02d", month.get(Calendar.YEAR),
					month.get(Calendar.MONTH) + 1, day));
			// The date is written before the popup closes and before the listeners run, so they
			// can already read it.
			popupWindow.dismiss();
			if (popupWindow.getTouchListener() != null) {
				popupWindow.getTouchListener().onAnchorTouch(false);
			}
			popupWindow.onClick(v);
		}
	}
}
