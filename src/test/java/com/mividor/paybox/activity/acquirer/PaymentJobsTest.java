/*
 * Runs a merchant's card payment end to end under Robolectric. setUp starts a BackendServer, sets
 * the reader serial property, opens home, waits for the public data to reach the cache and logs
 * MOBILE in. Most tests bind KSN on the server with bindOnBackend and plug the audio-jack reader
 * with a headset broadcast. payAndSign then keys an amount on home's keypad and drives
 * ConfirmPayAct and SignatureAct, keeping the ConfirmPayAct in confirm for later checks. Other
 * tests bind through an SMS code, find and connect a Bluetooth box, and check the box's working
 * keys and parameters. tearDown clears the properties, the activity stack and the device manager
 * so nothing outlives a test.
 */
package com.mividor.paybox.activity.acquirer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import backend.BackendServer;

import com.mividor.paybox.Jobs;
import com.mividor.paybox.activity.AppActivityStack;
import com.mividor.paybox.activity.FragmentHome;
import com.mividor.paybox.activity.accountbook.SendFormAct;
import com.mividor.paybox.activity.login.LoginAct;
import com.mividor.paybox.activity.personal.BindBoxAct;
import com.mividor.paybox.activity.personal.BluetoothManageAct;
import com.mividor.paybox.activity.personal.DeviceManageAct;
import com.mividor.paybox.cache.CacheAccessor;
import com.mividor.paybox.cache.CacheHolder;
import com.mividor.paybox.config.AppConstants;
import com.mividor.paybox.model.StatusManager;
import com.mividor.paybox.model.device.DeviceController;
import com.mividor.paybox.model.device.MPOSReader;
import com.mividor.paybox.view.personal.BluetoothManageFragment;
import com.newland.me.ConnUtils;
import com.newland.me.DeviceManager;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.pin.EncryptType;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.util.Dump;
import com.paypaye.paybox.R;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Card payments and the card reader, as a merchant runs them, against the stand-in backend and readers. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {
  static final String MOBILE = "13912345678";
  static final String PASSWORD = "abc123";
  static final String KSN = "KSN0000012345";
  static final String PAN = "6222021234567890128";
  /**
   * Begins with PAN, so once the reader returns it the confirm page shows PAN.
   */
  static final String TRACK2 = PAN + "=25121010000012345678";
  /**
   * Address findBox gives the Bluetooth device it announces.
   */
  static final String BOX = "00:11:22:33:44:55";

  private BackendServer server;
  private ActivityController<FragmentHome> homeScreen;
  private FragmentHome home;
  /**
   * Set by payAndSign; tests check it finishes together with the signature page.
   */
  private ConfirmPayAct confirm;

  /** The public data (with the PIN key) as the splash loads it; home open behind the login. */
  @Before
  public void setUp() throws Exception {
    server = Jobs.startBackend();
    // Set before home opens, so any reader that connects reports KSN.
    System.setProperty("stub.reader.ksn", KSN);
    homeScreen = Robolectric.buildActivity(FragmentHome.class).setup();
    home = homeScreen.get();
    StatusManager.getInstance().fetchPubData(home);
    // Waits until the cache holds pubDataInfo, that is, until the fetch has answered.
    Jobs.runUntil(new Callable<Object>() {
      @Override
      public Object call() {
        return CacheHolder.getInstance().getDataCache().get("pubDataInfo");
      }
    });
    Jobs.logIn(server, MOBILE, PASSWORD);
  }

  @After
  public void tearDown() {
    server.stop();
    System.clearProperty("stub.reader.ksn");
    System.clearProperty("stub.reader.card");
    // Emptying the activity stack and destroying the device manager keep one test's open screens
    // and reader connection from reaching the next.
    AppActivityStack.activityList.clear();
    ConnUtils.getDeviceManager().destroy();
  }

  /** The backend binds the reader, the app refetches the user as BindBoxAct ends, and home comes back. */
  private void bindOnBackend() throws Exception {
    server.bindReader(MOBILE, KSN);
    // Binding on the server alone does not change the app's cached user; fetchUserInfo does, and
    // the wait ends once it lists KSN.
    StatusManager.getInstance().fetchUserInfo(home);
    Jobs.runUntil(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return CacheAccessor.getLoginInfo().getBoundDevices().contains(KSN);
      }
    });
    // Cycling home's lifecycle lets it re-read that state on resume.
    homeScreen.pause().stop().restart().start().resume();
  }

  /** Plugs the audio-jack reader and waits for its serial. */
  private static void plugReader(final boolean in) throws Exception {
    // A state of 1 is a plug and 0 an unplug; the wait ends when the reader's serial equals KSN on
    // plugging, or differs from it on unplugging.
    RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG)
        .putExtra("state", in ? 1 : 0).putExtra("microphone", 1));
    Jobs.runUntil(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return KSN.equals(DeviceController.getInstance().getCardReader().getKsn()) == in;
      }
    });
  }

  /**
   * R.id.star acts as the decimal point: star, five keys 0.50 and one, two, star, five keys 12.50.
   */
  private void keys(int... ids) {
    for (int id : ids) {
      home.findViewById(id).performClick();
    }
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  private static void waitForText(final Activity activity, final int id, final String text) throws Exception {
    Jobs.runUntil(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        // The view may not exist yet while the page is switching, so null is checked first.
        return activity.findViewById(id) != null && text.equals(text(activity, id));
      }
    });
  }

  /**
   * Keys the amount on the home keypad, pays, reads the card and types the PIN, and signs: answers
   * the signature screen with its confirm pressed.
   */
  private SignatureAct payAndSign(int... amountKeys) throws Exception {
    keys(amountKeys);
    keys(R.id.confirm_pay_btn);
    Intent pay = Jobs.runUntilStarted(home);
    assertEquals(ConfirmPayAct.class.getName(), pay.getComponent().getClassName());
    confirm = Jobs.open(pay);
    assertFalse(confirm.isFinishing());
    // The prompt shows until the card property is set; the reader then returns TRACK2 and PAN
    // replaces the prompt.
    assertEquals("请刷卡", text(confirm, R.id.balance_please_card));
    System.setProperty("stub.reader.card", TRACK2);
    waitForText(confirm, R.id.balance_please_card, PAN);
    confirm.findViewById(R.id.balance_password).performClick();
    // The PIN field opens a popup keypad; clicking its first six children types 123456, as
    // asserted.
    ViewGroup keypad = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    for (int i = 0; i < 6; i++) {
      keypad.getChildAt(i).performClick();
    }
    assertEquals("123456", text(confirm, R.id.balance_password));
    Jobs.click(confirm, R.id.next_btn);
    Intent toSign = Jobs.runUntilStarted(confirm);
    // The signature page receives the card number and reader serial read on the confirm page.
    assertEquals(PAN, toSign.getStringExtra("account_no"));
    assertEquals(KSN, toSign.getStringExtra("sn"));
    SignatureAct signAct = Jobs.open(toSign);
    // Confirm stays unclickable until something is drawn on the pad.
    assertFalse(signAct.findViewById(R.id.next_btn).isClickable());
    ViewGroup pad = (ViewGroup) signAct.findViewById(R.id.sketchpad);
    // The drawing view is the pad's last child; the stroke ends at (120,30).
    View view = pad.getChildAt(pad.getChildCount() - 1);
    long t = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 120, 30, 0));
    Jobs.click(signAct, R.id.next_btn);
    return signAct;
  }

  private static void waitForSlip(final SignatureAct signAct) throws Exception {
    Jobs.runUntil(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        ImageView image = (ImageView) signAct.findViewById(R.id.img_sign);
        // The image is filled once the signature has been uploaded and the server's copy shown.
        return image != null && image.getDrawable() != null;
      }
    });
  }

  /** Home keypad to the signed slip (signature uploaded and shown from the server), then the income list. */
  @Test
  public void takesACardPayment() throws Exception {
    bindOnBackend();
    plugReader(true);
    // one, two, star, five pays 12.50, the amount checked on the income list's first row.
    final SignatureAct signAct = payAndSign(R.id.one, R.id.two, R.id.star, R.id.five);
    waitForSlip(signAct);
    assertTrue(signAct.findViewById(R.id.send_single_btn).isClickable());

    Jobs.click(signAct, R.id.back_home_btn);
    assertTrue(signAct.isFinishing() && confirm.isFinishing());
    assertTrue(StatusManager.getInstance().isLoggedIn());
    ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(FragmentHome.TabPage.FRAGMENTACCOUNT.index);
    Jobs.run(100);
    View inner = home.findViewById(R.id.realtabcontent);
    while (!(inner instanceof TabHost)) {
      inner = (View) inner.getParent();
    }
    ((TabHost) inner).setCurrentTab(0);
    Jobs.run(100);
    final ListView income = (ListView) home.findViewById(R.id.trade_all_pay_list);
    Jobs.runUntil(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return income.getAdapter() != null && income.getCount() > income.getFooterViewsCount();
      }
    });
    View row = income.getAdapter().getView(0, null, income);
    assertEquals("12.50元", ((TextView) row.findViewById(R.id.transAmount)).getText().toString());
  }

  /** From the slip to SendFormAct: a bad phone is marked, a good one sends c_sendVoucher and closes the flow. */
  @Test
  public void sendsTheESlip() throws Exception {
    bindOnBackend();
    plugReader(true);
    SignatureAct signAct = payAndSign(R.id.eight);
    waitForSlip(signAct);
    Jobs.click(signAct, R.id.send_single_btn);
    Intent send = Jobs.runUntilStarted(signAct);
    assertEquals(SendFormAct.class.getName(), send.getComponent().getClassName());
    final SendFormAct form = Jobs.open(send);
    assertFalse(form.findViewById(R.id.send_btn).isClickable());
    // A five-digit phone is refused: the form stays open.
    Jobs.type(form, R.id.phone_num, "12345");
    Jobs.click(form, R.id.send_btn);
    assertFalse(form.isFinishing());
    Jobs.type(form, R.id.phone_num, MOBILE);
    Jobs.type(form, R.id.email_edit, "shop@example.com");
    Jobs.click(form, R.id.send_btn);
    Jobs.runUntil(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return form.isFinishing();
      }
    });
    // Sending closes the whole flow, so the signature and confirm pages finish too.
    assertTrue(signAct.isFinishing() && confirm.isFinishing());
  }

  /** The server refuses the payment (the card cannot cover 20000 yuan): the fail page shows why, back goes home. */
  @Test
  public void refusedPaymentShowsTheReasonAndGoesHome() throws Exception {
    bindOnBackend();
    plugReader(true);
    // two and four zeros key 20000.
    SignatureAct signAct = payAndSign(R.id.two, R.id.zero, R.id.zero, R.id.zero, R.id.zero);
    waitForText(signAct, R.id.trade_fail, "卡内余额不足");
    Jobs.click(signAct, R.id.back_home);
    assertTrue(signAct.isFinishing() && confirm.isFinishing());
  }

  /** The receipt request gets no answer: the fail page says to try again. */
  @Test
  public void receiptWithoutAnswerShowsTryAgain() throws Exception {
    bindOnBackend();
    plugReader(true);
    // Nothing answers on port 1 of the loopback address, so the receipt call fails and the timeout
    // text shows.
    AppConstants.receiptUrl = "http://127.0.0.1:1/client/receipt.html";
    SignatureAct signAct = payAndSign(R.id.eight);
    waitForText(signAct, R.id.trade_fail, signAct.getString(R.string.timeout_please_again));
  }

  /**
   * The upload gets no answer: the wait dialog closes and the signature page stays to try again;
   * the back key, locked on this page, does not close it.
   */
  @Test
  public void failedUploadLeavesTheSignaturePage() throws Exception {
    bindOnBackend();
    plugReader(true);
    // Same unreachable address for the upload only; the receipt still goes through.
    AppConstants.uploadUrl = "http://127.0.0.1:1/servlet/upload";
    SignatureAct signAct = payAndSign(R.id.eight);
    // The wait dialog is up while the upload is tried.
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    Jobs.runUntil(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return !ShadowDialog.getLatestDialog().isShowing();
      }
    });
    assertTrue(signAct.findViewById(R.id.sketchpad).isShown());
    // A full back press, down then up, leaves the page open.
    signAct.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    signAct.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    assertFalse(signAct.isFinishing());
  }

  /** The server refuses the upload: the wait dialog closes, a toast says so, and the signature page stays. */
  @Test
  public void refusedUploadClosesTheWaitAndSaysSo() throws Exception {
    bindOnBackend();
    plugReader(true);
    server.refuseUploads();
    SignatureAct signAct = payAndSign(R.id.eight);
    // Waits for the refusal toast before checking the dialog and the pad.
    Jobs.awaitToast("上传图片错误！");
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
    assertTrue(signAct.findViewById(R.id.sketchpad).isShown());
  }

  /** Pay asks for a login first, then a bound reader; a zero amount cannot be paid. */
  @Test
  public void payNeedsAnAmountALoginAndABoundReader() throws Exception {
    plugReader(true);
    // Pay is unclickable while the amount is zero.
    assertFalse(home.findViewById(R.id.confirm_pay_btn).isClickable());
    keys(R.id.star, R.id.five);
    assertEquals("0.50", text(home, R.id.money_big));
    // Logged in but with no bound reader, pay leads to DeviceManageAct; once logged out it leads
    // to LoginAct, so the login check comes first.
    keys(R.id.confirm_pay_btn);
    assertEquals(DeviceManageAct.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    StatusManager.getInstance().setLoggedIn(false);
    keys(R.id.confirm_pay_btn);
    assertEquals(LoginAct.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
  }

  /** Binds the reader on BindBoxAct: SMS code, then next, until the page closes. */
  private void bind(final BindBoxAct bindAct) throws Exception {
    assertTrue(bindAct.findViewById(R.id.get_chaptch_btn).isClickable());
    Jobs.click(bindAct, R.id.get_chaptch_btn);
    // Waits for the server to record a reader_bind_mobile SMS code for MOBILE, then types it.
    String code = Jobs.runUntil(new Callable<String>() {
      @Override
      public String call() {
        return server.lastSmsCode(MOBILE, "reader_bind_mobile");
      }
    });
    Jobs.type(bindAct, R.id.captcha, code);
    Jobs.click(bindAct, R.id.next_btn);
    Jobs.runUntil(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return bindAct.isFinishing();
      }
    });
  }

  /**
   * With no reader plugged and none bound, pay and the bind button lead to binding; then
   * DeviceManageAct → BindBoxAct with the reader plugged: SMS code, c_cardReaderBindMobile, the serial then listed.
   */
  @Test
  public void bindsTheCardReader() throws Exception {
    // Nothing bound: paying 8 leads to DeviceManageAct.
    keys(R.id.eight, R.id.confirm_pay_btn);
    assertEquals(DeviceManageAct.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    ActivityController<DeviceManageAct> manageScreen = Robolectric.buildActivity(DeviceManageAct.class).setup();
    DeviceManageAct manage = manageScreen.get();
    // Without a reader plugged, bind still starts BindBoxAct.
    Jobs.click(manage, R.id.bind_box_btn);
    assertEquals(BindBoxAct.class.getName(), shadowOf(manage).getNextStartedActivity().getComponent().getClassName());
    plugReader(true);
    // Plugged but not yet bound: no serial listed.
    assertEquals("", text(manage, R.id.sn));
    Jobs.click(manage, R.id.bind_box_btn);
    Intent bind = shadowOf(manage).getNextStartedActivity();
    assertEquals(BindBoxAct.class.getName(), bind.getComponent().getClassName());
    bind((BindBoxAct) Jobs.open(bind));
    assertTrue(CacheAccessor.getLoginInfo().getBoundDevices().contains(KSN));
    // The lifecycle cycle makes the screen re-read the bound serial.
    manageScreen.pause().stop().restart().start().resume();
    assertEquals(KSN, text(manage, R.id.sn));
  }

  /** Opens BluetoothManageAct, which searches, and lets the search find the box. */
  private static BluetoothManageAct findBox(Intent intent) throws Exception {
    BluetoothManageAct act = Jobs.open(intent);
    // Robolectric hands back a device for BOX; its name ME30 is what the list row then shows.
    BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BOX);
    shadowOf(device).setName("ME30");
    // Found, then discovery finished: the broadcasts a search sends.
    act.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    act.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
    Jobs.run(100);
    return act;
  }

  private static View boxRow(BluetoothManageAct act) {
    ListView list = (ListView) act.findViewById(R.id.bluetooth_list);
    // Exactly one device must be listed.
    assertEquals(1, list.getAdapter().getCount());
    return list.getAdapter().getView(0, null, list);
  }

  /** Connects the box from BluetoothManageAct's list, and answers what the screen starts then. */
  private Intent connectBox() throws Exception {
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    final BluetoothManageAct act = findBox(new Intent(home, BluetoothManageAct.class));
    boxRow(act).performClick();
    Jobs.runUntil(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return act.isFinishing();
      }
    });
    // What the screen starts after connecting, BindBoxAct in connectsABluetoothBox.
    return shadowOf(act).getNextStartedActivity();
  }

  /**
   * BindBoxAct with no reader offers the Bluetooth box; BluetoothManageAct finds one, connects it
   * through MPOSReader (serial read, binding offered again), then the box disconnects.
   */
  @Test
  public void connectsABluetoothBox() throws Exception {
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    BindBoxAct bindAct = Robolectric.buildActivity(BindBoxAct.class).setup().get();
    // The window is drawn once into a 480x800 bitmap before the chooser popup is read.
    bindAct.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
    PopupWindow chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    assertTrue(chooser.isShowing());
    chooser.getContentView().findViewById(R.id.btn_ubind).performClick();
    final BluetoothManageAct act = findBox(shadowOf(bindAct).getNextStartedActivity());
    View row = boxRow(act);
    assertEquals("ME30", ((TextView) row.findViewById(R.id.popup_txt)).getText().toString());
    assertEquals(View.GONE, act.findViewById(R.id.search_now).getVisibility());

    row.performClick();
    Intent bind = Jobs.runUntilStarted(act);
    assertEquals(BindBoxAct.class.getName(), bind.getComponent().getClassName());
    assertTrue(act.isFinishing());
    MPOSReader box = DeviceController.getInstance().getMposReader();
    // The connected box is the card reader in use.
    assertTrue(DeviceController.getInstance().getCardReader() == box);
    assertEquals(DeviceManager.DeviceConnState.CONNECTED, box.getConnState());
    assertEquals(KSN, box.getKsn());
    // Rebuilt after connecting, the row shows the paired status.
    assertEquals(act.getString(R.string.bluetooth_paired),
        ((TextView) boxRow(act).findViewById(R.id.bluetooth_select_status)).getText().toString());

    // Stopping the box resets its state to null, its serial to empty and the saved paired address
    // to empty.
    box.stopDevice();
    Jobs.run(100);
    assertEquals(null, box.getConnState());
    assertEquals("", box.getKsn());
    assertEquals("", BluetoothManageFragment.getPairedAddress());
  }

  /** Binding a connected box signs it in: it then holds the three working keys the server made for it. */
  @Test
  public void bindingABoxLoadsItsWorkingKeys() throws Exception {
    bind((BindBoxAct) Jobs.open(connectBox()));
    // The box's PIN module, from the device the connection set up.
    final PinInput pad = (PinInput) ConnUtils.getDeviceManager().getDevice().getStandardModule(ModuleType.COMMON_PININPUT);
    final String[] keys = new String[3];
    Jobs.runUntil(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        for (int i = 0; i < 3; i++) {
          // Working keys 2, 3 and 4 each encrypt 8 zero bytes in ECB; the first 4 bytes in hex
          // form a check value, and the wait ends when all three equal the server's for KSN.
          byte[] check = pad.encrypt(new WorkingKey(2 + i), EncryptType.ECB, new byte[8], new byte[8]);
          keys[i] = Dump.getHexDump(Arrays.copyOf(check, 4));
        }
        return Arrays.equals(keys, server.checkValues(KSN));
      }
    });
  }

  /** "更新配置" on the box: the server's refusal while it is not bound, then its IC parameters loaded and said so. */
  @Test
  public void updatingTheBoxConfigLoadsItsIcParameters() throws Exception {
    // Connects so the box reports KSN, without binding it on the server.
    connectBox();
    BluetoothManageAct act = findBox(new Intent(home, BluetoothManageAct.class));
    boxRow(act).findViewById(R.id.device_update).performClick();
    Jobs.awaitToast("该设备未绑定到当前用户");
    // Bound only after the refusal, so the same button then succeeds.
    server.bindReader(MOBILE, KSN);
    boxRow(act).findViewById(R.id.device_update).performClick();
    Jobs.awaitToast("配置更新成功");
    // The value read back from the box under 0x9F16 must equal the logged-in merchant number,
    // showing the parameters came from the server.
    byte[] merchant = ConnUtils.getDeviceManager().getDevice().getDeviceParams(0x9F16).getValue(0x9F16);
    assertEquals(CacheAccessor.getLoginInfo().getMerchantNo(), new String(merchant));
  }
}
