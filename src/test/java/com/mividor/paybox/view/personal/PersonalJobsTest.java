/*
 * Drives the personal-centre screens through Robolectric the way a user would. Each test logs in
 * against a BackendServer, types into fields and taps views, then uses the Jobs helpers to run the
 * app until the expected screen, toast, view or list state appears. SMS codes are read back from
 * the server by mobile and purpose, and usedCodes keeps an old code from being mistaken for a new
 * one. The profile and card-list activities are paused and resumed so they reload data after a
 * child screen finishes. The private helpers at the end handle popup lists and menus, camera and
 * album pickers (backed by MediaStoreProvider), card-list counts and view text.
 */
package com.mividor.paybox.view.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.mividor.paybox.Jobs;
import com.mividor.paybox.activity.FragmentHome;
import com.mividor.paybox.activity.personal.AddBankAct;
import com.mividor.paybox.activity.personal.BankDetailAct;
import com.mividor.paybox.activity.personal.BindBoxAct;
import com.mividor.paybox.activity.personal.BindPhoneNumAct;
import com.mividor.paybox.activity.personal.BluetoothManageAct;
import com.mividor.paybox.activity.personal.DeviceManageAct;
import com.mividor.paybox.activity.personal.ForgetPayPwdAct;
import com.mividor.paybox.activity.personal.ModifyPayPwdAct;
import com.mividor.paybox.activity.personal.ModifyReceiBankAct;
import com.mividor.paybox.activity.personal.OpenQuickAct;
import com.mividor.paybox.activity.personal.PayManageAct;
import com.mividor.paybox.activity.personal.PersonalAct;
import com.mividor.paybox.activity.personal.RealNameAuthAct;
import com.mividor.paybox.cache.CacheAccessor;
import com.mividor.paybox.cache.CacheHolder;
import com.mividor.paybox.model.device.DeviceController;
import com.mividor.paybox.model.device.MPOSReader;
import com.mividor.paybox.view.personal.paymanage.PayManageFragment;
import com.newland.me.ConnUtils;
import com.paypaye.paybox.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The personal centre's jobs, through the real screens against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class PersonalJobsTest {

  /**
   * The login user's mobile, which the profile shows as the user name until real-name auth sets
   * one.
   */
  private static final String MOBILE = "13800138000";
  /**
   * An ID number the real-name and bind-phone flows accept.
   */
  private static final String ID_NUMBER = "110105198001011238";
  /**
   * An ID number ending in X, used to check that the quick-pay forms accept that ending.
   */
  private static final String ID_ENDING_X = "51010719780615321X";

  private BackendServer server;
  private FragmentHome home;
  private ActivityController<PersonalAct> profile;
  /**
   * Codes already typed in this test. sms skips them, so a wait for a fresh code cannot return one
   * left over from an earlier request for the same mobile and purpose.
   */
  private final Set<String> usedCodes = new HashSet<String>();

  /** Logs in as the user does, then opens the home screen, whose header leads to the profile. */
  @Before
  public void logIn() throws Exception {
    // Every test starts logged in as MOBILE with login password abc123, which the password checks
    // below rely on.
    server = Jobs.startBackend();
    Jobs.logIn(server, MOBILE, "abc123");
    home = Robolectric.buildActivity(FragmentHome.class).setup().get();
  }

  @After
  public void stopBackend() {
    server.stop();
    // The Bluetooth test sets this property and connects a reader, so both the property and the
    // device manager are reset so they cannot reach the next test.
    System.clearProperty("stub.reader.ksn");
    ConnUtils.getDeviceManager().destroy();
  }

  @Test
  public void profileShowsTheUserAndOpensRealNameAuth() throws Exception {
    // Opened through the home screen's header button, the same way a user reaches it.
    profile = profile();
    assertEquals(MOBILE, text(profile.get(), R.id.user_name));
    // These figures come from the backend's data for a fresh user.
    assertEquals("0.00元", text(profile.get(), R.id.user_avail_money));
    assertEquals("50000.00元", text(profile.get(), R.id.limit));
    assertEquals("0.78%", text(profile.get(), R.id.rate));
    assertEquals("T+1", text(profile.get(), R.id.settle_cycle));
    assertEquals("898000000000001", text(profile.get(), R.id.merchant_no));
    assertEquals(home.getString(R.string.unbind_phone_num), text(profile.get(), R.id.per_bind_phone_prefix));
    assertEquals(home.getString(R.string.set_pay_pwd), text(profile.get(), R.id.per_pay_pwd_prefix));
    // Before real-name auth, the auth image has the light-orange background; after auth it
    // switches to btn_row_selector.
    assertEquals(R.drawable.shape_light_orange,
        shadowOf(profile.get().findViewById(R.id.name_auth_img).getBackground()).getCreatedFromResId());

    Jobs.click(profile.get(), R.id.name_auth_img);
    // runUntilStarted consumes this started intent, so the tap on the layout below starts a new
    // RealNameAuthAct that next then opens.
    assertEquals(RealNameAuthAct.class.getName(), Jobs.runUntilStarted(profile.get()).getComponent().getClassName());
    Jobs.click(profile.get(), R.id.name_auth_layout);
    RealNameAuthAct auth = next(profile.get());
    Jobs.type(auth, R.id.card_user_name, "张三");
    Jobs.type(auth, R.id.user_id_num, ID_NUMBER);
    Jobs.click(auth, R.id.bind_card_next);
    waitFinished(auth);
    // Pausing and resuming makes the profile reload, so the name entered in auth replaces the
    // mobile.
    profile.pause().resume();
    assertEquals("张三", text(profile.get(), R.id.user_name));
    assertEquals(R.drawable.btn_row_selector,
        shadowOf(profile.get().findViewById(R.id.name_auth_img).getBackground()).getCreatedFromResId());
  }

  @Test
  public void profileAndDeviceScreensTakeTapsWithoutACachedLogin() throws Exception {
    // Leaves no cached user under "login".
    CacheHolder.getInstance().getDataCache().put("login", null);
    profile = profile();
    Jobs.click(profile.get(), R.id.phone_modify_layout);
    // Without a cached user, the bind-phone row starts nothing and does not crash.
    assertEquals(null, shadowOf(profile.get()).getNextStartedActivity());
    DeviceManageAct manage = Robolectric.buildActivity(DeviceManageAct.class).setup().get();
    Jobs.click(manage, R.id.bind_box_btn);
    assertEquals(BindBoxAct.class.getName(), Jobs.runUntilStarted(manage).getComponent().getClassName());
  }

  /** A box connected before reconnects by itself, then drops, while the Bluetooth screen has found none yet. */
  @Test
  public void bluetoothScreenTakesAReconnectAndADropBeforeAnyFind() throws Exception {
    // Set before connecting and cleared again in stopBackend.
    System.setProperty("stub.reader.ksn", "KSN0000012345");
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    MPOSReader box = DeviceController.getInstance().getMposReader();
    box.connectDevice("00:11:22:33:44:55");
    // The box has been connected and then stopped before the Bluetooth screen exists, so the
    // screen starts having found no device.
    box.stopDevice();
    Robolectric.buildActivity(BluetoothManageAct.class).setup();
    // Re-enabling the reader reconnects the last box, and the fragment reports its address as
    // paired.
    DeviceController.getInstance().enableMpos();
    Jobs.run(100);
    assertEquals("00:11:22:33:44:55", BluetoothManageFragment.getPairedAddress());
    box.stopDevice();
    Jobs.run(100);
    // A drop clears the paired address to an empty string.
    assertEquals("", BluetoothManageFragment.getPairedAddress());
  }

  @Test
  public void bindsAPhoneByItsSmsCode() throws Exception {
    profile = profile();
    Jobs.click(profile.get(), R.id.phone_modify_layout);
    BindPhoneNumAct bind = next(profile.get());
    Jobs.type(bind, R.id.user_id, ID_NUMBER);
    Jobs.type(bind, R.id.bank_num, "6222020200112233445");
    Jobs.type(bind, R.id.pwd_edit, "abc123");
    Jobs.click(bind, R.id.next_btn);
    // The phone-number page appears only after the server has accepted the ID, card and login
    // password.
    awaitView(bind, R.id.phone_num);
    Jobs.type(bind, R.id.phone_num, "13900139000");
    Jobs.click(bind, R.id.get_chaptch_btn);
    Jobs.type(bind, R.id.captcha, sms("13900139000", "bind_mobile"));
    Jobs.click(bind, R.id.next_btn);
    waitFinished(bind);
    profile.pause().resume();
    assertEquals(bind.getString(R.string.bound_phone), text(profile.get(), R.id.per_bind_phone_prefix));
    // The new number is shown masked, keeping its first three and last four digits.
    assertEquals("139****9000", text(profile.get(), R.id.per_bind_phone_content));
  }

  @Test
  public void resetsAForgottenPayPasswordThatThenCounts() throws Exception {
    // The pay password is pay123 from here on until the reset below.
    ModifyPayPwdAct change = setPayPasswordAndOpenChange("pay123");
    Jobs.click(change, R.id.forget_pwd);
    ForgetPayPwdAct forget = next(change);
    assertFalse(forget.isFinishing());
    Jobs.type(forget, R.id.phone_num, MOBILE);
    Jobs.click(forget, R.id.get_chaptch_btn);
    Jobs.type(forget, R.id.captcha, sms(MOBILE, "find_trade_password"));
    Jobs.click(forget, R.id.next_btn);
    awaitView(forget, R.id.new_pwd);
    // The pay-password fields filter input by key, so typeKeys is used instead of setting the
    // text.
    typeKeys(forget, R.id.new_pwd, "new789");
    typeKeys(forget, R.id.new_pwd_again, "new789");
    Jobs.click(forget, R.id.next_btn);
    waitFinished(forget);

    typeKeys(change, R.id.old_pwd, "pay123");
    typeKeys(change, R.id.new_pwd, "pay456");
    typeKeys(change, R.id.new_pwd_again, "pay456");
    Jobs.click(change, R.id.next_btn);
    // After the reset, the old password pay123 no longer counts.
    Jobs.awaitToast("原支付密码错误");
    assertFalse(change.isFinishing());
    // Only the old password is retyped; the new-password fields still hold pay456.
    typeKeys(change, R.id.old_pwd, "new789");
    Jobs.click(change, R.id.next_btn);
    waitFinished(change);
  }

  @Test
  public void addsBankCardsThenMakesOneDefaultAndUnbindsIt() throws Exception {
    ActivityController<PayManageAct> manage = Robolectric.buildActivity(PayManageAct.class).setup();
    // The bank indexes refer to the bank list the add screen offers.
    addCard(manage, 0, "6222020200112233445");
    addCard(manage, 1, "6228480010000000018");
    // The first card added becomes the default. When the default column is empty, the row text has
    // two spaces in a row.
    assertEquals("中国工商银行 储蓄卡 默认 622202******3445", row(manage.get(), 0));
    assertEquals("中国农业银行 储蓄卡  622848******0018", row(manage.get(), 1));

    BankDetailAct detail = openCard(manage, 1);
    // The limits load after the screen opens, so the wait lasts until the daily limit text starts
    // with the yuan sign.
    assertEquals("¥50000.00", Jobs.runUntil(new Callable<String>() {
      @Override
      public String call() {
        return text(detail, R.id.day_max_money).startsWith("¥") ? text(detail, R.id.day_max_money) : null;
      }
    }));
    assertEquals("¥200000.00", text(detail, R.id.month_max_money));
    assertEquals("10", text(detail, R.id.day_max_count));
    assertEquals("100", text(detail, R.id.month_max_count));
    popupButton(detail, R.id.btn_default_pay);
    Jobs.awaitToast("默认使用支付成功！");
    Jobs.click(detail, R.id.head_back);
    manage.pause().resume();
    // After the resume reload, the card list must show both cards again with the default moved to
    // the second one.
    awaitCards(manage, 2);
    assertEquals("中国工商银行 储蓄卡  622202******3445", row(manage.get(), 0));
    assertEquals("中国农业银行 储蓄卡 默认 622848******0018", row(manage.get(), 1));

    BankDetailAct unbind = openCard(manage, 1);
    popupButton(unbind, R.id.btn_ubind);
    Jobs.awaitToast("解绑成功！");
    // Gives the screen time to switch to its unbind page, whose title is checked next.
    Jobs.run(300);
    assertEquals(unbind.getString(R.string.bank_unbind_title), text(unbind, R.id.head_title));
    Jobs.click(unbind, R.id.head_back);
    assertTrue(unbind.isFinishing());
    manage.pause().resume();
    // Once the second card is unbound, the remaining card becomes the default.
    awaitCards(manage, 1);
    assertEquals("中国工商银行 储蓄卡 默认 622202******3445", row(manage.get(), 0));
  }

  @Test
  public void opensQuickPayWithACreditCardThenAddsADebitCard() throws Exception {
    OpenQuickAct open = Robolectric.buildActivity(OpenQuickAct.class).setup().get();
    // Picks the bank at index 3 as a credit card; credit cards ask for CVN2 and expiry on the next
    // page.
    chooseBank(open, 3, R.id.credit_card);
    Jobs.type(open, R.id.credit_account, "6225880000000001");
    Jobs.type(open, R.id.credit_cvn2, "123");
    Jobs.type(open, R.id.credit_limit_time, "1228");
    Jobs.type(open, R.id.card_user_name, "张三");
    Jobs.type(open, R.id.user_id_num, ID_ENDING_X);
    Jobs.type(open, R.id.phone_num, "13900139000");
    Jobs.click(open, R.id.get_chaptch_btn);
    Jobs.type(open, R.id.captcha, sms("13900139000", "quick_pay"));
    Jobs.click(open, R.id.bind_card_next);
    awaitView(open, R.id.pay_pwd);
    typeKeys(open, R.id.pay_pwd, "pay123");
    typeKeys(open, R.id.pay_pwd_again, "pay123");
    Jobs.click(open, R.id.next_btn);
    waitFinished(open);
    // Opening quick pay updates the cached login's status flag.
    assertEquals("1", CacheAccessor.getLoginInfo().getStatusFlag());

    OpenQuickAct again = Robolectric.buildActivity(OpenQuickAct.class).setup().get();
    chooseBank(again, 0, R.id.debit_card);
    Jobs.type(again, R.id.card_num, "6222020200112233445");
    Jobs.type(again, R.id.card_user_name, "张三");
    Jobs.type(again, R.id.user_id_num, ID_ENDING_X);
    Jobs.type(again, R.id.phone_num, "13900139000");
    Jobs.click(again, R.id.get_chaptch_btn);
    Jobs.type(again, R.id.captcha, sms("13900139000", "quick_pay"));
    Jobs.click(again, R.id.next_btn);
    waitFinished(again);
    ActivityController<PayManageAct> manage = Robolectric.buildActivity(PayManageAct.class).setup();
    awaitCards(manage, 2);
    // The credit card from the first opening stays first and default after the debit card is
    // added.
    assertEquals("中国建设银行 信用卡 默认 622588******0001", row(manage.get(), 0));
  }

  @Test
  public void realNameAuthStopsBadInputAndShowsTheServersRefusal() throws Exception {
    RealNameAuthAct auth = Robolectric.buildActivity(RealNameAuthAct.class).setup().get();
    Jobs.type(auth, R.id.card_user_name, "Zhang San");
    Jobs.type(auth, R.id.user_id_num, "110105198001011239");
    // A Latin-letter name is refused on the screen.
    Jobs.click(auth, R.id.bind_card_next);
    Jobs.type(auth, R.id.card_user_name, "张三");
    Jobs.click(auth, R.id.bind_card_next);
    // Even with the name corrected, the ID number changed in its last digit is still refused, and
    // the screen stays open.
    Jobs.run(500);
    assertFalse(auth.isFinishing());
    Jobs.type(auth, R.id.user_id_num, ID_NUMBER);
    Jobs.click(auth, R.id.bind_card_next);
    waitFinished(auth);

    RealNameAuthAct again = Robolectric.buildActivity(RealNameAuthAct.class).setup().get();
    Jobs.type(again, R.id.card_user_name, "李四");
    Jobs.type(again, R.id.user_id_num, ID_NUMBER);
    Jobs.click(again, R.id.bind_card_next);
    // A second auth with another name is refused by the server, and the refusal is shown as a
    // toast.
    Jobs.awaitToast("您已通过实名认证");
    assertFalse(again.isFinishing());
  }

  @Test
  public void bindPhoneChecksEachPageAndRefusesAWrongCode() throws Exception {
    BindPhoneNumAct bind = Robolectric.buildActivity(BindPhoneNumAct.class).setup().get();
    Jobs.type(bind, R.id.user_id, ID_NUMBER);
    Jobs.type(bind, R.id.bank_num, "1234");
    Jobs.type(bind, R.id.pwd_edit, "abc999");
    Jobs.click(bind, R.id.next_btn);
    Jobs.run(300);
    // A four-digit card number stops the first page on the screen, so the phone page is never
    // shown.
    assertEquals(null, bind.findViewById(R.id.phone_num));
    Jobs.type(bind, R.id.bank_num, "6222020200112233445");
    Jobs.click(bind, R.id.next_btn);
    // With a full card number, the wrong login password is refused by the server.
    Jobs.awaitToast("用户名或密码错误");
    assertEquals(null, bind.findViewById(R.id.phone_num));
    Jobs.type(bind, R.id.pwd_edit, "abc123");
    Jobs.click(bind, R.id.next_btn);
    awaitView(bind, R.id.phone_num);

    Jobs.type(bind, R.id.phone_num, "12345678901");
    Jobs.click(bind, R.id.get_chaptch_btn);
    Jobs.run(500);
    // This number is refused before any request, so the server sent no code for it.
    assertEquals(null, server.lastSmsCode("12345678901", "bind_mobile"));
    Jobs.type(bind, R.id.phone_num, "13900139000");
    Jobs.click(bind, R.id.get_chaptch_btn);
    String code = sms("13900139000", "bind_mobile");
    // Types a six-digit code that is certain to differ from the one sent.
    Jobs.type(bind, R.id.captcha, code.equals("000000") ? "000001" : "000000");
    Jobs.click(bind, R.id.next_btn);
    Jobs.awaitToast("短信验证码错误");
    assertFalse(bind.isFinishing());
  }

  @Test
  public void payPasswordMustBeLettersAndDigitsTypedTwiceAlike() throws Exception {
    ModifyPayPwdAct set = Robolectric.buildActivity(ModifyPayPwdAct.class).setup().get();
    Jobs.type(set, R.id.captcha, "12345");
    Jobs.click(set, R.id.next_btn);
    Jobs.run(300);
    // A code typed before one is requested does not move past the first page.
    assertEquals(null, set.findViewById(R.id.pay_pwd));
    Jobs.click(set, R.id.get_chaptch_btn);
    Jobs.type(set, R.id.captcha, sms(MOBILE, "update_trade_password"));
    Jobs.click(set, R.id.next_btn);
    awaitView(set, R.id.pay_pwd);
    typeKeys(set, R.id.pay_pwd, "123456");
    typeKeys(set, R.id.pay_pwd_again, "123456");
    Jobs.click(set, R.id.next_btn);
    // Digits only are refused at once by the screen, without a request, so the toast is there with
    // no wait.
    assertEquals(set.getString(R.string.correct_pwd), ShadowToast.getTextOfLatestToast());
    typeKeys(set, R.id.pay_pwd, "pay123");
    // Only the first field changed, so the two entries now differ.
    Jobs.click(set, R.id.next_btn);
    assertEquals(set.getString(R.string.pwd_same), ShadowToast.getTextOfLatestToast());
    Jobs.run(500);
    assertFalse(set.isFinishing());
  }

  @Test
  public void cardListSaysWhetherItIsEmptyOrFullyLoaded() throws Exception {
    ActivityController<PayManageAct> manage = Robolectric.buildActivity(PayManageAct.class).setup();
    // Waits until the list has an adapter, meaning the first load has been set up.
    Jobs.runUntil(new Callable<ListAdapter>() {
      @Override
      public ListAdapter call() {
        return ((ListView) manage.get().findViewById(R.id.trade_all_pay_list)).getAdapter();
      }
    });
    scrollToEnd(manage.get());
    // With no cards, stopping at the end reports that there is nothing to show.
    assertEquals("暂无查询数据", ShadowToast.getTextOfLatestToast());
    addCard(manage, 0, "6222020200112233445");
    ListView list = (ListView) manage.get().findViewById(R.id.trade_all_pay_list);
    // With one card, position 1 is the list's extra row (see cards), and tapping it opens nothing.
    list.performItemClick(list.getChildAt(1), 1, 1);
    assertEquals(null, shadowOf(manage.get()).getNextStartedActivity());
    scrollToEnd(manage.get());
    assertEquals("数据已经全部加载完成", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void addCardFormAsksForCreditFieldsAndTheAgreement() throws Exception {
    AddBankAct add = Robolectric.buildActivity(AddBankAct.class).setup().get();
    Jobs.click(add, R.id.get_chaptch_btn);
    Jobs.type(add, R.id.captcha, sms(MOBILE, "quick_pay"));
    Jobs.click(add, R.id.next_btn);
    awaitView(add, R.id.left_edit);
    pick(add, R.id.left_edit, 2);
    Jobs.type(add, R.id.bank_num, "6225880000000001");
    Jobs.type(add, R.id.phone_num, MOBILE);
    // Index 1 of the type list is the credit kind, which shows the credit fields.
    pick(add, R.id.type_edit, 1);
    assertEquals(View.VISIBLE, add.findViewById(R.id.credit_layout).getVisibility());
    // The next button stays unclickable until CVN2 and expiry are filled.
    assertFalse(add.findViewById(R.id.next_btn).isClickable());
    Jobs.type(add, R.id.credit_cvn2, "123");
    Jobs.type(add, R.id.credit_limit_time, "1228");
    assertTrue(add.findViewById(R.id.next_btn).isClickable());
    // Unticking the agreement makes next unclickable again.
    Jobs.click(add, R.id.remind_account);
    assertFalse(add.findViewById(R.id.next_btn).isClickable());
    pick(add, R.id.type_edit, 0);
    assertEquals(View.GONE, add.findViewById(R.id.credit_layout).getVisibility());
  }

  @Test
  public void openQuickPayAsksForABankFirst() throws Exception {
    OpenQuickAct open = Robolectric.buildActivity(OpenQuickAct.class).setup().get();
    // Next with no bank chosen shows a toast and keeps the bank list on screen.
    Jobs.click(open, R.id.next_btn);
    Jobs.run(300);
    assertEquals("请选择开户银行", ShadowToast.getTextOfLatestToast());
    assertTrue(open.findViewById(R.id.bank_list) != null);
  }

  @Test
  public void receivingCardChecksThePasswordAndTheCard() throws Exception {
    ModifyReceiBankAct change = Robolectric.buildActivity(ModifyReceiBankAct.class).setup().get();
    Jobs.type(change, R.id.phone_num, "123456");
    Jobs.click(change, R.id.pwd_verify_next);
    // A digits-only password is refused on the screen before any request.
    assertEquals(change.getString(R.string.correct_pwd), ShadowToast.getTextOfLatestToast());
    Jobs.type(change, R.id.phone_num, "abc999");
    Jobs.click(change, R.id.pwd_verify_next);
    Jobs.awaitToast("用户名或密码错误");
    // The server refuses abc999, and the card form never appears.
    assertEquals(null, change.findViewById(R.id.card_location));
    Jobs.type(change, R.id.phone_num, "abc123");
    Jobs.click(change, R.id.pwd_verify_next);
    awaitView(change, R.id.card_location);
    Jobs.type(change, R.id.card_location, "北京");
    Jobs.type(change, R.id.card_num, "62220202");
    Jobs.type(change, R.id.bank_name, "中国工商银行");
    Jobs.type(change, R.id.card_user_name, "张三");
    Jobs.type(change, R.id.bank_branch, "海淀支行");
    Jobs.click(change, R.id.bind_card_next);
    Jobs.run(300);
    // The short card number keeps the form open, so the photo page is never shown.
    assertEquals(null, change.findViewById(R.id.one_layout));
  }

  /**
   * Taps the bank row and the card-kind choice, then next, and lets the next page come up.
   */
  private static void chooseBank(Activity open, int bank, int cardKind) throws Exception {
    ListView banks = (ListView) open.findViewById(R.id.bank_list);
    banks.performItemClick(banks.getChildAt(bank), bank, bank);
    Jobs.click(open, cardKind);
    Jobs.click(open, R.id.next_btn);
    Jobs.run(300);
  }

  @Test
  public void changesTheReceivingCardWithACameraAndAnAlbumPhoto() throws Exception {
    ModifyReceiBankAct change = Robolectric.buildActivity(ModifyReceiBankAct.class).setup().get();
    Jobs.type(change, R.id.phone_num, "abc123");
    Jobs.click(change, R.id.pwd_verify_next);
    awaitView(change, R.id.card_location);
    Jobs.type(change, R.id.card_location, "北京");
    Jobs.type(change, R.id.card_num, "6222020200112233445");
    Jobs.type(change, R.id.bank_name, "中国工商银行");
    Jobs.type(change, R.id.card_user_name, "张三");
    Jobs.type(change, R.id.bank_branch, "海淀支行");
    Jobs.click(change, R.id.bind_card_next);
    Jobs.run(300);
    photo(change, R.id.one_layout);
    // With only the front photo, the next button is not yet clickable.
    assertFalse(change.findViewById(R.id.id_photo_next).isClickable());
    albumPhoto(change, R.id.two_layout, false);
    // When the media store has no row for the picked picture, no back photo is kept.
    assertEquals(null, change.backPhoto);
    albumPhoto(change, R.id.two_layout, true);
    assertTrue(change.findViewById(R.id.id_photo_next).isClickable());
    assertEquals(View.VISIBLE, change.findViewById(R.id.card_img).getVisibility());
    // The 800-pixel-wide album picture is kept 500 wide, so the screen scales it down.
    assertEquals(500, change.backPhoto.getWidth());
    Jobs.click(change, R.id.id_photo_next);
    Jobs.run(300);
    assertEquals(change.getString(R.string.as_apply_success), text(change, R.id.head_title));
    Jobs.click(change, R.id.apply_complete);
    assertTrue(change.isFinishing());
  }

  /** Taps a photo slot, picks the camera, and hands back the camera's picture. */
  private static void photo(Activity activity, int slot) {
    Jobs.click(activity, slot);
    // The picker popup holds the camera choice first and the album choice second.
    ViewGroup picker = (ViewGroup) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
    picker.getChildAt(0).performClick();
    Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
    // The camera hands back its picture as a Bitmap in the "data" extra.
    shadowOf(activity).receiveResult(camera, Activity.RESULT_OK,
        new Intent().putExtra("data", Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888)));
  }

  /** Taps a photo slot, picks the album, and hands back a picture the media store holds, or has no row for. */
  private static void albumPhoto(Activity activity, int slot, boolean stored) throws Exception {
    // A real PNG on disk, so the screen can read the file at the path the provider returns.
    File file = File.createTempFile("card", ".png");
    FileOutputStream out = new FileOutputStream(file);
    try {
      Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    } finally {
      out.close();
    }
    Robolectric.buildContentProvider(MediaStoreProvider.class).create("media").get().path = stored ? file.getPath() : null;
    Jobs.click(activity, slot);
    ViewGroup picker = (ViewGroup) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
    picker.getChildAt(1).performClick();
    Intent album = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_PICK, album.getAction());
    shadowOf(activity).receiveResult(album, Activity.RESULT_OK,
        new Intent().setData(Uri.parse("content://media/external/images/media/1")));
  }

  /** The media store's one picture, as the album hands it back. */
  public static class MediaStoreProvider extends ContentProvider {
    /**
     * The file path the one row returns, or null for an empty result; set by albumPhoto.
     */
    String path;

    @Override
    public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
      // MatrixCursor needs one value per column, so the one-value row fits a query for a single
      // column.
      MatrixCursor cursor = new MatrixCursor(columns);
      if (path != null) {
        cursor.addRow(new Object[] {path});
      }
      return cursor;
    }

    @Override
    public boolean onCreate() {
      return true;
    }

    @Override
    public String getType(Uri uri) {
      return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
      return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
      return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
      return 0;
    }
  }

  /** Adds a savings card of the public data's bank at this index, from the card list's add button. */
  private void addCard(final ActivityController<PayManageAct> manage, int bank, String cardNo) throws Exception {
    // The add screen first asks for an SMS code, then for the bank, card type and number on its
    // second page.
    Jobs.click(manage.get(), R.id.add_bank);
    AddBankAct add = next(manage.get());
    Jobs.click(add, R.id.get_chaptch_btn);
    Jobs.type(add, R.id.captcha, sms(MOBILE, "quick_pay"));
    Jobs.click(add, R.id.next_btn);
    awaitView(add, R.id.left_edit);
    pick(add, R.id.left_edit, bank);
    // Type index 0 is a savings card.
    pick(add, R.id.type_edit, 0);
    Jobs.type(add, R.id.bank_num, cardNo);
    Jobs.type(add, R.id.phone_num, MOBILE);
    Jobs.click(add, R.id.next_btn);
    waitFinished(add);
    manage.pause().resume();
    // Counted after the resume, so the wait below ends once the reload shows the new card.
    final int before = cards(manage.get());
    Jobs.runUntil(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return cards(manage.get()) > before;
      }
    });
  }

  private BankDetailAct openCard(ActivityController<PayManageAct> manage, int position) throws Exception {
    ListView list = (ListView) manage.get().findViewById(R.id.trade_all_pay_list);
    list.performItemClick(list.getChildAt(position), position, position);
    return next(manage.get());
  }

  /** Taps a field that drops a popup list down, then the row at this index. */
  private static void pick(Activity activity, int field, int index) {
    Jobs.click(activity, field);
    ListView list = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
    // Builds the row from the adapter, because the popup list may have no laid-out children to
    // tap.
    list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
  }

  private static void popupButton(Activity activity, int button) {
    // The header's operate button opens the popup that holds the card actions.
    Jobs.click(activity, R.id.head_operate);
    shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
  }

  /** Stops a scroll with the list's end in view, as a user's fling does. */
  private static void scrollToEnd(PayManageAct manage) throws Exception {
    ListView list = (ListView) manage.findViewById(R.id.trade_all_pay_list);
    ((PayManageFragment) manage.getSupportFragmentManager().findFragmentByTag("PayManageFragment"))
        .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    Jobs.run(100);
  }

  private static int cards(Activity manage) {
    ListAdapter adapter = ((ListView) manage.findViewById(R.id.trade_all_pay_list)).getAdapter();
    // The list holds one row more than there are cards; before the list has an adapter, the count
    // is 0.
    return adapter == null ? 0 : adapter.getCount() - 1;
  }

  /** The texts of the card list's row at this position. */
  private static String row(Activity manage, int position) {
    ListView list = (ListView) manage.findViewById(R.id.trade_all_pay_list);
    // A row view built fresh from the adapter, so the texts can be read whether or not the row is
    // laid out.
    View row = list.getAdapter().getView(position, null, list);
    return text(row, R.id.card_name) + " " + text(row, R.id.card_type) + " " + text(row, R.id.card_df) + " "
        + text(row, R.id.card_num);
  }

  private ActivityController<PersonalAct> profile() {
    Jobs.click(home, R.id.head_back);
    // The home header's back button starts PersonalAct, and that intent is used to build the
    // profile.
    return Robolectric.buildActivity(PersonalAct.class, shadowOf(home).getNextStartedActivity()).setup();
  }

  /** Sets the first pay password from the profile, then opens the change screen up to its password page. */
  private ModifyPayPwdAct setPayPasswordAndOpenChange(String payPwd) throws Exception {
    profile = profile();
    Jobs.click(profile.get(), R.id.modify_pay_layout);
    ModifyPayPwdAct set = next(profile.get());
    Jobs.click(set, R.id.get_chaptch_btn);
    Jobs.type(set, R.id.captcha, sms(MOBILE, "update_trade_password"));
    Jobs.click(set, R.id.next_btn);
    awaitView(set, R.id.pay_pwd);
    typeKeys(set, R.id.pay_pwd, payPwd);
    typeKeys(set, R.id.pay_pwd_again, payPwd);
    Jobs.click(set, R.id.next_btn);
    waitFinished(set);
    profile.pause().resume();

    Jobs.click(profile.get(), R.id.modify_pay_layout);
    ModifyPayPwdAct change = next(profile.get());
    Jobs.click(change, R.id.get_chaptch_btn);
    Jobs.type(change, R.id.captcha, sms(MOBILE, "update_trade_password"));
    Jobs.click(change, R.id.next_btn);
    // The change screen shows old_pwd only after the SMS code has been accepted.
    awaitView(change, R.id.old_pwd);
    return change;
  }

  /** Types text key by key, as a keyboard does, so that the field's input type filters it. */
  private static void typeKeys(Activity activity, int id, String text) {
    EditText field = (EditText) activity.findViewById(id);
    // Cleared first so retyping a field replaces its text instead of appending to it.
    field.setText("");
    // Turns each character into the key events the virtual keyboard would send.
    for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
      field.dispatchKeyEvent(key);
    }
  }

  private static void awaitView(final Activity activity, final int id) throws Exception {
    // The check returns null until the view with this id exists.
    Jobs.runUntil(new Callable<View>() {
      @Override
      public View call() {
        return activity.findViewById(id);
      }
    });
  }

  /** Waits until the bank-card list of PayManageAct shows this many cards. */
  private static void awaitCards(final ActivityController<PayManageAct> manage, final int count) throws Exception {
    Jobs.runUntil(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return cards(manage.get()) == count;
      }
    });
  }

  /** The activity that this one starts next, opened. */
  private static <T extends Activity> T next(Activity from) throws Exception {
    // Waits for the activity that from starts, then opens it through Jobs.
    return Jobs.open(Jobs.runUntilStarted(from));
  }

  /** The new SMS code the backend sends once the screen asked for it. */
  private String sms(final String mobile, final String type) throws Exception {
    String code = Jobs.runUntil(new Callable<String>() {
      @Override
      public String call() {
        String sent = server.lastSmsCode(mobile, type);
        // Returns null for a code already used, so the wait lasts until the server has sent a new
        // one.
        return usedCodes.contains(sent) ? null : sent;
      }
    });
    usedCodes.add(code);
    return code;
  }

  private static String text(Activity activity, int id) {
    // Searches the whole window through its decor view.
    return text(activity.getWindow().getDecorView(), id);
  }

  private static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  private static void waitFinished(final Activity activity) throws Exception {
    Jobs.runUntil(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return activity.isFinishing();
      }
    });
  }
}
