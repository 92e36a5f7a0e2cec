/*
 * Shows the logged-in user's paid trades one page per request, above a summary header of today's
 * amount and trade counts. initData posts a request tagged TAG. The reply comes back as an
 * EventBus SuccessEvent, whose handler fills the header, appends the cached page to mListShowData
 * and binds a new adapter. When scrolling stops on the footer, message 0 is posted, and the
 * handler asks for the next page while mCurrPage is below mTotalPage. A DataEvent clears the list
 * and resets paging, so the next onStart rebuilds the footer and reloads page 1; tapping a row
 * opens AcquirerCancleAct for that record.
 */
package com.mividor.paybox.view.accountbook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.paypaye.paybox.R;
import com.mividor.paybox.common.ToastUtil;
import com.mividor.paybox.common.TradeInfo;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.activity.accountbook.AcquirerCancleAct;
import com.mividor.paybox.activity.apply.traderecord.RecordListAdapter;
import com.mividor.paybox.cache.CacheHolder;
import com.mividor.paybox.config.AppConstants;
import com.mividor.paybox.helper.DateFormatter;
import com.mividor.paybox.helper.FileLogger;
import com.mividor.paybox.helper.InputValidator;
import com.mividor.paybox.helper.TradeCache;
import com.mividor.paybox.model.Events;
import com.mividor.paybox.model.HostHelper;
import com.mividor.paybox.model.StatusManager;
import com.mividor.paybox.model.xml.RevenueListParser;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TradeAlreadyPayFragment extends Fragment implements OnScrollListener {
    // 数据请求和弹出框的上下文
    private BaseActivity context;
    // 请求与日志标签
    private static final String TAG = "TradeAlreadyPayAct";
    // 头部今日交易金额
    private TextView todayTradeMoney;
    // 头部总交易笔数
    private TextView tradeTotalNumber;
    // 头部交易成功笔数
    private TextView tradeSuccessNumber;
    // 头部撤销笔数
    private TextView tradeRevokeNumber;
    // 头部冲正笔数
    private TextView tradeReverseNumber;
    // 头部交易失败笔数
    private TextView tradeFailNumber;
    // 头部布局
    private LinearLayout tradeDetail;
    // 查询数据
    private List<TradeInfo> mListQueryData;
    // 显示数据源的ListView
    private ListView mListView;
    // 显示数据源的Adapter
    private TradeAlreadyPayAdapter mAdapter;
    // 要显示的数据源
    private List<TradeInfo> mListShowData = new ArrayList<TradeInfo>();
    // 加载更多的里面的LinearLayout
    private LinearLayout mMoreLayout;
    // 最后一条可见item的位置
    private int mLastItem;
    // 查询结果总页数
    private String mTotalPage = "0";
    // 当前查询结果页
    private String mCurrPage = "1";
    // 是否没有查询数据
    private boolean isNoData = false;
    /**
     * Kept from onCreateView so initView can inflate the footer later, during onStart.
     */
    private LayoutInflater mInflater;
    /**
     * Inflated once and kept in this field, so later onCreateView calls return the same view with
     * its list and header.
     */
    private View mView;

    /**
     * 处理加载更多的消息
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Only message 0 is ever sent, from onScrollStateChanged. Example: with
                    // mTotalPage "3" and mCurrPage "1", mCurrPage becomes "2" and page 2 is
                    // requested; once mCurrPage reaches "3", the footer is hidden and nothing is
                    // sent.
                    int temp = Integer.parseInt(mCurrPage);
                    if (Integer.parseInt(mTotalPage) > temp) {
                        mCurrPage = String.valueOf(Integer.parseInt(mCurrPage) + 1);// 从1开始
                        initData(mCurrPage);// 初始化数据
                    } else {
                        mMoreLayout.setVisibility(View.GONE);
                        // isNoData turns true only after a reply reported totalPage "0", so the
                        // toast shows only in that case, each time the user reaches the end.
                        if (isNoData) {
                            // 第一次进入没有数据
                            ToastUtil.show(context, "暂无查询数据");
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 请求网络获取数据
     * 
     * @param currPage 要查询的页码
     */
    private void initData(String currPage) {
        // A request goes out only while StatusManager reports isLoggedIn; otherwise nothing is sent
        // and no reply arrives. The same flag decides whether initView shows the header.
        if (StatusManager.getInstance().isLoggedIn()) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("tradeId", "c_revenue");
            params.put("currPage", currPage);
            RequestParams requestParams = new RequestParams(params);
            // The TAG passed here is what onEventMainThread(SuccessEvent) matches to pick out this
            // reply.
            HostHelper.requestDataOptional(context, AppConstants.revenueUrl, TAG, false, requestParams);
        }
    }

    private void initView() {
        // 头部今日交易金额
        todayTradeMoney = (TextView) mView.findViewById(R.id.today_trade_money);
        // 头部总交易笔数
        tradeTotalNumber = (TextView) mView.findViewById(R.id.trade_total_number);
        // 头部交易成功笔数
        tradeSuccessNumber = (TextView) mView.findViewById(R.id.trade_success_number);
        // 头部撤销笔数
        tradeRevokeNumber = (TextView) mView.findViewById(R.id.trade_revoke_number);
        // 头部冲正笔数
        tradeReverseNumber = (TextView) mView.findViewById(R.id.trade_reverse_number);
        // 头部交易失败笔数
        tradeFailNumber = (TextView) mView.findViewById(R.id.trade_fail_number);
        // 头部布局
        tradeDetail = (LinearLayout) mView.findViewById(R.id.trade_detail);
        if (StatusManager.getInstance().isLoggedIn()) {
            tradeDetail.setVisibility(View.VISIBLE);
        } else {
            tradeDetail.setVisibility(View.GONE);
        }
        mListView = (ListView) mView.findViewById(R.id.trade_all_pay_list);
        // After a DataEvent, initView runs again on the same reused mView, so the old footer is
        // removed first and footers don't pile up.
        if (mMoreLayout != null) {
            mListView.removeFooterView(mMoreLayout);
        }
        mMoreLayout = (LinearLayout) mInflater.inflate(R.layout.more, null);
        mListView.setOnScrollListener(this);
        mListView.addFooterView(mMoreLayout);
        // The footer starts hidden; onScrollStateChanged shows it while a page is requested, and
        // each reply hides it again.
        mMoreLayout.setVisibility(View.GONE);
        // Setting the click listener on each rebuild replaces the earlier one.
        setListener();
    }

    private void setListener() {
        // 设置ListView的item点击监听
        mListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map onto mListShowData one to one because the list has no header view;
                // the "more" footer comes after the last row and opens nothing. The full record
                // goes through TradeCache; only the trans id travels in the intent.
                if (position >= mListShowData.size()) {
                    return;
                }
                String transId = mListShowData.get(position).getTransId();
                TradeCache.getInstance().setRecordInfo(mListShowData.get(position).getRecordInfo());
                Intent intent = new Intent(context, AcquirerCancleAct.class);
                intent.putExtra("trans_id", transId);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseActivity, or this cast throws ClassCastException; it is the
        // context for requests, toasts and intents.
        this.context = (BaseActivity) activity;
        // Registration lasts from attach to detach, not for the view's lifetime, so events arrive
        // while the fragment is attached even if its view isn't built.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mInflater = inflater;
        // The root view is built once and reused; on later calls it is first taken out of its old
        // parent, because a view that still has a parent can't be added to another.
        if (mView == null) {
            mView = inflater.inflate(R.layout.trade_already_pay_act, null);
        } else {
            if (mView.getParent() != null) {
                FrameLayout parent = (FrameLayout) mView.getParent();
                parent.removeView(mView);
            }
        }
        return mView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Resets paging to page 1 and drops the adapter, so the next onStart rebuilds the view and
     * reloads. The list is told its rows are gone. mTotalPage and isNoData keep their values.
     */
    public void onEventMainThread(Events.DataEvent event) {
        mListShowData.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        mAdapter = null;
        mCurrPage = "1";
    }

    /**
     * This fires for every successful request in the app, also before onStart has built the
     * footer. The footer is hidden before the tag check; only replies tagged TAG are parsed.
     */
    public void onEventMainThread(Events.SuccessEvent event) {
        if (mMoreLayout != null) {
            mMoreLayout.setVisibility(View.GONE);
        }
        // Replies with any other tag stop here, after the footer has been hidden.
        if (event.tag.equals(TAG)) {
            // mTotalPage starts as "0", so the first reply passes this check; from then on it
            // holds whatever the previous reply parsed.
            if (!InputValidator.isEmpty(mTotalPage)) {
                String result = (String) event.data.get("response");
                Map<String, String> map = RevenueListParser.getInstance().parse(result);
                // mTotalPage now holds the server's page count, which the scroll handler compares
                // with mCurrPage.
                mTotalPage = map.get("totalPage");

                // Each header field is overwritten only when the reply has its key, so a missing
                // key leaves the earlier text. Example: "120.50" shows as "120.50元".
                if (map.get("today_trade_money") != null) {
                    todayTradeMoney.setText(map.get("today_trade_money") + "元");
                }
                if (map.get("trade_total_number") != null) {
                    tradeTotalNumber.setText(map.get("trade_total_number"));
                }
                if (map.get("trade_success_number") != null) {
                    tradeSuccessNumber.setText(map.get("trade_success_number"));
                }
                if (map.get("trade_revoke_number") != null) {
                    tradeRevokeNumber.setText(map.get("trade_revoke_number"));
                }
                if (map.get("trade_reverse_number") != null) {
                    tradeReverseNumber.setText(map.get("trade_reverse_number"));
                }
                if (map.get("trade_fail_number") != null) {
                    tradeFailNumber.setText(map.get("trade_fail_number"));
                }

                @SuppressWarnings("unchecked")
                List<TradeInfo> payList = (List<TradeInfo>) CacheHolder.getInstance().getDataCache()
                        .get("revenueListInfo");
                if (payList == null) {
                    FileLogger.logWithTag(TAG, "onEventMainThread payList == null");
                } else {
                    // Pages accumulate: page 2's rows are appended after page 1's. Each reply sets
                    // a new adapter over the same list, and setAdapter returns to the top, so
                    // setSelection(mLastItem) goes back to the row that was last visible.
                    mListShowData.addAll(payList);
                    mAdapter = new TradeAlreadyPayAdapter(context, mListShowData);
                    mListView.setAdapter(mAdapter);
                    mListView.setSelection(mLastItem);
                    mAdapter.notifyDataSetChanged();
                    if (!InputValidator.isEmpty(mTotalPage)) {
                        if (mTotalPage.equals("0")) {
                            isNoData = true;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first visible position 10 with 8 visible rows gives 17. The value is kept so
        // the next reply can restore this position.
        mLastItem = firstVisibleItem + visibleItemCount - 1;// 最后一条可见item
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the footer view, so this holds when the footer row is the last one on
        // screen after scrolling stops.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
            // 当滑动状态是静止，并且视图列表中的最后一条可见的索引号等于adapter的总条目数-1(索引从0开始，-1后就表示采集数据时的最后一条索引号)
            mMoreLayout.setVisibility(View.VISIBLE);// 底部显示“加载更多”
            mHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // mAdapter is null on the first start and after a DataEvent; on other starts the loaded
        // rows and paging are kept and nothing is requested.
        if (mAdapter == null) {
            initView();
            initData(mCurrPage);
        }
    }

    /**
     * Binds each TradeInfo to a trade_list_item row, using the inflater and list held by
     * RecordListAdapter.
     */
    public static class TradeAlreadyPayAdapter extends RecordListAdapter {

        public TradeAlreadyPayAdapter(Context context, List<TradeInfo> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled view with no holder tag is inflated anew, so every bound row has its five
            // TextViews cached.
            if (convertView == null || convertView.getTag() == null) {
                convertView = inflater.inflate(R.layout.trade_list_item, null);
                holder = new ViewHolder();
                holder.amountView = (TextView) convertView.findViewById(R.id.transAmount);
                holder.statusView = (TextView) convertView.findViewById(R.id.transStatusName);
                holder.accountNoView = (TextView) convertView.findViewById(R.id.accountNo);
                holder.tradeTimeView = (TextView) convertView.findViewById(R.id.tradeTime);
                holder.transTypeView = (TextView) convertView.findViewById(R.id.transTypeName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            TradeInfo record = (TradeInfo) list.get(position);
            // The amount is trimmed before "元" is added, e.g. " 35.00" shows as "35.00元"; trade
            // time goes through DateFormatter, and the other fields are shown as stored.
            holder.amountView.setText(record.getTransAmount().trim() + "元");
            holder.statusView.setText(record.getTransStatusName());
            holder.accountNoView.setText(record.getAccountNo());
            holder.tradeTimeView.setText(DateFormatter.formatDateTime(record.getTradeTime()));
            holder.transTypeView.setText(record.getTransTypeName());

            return convertView;
        }

        /**
         * Caches a row's TextViews so rebinding a recycled row does no findViewById lookups.
         */
        private class ViewHolder {
            TextView amountView;
            TextView statusView;
            TextView accountNoView;
            TextView tradeTimeView;
            TextView transTypeView;
        }

    }
}
