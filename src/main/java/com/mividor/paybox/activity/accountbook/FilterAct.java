/*
 * Shows a two-tab filter screen. Both tabs host FilterInFragment and are labelled with the income
 * and expend strings, and FragmentTabHelper swaps them in realtabcontent. The starting tab comes
 * from an intent extra, a tag saved in the instance state overrides it, and the header back button
 * finishes.
 */
package com.mividor.paybox.activity.accountbook;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.helper.FileLogger;
import com.mividor.paybox.model.FragmentTabHelper;
import com.mividor.paybox.view.accountbook.FilterInFragment;

/**
 * 交易流水筛选
 */
public class FilterAct extends BaseFragmentActivity implements OnClickListener {

	/**
	 * The value passed under this key is compared with the income label to pick the starting tab.
	 */
	public static String EXTRA_CHILD_INDEX = "child_index";
	private static final String TAG = "FilterAct";
	/**
	 * These three arrays run in parallel by tab position. The loop runs over iconIds.length, so
	 * the other two arrays must be at least as long.
	 */
	private int[] titleIds = { R.string.income, R.string.expend };
	private int[] iconIds = { R.drawable.trade_already_order_tab, R.drawable.trade_not_order_tab };
	private Class[] fragmentClasses = { FilterInFragment.class, FilterInFragment.class };
	private LayoutInflater inflater;
	private TabHost tabHost;

	private Button backButton;
	private Button operateButton;
	private TextView titleView;

	/**
	 * Create a new tab view, label is from array, icon is from array
	 * 
	 * @param i
	 *            the position in array
	 * @return the created tab view
	 */
	private View createTabView(int i) {
		// Inflated with no parent. The tab host attaches the view once it becomes the tab
		// indicator.
		View view = inflater.inflate(R.layout.trade_record_home_tab, null);

		((TextView) view.findViewById(R.id.tab_image)).setBackgroundResource(iconIds[i]);
		((TextView) view.findViewById(R.id.tab_image)).setText(getString(titleIds[i]));
		return view;
	}

	FragmentTabHelper tabHelper;

	public void initView() {
		int iconIdcount = iconIds.length;

		FileLogger.logWithTag(TAG, "initView");
		backButton = (Button) findViewById(R.id.head_back);
		operateButton = (Button) findViewById(R.id.head_operate);
		titleView = (TextView) findViewById(R.id.head_title);
		titleView.setText(R.string.filter);
		backButton.setOnClickListener(this);

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		tabHelper = new FragmentTabHelper(this, tabHost, R.id.realtabcontent);
		TabSpec spec;
		for (int i = 0; i < iconIdcount; ++i) {
			// The tab tag is the tab's label text, which is the tag that setCurrentTabByTag later
			// looks for.
			spec = tabHost.newTabSpec(getString(titleIds[i])).setIndicator(createTabView(i));// 设置选项卡的布局
			tabHelper.addTab(spec, fragmentClasses[i], null);
		}
		String childIndex = getIntent().getStringExtra(EXTRA_CHILD_INDEX);
		// The extra must be present, or equals throws NullPointerException. An extra equal to the
		// income label selects tab 0, and any other value selects tab 1.
		if (childIndex.equals(getString(R.string.income))) {
			tabHost.setCurrentTab(0);
		} else {
			tabHost.setCurrentTab(1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.head_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The framework requires requestWindowFeature to run before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		inflater = LayoutInflater.from(this);
		setContentView(R.layout.filter_layout);
		initView();
		if (savedInstanceState != null) {
			// Runs after initView, so a saved tab tag overrides the tab chosen from the intent.
			tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}

		FileLogger.logWithTag(TAG, "onCreate");
	}

}
