/*
 * Shows settlement records page by page. onStart requests page one until an adapter exists. Each
 * reply tagged with TAG arrives in onEventMainThread, which reads the total page count, appends
 * the cached records and rebuilds the adapter. When scrolling stops with the last row visible,
 * pageHandler requests the next page while the current page number is below the total. The adapter
 * draws the first record with a separate top layout.
 */
package com.mividor.paybox.view.accountbook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.accountbook.SettlementAct;
import com.mividor.paybox.activity.apply.traderecord.RecordListAdapter;
import com.mividor.paybox.common.TradeInfo;
import com.mividor.paybox.cache.CacheHolder;
import com.mividor.paybox.config.AppConstants;
import com.mividor.paybox.model.Events;
import com.mividor.paybox.model.HostHelper;
import com.mividor.paybox.model.StatusManager;
import com.mividor.paybox.model.xml.SettlementListParser;
import com.mividor.paybox.helper.FileLogger;
import com.mividor.paybox.helper.InputValidator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 结算记录
 * 
 */
public class SettlementFragment extends BaseFragment implements AbsListView.OnScrollListener,
        BaseFragment.ClickActionListener {
    /**
     * Tag for outgoing requests and for matching success events in onEventMainThread.
     */
    private static final String TAG = "SettlementFragment";
    private String requestTag;

    private ListView settlementList;

    private SettlementAct settlementActivity;

    // 结算信息列表的适配器
    private SettlementListAdapter adapter;

    // 结算记录数据
    private List<TradeInfo> settlementRecords = new ArrayList<TradeInfo>();

    // 结算记录总页数
    private String totalPage = "0";
    // 当前页码
    private String currentPage = "1";

    /**
     * Set when a reply reports exactly "0" total pages; the handler then shows a no-data toast
     * instead of requesting another page.
     */
    private boolean noDataPending = false;

    // 脚部视图，显示正在加载中
    private LinearLayout footerView;

    // 记录分页滚动的当前终止位置
    private int lastVisibleIndex;

    /**
     * 向服务端请求指定页码的记录
     * 
     * @param pageIndex 页码
     */
    private void requestPage(String pageIndex) {
        // Nothing is sent unless StatusManager reports isLoggedIn() as true. The reply arrives in
        // onEventMainThread tagged with TAG.
        if (StatusManager.getInstance().isLoggedIn()) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("tradeId", "c_settlement");
            params.put("currPage", pageIndex);

            // 构造请求参数
            RequestParams ajaxParams = new RequestParams(params);
            HostHelper.requestData(settlementActivity, AppConstants.settlementUrl, TAG, ajaxParams);
        }
    }

    /**
     * 列表滚动到底部时加载下一页，没有更多页时隐藏底部视图
     */
    private Handler pageHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                int nowPage = Integer.parseInt(currentPage);
                // Both counters must hold integer text. With total "4" and current "2", current
                // becomes "3" and page 3 is requested. When current is not below the total, the
                // footer is hidden and the toast depends on noDataPending.
                if (Integer.parseInt(totalPage) > nowPage) {
                    currentPage = String.valueOf(Integer.parseInt(currentPage) + 1);
                    requestPage(currentPage);
                } else {
                    // 隐藏滚动条
                    footerView.setVisibility(View.GONE);
                    if (noDataPending) {
                        showNoDataToast();
                    }
                }
                break;
            }

        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 加载主界面布局
        rootView = inflater.inflate(R.layout.fragment_settlement, null);
        super.onCreateView(inflater, container, savedInstanceState);

        return rootView;
    }

    /**
     * 初始化布局，相关事件
     */
    @Override
    public void initView() {
        // The host must be a SettlementAct, since context is cast to it. A new footer view is
        // inflated on every call.
        settlementActivity = (SettlementAct) context;
        // 记录列表视图对象
        settlementList = (ListView) rootView.findViewById(R.id.settlement_list);

        // 滚动条视图对象
        footerView = (LinearLayout) layoutInflater.inflate(R.layout.more, null);

        // The fragment handles its own scroll events, recording the last visible row and
        // triggering paging.
        settlementList.setOnScrollListener(this);

        // 脚部视图已有父视图时先移除
        if (footerView.getParent() != null) {
            settlementList.removeFooterView(footerView);
        }
        setTitle(R.string.settlement);
        // The footer is added once here and kept hidden. As the last list position, it is counted
        // by the bottom check in onScrollStateChanged.
        settlementList.addFooterView(footerView);

        footerView.setVisibility(View.GONE);

        this.setClickActionListener(this);

    }

    @Override
    public void onStart() {
        super.onStart();
        // The view is built by onCreateView; page one is requested only until the first successful
        // response creates the adapter. Later starts keep the existing list.
        if (adapter == null) {
            requestPage(currentPage);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPostClick(View v) {
        // Only the header back button is handled, by finishing the host activity.
        switch (v.getId()) {
        case R.id.head_back:
            settlementActivity.finish();
            break;
        default:
            break;
        }
    }

    @Override
    public void onPreClick(View v) {

    }

    @Override
    public void onEventMainThread(Events.SuccessEvent ajaxMessage) {
        // 隐藏滚动条
        footerView.setVisibility(View.GONE);

        // The footer is hidden for every success event, but only events tagged TAG are parsed.
        if (ajaxMessage.tag.equals(TAG)) {
            // 总页数不为空时才解析返回数据
            new InputValidator();
            // Parsing goes ahead only while the stored total page count passes
            // InputValidator.isEmpty as non-empty. Each parsed reply replaces that count.
            if (!InputValidator.isEmpty(totalPage)) {
                String onSuccessData = (String) ajaxMessage.data.get("response");
                Map<String, String> totalPageParm = SettlementListParser.getInstance().parse(onSuccessData);
                // 获取总页数
                totalPage = totalPageParm.get("totalPage");
                // 把信息取出放到集合中
                @SuppressWarnings("unchecked")
                List<TradeInfo> settlementList = (List<TradeInfo>) CacheHolder.getInstance().getDataCache()
                        .get("settlementListInfo");
                // A missing cache entry is logged and reported with the no-data toast. Otherwise
                // all cached records are appended with no duplicate check.
                if (settlementList == null) {
                    FileLogger.logWithTag(TAG, "onEventMainThread payList == null");
                    showNoDataToast();
                } else {
                    settlementRecords.addAll(settlementList);
                    adapter = new SettlementListAdapter(context, settlementRecords);
                    this.settlementList.setAdapter(adapter);
                    // A fresh adapter resets the list position, so setSelection returns to the row
                    // recorded by onScroll.
                    this.settlementList.setSelection(lastVisibleIndex);
                    adapter.notifyDataSetChanged();
                    // 总页数为0时，下次滚动提示无数据
                    new InputValidator();
                    if (!InputValidator.isEmpty(totalPage)) {
                        // The no-data flag is set only when the new total is exactly "0".
                        if (totalPage.equals("0")) {
                            noDataPending = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * 控件列表滚动事件处理函数
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 分页列表滚动事件
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
    }

    /**
     * 列表滚动状态改变事件，列表滚动触发事件
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // getCount() includes the footer, so this fires when the list comes to rest with the
        // footer position visible.
        if ((scrollState == SCROLL_STATE_IDLE) && (view.getLastVisiblePosition() == (view.getCount() - 1))) {
            // 滚动到底部时加载下一页
            pageHandler.sendEmptyMessage(0);
        }

    }

    /**
     * 结算记录列表的适配器，第一项使用头部布局
     * 
     * 
     */
    private class SettlementListAdapter extends RecordListAdapter {

        /**
         * @param context
         * @param list
         */
        public SettlementListAdapter(Context context, List<TradeInfo> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A row is inflated when no view is offered or the offered one has no holder tag;
            // otherwise its holder is reused. Position 0 uses the top layout and the rest use the
            // item layout, and both must contain the three text views looked up below. The amount
            // is shown with 元 appended.
            if ((convertView == null) || (convertView.getTag() == null)) {
                if (position == 0) {
                    convertView = View.inflate(SettlementFragment.this.context,
                            R.layout.fragment_settlement_top, null);
                } else {
                    convertView = inflater.inflate(R.layout.settlement_list_item, null);
                }
                holder = new ViewHolder();
                holder.statusText = (TextView) convertView.findViewById(R.id.trade_states);
                holder.dateText = (TextView) convertView.findViewById(R.id.merchant_settle_date);
                holder.amountText = (TextView) convertView.findViewById(R.id.settle_amount);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 取得交易明细对象
            TradeInfo recordInfo = (TradeInfo) list.get(position);
            // 显示交易状态
            holder.statusText.setText(recordInfo.getStatusName());
            // 显示结算日期
            holder.dateText.setText(recordInfo.getSettleDate());
            // 显示结算金额
            holder.amountText.setText(String.valueOf(recordInfo.getAmount()) + "元");

            return convertView;

        }

        private class ViewHolder {
            TextView statusText;
            TextView dateText;
            TextView amountText;
        }
    }

}
