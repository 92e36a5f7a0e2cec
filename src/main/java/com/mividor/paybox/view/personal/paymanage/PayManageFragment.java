/*
 * Shows a paged list of the user's quick-pay bank cards and adds more rows as the user scrolls to
 * the end. onResume clears the list and asks for the first page; HostHelper.requestData sends the
 * request tagged with TAG, and the reply comes back as a SuccessEvent in onEventMainThread, which
 * reads totalPage from the response, appends the cards from the shared data cache and rebuilds the
 * adapter. When scrolling stops on the last row, onScrollStateChanged shows the footer and
 * messages the handler, which asks for the next page or, past totalPage, removes the footer and
 * shows a toast. Tapping a card opens BankDetailAct; the add button opens AddBankAct.
 */
package com.mividor.paybox.view.personal.paymanage;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.apply.traderecord.RecordListAdapter;
import com.mividor.paybox.activity.personal.AddBankAct;
import com.mividor.paybox.activity.personal.BankDetailAct;
import com.mividor.paybox.activity.personal.PayManageAct;
import com.mividor.paybox.config.AppConstants;
import com.mividor.paybox.helper.FileLogger;
import com.mividor.paybox.helper.InputValidator;
import com.mividor.paybox.model.Events;
import com.mividor.paybox.model.HostHelper;
import com.mividor.paybox.model.xml.JsonParser2;
import com.mividor.paybox.util.BankCard;
import com.mividor.paybox.common.ToastUtil;
import com.mividor.paybox.cache.CacheHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 管理支付方式
 */
public class PayManageFragment extends BaseFragment implements AbsListView.OnScrollListener,
		BaseFragment.ClickActionListener {

	private PayManageAct activity;
	private ListView listView;
	private LayoutInflater inflater;
	private Button addBankButton;
	private final String TAG = "PayManageFragment";
	/**
	 * Set only when the server reports totalPage "0"; the handler uses it to pick which
	 * end-of-list toast to show.
	 */
	private boolean noData = false;// 无查询数据
	/**
	 * Page numbers are kept as strings because they go straight into the request; the handler
	 * parses them to compare and increment.
	 */
	private String totalPage = "0";// 总页数
	private String currentPage = "1";// 当前页
	private String firstPage = "1";
	/**
	 * Holds every page loaded so far, in request order; the adapter is built over this same list.
	 */
	private List<BankCard> bankCards = new ArrayList<BankCard>();
	private TradeRecordAdapter adapter;
	private LinearLayout loadMoreView;// 加载更多布局
	/**
	 * Saved on every scroll so that onEventMainThread can restore the scroll position after it
	 * replaces the adapter.
	 */
	private int lastVisiblePosition;// 拖动时listview最后显示的items的position

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_pay_manage, null);
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	@Override
	public void initView() {
		activity = (PayManageAct) context;
		addBankButton = (Button) rootView.findViewById(R.id.add_bank);
		addOnclickListener(addBankButton);
		setTitle(R.string.pay_manage);
		inflater = activity.getLayoutInflater();
		listView = (ListView) rootView.findViewById(R.id.trade_all_pay_list);
		// Any footer left from an earlier call is removed before a new one is inflated, so
		// repeated calls do not stack footers.
		if (loadMoreView != null) {
			listView.removeFooterView(loadMoreView);
		}
		loadMoreView = (LinearLayout) inflater.inflate(R.layout.more, null);
		listView.setOnScrollListener(this);
		listView.addFooterView(loadMoreView);
		// The footer is attached but hidden; it is only shown while a further page is being
		// requested.
		loadMoreView.setVisibility(View.GONE);
		setClickActionListener(this);
		setItemClickListener();
	}

	/**
	 * 设置listitem 点击监听
	 */
	private void setItemClickListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// No header is added, so position indexes bankCards directly; the load-more footer
				// comes after them and opens nothing.
				if (position >= bankCards.size()) {
					return;
				}
				BankCard model = bankCards.get(position);
				String cardId = model.getId();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The card id goes into the bundle under two keys, "t_id" and "quick_bankinfo_id".
				bundle.putString("t_id", cardId);
				bundle.putString("quick_bankinfo_id", cardId);
				intent.putExtras(bundle);
				intent.setClass(activity, BankDetailAct.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Returning from AddBankAct or BankDetailAct lands here, so the list is emptied and paging
		// restarts at page 1; without the clear, pages would be appended a second time.
		if (bankCards != null) {
			bankCards.clear();
		}
		currentPage = firstPage;
		noData = false;
		loadPage(firstPage);
	}

	/**
	 * 加载更多
	 * 
	 * @param page
	 *            当前页
	 */
	private void loadPage(String page) {
		// The request only names the trade and the page; the reply is not returned here but
		// arrives later as a SuccessEvent carrying TAG.
		HashMap<String, String> paramas = new HashMap<String, String>();
		paramas.put("tradeId", "c_quickPayBankManager");
		paramas.put("currPage", page);
		HostHelper.requestData(activity, AppConstants.quickPayBankManagerUrl,
				TAG, new RequestParams(paramas));
	}

	@Override
	public void onEventMainThread(Events.SuccessEvent successEvent) {
		// 隐藏更多View
		loadMoreView.setVisibility(View.GONE);
		// Success events for other requests also arrive here, so only replies tagged with this
		// fragment's TAG are handled.
		if (successEvent.tag.equals(TAG)) {
			new InputValidator();
			if (!InputValidator.isEmpty(totalPage)) {
				// 解析数据
				String response = (String) successEvent.data.get("response");

				JsonParser2 jsonParser = JsonParser2.getInstance();
				totalPage = jsonParser.parse(response).get("totalPage");
				// The cards are read from the shared data cache under "payBankManagerListInfo",
				// not from the response string; if nothing is cached there, the event is logged
				// and the list is left as it was.
				List<BankCard> payList = (List<BankCard>) CacheHolder
						.getInstance().getDataCache().get("payBankManagerListInfo");
				if (payList == null) {
					FileLogger.logWithTag(TAG,
							"onEventMainThread payList == null");
					return;
				}
				// Appends rather than replaces, so page 2 follows page 1 in bankCards.
				bankCards.addAll(payList);

				// A new adapter is set on each page, and setSelection then moves back to the saved
				// last visible row, so the list does not jump to the top.
				adapter = new TradeRecordAdapter(context, bankCards);
				listView.setAdapter(adapter);
				listView.setSelection(lastVisiblePosition);
				adapter.notifyDataSetChanged();
				new InputValidator();
				// A total of "0" pages means the query returned nothing.
				if (!InputValidator.isEmpty(totalPage) && totalPage.equals("0")) {
					noData = true;
				}
			}
		}

	}

	@Override
	public void onPreClick(View v) {
		switch (v.getId()) {
		case R.id.add_bank:
			// 添加银行卡
			Intent intent = new Intent();
			intent.setClass(activity, AddBankAct.class);
			startActivity(intent);
			break;

		}
	}

	@Override
	public void onPostClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			activity.finish();
			break;

		}
	}

	/**
	 * 监听listview滚动
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 最后的ItemPosition = firstVisibleItem + visibleItemCount -
		// 1（这个数字是记录的数据条数相加）这就是最后一条数据所在listview的位置。
		lastVisiblePosition = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * 监听listview滚动状态变化
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the footer row, so with 10 cards the count is 11 and this fires when
		// position 10 (the footer) is the last one visible.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			loadMoreView.setVisibility(View.VISIBLE);
			handler.sendEmptyMessage(0);
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				// Example: totalPage "3" and currentPage "1" asks for page 2; at currentPage "3"
				// no request is sent, the footer is removed and a toast is shown.
				int curPage = Integer.parseInt(currentPage);
				if (Integer.parseInt(totalPage) > curPage) {
					curPage++;
					currentPage = String.valueOf(curPage);
					loadPage(String.valueOf(curPage));
				} else {
					listView.removeFooterView(loadMoreView);
					if (noData) {
						ToastUtil.show(context, "暂无查询数据");
					} else {
						ToastUtil.show(context, "数据已经全部加载完成");
					}
				}
				break;
			}
		};
	};

	/**
	 * Reuses RecordListAdapter's layoutInflater and list fields, and binds each BankCard to a
	 * pay_bank_list_item row.
	 */
	private class TradeRecordAdapter extends RecordListAdapter {

		public TradeRecordAdapter(Context context, List<BankCard> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row is only reused when it carries a ViewHolder tag; any other row is
			// inflated fresh and given a new holder.
			if (convertView != null && convertView.getTag() != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = layoutInflater
						.inflate(R.layout.pay_bank_list_item, null);
				holder = new ViewHolder();
				holder.cardName = (TextView) convertView
						.findViewById(R.id.card_name);
				holder.cardType = (TextView) convertView
						.findViewById(R.id.card_type);
				holder.cardDf = (TextView) convertView
						.findViewById(R.id.card_df);
				holder.cardNum = (TextView) convertView
						.findViewById(R.id.card_num);
				convertView.setTag(holder);
			}

			BankCard model = (BankCard) list.get(position);
			holder.cardName.setText(model.getCardName());
			holder.cardType.setText(model.getCardType());
			holder.cardDf.setText(model.getCardDf());
			holder.cardNum.setText(model.getCardNum());
			return convertView;
		}

		private class ViewHolder {
			TextView cardName;
			TextView cardType;
			TextView cardDf;
			TextView cardNum;
			ImageView cardIcon;
		}
	}
}
