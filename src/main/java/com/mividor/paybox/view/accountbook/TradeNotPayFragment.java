/*
 * Lists the user's payout records page by page and opens a detail screen for a tapped record.
 * initData posts a c_payout request tagged TAG. The reply arrives as an EventBus SuccessEvent,
 * whose handler parses it, appends the cached page to mListShowData and sets a fresh adapter. When
 * scrolling stops on the footer, message 0 is posted, and the handler requests the next page until
 * mCurrPage reaches mTotalPage. A DataEvent clears the list and resets paging so the next onStart
 * rebuilds and reloads; row taps pass the record's fields as intent extras to TransDetailAct.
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.paypaye.paybox.R;
import com.mividor.paybox.common.PayoutRecord;
import com.mividor.paybox.common.ToastUtil;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.activity.accountbook.TransDetailAct;
import com.mividor.paybox.activity.apply.traderecord.RecordListAdapter;
import com.mividor.paybox.cache.CacheHolder;
import com.mividor.paybox.config.AppConstants;
import com.mividor.paybox.helper.DateFormatter;
import com.mividor.paybox.helper.FileLogger;
import com.mividor.paybox.helper.InputValidator;
import com.mividor.paybox.model.Events;
import com.mividor.paybox.model.HostHelper;
import com.mividor.paybox.model.StatusManager;
import com.mividor.paybox.model.xml.PayoutResponseParser;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TradeNotPayFragment extends Fragment implements OnScrollListener {
    // 数据请求和弹出框的上下文
    private BaseActivity context;
    // 查询数据
    private List<PayoutRecord> mListQueryData;
    // 显示数据源的ListView
    private ListView mListView;
    // 显示数据源的Adapter
    private TradeNotPayAdapter mAdapter;
    // 要显示的数据源
    private List<PayoutRecord> mListShowData = new ArrayList<PayoutRecord>();

    // 加载更多的里面的LinearLayout
    private LinearLayout mMoreLayout;
    // 加载更多里面的按钮
    private Button mMoreBt;
    // 加载更多里面的ProgressBar
    private ProgressBar mLoadingBar;
    // 最后一条可见item的位置
    private int mLastItem;
    // 查询结果总页数
    private String mTotalPage = "0";
    // 当前查询结果页
    private String mCurrPage = "1";
    // 首次请求的页码
    private String mFirstPage = "1";
    private String mError;
    // 请求与日志标签
    private final String TAG = "TradeNotPayFragment";
    /**
     * Set only when a reply reports zero pages, and never set back to false here; the scroll
     * handler reads it to show the empty-data toast.
     */
    private boolean isNoData = false;
    /**
     * Kept from onCreateView so initView can inflate the footer during onStart.
     */
    private LayoutInflater inflater;
    /**
     * Built once and reused on later onCreateView calls while this instance lives.
     */
    private View rootView;
    /**
     * 处理加载更多的消息
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Example: with mTotalPage "2" and mCurrPage "1", page 2 is requested. On the
                    // next visit to the end, "2" is not below "2", so the footer is hidden and the
                    // toast shows if isNoData is set.
                    int temp = Integer.parseInt(mCurrPage);
                    if (Integer.parseInt(mTotalPage) > temp) {
                        mCurrPage = String.valueOf(Integer.parseInt(mCurrPage) + 1);// 从1开始
                        initData(mCurrPage);// 初始化数据
                    } else {
                        mMoreLayout.setVisibility(View.GONE);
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
        // Nothing is sent unless StatusManager reports isLoggedIn.
        if (StatusManager.getInstance().isLoggedIn()) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("tradeId", "c_payout");
            // tran_type is always sent as an empty string from this list.
            params.put("tran_type", "");
            params.put("currPage", currPage);
            RequestParams requestParams = new RequestParams(params);
            // The TAG passed here is what onEventMainThread(SuccessEvent) matches to pick out this
            // reply.
            HostHelper.requestDataOptional(context, AppConstants.payoutUrl, TAG, false, requestParams);
        }
    }

    private void initView() {
        mListView = (ListView) rootView.findViewById(R.id.trade_no_pay_list);
        // On a rebuild after a DataEvent the same ListView is reused, so the old footer is removed
        // before the new one is added.
        if (mMoreLayout != null) {
            mListView.removeFooterView(mMoreLayout);
        }
        mMoreLayout = (LinearLayout) inflater.inflate(R.layout.more, null);
        mMoreBt = (Button) mMoreLayout.findViewById(R.id.more_text);
        mLoadingBar = (ProgressBar) mMoreLayout.findViewById(R.id.more_loading);
        mListView.setOnScrollListener(this);
        mListView.addFooterView(mMoreLayout);
        // The footer stays hidden until onScrollStateChanged shows it, and each reply hides it
        // again.
        mMoreLayout.setVisibility(View.GONE);
        setListener();
    }

    private void setListener() {
        // 设置ListView的item点击监听
        mListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // These extras carry what the detail screen reads: TransDetailFragment builds its
                // request from order_id and tran_type and shows tran_type_name. The "more" footer
                // opens nothing.
                if (position >= mListShowData.size()) {
                    return;
                }
                PayoutRecord record = mListShowData.get(position);
                String payTime = record.getPayTime();
                Intent intent = new Intent();
                intent.putExtra("pay_time", payTime);
                intent.putExtra("order_id", record.getOrderId());
                intent.putExtra("status_name", record.getStatusName());
                intent.putExtra("amount", record.getAmount());
                intent.putExtra("tran_type_name", record.getTranTypeName());
                intent.putExtra("tran_type", record.getTranType());
                intent.setClass(context, TransDetailAct.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseActivity, or this cast throws ClassCastException.
        this.context = (BaseActivity) activity;
        // Registration lasts from attach to detach, so events can arrive while the view isn't
        // built.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The reused root view is first taken out of its old parent, since a view that still has a
        // parent can't be added to another.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.trade_not_pay_act, null);
        } else {
            if (rootView.getParent() != null) {
                FrameLayout parent = (FrameLayout) rootView.getParent();
                parent.removeView(rootView);
            }
        }
        this.inflater = inflater;
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Clearing the adapter makes the next onStart rebuild the footer and reload page 1. The list
     * is told its rows are gone.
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
     * Unlike the paid list, nothing is checked on mTotalPage before parsing, so every reply with
     * this tag is parsed. The footer is hidden first, once onStart has built it.
     */
    public void onEventMainThread(Events.SuccessEvent event) {
        if (mMoreLayout != null) {
            mMoreLayout.setVisibility(View.GONE);
        }
        if (event.tag.equals(TAG)) {
            // The reply body is stored in the event data under "response".
            String result = (String) event.data.get("response");
            Map<String, String> map = PayoutResponseParser.getInstance().parse(result);
            // mTotalPage takes the server's page count, which the scroll handler compares with
            // mCurrPage.
            mTotalPage = map.get("totalPage");

            @SuppressWarnings("unchecked")
            List<PayoutRecord> payList = (List<PayoutRecord>) CacheHolder.getInstance().getDataCache()
                    .get("payoutListInfo");
            if (payList == null) {
                FileLogger.logWithTag(TAG, "onEventMainThread payList == null");
            } else {
                // Example: with 10 rows shown, a second page of 10 makes 20. setAdapter jumps to
                // the top, so setSelection(mLastItem) goes back to the last row seen.
                mListShowData.addAll(payList);
                mAdapter = new TradeNotPayAdapter(context, mListShowData);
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

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: rows 5 to 12 on screen give 5 + 8 - 1 = 12.
        mLastItem = firstVisibleItem + visibleItemCount - 1;// 最后一条可见item
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount counts the footer too, so this holds when the footer row is the last one on
        // screen.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
            // 当滑动状态是静止，并且视图列表中的最后一条可见的索引号等于adapter的总条目数-1(索引从0开始，-1后就表示采集数据时的最后一条索引号)
            mMoreLayout.setVisibility(View.VISIBLE);// 底部显示“加载更多”
            mHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs only on the first start or after a DataEvent; otherwise the shown rows and
        // paging stay as they are.
        if (mAdapter == null) {
            initView();
            // The first load uses mFirstPage, which holds "1", the same value mCurrPage is reset to
            // after a DataEvent.
            initData(mFirstPage);
        }
    }

    /**
     * Binds each PayoutRecord to a payout_list_item row, using RecordListAdapter's inflater and
     * list.
     */
    public static class TradeNotPayAdapter extends RecordListAdapter {

        public TradeNotPayAdapter(Context context, List<PayoutRecord> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A view with no holder tag is inflated again, so a holder is in place before binding.
            if (convertView == null || convertView.getTag() == null) {
                convertView = inflater.inflate(R.layout.payout_list_item, null);
                holder = new ViewHolder();
                holder.amountView = (TextView) convertView.findViewById(R.id.amount);
                holder.statusView = (TextView) convertView.findViewById(R.id.status);
                holder.payTimeView = (TextView) convertView.findViewById(R.id.pay_time);
                holder.orderIdView = (TextView) convertView.findViewById(R.id.order_id);
                holder.tranTypeNameView = (TextView) convertView.findViewById(R.id.trade_type_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PayoutRecord record = (PayoutRecord) list.get(position);
            // The amount gets a "元" suffix without trimming, unlike the paid list; pay time goes
            // through DateFormatter.
            holder.amountView.setText(record.getAmount() + "元");
            holder.statusView.setText(record.getStatusName());
            holder.payTimeView.setText(DateFormatter.formatDateTime(record.getPayTime()));
            holder.orderIdView.setText(record.getOrderId());
            holder.tranTypeNameView.setText(record.getTranTypeName());
            return convertView;
        }

        /**
         * Caches a row's five TextViews so rebinding a recycled row skips findViewById.
         */
        private class ViewHolder {
            TextView amountView;
            TextView statusView;
            TextView payTimeView;
            TextView orderIdView;
            TextView tranTypeNameView;
        }

    }
}
