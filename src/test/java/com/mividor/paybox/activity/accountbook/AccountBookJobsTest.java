/*
 * Drives the account book's screens under Robolectric against a BackendServer started for each
 * test. setUp logs MOBILE in and binds the serial KSN to that user. Each test then seeds trades
 * through receipt, revoke, recharge and transfer, which post straight to the server as MOBILE and
 * pull ids out of the XML answer with field. It opens the screens through openAccountTab, which
 * keeps the ActivityController in homeScreen for later lifecycle steps, waits for rows with rows,
 * pages with scrollToEnd and reads single rows with cell. tearDown stops the server and clears the
 * stub.reader system properties that connectBox and revokeUpToSignature set.
 */
package com.mividor.paybox.activity.accountbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import backend.BackendServer;

import com.mividor.paybox.Jobs;
import com.mividor.paybox.activity.FragmentHome;
import com.mividor.paybox.config.AppConstants;
import com.mividor.paybox.model.StatusManager;
import com.mividor.paybox.model.device.DeviceController;
import com.mividor.paybox.view.accountbook.cancellation.CancleFailFragment;
import com.mividor.paybox.view.accountbook.cancellation.CancleSuccessFragment;
import com.paypaye.paybox.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The account book's jobs through the real screens, against the stand-in backend: the income and
 * payout lists, the filter, settlement, a trade's slip and its revoke. Trades and payouts are made
 * on the stand-in backend beforehand (BackendServer.callAs), as the payment and apply screens' calls
 * would make them.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountBookJobsTest {
  static final String MOBILE = "13800138000";
  static final String PWD = "abc12345";
  static final String KSN = "KSN0000012345";
  static final String PAN = "6222021234567890128";
  /**
   * Begins with PAN, so a card read in a revoke yields PAN as the account number, which
   * revokeUpToSignature asserts.
   */
  static final String TRACK2 = PAN + "=25121010000012345678";
  /**
   * Same yyyy-MM-dd form the settlement and filter screens print; pickToday takes the day of the
   * month from character 8 onward.
   */
  static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

  private BackendServer server;
  /**
   * Set by openAccountTab; the revoke test stops and restarts this controller so home reloads its
   * list.
   */
  private ActivityController<FragmentHome> homeScreen;
  /**
   * Filled on first use by signImage() and reused by every receipt and revoke in the same test,
   * since JUnit makes a new instance per test.
   */
  private String signImage;

  @Before
  public void setUp() throws Exception {
    server = Jobs.startBackend();
    Jobs.logIn(server, MOBILE, PWD);
    // Binding KSN to MOBILE before any trade, because receipts and revokes send KSN as sn.
    server.bindReader(MOBILE, KSN);
  }

  @After
  public void tearDown() {
    server.stop();
    // connectBox and revokeUpToSignature set these; clearing them keeps one test's serial, card
    // and PIN out of the next.
    System.clearProperty("stub.reader.ksn");
    System.clearProperty("stub.reader.card");
    System.clearProperty("stub.reader.pin");
  }

  @Test
  public void incomeListShowsTodaysTotalsAndTradesNewestFirstPagedByTheFooter() throws Exception {
    List<String> ids = new ArrayList<String>();
    // Amounts 1.00 through 12.00: today's total is 1+2+…+12 = 78, shown as 78.00元, and the newest
    // trade, listed first, is 12.00.
    for (int i = 1; i <= 12; i++) {
      ids.add(receipt(i + ".00"));
    }
    final FragmentHome home = openAccountTab();
    final ListView list = (ListView) home.findViewById(R.id.trade_all_pay_list);
    // The first page shows ten rows; the last two arrive only after the footer is scrolled into
    // view.
    rows(list, 10);
    assertEquals("78.00元", text(home, R.id.today_trade_money));
    assertEquals("12", text(home, R.id.trade_total_number));
    assertEquals("12.00元", cell(list, 0, R.id.transAmount));
    assertEquals("消费", cell(list, 0, R.id.transTypeName));

    scrollToEnd(list);
    rows(list, 12);
    assertEquals("1.00元", cell(list, 11, R.id.transAmount));
    // With all 12 loaded, another scroll to the end shows no toast; the no-data toast belongs to a
    // query that found nothing.
    ShadowToast.reset();
    scrollToEnd(list);
    assertNull(ShadowToast.getTextOfLatestToast());

    // The last position is the footer, so clicking it starts nothing; position 0 opens the slip of
    // the newest trade, whose id is ids.get(11).
    list.performItemClick(null, list.getCount() - 1, 0);
    assertNull(shadowOf(home).getNextStartedActivity());
    list.performItemClick(null, 0, 0);
    Intent slip = shadowOf(home).getNextStartedActivity();
    assertEquals(AcquirerCancleAct.class.getName(), slip.getComponent().getClassName());
    assertEquals(ids.get(11), slip.getStringExtra("trans_id"));
  }

  @Test
  public void anEmptyIncomeListAndAnEmptyFilterResultSayNoData() throws Exception {
    final FragmentHome home = openAccountTab();
    ListView list = (ListView) home.findViewById(R.id.trade_all_pay_list);
    // Waiting for the total to read "0" first means the toast checked below comes from the empty
    // answer and not from a list still loading.
    Jobs.runUntil(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return "0".equals(text(home, R.id.trade_total_number));
      }
    });
    scrollToEnd(list);
    assertEquals("暂无查询数据", ShadowToast.getTextOfLatestToast());

    ShadowToast.reset();
    // Opened directly with the same extra the menu's filter button puts in, naming the income
    // child.
    FilterAct filter = Jobs.open(new Intent(home, FilterAct.class).putExtra(FilterAct.EXTRA_CHILD_INDEX, "收入"));
    Jobs.click(filter, R.id.inquire_btn);
    final ListView found = (ListView) filter.findViewById(R.id.trade_already_list);
    Jobs.runUntil(new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        // The scroll is repeated inside the wait, because the query's answer may arrive after the
        // first scroll.
        scrollToEnd(found);
        return "暂无查询数据".equals(ShadowToast.getTextOfLatestToast());
      }
    });

    // A later query with rows no longer counts as empty.
    receipt("10.00");
    // Same filter queried again after a receipt exists; the list must now hold a row and stay
    // quiet on scroll.
    Jobs.click(filter, R.id.inquire_btn);
    rows(found, 1);
    ShadowToast.reset();
    scrollToEnd(found);
    assertNull(ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void payoutListOpensThePayoutsDetail() throws Exception {
    // Recharge first, then transfer; the payout list is newest first, so the transfer is row 0 and
    // the recharge, whose order id is checked, row 1.
    String order = recharge();
    transfer();
    final FragmentHome home = openAccountTab();
    TabHost tabs = innerTabs(home);
    // Tab 1 of the account tab's own TabHost is the payout list.
    tabs.setCurrentTab(1);
    Jobs.run(100);
    final ListView list = (ListView) home.findViewById(R.id.trade_no_pay_list);
    rows(list, 2);
    assertEquals("银行卡转账", cell(list, 0, R.id.trade_type_name));
    assertEquals("手机充值", cell(list, 1, R.id.trade_type_name));
    assertEquals(order, cell(list, 1, R.id.order_id));

    list.performItemClick(null, list.getCount() - 1, 0);
    assertNull(shadowOf(home).getNextStartedActivity());
    list.performItemClick(null, 1, 0);
    final TransDetailAct detail = Jobs.open(shadowOf(home).getNextStartedActivity());
    // The detail page loads from the server after opening, so the wait ends on the price of 50
    // before the other fields are read.
    Jobs.runUntil(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return "50.00元".equals(text(detail, R.id.recharge_money));
      }
    });
    assertEquals("中国移动", text(detail, R.id.supplier));
    // Paid 49.75 and supplier come from the recharge call's amount and maker.
    assertEquals("49.75元", text(detail, R.id.pay_money));
    assertEquals(MOBILE, text(detail, R.id.phone_num));
    assertEquals("手机充值", text(detail, R.id.trade_name));
    Jobs.click(detail, R.id.next_btn);
    assertTrue(detail.isFinishing());
  }

  @Test
  public void filterShowsOnlyTheChosenDatesAndTypeAndOpensTheRow() throws Exception {
    // Four kinds of trade: a 10.00 receipt, a 20.00 receipt that is then revoked (adding a revoke
    // record), a recharge and a transfer; each tab's filter must return exactly one.
    receipt("10.00");
    String revoked = receipt("20.00");
    revoke(revoked);
    recharge();
    transfer();
    final FragmentHome home = openAccountTab();
    // The head button opens a popup menu; its filter button starts FilterAct with the income child
    // named.
    Jobs.click(home, R.id.head_operate);
    PopupWindow menu = popup();
    menu.getContentView().findViewById(R.id.filter_btn).performClick();
    Intent intent = shadowOf(home).getNextStartedActivity();
    assertEquals("收入", intent.getStringExtra(FilterAct.EXTRA_CHILD_INDEX));
    final FilterAct filter = Jobs.open(intent);

    pickToday(filter, R.id.start_time, R.id.start_time_text);
    pickToday(filter, R.id.end_time, R.id.end_time_text);
    pickType(filter, "撤销");
    Jobs.click(filter, R.id.inquire_btn);
    final ListView income = (ListView) filter.findViewById(R.id.trade_already_list);
    rows(income, 1);
    // The extra run gives late rows time to arrive; getCount includes one footer, so 1 means only
    // the revoke row matched.
    Jobs.run(300);
    assertEquals(1, income.getCount() - 1);
    assertEquals("撤销", cell(income, 0, R.id.transTypeName));
    assertEquals("20.00元", cell(income, 0, R.id.transAmount));
    income.performItemClick(null, income.getCount() - 1, 0);
    assertNull(shadowOf(filter).getNextStartedActivity());

    ((TabHost) filter.findViewById(android.R.id.tabhost)).setCurrentTab(1);
    Jobs.run(100);
    pickType(filter, "手机充值");
    Jobs.click(filter, R.id.inquire_btn);
    ListView payouts = (ListView) visible(filter, R.id.trade_not_pay_list);
    rows(payouts, 1);
    Jobs.run(300);
    assertEquals(1, payouts.getCount() - 1);
    payouts.performItemClick(null, 0, 0);
    Intent detail = shadowOf(filter).getNextStartedActivity();
    assertEquals(TransDetailAct.class.getName(), detail.getComponent().getClassName());
    // The recharge row hands its tran_type on to TransDetailAct.
    assertEquals("21", detail.getStringExtra("tran_type"));
    payouts.performItemClick(null, payouts.getCount() - 1, 0);
    assertNull(shadowOf(filter).getNextStartedActivity());
  }

  @Test
  public void settlementShowsTodaysRecordOnceWithOneFooter() throws Exception {
    // Two receipts totalling 150.00 must appear as one pending record for today, settling at
    // 148.83元 as the server computes it.
    receipt("100.00");
    receipt("50.00");
    final FragmentHome home = openAccountTab();
    Jobs.click(home, R.id.head_operate);
    popup().getContentView()
        .findViewById(R.id.settlement_btn).performClick();
    final SettlementAct settlement = Jobs.open(shadowOf(home).getNextStartedActivity());
    final ListView list = (ListView) settlement.findViewById(R.id.settlement_list);
    rows(list, 1);
    // Exactly one footer: opening the screen must not add a second.
    assertEquals(1, list.getFooterViewsCount());
    assertEquals("待结算", cell(list, 0, R.id.trade_states));
    assertEquals(TODAY, cell(list, 0, R.id.merchant_settle_date));
    assertEquals("148.83元", cell(list, 0, R.id.settle_amount));
  }

  @Test
  public void slipShowsTheSignatureAndOffersSendAndRevoke() throws Exception {
    String id = receipt("12.50");
    final AcquirerCancleAct slip = Jobs.open(new Intent(RuntimeEnvironment.getApplication(),
        AcquirerCancleAct.class).putExtra("trans_id", id));
    // cancle_btn turning clickable marks the trade as loaded and revocable before the buttons are
    // tried.
    awaitClickable(slip, R.id.cancle_btn);
    Jobs.click(slip, R.id.send_single_btn);
    Intent send = shadowOf(slip).getNextStartedActivity();
    assertEquals(SendFormAct.class.getName(), send.getComponent().getClassName());
    assertEquals(id, send.getStringExtra("trans_id"));
    // Revoke passes the amount on as the string "12.50" and closes the slip.
    Jobs.click(slip, R.id.cancle_btn);
    Intent cancel = shadowOf(slip).getNextStartedActivity();
    assertEquals(CancleActionAct.class.getName(), cancel.getComponent().getClassName());
    assertEquals("12.50", cancel.getStringExtra("trans_amount"));
    assertTrue(slip.isFinishing());
  }

  @Test
  public void revokeReadsTheCardSignsAndShowsTheRevokeThenTheListShowsIt() throws Exception {
    String id = receipt("12.50");
    final FragmentHome home = openAccountTab();
    // The box must be connected and listed as the user's device before the revoke screen reads the
    // card.
    connectBox(home);
    CancleActionAct cancel = revokeUpToSignature(id);
    awaitPage(cancel, CancleSuccessFragment.class);
    assertEquals("12.50", text(cancel, R.id.trans_amount));
    assertEquals("个人商户8000", text(cancel, R.id.merchant_name));

    // Home is stopped while the success page's back-home button runs, then restarted so its resume
    // reloads; newest first, row 0 is the new revoke and row 1 the original, now marked revoked.
    homeScreen.pause().stop();
    cancel.findViewById(R.id.back_home_btn).performClick();
    homeScreen.restart().start().resume();
    ListView list = (ListView) home.findViewById(R.id.trade_all_pay_list);
    rows(list, 2);
    assertEquals("撤销", cell(list, 0, R.id.transTypeName));
    assertEquals("已撤销", cell(list, 1, R.id.transStatusName));
  }

  @Test
  public void aSecondRevokeIsRefusedOnTheSlipAndByTheServer() throws Exception {
    String id = receipt("12.50");
    revoke(id);
    final AcquirerCancleAct slip = Jobs.open(new Intent(RuntimeEnvironment.getApplication(),
        AcquirerCancleAct.class).putExtra("trans_id", id));
    // send_single_btn turning clickable marks the slip loaded; for a trade already revoked the
    // revoke button stays unclickable.
    awaitClickable(slip, R.id.send_single_btn);
    assertFalse(slip.findViewById(R.id.cancle_btn).isClickable());

    final FragmentHome home = openAccountTab();
    connectBox(home);
    // Even when the revoke screen is driven directly, the server refuses and the fail page shows
    // its reason.
    CancleActionAct cancel = revokeUpToSignature(id);
    awaitPage(cancel, CancleFailFragment.class);
    assertEquals("该交易已撤销，不能重复撤销", text(cancel, R.id.trade_fail));
  }

  // ---- the screens ----

  /**
   * The home screen after logging in, on its account tab. Robolectric's TabHost does not report
   * the first tab it adds, as Android's does, so the income tab is selected as Android would.
   */
  private FragmentHome openAccountTab() throws Exception {
    // setup() runs create through resume; the controller is kept so a test can cycle home's
    // lifecycle.
    homeScreen = Robolectric.buildActivity(FragmentHome.class).setup();
    FragmentHome home = homeScreen.get();
    ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(FragmentHome.TabPage.FRAGMENTACCOUNT.index);
    Jobs.run(100);
    innerTabs(home).setCurrentTab(0);
    Jobs.run(100);
    return home;
  }

  /** The account tab's own income / payout tabs. */
  private static TabHost innerTabs(FragmentHome home) {
    // realtabcontent sits inside the account tab's TabHost; walking up the parents finds the
    // nearest enclosing one.
    View view = home.findViewById(R.id.realtabcontent);
    while (!(view instanceof TabHost)) {
      view = (View) view.getParent();
    }
    return (TabHost) view;
  }

  private static PopupWindow popup() {
    // Robolectric keeps the last PopupWindow the app showed, so callers open a popup just before
    // reading it.
    return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
  }

  /**
   * Connects the Bluetooth box whose serial the user has bound, as the Bluetooth manage screen
   * does, and refreshes the user's bound readers as the app does after a trade.
   */
  private void connectBox(FragmentHome home) throws Exception {
    // Set before connecting, so the serial the reader reports, awaited below, is KSN.
    System.setProperty("stub.reader.ksn", KSN);
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    DeviceController.getInstance().getMposReader().connectDevice("00:11:22:33:44:55");
    DeviceController.getInstance().getMposReader().prefetchKsn();
    Jobs.runUntil(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return KSN.equals(DeviceController.getInstance().getCardReader().getKsn());
      }
    });
    // Refetching the user so the cached login info lists KSN among its devices; the second wait
    // ends when it does.
    StatusManager.getInstance().fetchUserInfo(home);
    Jobs.runUntil(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return com.mividor.paybox.cache.CacheAccessor.getLoginInfo().getDeviceList().contains(KSN);
      }
    });
  }

  /** The revoke from the instruction to a signed slip sent: the box reads the card and PIN. */
  private CancleActionAct revokeUpToSignature(String id) throws Exception {
    final CancleActionAct cancel = Jobs.open(new Intent(RuntimeEnvironment.getApplication(),
        CancleActionAct.class).putExtra("trans_id", id).putExtra("trans_amount", "12.50"));
    // Card and PIN the reader returns once the revoke asks for them.
    System.setProperty("stub.reader.card", TRACK2);
    System.setProperty("stub.reader.pin", "123456");
    Jobs.click(cancel, R.id.next_btn);
    // Pressing next keeps the flow inside CancleActionAct, switching its pages rather than
    // starting an activity.
    assertNull(shadowOf(cancel).getNextStartedActivity());
    Jobs.runUntil(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        // The sketchpad appears only after the card and PIN have been read, so the card checks
        // follow it.
        return cancel.findViewById(R.id.sketchpad) != null;
      }
    });
    assertEquals(PAN, cancel.getAccountNo());
    assertEquals(KSN, cancel.getSn());
    assertEquals("12.50元", text(cancel, R.id.money));
    ViewGroup pad = (ViewGroup) cancel.findViewById(R.id.sketchpad);
    // The stroke goes to the pad's first child before next sends the signed revoke.
    stroke(pad.getChildAt(0));
    Jobs.click(cancel, R.id.next_btn);
    return cancel;
  }

  /** Waits until the revoke shows this page (its success or its failure). */
  private static void awaitPage(final CancleActionAct cancel, final Class<?> page) throws Exception {
    Jobs.runUntil(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        // Both pages are hosted in modify_fragment; the wait ends only when the requested class is
        // the one shown.
        return page.isInstance(cancel.getSupportFragmentManager().findFragmentById(R.id.modify_fragment));
      }
    });
  }

  private static void awaitClickable(final Activity activity, final int id) throws Exception {
    Jobs.runUntil(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return activity.findViewById(id).isClickable();
      }
    });
  }

  private static void stroke(View pad) {
    // Event times start at the current uptime and step by 10 ms; the line runs from (10,10) to
    // (60,40).
    long t = SystemClock.uptimeMillis();
    pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
    pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
    pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 40, 0));
  }

  private static void pickToday(FilterAct filter, int row, int textId) throws Exception {
    visible(filter, row).performClick();
    ViewGroup calendar = (ViewGroup) popup().getContentView();
    // parseInt drops a leading zero, so a day "07" becomes 7, matching the calendar cell's text.
    int day = Integer.parseInt(TODAY.substring(8));
    // Children before index 2 are not searched; each later child is taken as a row of day cells.
    // If no cell matches, the method returns without checking the label.
    for (int r = 2; r < calendar.getChildCount(); r++) {
      ViewGroup week = (ViewGroup) calendar.getChildAt(r);
      for (int c = 0; c < week.getChildCount(); c++) {
        TextView cell = (TextView) week.getChildAt(c);
        if (cell.getText().toString().equals(String.valueOf(day))) {
          cell.performClick();
          assertEquals(TODAY, ((TextView) visible(filter, textId)).getText().toString());
          return;
        }
      }
    }
  }

  private static void pickType(FilterAct filter, String name) {
    // Every row whose first text equals name is clicked, since the loop does not stop; the label
    // assert below fails if none matched.
    visible(filter, R.id.trading).performClick();
    ListView types = (ListView) popup().getContentView();
    for (int i = 0; i < types.getCount(); i++) {
      View row = types.getAdapter().getView(i, null, types);
      if (name.equals(firstText(row))) {
        types.performItemClick(row, i, i);
      }
    }
    assertEquals(name, ((TextView) visible(filter, R.id.trade_type_text)).getText().toString());
  }

  /**
   * Depth-first search returning the first TextView's text, or null when the tree holds none.
   */
  private static String firstText(View view) {
    if (view instanceof TextView) {
      return ((TextView) view).getText().toString();
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      String text = firstText(((ViewGroup) view).getChildAt(i));
      if (text != null) {
        return text;
      }
    }
    return null;
  }

  /** The view with this id in the tab now shown (both filter tabs hold the same ids). */
  private static View visible(Activity activity, int id) {
    // Both filter tabs carry these ids, so all matches are collected and the first shown wins; if
    // none is shown the first found is returned, and get(0) throws if none exists.
    List<View> found = new ArrayList<View>();
    collect(activity.getWindow().getDecorView(), id, found);
    for (View v : found) {
      if (v.isShown()) {
        return v;
      }
    }
    return found.get(0);
  }

  private static void collect(View view, int id, List<View> found) {
    // Preorder walk of the whole view tree, adding every view with this id.
    if (view.getId() == id) {
      found.add(view);
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        collect(((ViewGroup) view).getChildAt(i), id, found);
      }
    }
  }

  /** Scrolls the list until its footer is in view and lets it come to rest, as a user does. */
  private static void scrollToEnd(ListView list) throws Exception {
    // The last position is the footer.
    list.setSelection(list.getCount() - 1);
    Jobs.run(100);
    ((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener"))
        .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    Jobs.run(100);
  }

  private static void rows(final ListView list, final int count) throws Exception {
    Jobs.runUntil(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        // Footers are left out, so count is data rows; the adapter stays null until the screen
        // sets it.
        return list.getAdapter() != null && list.getCount() - list.getFooterViewsCount() >= count;
      }
    });
  }

  private static String cell(ListView list, int position, int id) {
    // A fresh row view is built from the adapter at this position, so rows scrolled off screen can
    // be read too.
    return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
  }

  private static String text(Activity activity, int id) {
    // Goes through visible(), so with duplicate ids the shown copy is read.
    return ((TextView) visible(activity, id)).getText().toString();
  }

  // ---- earlier calls on the backend, as the payment and apply screens make them ----

  private String receipt(String amount) throws Exception {
    // Posts c_receipt as MOBILE with KSN, PAN and the uploaded signature, and returns the new
    // trade's trans_id.
    return field(call(AppConstants.receiptUrl, "tradeId", "c_receipt", "sn", KSN, "trans_amount", amount,
        "account_no", PAN, "trans_pwd", "0123456789ABCDEF", "sign_img", signImage()), "trans_id");
  }

  private void revoke(String id) throws Exception {
    // field asserts success, so a refused revoke fails the test here.
    field(call(AppConstants.revokeTradeUrl, "tradeId", "c_revokeTrade", "trans_id", id, "sn", KSN,
        "account_no", PAN, "trans_pwd", "0123456789ABCDEF", "sign_img", signImage()), "trans_id");
  }

  private String recharge() {
    // Returns the order_id the payout list must show for this recharge.
    return field(call(AppConstants.mobileRechargeUrl, "tradeId", "c_mobileRecharge", "mobile", MOBILE,
        "price", "50", "maker", "移动", "amount", "49.75", "sn", KSN, "card_no", PAN, "card_pwd", "1"), "order_id");
  }

  private void transfer() {
    // The path is built on baseUrl so call can strip it like the others.
    field(call(AppConstants.baseUrl + "trans/cardTranfer.do", "amount", "100.00", "cardNo", PAN,
        "bankId", "ICBC", "bankCardNo", "6222020000000000001", "userName", "张三"), "orderId");
  }

  private String signImage() throws Exception {
    // Uploaded once, on the first receipt or revoke of a test.
    if (signImage == null) {
      signImage = server.uploadSignature();
    }
    return signImage;
  }

  private String call(String url, String... params) {
    // url must begin with AppConstants.baseUrl; only the rest is sent, e.g. baseUrl +
    // "trans/cardTranfer.do" goes as "trans/cardTranfer.do".
    return server.callAs(MOBILE, url.substring(AppConstants.baseUrl.length()), params);
  }

  private static String field(String xml, String tag) {
    // The value is matched up to the next '<', so only plain text inside the tag; the first
    // occurrence is returned.
    Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(xml);
    // The whole answer is the failure message, so a refusal shows the server's reason.
    assertTrue(xml, xml.contains("<succeed>true</succeed>") && m.find());
    return m.group(1);
  }
}
