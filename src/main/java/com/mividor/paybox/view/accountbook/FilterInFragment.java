/*
 * Lets the user pick a start date, end date and trade type from popup windows, then query either
 * the revenue list or the payout list, chosen by whether the fragment's tag equals the expend
 * string. The query button clears the visible list and requests page one. Revenue replies arrive
 * as tagged success events in onEventMainThread, and payout replies arrive in an inline callback.
 * Both append the cached records, drop repeated ids and rebuild the adapter. Scrolling to the
 * bottom sends a message to pageHandler, which requests the next page while the current page
 * number is below the total.
 */
package com.mividor.paybox.view.accountbook;

import android.app.Activity;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.accountbook.AcquirerCancleAct;
import com.mividor.paybox.activity.accountbook.FilterAct;
import com.mividor.paybox.activity.accountbook.TransDetailAct;
import com.mividor.paybox.common.PayoutRecord;
import com.mividor.paybox.common.ToastUtil;
import com.mividor.paybox.common.TradeInfo;
import com.mividor.paybox.cache.CacheHolder;
import com.mividor.paybox.config.AppConstants;
import com.mividor.paybox.model.Events;
import com.mividor.paybox.model.HostHelper;
import com.mividor.paybox.model.StatusManager;
import com.mividor.paybox.model.xml.PayoutResponseParser;
import com.mividor.paybox.model.xml.RevenueListParser;
import com.mividor.paybox.helper.FileLogger;
import com.mividor.paybox.helper.TradeCache;
import com.mividor.paybox.widget.BasePopupWindow;
import com.mividor.paybox.widget.CalendarPopupWindow;
import com.mividor.paybox.widget.TradeTypePopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按时间和交易类型筛选收支记录的界面
 * 
 */
public class FilterInFragment extends BaseFragment implements BaseFragment.ClickActionListener,
        BasePopupWindow.OnPopupItemClickListener {

    private RelativeLayout startTimeLayout;
    private RelativeLayout endTimeLayout;
    private RelativeLayout tradeTypeLayout;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView tradeTypeText;
    private ImageView startTimeButton;
    private ImageView endTimeButton;
    private ImageView tradeTypeButton;

    // 查询按钮
    private Button inquireButton;
    private CalendarPopupWindow dateWindow;
    private TradeTypePopupWindow tradeTypeWindow;

    /**
     * Tracks whether each popup is open; set here on open and dismiss, and updated from the
     * windows through onAnchorTouch. The start and end date fields share one date window and this
     * one flag, so tapping the other date field while the window is open only dismisses it.
     */
    public boolean dateWindowShown = false;
    public boolean tradeTypeWindowShown = false;

    private FilterAct filterActivity;
    private ListView alreadyPayList;
    private ListView notPayList;

    // 收入列表的总页数
    private String alreadyPayTotalPage = "0";
    // 收入列表的当前页
    private String revenuePage = "1";

    // 支出列表的总页数
    private String payoutTotalPage = "0";
    // 支出列表的当前页
    private String payoutPage = "1";

    /**
     * Set when the last reply reported a total page count of exactly "0", so the next scroll to
     * the bottom shows a no-data toast instead of requesting a page.
     */
    private boolean alreadyPayShowNoData = false;
    private boolean notPayShowNoData = false;

    /**
     * Accumulated rows for each list: every reply appends to them and the query button clears
     * them. Each reply builds a new adapter around these same list objects.
     */
    private List<TradeInfo> alreadyPayRecords = new ArrayList<TradeInfo>();
    private List<PayoutRecord> notPayRecords = new ArrayList<PayoutRecord>();

    // 收入列表
    TradeAlreadyPayFragment.TradeAlreadyPayAdapter alreadyPayAdapter;
    // 支出列表
    TradeNotPayFragment.TradeNotPayAdapter notPayAdapter;

    /**
     * Loading footers, inflated and added once and then kept. Because a footer takes the last list
     * position, item clicks at or beyond the record count are ignored.
     */
    private LinearLayout alreadyPayFooter;
    private LinearLayout notPayFooter;

    /**
     * Serves as the request tag for both revenue and payout calls, as the tag that picks this
     * fragment's replies out of success events, and as the log tag.
     */
    private String logTag = "FilterInFragment";

    /**
     * Static, so it is shared by every instance of this class. initView overwrites it with the
     * current fragment tag, which then decides revenue versus payout for the list shown, the query
     * and the trade type window.
     */
    private static String tradeType;

    // 用来记录下拉加载时的位置
    private int alreadyPayLastIndex;
    private int notPayLastIndex;

    /**
     * 交易类型下拉列表中选中的项
     */
    private int tradeTypeSelectedId = -1;

    /**
     * 列表滚动到底部时加载下一页，没有更多页时隐藏底部视图
     */
    private Handler pageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                // Message 0 pages the revenue list and message 1 the payout list, and both
                // counters must hold integer text. With total "3" and current "1", current becomes
                // "2" and page 2 is requested. Once current reaches "3", the footer is hidden, and
                // a toast appears only if the total was "0".
                int alreadyPayNowPage = Integer.parseInt(revenuePage);

                if (Integer.parseInt(alreadyPayTotalPage) > alreadyPayNowPage) {
                    revenuePage = String.valueOf(Integer.parseInt(revenuePage) + 1);
                    loadRevenuePage(revenuePage);
                } else {
                    alreadyPayFooter.setVisibility(View.GONE);
                    if (alreadyPayShowNoData) {
                        ToastUtil.show(context, "暂无查询数据");
                    }
                }
                break;
            case 1:
                int notPayNowPage = Integer.parseInt(payoutPage);

                if (Integer.parseInt(payoutTotalPage) > notPayNowPage) {
                    payoutPage = String.valueOf(Integer.parseInt(payoutPage) + 1);
                    loadPayoutPage(payoutPage);
                } else {
                    notPayFooter.setVisibility(View.GONE);
                    if (notPayShowNoData) {
                        ToastUtil.show(context, getString(R.string.inquire_no_data));
                    }
                }
                break;
            }
        }
    };

    /**
     * Opens a detail screen for the tapped row. Revenue rows pass only their id. Payout rows pass
     * their fields one by one, plus a type name looked up in TradeCache by the trade type code.
     */
    private void setListItemClickListeners() {
        alreadyPayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 收入界面；点击“加载更多”底部视图时没有对应的记录
                if (position >= alreadyPayRecords.size()) {
                    return;
                }
                String transId = alreadyPayRecords.get(position).getId();
                Intent intent = new Intent(FilterInFragment.this.context, AcquirerCancleAct.class);
                intent.putExtra("trans_id", transId);
                FilterInFragment.this.startActivity(intent);
            }
        });
        notPayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 已支出界面
                if (position >= notPayRecords.size()) {
                    return;
                }

                // 创建Intent对象，并设置页面跳转参数
                Intent mIntent = new Intent();
                // No header view is added in this class, so the list position is used directly as
                // the record index.
                PayoutRecord record = notPayRecords.get(position);
                mIntent.putExtra("pay_time", record.getPayTime());
                mIntent.putExtra("order_id", record.getOrderId());
                mIntent.putExtra("status_name", record.getStatusName());
                mIntent.putExtra("amount", record.getAmount());
                mIntent.putExtra("tran_type_name", record.getTranTypeName());
                mIntent.putExtra("tran_type", record.getTranType());
                mIntent.putExtra("type", TradeCache.getInstance().getTypeName(record.getTranType()));

                mIntent.setClass(context, TransDetailAct.class);
                FilterInFragment.this.startActivity(mIntent);
            }
        });
    }

    /**
     * 删除订单号相同的数据
     * 
     * @param payouts
     */
    public static void removeDuplicatePayouts(List<PayoutRecord> payouts) {
        // Keeps the first record for each order id and removes later ones, scanning j down from
        // the end so a removal never shifts an index still to be visited. Order ids [A, B, A, C,
        // B] become [A, B, C]. Null elements and records with a null order id are never removed.
        // An empty or one-item list is left untouched because the outer loop does not run. Runs in
        // quadratic time.
        for (int i = 0; i < payouts.size() - 1; i++) {
            for (int j = payouts.size() - 1; j > i; j--) {
                if (payouts.get(j) != null && payouts.get(i) != null && (payouts.get(j).getOrderId() != null)
                        && payouts.get(j).getOrderId().equals(payouts.get(i).getOrderId())) {
                    payouts.remove(j);
                }
            }
        }
    }

    /**
     * 删除订单号相同的数据
     * 
     * @param revenues
     */
    public static void removeDuplicateRevenues(List<TradeInfo> revenues) {
        // Same first-wins removal as removeDuplicatePayouts, keyed on getId() instead of the order
        // id.
        for (int i = 0; i < revenues.size() - 1; i++) {
            for (int j = revenues.size() - 1; j > i; j--) {
                if (revenues.get(j) != null && revenues.get(i) != null && (revenues.get(j).getId() != null)
                        && revenues.get(j).getId().equals(revenues.get(i).getId())) {
                    revenues.remove(j);
                }
            }
        }
    }

    /**
     * Nothing is sent unless StatusManager reports isLoggedIn() as true. The reply is not handled
     * here; it comes back as a SuccessEvent tagged with logTag and is handled in
     * onEventMainThread.
     */
    private void loadRevenuePage(String page) {
        if (StatusManager.getInstance().isLoggedIn()) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("tradeId", "c_revenue");
            params.put("currPage", page);
            // Filter values are read straight from the on-screen text, so the dates go out exactly
            // as displayed and the trade type label is converted to a code.
            params.put("begin_date", startTimeText.getText().toString());
            params.put("end_date", endTimeText.getText().toString());
            params.put("trade_type", toRevenueTypeCode(tradeTypeText.getText().toString()));

            // 构造请求参数
            RequestParams ajaxParams = new RequestParams(params);
            HostHelper.requestDataOptional(filterActivity, AppConstants.revenueUrl, logTag, false, ajaxParams);
        }
    }

    /**
     * Payout pages are handled by the inline callback, not by onEventMainThread. As with revenue,
     * nothing is sent unless isLoggedIn() is true.
     */
    private void loadPayoutPage(String page) {
        if (StatusManager.getInstance().isLoggedIn()) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("tradeId", "c_payout");
            params.put("begin_date", startTimeText.getText().toString());
            params.put("end_date", endTimeText.getText().toString());
            // The payout request names this field tran_type while the revenue request uses
            // trade_type, and an unrecognised label is sent as an empty string.
            params.put("tran_type", toPayoutTypeCode(tradeTypeText.getText().toString()));
            params.put("currPage", page);

            // 构造请求参数
            RequestParams ajaxParams = new RequestParams(params);

            HostHelper.requestDataWithCallback(filterActivity, AppConstants.payoutUrl, logTag, false,
                    new HostHelper.DefaultCallback() {
                @SuppressWarnings("unchecked")
                @Override
                public void onSuccess(String onSuccessData) {
                    // The footer is hidden on every successful reply, even when no records end up
                    // being added.
                    if (notPayFooter != null) {
                        notPayFooter.setVisibility(View.GONE);
                    }
                    // The parser's map supplies only the total page count; the records themselves
                    // are read from the shared data cache under payoutListInfo.
                    Map<String, String> payListResInfo = PayoutResponseParser.getInstance().parse(onSuccessData);
                    // 获取总页数
                    payoutTotalPage = payListResInfo.get("totalPage");
                    // 总页数为0时，下次滚动提示无数据
                    notPayShowNoData = "0".equals(payoutTotalPage);
                    // 获取缓存在内存中的数据
                    List<PayoutRecord> payList = (List<PayoutRecord>) CacheHolder.getInstance().getDataCache()
                            .get("payoutListInfo");
                    // Records are appended only when the cached list is non-empty and its first
                    // entry has an order id. Otherwise the list and adapter stay as they were, and
                    // a null cache entry is only logged.
                    if (payList == null) {
                        FileLogger.logWithTag(logTag, "onEventMainThread payList == null");
                    } else if ((payList.size() != 0) && (payList.get(0).getOrderId() != null)) {
                        // 列表不为空且第一条订单号有值时才刷新
                        notPayRecords.addAll(payList);
                        removeDuplicatePayouts(notPayRecords);
                        // A new adapter is set on every page, which puts the list back at the top.
                        // setSelection then jumps to the last row recorded while scrolling, for
                        // example row 15 after rows 10 to 15 were visible.
                        notPayAdapter = new TradeNotPayFragment.TradeNotPayAdapter(context, notPayRecords);
                        notPayList.setAdapter(notPayAdapter);
                        notPayAdapter.notifyDataSetChanged();
                        notPayList.setSelection(notPayLastIndex);
                    }
                }

            }, ajaxParams);
        }
    }

    /**
     * 根据交易类型名称返回对应的交易代码
     * 
     * @param type 交易类型名称
     * @return 交易代码
     */
    public String toPayoutTypeCode(String type) {
        // Maps the four payout labels to codes 10, 11, 21 and 22. Any other text yields an empty
        // string, which loadPayoutPage then sends as is.
        String code = "";

        if ("信用卡还款".equals(type)) {
            code = "10";
        } else if ("银行卡转账".equals(type)) {
            code = "11";
        } else if ("手机充值".equals(type)) {
            code = "21";
        } else if ("一拍付".equals(type)) {
            code = "22";
        }

        return code;
    }

    /**
     * 根据交易类型名称返回对应的交易代码
     * 
     * @param type 交易类型名称
     * @return 交易代码
     */
    public String toRevenueTypeCode(String type) {
        // Unknown labels fall back to "0", the same code as the first label, so the revenue
        // request always carries a numeric code.
        String code = "0";

        if ("全部".equals(type)) {
            code = "0";
        } else if ("消费".equals(type)) {
            code = "1";
        } else if ("撤销".equals(type)) {
            code = "2";
        } else if ("冲正".equals(type)) {
            code = "4";
        }
        return code;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 加载主界面布局
        if (rootView == null) {
            // The root view is inflated once and reused. On later calls it is first detached from
            // its old parent, which is cast to FrameLayout, because Android will not add a view
            // that already has a parent.
            rootView = inflater.inflate(R.layout.fragment_filter_in, null);
        } else if (rootView.getParent() != null) {
            ((FrameLayout) rootView.getParent()).removeView(rootView);
        }
        super.onCreateView(inflater, container, savedInstanceState);

        return rootView;
    }

    @Override
    public void initView() {
        // Requires rootView to be inflated already and context to be a FilterAct, since it is
        // cast. The tag stored here is also handed to the trade type window.
        tradeType = getTag();

        filterActivity = (FilterAct) context;

        // 开始时间布局，结束时间布局，交易类型布局
        startTimeLayout = (RelativeLayout) rootView.findViewById(R.id.start_time);
        endTimeLayout = (RelativeLayout) rootView.findViewById(R.id.end_time);
        tradeTypeLayout = (RelativeLayout) rootView.findViewById(R.id.trading);

        // 查询按钮
        inquireButton = (Button) rootView.findViewById(R.id.inquire_btn);

        // 开始时间、结束时间，交易类型的文本框
        startTimeText = (TextView) rootView.findViewById(R.id.start_time_text);
        endTimeText = (TextView) rootView.findViewById(R.id.end_time_text);
        tradeTypeText = (TextView) rootView.findViewById(R.id.trade_type_text);

        // 开始时间、结束时间、交易类型的按钮图标
        startTimeButton = (ImageView) rootView.findViewById(R.id.start_time_btn);
        endTimeButton = (ImageView) rootView.findViewById(R.id.end_time_btn);
        tradeTypeButton = (ImageView) rootView.findViewById(R.id.trade_type_btn);

        // 实例化日期窗口
        dateWindow = new CalendarPopupWindow(filterActivity, this);

        // Keeps dateWindowShown in step with the open or closed state the window reports; the
        // trade type window gets a matching listener below.
        dateWindow.setTouchListener(new BasePopupWindow.OnAnchorTouchListener() {

            @Override
            public void onAnchorTouch(boolean flag) {
                dateWindowShown = flag;
            }
        });

        // 实例化交易类型窗口
        tradeTypeWindow = new TradeTypePopupWindow(filterActivity, this);
        tradeTypeWindow.setTradeType(tradeType);

        tradeTypeWindow.setOnAnchorTouchListener(new BasePopupWindow.OnAnchorTouchListener() {

            @Override
            public void onAnchorTouch(boolean flag) {
                tradeTypeWindowShown = flag;
            }
        });

        // Both the layouts and their arrow icons are registered, and each pair shares one case in
        // onPreClick, so either one toggles the same popup.
        addOnclickListener(startTimeLayout);
        addOnclickListener(endTimeLayout);
        addOnclickListener(tradeTypeLayout);
        addOnclickListener(startTimeButton);
        addOnclickListener(endTimeButton);
        addOnclickListener(tradeTypeButton);
        addOnclickListener(inquireButton);

        alreadyPayList = (ListView) rootView.findViewById(R.id.trade_already_list);
        alreadyPayList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount() includes the footer, so this fires when scrolling stops with the last
                // row visible.
                if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && (view.getLastVisiblePosition() == view.getCount() - 1)) {
                    // 滚动到底部时显示加载中并加载下一页
                    alreadyPayFooter.setVisibility(View.VISIBLE);
                    pageHandler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Index of the last visible row, kept so a rebuilt adapter can scroll back to it;
                // with first row 10 and 6 rows visible it is 15.
                alreadyPayLastIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });

        notPayList = (ListView) rootView.findViewById(R.id.trade_not_pay_list);
        notPayList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Same bottom check as the revenue list: getCount() includes the footer. It sends
                // message 1 instead of 0.
                if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && (view.getLastVisiblePosition() == view.getCount() - 1)) {
                    // 滚动到底部时显示加载中并加载下一页
                    notPayFooter.setVisibility(View.VISIBLE);
                    pageHandler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                notPayLastIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });

        setTitle(R.string.settlement);

        // 只有第一次跳转到本界面时才新创建footer
        if (alreadyPayFooter == null) {
            // Footers are added only while the field is null, so a reused fragment does not stack
            // a second footer on its lists. Both start hidden until a scroll reaches the bottom.
            alreadyPayFooter = (LinearLayout) layoutInflater.inflate(R.layout.more, null);
            alreadyPayList.addFooterView(alreadyPayFooter);
        }
        if (notPayFooter == null) {
            notPayFooter = (LinearLayout) layoutInflater.inflate(R.layout.more, null);
            notPayList.addFooterView(notPayFooter);
        }
        alreadyPayFooter.setVisibility(View.GONE);
        notPayFooter.setVisibility(View.GONE);

        // 根据选择的tab决定显示哪一个界面
        if (!tradeType.equals(getString(R.string.expend))) {
            // 显示收入界面
            alreadyPayList.setVisibility(View.VISIBLE);
            // Only one list is visible at a time: the payout list when tradeType equals the expend
            // string, otherwise the revenue list.
            notPayList.setVisibility(View.GONE);
        } else {
            // 显示支出界面
            notPayList.setVisibility(View.VISIBLE);
            alreadyPayList.setVisibility(View.GONE);
        }

        this.setClickActionListener(this);

        setListItemClickListeners();
    }

    @Override
    public void onPreClick(View v) {
        // Each filter field toggles its popup, so a second tap while it is open dismisses it.
        // Before showing, the anchor layout's tag is set to the text view for that field.
        switch (v.getId()) {
        case R.id.start_time_btn:
        case R.id.start_time:
            if (dateWindowShown) {
                dateWindowShown = false;
                dateWindow.dismiss();
            } else {
                dateWindowShown = true;
                startTimeLayout.setTag(startTimeText);
                dateWindow.showBelow(startTimeLayout, startTimeButton);
            }
            break;
        case R.id.end_time_btn:
        case R.id.end_time:
            if (dateWindowShown) {
                dateWindowShown = false;
                dateWindow.dismiss();
            } else {
                dateWindowShown = true;
                endTimeLayout.setTag(endTimeText);
                dateWindow.showBelow(endTimeLayout, endTimeButton);
            }
            break;
        case R.id.trade_type_btn:
        case R.id.trading:
            if (tradeTypeWindowShown) {
                tradeTypeWindowShown = false;
                tradeTypeWindow.dismiss();
            } else {
                tradeTypeWindowShown = true;
                tradeTypeLayout.setTag(tradeTypeText);
                // Hands the id recorded by onPopupitemClick back to the window, or -1 if no item
                // has been clicked yet.
                tradeTypeWindow.setSelectedId(tradeTypeSelectedId);
                tradeTypeWindow.showBelow(tradeTypeLayout, tradeTypeButton);
            }
            break;
        case R.id.inquire_btn:
            // A query resets only the visible side. Its records are cleared, and the adapter, if
            // one exists yet, is notified so old rows disappear before the first page arrives.
            if (!tradeType.equals(getString(R.string.expend))) {
                // 显示收入界面
                alreadyPayRecords.clear();
                if (alreadyPayAdapter != null) {
                    alreadyPayAdapter.notifyDataSetChanged();
                }
                // Paging restarts at page one. The stored total page count and scroll index are
                // kept until the new reply and scrolling replace them.
                revenuePage = "1";
                loadRevenuePage(revenuePage);
            } else {

                notPayRecords.clear();
                if (notPayAdapter != null) {
                    notPayAdapter.notifyDataSetChanged();
                }
                payoutPage = "1";
                loadPayoutPage(payoutPage);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onPostClick(View v) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onEventMainThread(Events.SuccessEvent ajaxMessage) {
        // 隐藏滚动条
        if (alreadyPayFooter != null) {
            // Hidden for any success event, before the tag check, so replies meant for other
            // receivers also hide it.
            alreadyPayFooter.setVisibility(View.GONE);
        }
        if (ajaxMessage.tag.equals(logTag)) {

            // 从数据缓存对象中取出xml内容解析为对象
            String onSuccessData = (String) ajaxMessage.data.get("response");
            // The raw reply sits under response in the event data. The parser's map gives the
            // total page count, and the records are read from the shared cache under
            // revenueListInfo.
            Map<String, String> listInfo = RevenueListParser.getInstance().parse(onSuccessData);
            // 获取页码
            alreadyPayTotalPage = listInfo.get("totalPage");
            // 总页数为0时，下次滚动提示无数据
            alreadyPayShowNoData = "0".equals(alreadyPayTotalPage);
            // 获取缓存在内存中的数据
            @SuppressWarnings("unchecked")
            List<TradeInfo> revenueList = (List<TradeInfo>) CacheHolder.getInstance().getDataCache()
                    .get("revenueListInfo");
            // As with payouts, rows are appended only when the cached list is non-empty and its
            // first record has an id. After that, duplicates by id are removed, and the adapter is
            // rebuilt and scrolled back to alreadyPayLastIndex.
            if (revenueList == null) {
                FileLogger.logWithTag(logTag, "onEventMainThread revenueList == null");
            } else if ((revenueList.size() != 0) && (revenueList.get(0).getId() != null)) {
                // 列表不为空且第一条订单号有值时才刷新
                alreadyPayRecords.addAll(revenueList);
                removeDuplicateRevenues(alreadyPayRecords);
                alreadyPayAdapter = new TradeAlreadyPayFragment.TradeAlreadyPayAdapter(context,
                        alreadyPayRecords);
                alreadyPayList.setAdapter(alreadyPayAdapter);
                alreadyPayAdapter.notifyDataSetChanged();
                alreadyPayList.setSelection(alreadyPayLastIndex);
            }
        }
    }

    @Override
    public void onPopupitemClick(View view) {
        // Stores the id of the clicked popup item; it is passed back through setSelectedId the
        // next time the trade type window opens.
        tradeTypeSelectedId = view.getId();
    }

}
