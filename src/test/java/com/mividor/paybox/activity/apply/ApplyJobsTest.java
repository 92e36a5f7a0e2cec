/*
 * Drives the app's service screens end to end under Robolectric, each test starting from the home
 * grid and walking the screens a user would see. Every test gets a fresh local backend and boots
 * from LoadingAct to the home fragment. The reader's KSN and card come from system properties,
 * which setUp sets and tearDown clears, and a headset-plug broadcast wakes the reader. Helpers
 * fill entry screens, pick rows from popups and wait with Jobs.runUntil until a condition holds.
 * The intent each screen starts is passed to Jobs.open to reach the next activity, so every step
 * depends on the one before it having started a screen. Paid flows need logIn first, so the server
 * and the cached login info both know the bound reader.
 */
package com.mividor.paybox.activity.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import backend.BackendServer;

import com.mividor.paybox.Jobs;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.FragmentHome;
import com.mividor.paybox.activity.LoadingAct;
import com.mividor.paybox.activity.ZFTApp;
import com.mividor.paybox.activity.apply.banktransfer.BankTransferAct;
import com.mividor.paybox.activity.apply.banktransfer.BankTransferComAct;
import com.mividor.paybox.activity.apply.banktransfer.BankTransferSucceedAct;
import com.mividor.paybox.activity.apply.buydevice.BuyDeviceAct;
import com.mividor.paybox.activity.apply.checkbalance.BalanceCheckAct;
import com.mividor.paybox.activity.apply.checkbalance.ComfireBalanceSucceedAct;
import com.mividor.paybox.activity.apply.creditpayment.CreditPaymentAct;
import com.mividor.paybox.activity.apply.creditpayment.CreditPaymentComAct;
import com.mividor.paybox.activity.apply.creditpayment.CreditPaymentSucceedAct;
import com.mividor.paybox.activity.apply.phonecharge.PhoneChargeAct;
import com.mividor.paybox.activity.apply.phonecharge.PhoneChargeComAct;
import com.mividor.paybox.activity.apply.phonecharge.PhoneChargeSucceedAct;
import com.mividor.paybox.activity.apply.phonecharge.QuickChargeComAct;
import com.mividor.paybox.activity.apply.qrcode.CaptureActivity;
import com.mividor.paybox.activity.apply.qrcode.CaptureResultAct;
import com.mividor.paybox.activity.apply.traderecord.HistoryDetailAct;
import com.mividor.paybox.activity.apply.traderecord.HistoryTradeAct;
import com.mividor.paybox.activity.login.LoginAct;
import com.mividor.paybox.cache.CacheAccessor;
import com.mividor.paybox.cache.CacheHolder;
import com.mividor.paybox.model.StatusManager;
import com.mividor.paybox.model.device.DeviceController;
import com.mividor.paybox.model.xml.PubDataParser;
import com.mividor.paybox.widget.dialog.LoadingDialog2;
import com.paypaye.paybox.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/** The apply services, each from the home grid through its screens, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ApplyJobsTest {
  /**
   * MOBILE and PWD are used both to register the user on the server and to log in through the app,
   * so the two always agree.
   */
  static final String MOBILE = "13800138000";
  static final String PWD = "abc123";
  /**
   * KSN is both the reader's property and the device bound on the server; logIn only stops waiting
   * when the cached bound devices contain this same value.
   */
  static final String KSN = "KSN0000012345";
  static final String PAN = "6222021234567890128";
  /**
   * The card field only ever shows the part before '=', so awaitCard compares it with PAN;
   * changing PAN without CARD, or the reverse, makes those waits never end.
   */
  static final String CARD = PAN + "=25121010000012345678";

  /**
   * A new server is started for each test in setUp and stopped in tearDown, so no account or
   * record carries over between tests.
   */
  private BackendServer server;
  /**
   * Every tap starts from this activity, whose first tab holds the service grid.
   */
  private FragmentHome home;

  @Before
  public void setUp() throws Exception {
    // The backend starts before any screen exists, so requests made while the app boots already
    // reach it.
    server = Jobs.startBackend();
    // Both properties are set before the first activity is built, so a reader created at any later
    // point sees them.
    System.setProperty("stub.reader.ksn", KSN);
    System.setProperty("stub.reader.card", CARD);
    // setup() runs create, start and resume; runUntilStarted then waits for the loading screen to
    // start its next screen, which Jobs.open turns into the home fragment.
    Activity loading = Robolectric.buildActivity(LoadingAct.class).setup().get();
    home = Jobs.open(Jobs.runUntilStarted(loading));
    ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(0);
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Plugs the stand-in audio reader, bound to the user, and waits for its KSN. */
  private void plugReader() throws Exception {
    // The server binds the reader before the plug, so the KSN read after the broadcast already
    // belongs to MOBILE.
    server.bindReader(MOBILE, KSN);
    // A state of 1 with a microphone of 1 announces a plugged headset with a microphone, which is
    // what wakes the reader.
    home.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1)
        .putExtra("microphone", 1));
    // Returns only once the controller reports CODE_KSN_DONE, so a test never reads a card before
    // the reader has identified itself.
    Jobs.runUntil(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return DeviceController.getInstance().getState() == DeviceController.CODE_KSN_DONE;
      }
    });
  }

  /** Logs in (Jobs.logIn makes new readers), binds and plugs the reader, as DeviceManageAct would. */
  private void logIn() throws Exception {
    // The reader must be plugged after this call, not before it, since a reader made before login
    // would not be the one in use.
    Jobs.logIn(server, MOBILE, PWD);
    plugReader();
    // fetchUserInfo refreshes the cached login info; waiting for KSN in its bound devices makes
    // sure later screens see the reader as bound.
    StatusManager.getInstance().fetchUserInfo(home);
    Jobs.runUntil(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return CacheAccessor.getLoginInfo().getBoundDevices().contains(KSN);
      }
    });
  }

  @After
  public void tearDown() {
    // Clearing both properties keeps this test's card from reaching the next test in the same JVM.
    System.clearProperty("stub.reader.card");
    System.clearProperty("stub.reader.ksn");
    // A screen left waiting for public data keeps the shared wait dialog open.
    LoadingDialog2.getInstance().dismiss();
    // The server stops last, after the dialog is gone, so nothing still showing can ask it for
    // more.
    server.stop();
  }

  /** Taps the grid cell of the service at this position and answers the screen it starts. */
  private <T extends Activity> T tap(int position) throws Exception {
    // Positions map to services in the order the login test lists them: 0 balance, 1 transfer, 2
    // credit, 3 phone charge, 4 buy reader, 5 QR pay.
    GridView grid = (GridView) home.findViewById(R.id.main_home_vp);
    // getView builds the cell without a layout pass; performItemClick hands it to the grid's
    // listener with position used as both index and id.
    grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    // The started intent is taken from home, so tap works only for screens that home itself
    // starts; T is whatever type the caller assigns.
    return Jobs.open(Jobs.runUntilStarted(home));
  }

  private static String text(Activity activity, int id) {
    // The view must exist and be a TextView, or this throws instead of failing an assertion.
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /** Waits for the stand-in card to show in the card field. */
  private static void awaitCard(final Activity screen) throws Exception {
    Jobs.runUntil(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        // Compares with PAN and not CARD, since the field shows only the account part of the card
        // data.
        return text(screen, R.id.balance_please_card).equals(PAN);
      }
    });
  }

  /** Switches the screen's account entry to the reader, and waits for the card it reads. */
  private static void swipeMode(final Activity screen) throws Exception {
    // The toggle switches account entry from typing to the reader; the account field turning GONE
    // shows that the switch has taken effect.
    Jobs.click(screen, R.id.credit_payment_on_off);
    Jobs.runUntil(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return screen.findViewById(R.id.bank_receaccount).getVisibility() == View.GONE;
      }
    });
    awaitCard(screen);
  }

  /** Leaves the screen for another and comes back to it, as Android pauses and resumes it. */
  private static void leaveAndReturn(Activity screen) {
    // Pause followed directly by resume, with no stop, runs the screen's onPause and onResume code
    // without starting another activity.
    new Instrumentation().callActivityOnPause(screen);
    new Instrumentation().callActivityOnResume(screen);
  }

  @Test
  public void balanceInquiryAfterLoginShowsBankCardAndBalance() throws Exception {
    // The user is registered but not logged in, so tapping the balance cell at position 0 leads to
    // the login screen first.
    server.registerUser(MOBILE, PWD);
    // Plugging before login means the balance screen opened after login can read the card straight
    // away.
    plugReader();
    Activity login = tap(0);
    Jobs.type(login, R.id.login_account, MOBILE);
    Jobs.type(login, R.id.login_pwd, PWD);
    Jobs.click(login, R.id.login_bt);
    // After a successful login the login screen itself starts BalanceCheckAct, so the service
    // tapped before login is resumed.
    BalanceCheckAct balance = Jobs.open(Jobs.runUntilStarted(login));
    awaitCard(balance);
    Jobs.type(balance, R.id.balance_password, "123456");
    Jobs.click(balance, R.id.check_next_step);
    Activity result = Jobs.open(Jobs.runUntilStarted(balance));
    assertEquals(ComfireBalanceSucceedAct.class, result.getClass());
    // Balance, masked number and bank name all come from the server's answer; the mask keeps the
    // first six and last four digits of PAN, 622202 and 0128, with six stars between.
    assertEquals("10000.00元", text(result, R.id.money));
    assertEquals("622202******0128", text(result, R.id.card_no));
    assertEquals("银联卡", text(result, R.id.bank_name));
  }

  /** Opens the bank field's popup and taps the row that shows this text. */
  private static void pick(Activity screen, int field, String label) {
    Jobs.click(screen, field);
    // Takes the newest popup in the app, so the field click must have opened one; if it did not,
    // popup is null and this throws.
    PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    ListView list = find(popup.getContentView());
    // Each row is built through the adapter and matched by substring of all its texts, so the
    // first row containing label wins, even if its text is longer than label.
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      View row = list.getAdapter().getView(i, null, list);
      if (texts(row).contains(label)) {
        list.performItemClick(row, i, i);
        return;
      }
    }
    // A missing label fails with an AssertionError naming it, rather than picking nothing
    // silently.
    throw new AssertionError(label + " not in the popup");
  }

  /**
   * Depth-first search that answers the first ListView in the tree, or null when there is none.
   */
  private static ListView find(View view) {
    if (view instanceof ListView) {
      return (ListView) view;
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      ListView found = find(((ViewGroup) view).getChildAt(i));
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /**
   * Joins every TextView's text under view, with a space after each child, for substring checks; a
   * view that is neither text nor a group gives an empty string.
   */
  private static String texts(View view) {
    if (view instanceof TextView) {
      return ((TextView) view).getText().toString();
    }
    StringBuilder sb = new StringBuilder();
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      sb.append(texts(((ViewGroup) view).getChildAt(i))).append(' ');
    }
    return sb.toString();
  }

  /** Reads the stand-in card on a confirm screen, types the PIN and taps pay. */
  private static Intent swipeAndPay(Activity screen, int payButton) throws Exception {
    // The card must show before the PIN is typed, so the pay step has both the account and the
    // PIN.
    awaitCard(screen);
    Jobs.type(screen, R.id.balance_password, "123456");
    Jobs.click(screen, payButton);
    // Answers the started intent rather than the activity, so callers can open it or, after a
    // refusal, expect none.
    return Jobs.runUntilStarted(screen);
  }

  /** Fills the transfer of this amount in from the home grid and answers its confirm screen. */
  private BankTransferComAct transfer(String bank, String account, String name, String amount) throws Exception {
    // Position 1 opens the transfer entry when logged in.
    BankTransferAct entry = tap(1);
    pick(entry, R.id.bank_edit, bank);
    Jobs.type(entry, R.id.bank_receaccount, account);
    Jobs.type(entry, R.id.bank_rece_name, name);
    Jobs.type(entry, R.id.bank_rec_price, amount);
    Jobs.type(entry, R.id.bank_rec_useing, "房租");
    Jobs.click(entry, R.id.bank_next_step);
    BankTransferComAct confirm = Jobs.open(Jobs.runUntilStarted(entry));
    // The confirm screen echoes the account it received, which catches the entry screen passing
    // the wrong extra.
    assertEquals(account, text(confirm, R.id.bta_txtvew_reciveaccount));
    return confirm;
  }

  /** Repays 200 yuan of a credit card from the home grid and answers the success screen. */
  private Activity repay() throws Exception {
    CreditPaymentAct entry = tap(2);
    pick(entry, R.id.bank_edit, "工商银行");
    Jobs.type(entry, R.id.bank_receaccount, "4367421234567890");
    Jobs.type(entry, R.id.card_user_name, "张三");
    Jobs.type(entry, R.id.credit_payment_edtxt_money, "200.00");
    // remind_account ticks the agreement box; without it next step stops with the select_read
    // toast, as the repayment check test shows.
    Jobs.click(entry, R.id.remind_account);
    Jobs.click(entry, R.id.credit_next_step);
    CreditPaymentComAct confirm = Jobs.open(Jobs.runUntilStarted(entry));
    assertEquals("4367421234567890", text(confirm, R.id.cpc_credit_card));
    // Answers whatever screen pay starts; callers assert that it is the success screen.
    return Jobs.open(swipeAndPay(confirm, R.id.credit_comfire_payment));
  }

  @Test
  public void bankTransferSendsAndShowsTheTransfer() throws Exception {
    logIn();
    Activity done = Jobs.open(swipeAndPay(transfer("工商银行", "6217001234567890", "张三", "100.00"),
        R.id.bta_comfire_payment));
    assertEquals(BankTransferSucceedAct.class, done.getClass());
    assertEquals("张三", text(done, R.id.transfer_receive_usename));
    assertEquals("100.00元", text(done, R.id.transfer_money));
    // The reader reads again, without a replug, for a second transfer and the services after it.
    done = Jobs.open(swipeAndPay(transfer("中国建设银行", "6217000010203040506", "赵六", "1200"),
        R.id.bta_comfire_payment));
    assertEquals("赵六", text(done, R.id.transfer_receive_usename));
    // More than the card holds: the server refuses, and the app's error dialog shows instead of success.
    BankTransferComAct refused = transfer("招商银行", "6214830100998877", "王五", "20000");
    awaitCard(refused);
    Jobs.type(refused, R.id.balance_password, "123456");
    Jobs.click(refused, R.id.bta_comfire_payment);
    // Waits for the newest dialog to be showing with the app's error text, rather than for a new
    // screen.
    Jobs.runUntil(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing()
            && texts(dialog.getWindow().getDecorView()).contains("数据获取失败");
      }
    });
    // Div_random: a new 4-hex token before the random number of the card read.
    assertTrue(refused.getBaseParams().get("Div_random")
        .matches("[0-9A-F]{4}" + DeviceController.getInstance().cardInfo.getDivRandom()));
    // No screen was started, so the refusal never reaches the success screen.
    assertEquals(null, shadowOf(refused).getNextStartedActivity());
    // Repaying and topping up after the refusal show that the reader and the session still work.
    assertEquals(CreditPaymentSucceedAct.class, repay().getClass());
    assertEquals(PhoneChargeSucceedAct.class, topUp().getClass());
    // The transfer and repayment answers, with their card numbers, stay out of the log.
    for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
      assertFalse(item.msg, item.msg.contains("******"));
    }
  }

  @Test
  public void transferOfSharedBankDataSendsThatBanksId() throws Exception {
    logIn();
    ((ZFTApp) home.getApplication()).setBankName("招商银行=6214830100998877=王五=100.00=0.00=房租=T1");
    BankTransferComAct confirm = Jobs.open(new Intent(home, BankTransferComAct.class));
    Activity done = Jobs.open(swipeAndPay(confirm, R.id.bta_comfire_payment));
    assertEquals("王五", text(done, R.id.transfer_receive_usename));
  }

  @Test
  public void transferPrefillsStoredPayeeValuesOverAnEarlierPick() throws Exception {
    logIn();
    ZFTApp app = (ZFTApp) home.getApplication();
    // A payee account and name stored without an order number.
    app.setCardType("6217001234567890");
    app.setPhoneNumber("张三");
    BankTransferAct entry = tap(1);
    assertEquals("6217001234567890", text(entry, R.id.bank_receaccount));
    // A stored record's bank replaces the one picked before.
    pick(entry, R.id.bank_edit, "招商银行");
    // A '|'-separated record whose second field is a bank name; the entry screen reads it on
    // resume, and it replaces the bank picked just before.
    app.setUserId("0|中国建设银行|张三|6217001234567890");
    leaveAndReturn(entry);
    Jobs.type(entry, R.id.bank_rec_price, "100");
    Jobs.click(entry, R.id.bank_next_step);
    // The intent is inspected without being opened, to check the bank extras the entry screen
    // passes on.
    Intent confirm = shadowOf(entry).getNextStartedActivity();
    assertEquals("中国建设银行", confirm.getStringExtra("BANK_NAME"));
    // BANK_ID must be the id belonging to the record's bank, not to the bank picked earlier.
    assertEquals("0105", confirm.getStringExtra("BANK_ID"));
    // Without the public bank list the screen still opens with the stored values.
    PubDataParser.getInstance().setBankList(null);
    assertEquals("6217001234567890", text(tap(1), R.id.bank_receaccount));
  }

  @Test
  public void creditCardRepaymentSendsAndShowsTheRepayment() throws Exception {
    logIn();
    Activity done = repay();
    assertEquals(CreditPaymentSucceedAct.class, done.getClass());
    assertEquals("200.00元", text(done, R.id.pay_price));
    assertEquals("436742******7890", text(done, R.id.payment_credit_number));
  }

  @Test
  public void repaymentPrefillsStoredValuesWithOrWithoutTheBankList() throws Exception {
    logIn();
    ZFTApp app = (ZFTApp) home.getApplication();
    // The repayment entry shows the value set through setSessionKey in its account field.
    app.setSessionKey("4367421234567890");
    assertEquals("4367421234567890", text(tap(2), R.id.bank_receaccount));
    PubDataParser.getInstance().setBankList(null);
    // In this record the second field is the account, the eighth the bank and the ninth the name;
    // the name must show even with no bank list.
    app.setUserId("0|4367421234567890|2|3|4|5|6|工商银行|张三");
    assertEquals("张三", text(tap(2), R.id.card_user_name));
  }

  @Test
  public void entrySwitchedToSwipeIsCardEntryAgainOnReturn() throws Exception {
    logIn();
    BankTransferAct transfer = tap(1);
    // Swipe mode is switched on and the screen left; on return the account is typed again, and
    // REC_ACCOUNT must be that typed number, not the card read.
    swipeMode(transfer);
    leaveAndReturn(transfer);
    pick(transfer, R.id.bank_edit, "招商银行");
    Jobs.type(transfer, R.id.bank_receaccount, "6217001234567890");
    Jobs.type(transfer, R.id.bank_rece_name, "张三");
    Jobs.type(transfer, R.id.bank_rec_price, "100");
    Jobs.click(transfer, R.id.bank_next_step);
    assertEquals("6217001234567890", shadowOf(transfer).getNextStartedActivity().getStringExtra("REC_ACCOUNT"));
    // The same check for repayment, whose typed account must arrive as CreditAccount.
    CreditPaymentAct repayment = tap(2);
    swipeMode(repayment);
    leaveAndReturn(repayment);
    pick(repayment, R.id.bank_edit, "工商银行");
    Jobs.type(repayment, R.id.bank_receaccount, "4367421234567890");
    Jobs.type(repayment, R.id.card_user_name, "张三");
    Jobs.type(repayment, R.id.credit_payment_edtxt_money, "200.00");
    Jobs.click(repayment, R.id.remind_account);
    Jobs.click(repayment, R.id.credit_next_step);
    assertEquals("4367421234567890", shadowOf(repayment).getNextStartedActivity().getStringExtra("CreditAccount"));
  }

  /** Opens the service's trade history from its screen; its newest row must show this amount. */
  private HistoryTradeAct history(int position, String amount) throws Exception {
    // head_operate in the service's header opens its trade history.
    Activity entry = tap(position);
    Jobs.click(entry, R.id.head_operate);
    HistoryTradeAct history = Jobs.open(Jobs.runUntilStarted(entry));
    final ListView list = (ListView) history.findViewById(R.id.trade_his_list);
    Jobs.runUntil(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        // Waits until the list holds more than one row, then requires exactly two, with the newest
        // at row 0.
        return list.getAdapter() != null && list.getAdapter().getCount() > 1;
      }
    });
    assertEquals(2, list.getAdapter().getCount());
    assertTrue(texts(list.getAdapter().getView(0, null, list)).contains(amount));
    return history;
  }

  /** Fills a 50 yuan China Mobile top-up in from the home grid; answers its confirm screen. */
  private PhoneChargeComAct topUpConfirm() throws Exception {
    PhoneChargeAct entry = tap(3);
    Jobs.type(entry, R.id.pho_number, "13912345678");
    Jobs.type(entry, R.id.pho_num_again, "13912345678");
    // Picking the price sets the amount to pay straight away; for this number 50元 costs 49.75元.
    pick(entry, R.id.money_edittext, "50元");
    assertEquals("49.75元", text(entry, R.id.amount));
    Jobs.click(entry, R.id.phone_next_step);
    PhoneChargeComAct confirm = Jobs.open(Jobs.runUntilStarted(entry));
    // The same confirm screen serves QR pay with a different title, so the title tells the two
    // flows apart.
    assertEquals(entry.getString(R.string.phone_recharge_title), text(confirm, R.id.head_title));
    assertEquals("49.75元", text(confirm, R.id.cha_pho_tel_cost));
    return confirm;
  }

  /** Tops up 50 yuan of China Mobile credit from the home grid; answers the success screen. */
  private Activity topUp() throws Exception {
    return Jobs.open(swipeAndPay(topUpConfirm(), R.id.pho_comfire_charge));
  }

  @Test
  public void phoneTopUpChargesTheCarrierPrice() throws Exception {
    logIn();
    Activity done = topUp();
    assertEquals(PhoneChargeSucceedAct.class, done.getClass());
    assertEquals("13912345678", text(done, R.id.chr_phone_num));
    assertEquals("49.75元", text(done, R.id.chr_tel_cost));
  }

  @Test
  public void quickTopUpPaysWithThePayPasswordAndShowsTheTopUp() throws Exception {
    logIn();
    // Sets a pay password and deposit card for MOBILE on the server, so the quick charge can pay
    // with pay123 instead of a card.
    server.callAs(MOBILE, "client/base/setPayPwd.html", "pay_pwd", "pay123", "deposit_card_no", PAN,
        "deposit_bank_code", "ICBC", "card_type", "1", "deposit_name", "张三", "deposit_bank_tel", MOBILE);
    PhoneChargeComAct confirm = topUpConfirm();
    ((ZFTApp) home.getApplication()).setVersion("13912345678=50=49.75=移动=话费");
    // startQuickCharge is called directly, not through a view click.
    confirm.startQuickCharge();
    QuickChargeComAct quick = Jobs.open(Jobs.runUntilStarted(confirm));
    assertEquals("13912345678", text(quick, R.id.phone_num));
    Jobs.type(quick, R.id.pay_pwd, "pay123");
    Jobs.click(quick, R.id.next_btn);
    Activity done = Jobs.open(Jobs.runUntilStarted(quick));
    assertEquals(PhoneChargeSucceedAct.class, done.getClass());
    assertEquals("13912345678", text(done, R.id.chr_phone_num));
    assertEquals("49.75元", text(done, R.id.chr_tel_cost));
  }

  @Test
  public void topUpNumberOfAnotherCarrierAfterAPickNeedsANewPick() throws Exception {
    logIn();
    PhoneChargeAct entry = tap(3);
    Jobs.type(entry, R.id.pho_number, "13912345678");
    Jobs.type(entry, R.id.pho_num_again, "13912345678");
    pick(entry, R.id.money_edittext, "50元");
    // Typing another carrier's number after a pick clears the price, and next step then starts
    // nothing until a new price is picked.
    Jobs.type(entry, R.id.pho_number, "18612345678");
    Jobs.type(entry, R.id.pho_num_again, "18612345678");
    assertEquals("", text(entry, R.id.money_edittext));
    Jobs.click(entry, R.id.phone_next_step);
    assertEquals(null, shadowOf(entry).getNextStartedActivity());
    // A number cut short of its carrier prefix: a tapped price picks nothing.
    Jobs.type(entry, R.id.pho_number, "18");
    pick(entry, R.id.money_edittext, "50元");
    assertEquals("", text(entry, R.id.money_edittext));
  }

  @Test
  public void topUpAgainOpensBeforeThePricesAndKeepsANumberChangedSince() throws Exception {
    // A null price list in the cache leaves the screen to open before the prices are known.
    CacheHolder.getInstance().getDataCache().put("pubPhonePriceListInfo", null);
    // The mc_mobile extra fills in the number, as the history detail does when topping up again.
    PhoneChargeAct again = Jobs.open(new Intent(home, PhoneChargeAct.class).putExtra("mc_mobile", "13912345678"));
    assertEquals("13912345678", text(again, R.id.pho_number));
    Jobs.type(again, R.id.pho_number, "18612345678");
    // On resume the typed number stays and is not reset to the extra.
    leaveAndReturn(again);
    assertEquals("18612345678", text(again, R.id.pho_number));
  }

  @Test
  public void tradeHistoryListsThePayoutAndAgainPrefillsThePhone() throws Exception {
    logIn();
    // The top-up creates the record that the history must list first.
    topUp();
    HistoryTradeAct history = history(3, "49.75元");
    ListView list = (ListView) history.findViewById(R.id.trade_his_list);
    // Tapping the newest row opens its detail, whose phone number loads later, hence the wait.
    list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    final HistoryDetailAct detail = Jobs.open(Jobs.runUntilStarted(history));
    Jobs.runUntil(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return text(detail, R.id.phone_num).equals("13912345678");
      }
    });
    assertEquals("49.75元", text(detail, R.id.amount));
    // next_btn on a phone top-up detail opens a new top-up with the same number.
    Jobs.click(detail, R.id.next_btn);
    PhoneChargeAct again = Jobs.open(Jobs.runUntilStarted(detail));
    assertEquals("13912345678", text(again, R.id.pho_number));
  }

  @Test
  public void historyDetailOfAServiceWithoutAFlowOpensNothingAgain() throws Exception {
    logIn();
    // Type 22 has no screen to open again, so the button starts nothing and the detail stays open.
    HistoryDetailAct detail = Jobs.open(new Intent(home, HistoryDetailAct.class).putExtra("type", "22"));
    Jobs.click(detail, R.id.next_btn);
    assertEquals(null, shadowOf(detail).getNextStartedActivity());
    assertFalse(detail.isFinishing());
  }

  @Test
  public void buyReaderIntroDialsTheSalesNumber() throws Exception {
    // Buying a reader needs no login, so the tap opens BuyDeviceAct directly.
    BuyDeviceAct buy = tap(4);
    Jobs.click(buy, R.id.confirm_btn);
    Intent dial = shadowOf(buy).getNextStartedActivity();
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    // The dial intent's data is tel: followed by the phone_num string resource.
    assertEquals("tel:" + buy.getString(R.string.phone_num), dial.getData().toString());
  }

  @Test
  public void buyReaderPhotoFromAnAlbumThatFindsNoFileLeavesTheSlotEmpty() throws Exception {
    BuyDeviceAct buy = tap(4);
    // Idling after showPage runs the fragment change before its views are clicked.
    buy.showPage(BaseFragmentActivity.PageIndex.SIXFRAGMENT);
    shadowOf(Looper.getMainLooper()).idle();
    Jobs.click(buy, R.id.one_layout);
    PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    ((ViewGroup) picker.getContentView()).getChildAt(1).performClick();
    Intent album = shadowOf(buy).getNextStartedActivityForResult().intent;
    // The returned content URI names no file that can be opened here, so firstPhoto must stay
    // null.
    shadowOf(buy).receiveResult(album, Activity.RESULT_OK,
        new Intent().setData(Uri.parse("content://media/external/images/media/7")));
    assertEquals(null, buy.firstPhoto);
  }

  /** An NV21 camera frame that shows these QR modules, 10 pixels each, on white. */
  private static byte[] frame(BitMatrix modules, int width, int height) {
    // An NV21 frame holds width*height luma bytes and half as many chroma bytes, so 640x480 gives
    // 460800 bytes; 0xFF everywhere is white.
    byte[] yuv = new byte[width * height * 3 / 2];
    Arrays.fill(yuv, (byte) 0xFF);
    // Each module becomes a 10 by 10 block with luma 0, placed 20 pixels in from the top left; a
    // 21-module matrix needs at least 230 by 230 pixels.
    for (int y = 0; y < modules.getHeight() * 10; y++) {
      for (int x = 0; x < modules.getWidth() * 10; x++) {
        if (modules.get(x / 10, y / 10)) {
          yuv[(y + 20) * width + x + 20] = 0;
        }
      }
    }
    return yuv;
  }

  /** Opens the scanner from the grid, and shows its camera one frame of these QR modules. */
  private CaptureResultAct scan(BitMatrix modules) throws Exception {
    // Position 5 opens the QR scanner.
    CaptureActivity scanner = tap(5);
    SurfaceView preview = (SurfaceView) scanner.findViewById(R.id.preview_view);
    ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
    // The fake holder never creates a surface on its own, so calling surfaceCreated lets the
    // scanner open its camera.
    for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
      callback.surfaceCreated(holder);
    }
    // The camera is read from the private field camera by reflection; renaming that field breaks
    // this helper.
    Field field = CaptureActivity.class.getDeclaredField("camera");
    field.setAccessible(true);
    Camera camera = (Camera) field.get(scanner);
    Camera.Size size = camera.getParameters().getPreviewSize();
    // A uniformly dark frame of the preview's size holds no code, so the scanner must keep waiting
    // and start nothing.
    shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
    assertEquals(null, shadowOf(scanner).getNextStartedActivity());
    shadowOf(camera).invokePreviewCallback(frame(modules, size.width, size.height));
    // The frame with the code must start the result screen.
    return Jobs.open(Jobs.runUntilStarted(scanner));
  }

  @Test
  public void qrPayDecodesTheCodeAndPaysTheTypedAmountByCard() throws Exception {
    logIn();
    // Width and height of 0 make QRCodeWriter answer its smallest matrix, one cell per module with
    // its quiet zone, which frame then scales by ten.
    CaptureResultAct result = scan(new QRCodeWriter().encode("PAYEE:6217001234567890", BarcodeFormat.QR_CODE, 0, 0));
    assertEquals("PAYEE:6217001234567890", text(result, R.id.address));
    Jobs.type(result, R.id.money, "88.00");
    Jobs.click(result, R.id.next_btn);
    PhoneChargeComAct confirm = Jobs.open(Jobs.runUntilStarted(result));
    // The confirm screen carries the pay title here and shows the typed amount as the cost.
    assertEquals(confirm.getString(R.string.pay), text(confirm, R.id.head_title));
    assertEquals("88.00元", text(confirm, R.id.cha_pho_tel_cost));
    Activity done = Jobs.open(swipeAndPay(confirm, R.id.pho_comfire_charge));
    assertEquals(PhoneChargeSucceedAct.class, done.getClass());
  }

  @Test
  public void qrCodeThatCannotBeReadShowsThePayFailPage() throws Exception {
    logIn();
    BitMatrix modules = new QRCodeWriter().encode("PAY", BarcodeFormat.QR_CODE, 0, 0);
    // Inverts a 12 by 12 block of cells, rows and columns 13 to 24; the scanner still starts its
    // result screen, which must show the pay_fail title.
    for (int y = 13; y < 25; y++) {
      for (int x = 13; x < 25; x++) {
        modules.flip(x, y);
      }
    }
    CaptureResultAct result = scan(modules);
    assertEquals(result.getString(R.string.pay_fail), text(result, R.id.head_title));
  }

  @Test
  public void gridSendsLoggedOutUsersToLoginWithTheServiceKeyExceptBuyReader() throws Exception {
    // Each position's LoginK key; null at position 4 means buy reader opens directly and carries
    // no key.
    String[] keys = {"balance", "transfer", "credit", "phonecharge", null, "onecapturepay"};
    for (int i = 0; i < keys.length; i++) {
      GridView grid = (GridView) home.findViewById(R.id.main_home_vp);
      grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
      Intent next = shadowOf(home).getNextStartedActivity();
      assertEquals(keys[i] == null ? BuyDeviceAct.class.getName() : LoginAct.class.getName(),
          next.getComponent().getClassName());
      assertEquals(keys[i], next.getStringExtra("LoginK"));
    }
  }

  @Test
  public void transferEntryHoldsBackABadAccountOrANonChineseName() throws Exception {
    logIn();
    BankTransferAct entry = tap(1);
    pick(entry, R.id.bank_edit, "招商银行");
    // An eight-digit account with a Latin name is held back; run(200) lets delayed work finish
    // before checking that nothing started.
    Jobs.type(entry, R.id.bank_receaccount, "62170012");
    Jobs.type(entry, R.id.bank_rece_name, "Zhang");
    Jobs.type(entry, R.id.bank_rec_price, "100");
    Jobs.click(entry, R.id.bank_next_step);
    Jobs.run(200);
    assertEquals(null, shadowOf(entry).getNextStartedActivity());
    // A valid account with a Latin name is still held back; only a Chinese name lets the confirm
    // screen start.
    Jobs.type(entry, R.id.bank_receaccount, "6217001234567890");
    Jobs.click(entry, R.id.bank_next_step);
    assertEquals(null, shadowOf(entry).getNextStartedActivity());
    Jobs.type(entry, R.id.bank_rece_name, "张三");
    Jobs.click(entry, R.id.bank_next_step);
    Intent confirm = shadowOf(entry).getNextStartedActivity();
    assertEquals("招商银行", confirm.getStringExtra("BANK_NAME"));
    assertEquals("0308", confirm.getStringExtra("BANK_ID"));
  }

  @Test
  public void repaymentWaitsForTheAgreementAndAValidAmount() throws Exception {
    logIn();
    CreditPaymentAct entry = tap(2);
    pick(entry, R.id.bank_edit, "中国银行");
    Jobs.type(entry, R.id.bank_receaccount, "4367421234567890");
    Jobs.type(entry, R.id.card_user_name, "张三");
    // Three decimals give the correct_money toast; with two decimals the second click on
    // remind_account unticks the agreement, so the select_read toast shows instead.
    Jobs.type(entry, R.id.credit_payment_edtxt_money, "1.234");
    Jobs.click(entry, R.id.remind_account);
    Jobs.click(entry, R.id.credit_next_step);
    assertEquals(entry.getString(R.string.correct_money), ShadowToast.getTextOfLatestToast());
    Jobs.type(entry, R.id.credit_payment_edtxt_money, "1.23");
    Jobs.click(entry, R.id.remind_account);
    Jobs.click(entry, R.id.credit_next_step);
    assertEquals(entry.getString(R.string.select_read), ShadowToast.getTextOfLatestToast());
    assertEquals(null, shadowOf(entry).getNextStartedActivity());
    // The agreement text opens a web screen with the agreement path in urlK.
    Jobs.click(entry, R.id.protocol_text);
    assertEquals("server/agreement/serviceAgreement.do",
        shadowOf(entry).getNextStartedActivity().getStringExtra("urlK"));
  }

  @Test
  public void topUpOffersTheCarriersPricesAndNeedsTheNumberTwice() throws Exception {
    logIn();
    PhoneChargeAct entry = tap(3);
    Jobs.type(entry, R.id.pho_number, "18612345678");
    // The two numbers differ only in the last digit; a price can still be picked, but next step
    // shows the is_same_phone toast.
    Jobs.type(entry, R.id.pho_num_again, "18612345679");
    pick(entry, R.id.money_edittext, "50元");
    // This carrier's 50元 costs 49.50元, unlike 49.75元 for the number used in topUpConfirm.
    assertEquals("49.50元", text(entry, R.id.amount));
    Jobs.click(entry, R.id.phone_next_step);
    assertEquals(entry.getString(R.string.is_same_phone), ShadowToast.getTextOfLatestToast());
    assertEquals(null, shadowOf(entry).getNextStartedActivity());
    Jobs.type(entry, R.id.pho_num_again, "18612345678");
    Jobs.click(entry, R.id.phone_next_step);
    Intent confirm = shadowOf(entry).getNextStartedActivity();
    // maker is the carrier label and price the face value 50, not the cost.
    assertEquals("联通", confirm.getStringExtra("maker"));
    assertEquals("50", confirm.getStringExtra("price"));
  }

  @Test
  public void transferSwitchedToSwipeSendsTheSwipedCardAsTheAccount() throws Exception {
    logIn();
    BankTransferAct entry = tap(1);
    pick(entry, R.id.bank_edit, "招商银行");
    // In swipe mode the card read becomes the account, so REC_ACCOUNT is PAN.
    swipeMode(entry);
    Jobs.type(entry, R.id.bank_rece_name, "张三");
    Jobs.type(entry, R.id.bank_rec_price, "100");
    Jobs.click(entry, R.id.bank_next_step);
    assertEquals(PAN, shadowOf(entry).getNextStartedActivity().getStringExtra("REC_ACCOUNT"));
  }
}
