/*
 * Lists payout records of one trade type, fetched page by page from the server and loaded one more
 * page at a time as the user scrolls to the bottom. initViews sends the request for page 1, and
 * each success event whose tag matches TAG appends the cached records to tradeList and rebinds the
 * list. When scrolling stops on the last row, the footer is shown and handler message 0 either
 * requests the next page or, when none is left, removes the footer and shows a toast. Tapping a
 * record opens HistoryDetailAct with that record's fields and closes this list.
 */
package com.mividor.paybox.activity.apply.traderecord;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.ZFTApp;
import com.mividor.paybox.common.PayoutRecord;
import com.mividor.paybox.common.ToastUtil;
import com.mividor.paybox.cache.CacheHolder;
import com.mividor.paybox.config.AppConstants;
import com.mividor.paybox.helper.DateFormatter;
import com.mividor.paybox.helper.FileLogger;
import com.mividor.paybox.helper.InputValidator;
import com.mividor.paybox.helper.TradeCache;
import com.mividor.paybox.model.Events;
import com.mividor.paybox.model.HostHelper;
import com.mividor.paybox.model.xml.PayoutResponseParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryTradeAct extends BaseFragmentActivity implements
		AbsListView.OnScrollListener {
	/** 日志标记 */
	public String TAG = "HistoryTradeAct";
	/** 头部视图 */
	private TextView headTitle;
	private Button headBack;
	private Button headOperate;
	private TextView hisTypes;
	private ListView tradeHisList;
	private HistoryResultAdapter adapter;
	private List<PayoutRecord> tradeList = new ArrayList<PayoutRecord>();// 交易记录数据列表
	private String title;// 标题
	public String tradeType;// 交易类型

	/**
	 * Page count as sent by the server, kept as a string and parsed by the handler; "0" means the
	 * query returned no records.
	 */
	private String totalPage = "0";// 总页数
	/**
	 * Last page requested, starting at "1"; only the handler advances it, in step with the page it
	 * asks for.
	 */
	private String currPage = "1";// 当前页
	/**
	 * Set once a response reports zero pages, so the end-of-list toast says there is no data
	 * instead of saying everything has loaded.
	 */
	private boolean noData = false;

	private LinearLayout moreFooter;// 加载更多布局
	/**
	 * Adapter position of the lowest visible row, refreshed on every scroll and restored after
	 * each rebind so the list does not jump back to the top.
	 */
	private int lastVisibleIndex;

	/**
	 * Message 0 is the load-more trigger sent from onScrollStateChanged. Both strings are parsed
	 * as ints, so they must hold digits.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				int currentPage = Integer.parseInt(currPage);
				int allPage = Integer.parseInt(totalPage);
				// Example: currPage "1" and totalPage "3" store "2" in currPage and request page
				// "2". With currPage "3" the request is skipped and the footer removed.
				if (allPage > currentPage) {
					int curr = Integer.parseInt(currPage);
					currPage = String.valueOf(curr + 1);
					requestTradeList(String.valueOf(++currentPage), tradeType);
				} else {
					tradeHisList.removeFooterView(moreFooter);
					if (noData) {
						ToastUtil.show(HistoryTradeAct.this, "暂无查询数据");
					} else {
						ToastUtil.show(HistoryTradeAct.this, "数据已经全部加载完成");
					}
				}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * The type is passed to the detail screen as the "type" extra together with the tapped
	 * record's fields.
	 */
	private void setItemClickListener(final String type) {
		tradeHisList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击“加载更多”底部视图时没有对应的记录
				if (position >= tradeList.size()) {
					return;
				}
				PayoutRecord payoutRecord = tradeList.get(position);

				Intent intent = new Intent();
				intent.putExtra("pay_time", payoutRecord.getPayTime());
				intent.putExtra("order_id", payoutRecord.getOrderId());
				intent.putExtra("status_name", payoutRecord.getStatusName());
				intent.putExtra("amount", payoutRecord.getAmount());
				intent.putExtra("tran_type_name", payoutRecord.getTranTypeName());
				intent.putExtra("tran_type", payoutRecord.getTranType());
				intent.putExtra("type", type);
				intent.setClass(HistoryTradeAct.this, HistoryDetailAct.class);
				startActivity(intent);
				// This list is closed after the detail screen starts, so the loaded pages are not
				// kept behind it.
				finish();
			}
		});
	}

	/** 向服务器请求交易记录数据 */
	private void requestTradeList(String currPage, String tranType) {
		// Builds the c_payout query for one page. TAG goes with the request so onEventMainThread
		// can pick out its own success events.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("tradeId", "c_payout");
		map.put("tran_type", tranType);
		map.put("currPage", currPage);
		RequestParams rparam = new RequestParams(map);
		HostHelper.requestDataOptional(this, AppConstants.payoutUrl, TAG,
				false, rparam);
	}

	private void initViews() {
		headTitle = (TextView) findViewById(R.id.head_title);
		headBack = (Button) findViewById(R.id.head_back);
		headOperate = (Button) findViewById(R.id.head_operate);

		hisTypes = (TextView) findViewById(R.id.his_types);
		tradeHisList = (ListView) findViewById(R.id.trade_his_list);

		headTitle.setText(R.string.his);
		headOperate.setVisibility(View.INVISIBLE);

		// The launching intent must carry the "text" extra, because the extras bundle is read
		// without a null check. The same text becomes both the header and the key for looking up
		// the trade type.
		title = getIntent().getExtras().getString("text");
		hisTypes.setText(title + "记录");

		// 根据标题设置类型
		tradeType = TradeCache.getInstance().getTypeByName(title);
		// 请求数据
		requestTradeList(currPage, tradeType);

		// 初始化 加载更多布局
		if (moreFooter != null) {
			tradeHisList.removeFooterView(moreFooter);
		}
		// The footer is added once and starts hidden. It is shown only while a further page may be
		// loading.
		moreFooter = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.more, null);
		tradeHisList.setOnScrollListener(this);
		tradeHisList.addFooterView(moreFooter);
		// The footer is attached here, before any adapter exists, and the adapter is set later in
		// onEventMainThread. This keeps the order that older ListView versions need for footers.
		moreFooter.setVisibility(View.GONE);

		headBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HistoryTradeAct.this.finish();
			}
		});

		setItemClickListener(tradeType);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_trade_act);

		initViews();
	}

	/**
	 * Binds the five record fields into history_result_item rows. Rows come from tradeList, which
	 * is also the list handed to the base constructor, so getCount and getView agree.
	 */
	private class HistoryResultAdapter extends RecordListAdapter {

		public HistoryResultAdapter(Context context, List<PayoutRecord> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// A recycled view is reused only if it carries a holder tag; any other view leads to a
			// fresh inflate.
			if (convertView != null && convertView.getTag() != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = inflater.inflate(R.layout.history_result_item,
						null);

				holder = new ViewHolder();
				holder.orderId = (TextView) convertView
						.findViewById(R.id.order_id);
				holder.tranTypeName = (TextView) convertView
						.findViewById(R.id.tran_type_name);
				holder.amount = (TextView) convertView
						.findViewById(R.id.amount);
				holder.payTime = (TextView) convertView
						.findViewById(R.id.pay_time);
				holder.statusName = (TextView) convertView
						.findViewById(R.id.status_name);

				convertView.setTag(holder);
			}

			PayoutRecord payoutRecord = tradeList.get(position);

			holder.amount.setText(payoutRecord.getAmount() + "元");
			holder.statusName.setText(payoutRecord.getStatusName());
			holder.payTime.setText(DateFormatter.formatDate(payoutRecord.getPayTime()));
			holder.orderId.setText(payoutRecord.getOrderId());
			holder.tranTypeName.setText(payoutRecord.getTranTypeName());

			return convertView;
		}

		public class ViewHolder {
			TextView orderId;
			TextView tranTypeName;
			TextView amount;
			TextView payTime;
			TextView statusName;
		}
	}

	// 成员变量
	private ZFTApp app;

	/**
	 * Handles every network success event but acts only on the one tagged with TAG. The page count
	 * is refreshed from the parsed response, and the records are appended before the list is
	 * rebound.
	 */
	@Override
	public void onEventMainThread(Events.SuccessEvent event) {
		// The footer is hidden for every success event, before the tag is even checked.
		moreFooter.setVisibility(View.GONE);

		if (event.tag.equals(TAG)) {
			InputValidator sUtil = new InputValidator();
			// Parsing happens only while totalPage is non-empty. It starts as "0", so the first
			// response is always parsed.
			if (!sUtil.isEmpty(totalPage)) {
				String result = (String) event.data.get("response");

				PayoutResponseParser prParser = PayoutResponseParser.getInstance();
				Map<?, ?> data = prParser.parse(result);
				totalPage = (String) data.get("totalPage");

				// Records are taken from the shared data cache under payoutListInfo, not from the
				// parsed map. If that entry is missing, nothing is appended and only a log line is
				// written.
				@SuppressWarnings("unchecked")
				List<PayoutRecord> payList = (List<PayoutRecord>) CacheHolder
						.getInstance().getDataCache().get("payoutListInfo");
				if (payList == null) {
					FileLogger.logWithTag(TAG,
							"onEventMainThread payList == null");
				} else {
					tradeList.addAll(payList);
					// A new adapter is built around the same growing tradeList on every page, so
					// the list is rebound from the start each time.
					adapter = new HistoryResultAdapter(this, tradeList);
					tradeHisList.setAdapter(adapter);
					// This restores the row recorded by onScroll, so after a second page loads the
					// user stays near the old bottom.
					tradeHisList.setSelection(lastVisibleIndex);
					adapter.notifyDataSetChanged();

					InputValidator sUtil1 = new InputValidator();
					if (!sUtil1.isEmpty(totalPage)) {
						// A page count of "0" switches the later end-of-list toast to the no-data
						// message.
						if (totalPage.equals("0")) {
							noData = true;
						}
					}
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: firstVisibleItem 5 with 8 visible rows gives 12. The footer counts as a row
		// when it is visible.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// 滚动到最下面
			if (view.getLastVisiblePosition() == view.getCount() - 1) {

				// The check fires only when scrolling settles with the final adapter row, which
				// may be the footer, in view. Each such stop sends one load-more message.
				moreFooter.setVisibility(View.VISIBLE);
				handler.sendEmptyMessage(0);
			}
		}
	}
}
