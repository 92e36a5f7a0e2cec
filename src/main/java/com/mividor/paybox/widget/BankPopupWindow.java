/*
 * A non-focusable dropdown list of banks or prices shown under an anchor view. showBelow records
 * the anchor's screen rectangle, and onTouch later tests outside touches against it, so a listener
 * can tell a tap on the anchor from a tap elsewhere. dismiss resets the arrow image that showBelow
 * turned up. Rows come from BankPopupAdapter, which builds each row in code; a highlight is set
 * through setSelection, and only once an adapter is attached.
 */
package com.mividor.paybox.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.paypaye.paybox.R;
import com.mividor.paybox.cache.CacheHolder;
import com.mividor.paybox.common.BankInfo;
import com.mividor.paybox.config.AppConstants;

import java.util.List;

/**
 * A list that drops down below an anchor view, such as the banks of the public data. A tapped row
 * goes to the item listener with its position as its tag. Touches outside the popup close it and
 * go to the touch listener, with true when they land on the anchor.
 */
public class BankPopupWindow extends BasePopupWindow implements View.OnTouchListener,
		AdapterView.OnItemClickListener {
	protected OnPopupItemClickListener itemClickListener;
	protected OnAnchorTouchListener touchListener;
	private ListView listView;
	private BankPopupAdapter adapter;
	private ImageView arrowView;
	/**
	 * Screen rectangle of the anchor at the last showBelow, reused for every outside touch.
	 */
	private Rect anchorRect = new Rect();

	public BankPopupWindow(Context context, OnPopupItemClickListener itemClickListener) {
		super(context);
		this.itemClickListener = itemClickListener;
		// Not focusable, so the window below keeps focus; with outside touch enabled, touches
		// outside arrive at onTouch as ACTION_OUTSIDE.
		setFocusable(false);
		setTouchable(true);
		setOutsideTouchable(true);
		setTouchInterceptor(this);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		listView = new ListView(context);
		listView.setOnItemClickListener(this);
		setContentView(listView);
	}

	public void setAdapter(BankPopupAdapter adapter) {
		this.adapter = adapter;
		listView.setAdapter(adapter);
	}

	public void setOnAnchorTouchListener(OnAnchorTouchListener touchListener) {
		this.touchListener = touchListener;
	}

	/**
	 * Marks the row at this position as the one picked; -1 marks none.
	 */
	public void setSelection(int position) {
		// Before setAdapter there is nothing to mark, and the call is dropped.
		if (adapter != null) {
			adapter.setSelection(position);
		}
	}

	/**
	 * Shows the popup below the anchor, at least as wide as it, with the arrow (if any) turned up
	 * until the popup closes.
	 */
	public void showBelow(View anchor, ImageView arrow) {
		arrowView = arrow;
		if (arrow != null) {
			arrow.setBackgroundResource(R.drawable.up);
		}
		int[] location = new int[2];
		// Screen coordinates, to match the raw touch coordinates compared in onTouch.
		anchor.getLocationOnScreen(location);
		anchorRect.set(location[0], location[1], location[0] + anchor.getWidth(),
				location[1] + anchor.getHeight());
		// getWidth is the popup's current width: WRAP_CONTENT (-2) at first, so an anchor 300 wide
		// gives 300. A later show under a 200-wide anchor keeps 300, the widest so far.
		setWidth(Math.max(anchor.getWidth(), getWidth()));
		showAsDropDown(anchor);
	}

	@Override
	public void dismiss() {
		// Every close, including one caused by an outside touch, passes through here, so the arrow
		// turns back down.
		super.dismiss();
		if (arrowView != null) {
			arrowView.setBackgroundResource(R.drawable.pull_down);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (itemClickListener != null) {
			// Position and id are not passed on; the listener reads the row's tag.
			itemClickListener.onPopupitemClick(view);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE && touchListener != null) {
			// Only touches outside the window are reported; a raw point inside anchorRect reports
			// true.
			touchListener.onAnchorTouch(anchorRect.contains((int) event.getRawX(),
					(int) event.getRawY()));
		}
		// false leaves the outside touch to the popup, which then closes.
		return false;
	}

	/**
	 * Rows for bank names (String) or phone prices (BankInfo, shown by face value). With showLogo a
	 * row starts with the logo of the public-data bank of that name.
	 */
	public static class BankPopupAdapter extends BaseAdapter {
		private Context context;
		private List<?> items;
		private boolean showLogo;
		/**
		 * -1 highlights no row.
		 */
		private int selection = -1;

		public BankPopupAdapter(Context context, List<?> items, boolean showLogo) {
			this.context = context;
			this.items = items;
			this.showLogo = showLogo;
		}

		void setSelection(int position) {
			selection = position;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 12dp of padding in pixels, for example 24 at density 2; the logo is a square 2 * pad
			// on each side.
			int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
			// A new row is built on every call and convertView is never reused.
			LinearLayout row = new LinearLayout(context);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(pad, pad, pad, pad);
			row.setBackgroundColor(position == selection ? Color.LTGRAY : Color.WHITE);
			row.setTag(position);
			Object item = items.get(position);
			// Items that are not BankInfo show their toString, so a String bank name appears as it
			// is.
			String label = String.valueOf(item);
			if (item instanceof BankInfo) {
				BankInfo bean = (BankInfo) item;
				// A BankInfo with no bank name is shown as a price row; for example, price 50
				// shows "50元".
				label = bean.getBankName() != null ? bean.getBankName() : bean.getPrice() + "元";
			}
			if (showLogo) {
				ImageView logo = new ImageView(context);
				row.addView(logo, new LinearLayout.LayoutParams(2 * pad, 2 * pad));
				// BankInfo items carry their own logo URL; plain names look theirs up in the
				// cached bank list.
				String logoUrl = item instanceof BankInfo ? ((BankInfo) item).getImageUrl()
						: findLogoUrl(label);
				// Without a URL the logo space stays empty but keeps its size.
				if (logoUrl != null) {
					ImageLoader.getInstance().displayImage(logoUrl, logo);
				}
			}
			TextView text = new TextView(context);
			text.setPadding(pad, 0, 0, 0);
			text.setTextColor(Color.BLACK);
			text.setText(label);
			row.addView(text);
			return row;
		}

		@SuppressWarnings("unchecked")
		private String findLogoUrl(String bankName) {
			// Reads the data cache under the public bank list key; the unchecked cast assumes that
			// entry is a list of BankInfo.
			List<BankInfo> banks = (List<BankInfo>) CacheHolder.getInstance().getDataCache()
					.get(AppConstants.pubBankListInfoKey);
			if (banks != null) {
				for (BankInfo bank : banks) {
					// The first exact name match wins; no match, or no cached list, gives null.
					if (bankName.equals(bank.getBankName())) {
						return bank.getImageUrl();
					}
				}
			}
			return null;
		}
	}
}
