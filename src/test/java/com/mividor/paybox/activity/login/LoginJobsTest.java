/*
 * Drives the login, registration, password, logout, More and share screens end to end under
 * Robolectric, against a BackendServer that is started fresh for every test. Each test builds
 * activities, types into fields and clicks buttons through Jobs, then runs the main looper until a
 * toast, a logged-in flag or the next started intent appears. Login state lives in the
 * StatusManager singleton and the CacheHolder data cache, and the remembered account lives in
 * PrefsStore, so assertions read those shared stores rather than the views. The server both seeds
 * accounts (registerUser) and hands back the SMS codes it issued (lastSmsCode), so the
 * registration and reset flows can type a real code.
 */
package com.mividor.paybox.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import backend.BackendServer;

import com.loopj.android.http.RequestParams;
import com.mividor.paybox.Jobs;
import com.mividor.paybox.activity.FragmentHome;
import com.mividor.paybox.activity.more.AgreementAct;
import com.mividor.paybox.activity.more.MoreInfoAct;
import com.mividor.paybox.activity.personal.DeviceManageAct;
import com.mividor.paybox.activity.personal.ForgetLoginPwdAct;
import com.mividor.paybox.activity.personal.ModifyLoginPwdAct;
import com.mividor.paybox.activity.personal.PersonalAct;
import com.mividor.paybox.cache.CacheAccessor;
import com.mividor.paybox.cache.CacheHolder;
import com.mividor.paybox.common.UserInfo;
import com.mividor.paybox.config.AppConstants;
import com.mividor.paybox.helper.PrefsStore;
import com.mividor.paybox.model.HostHelper;
import com.mividor.paybox.model.StatusManager;
import com.mividor.paybox.share.WeiboShareManager;
import com.paypaye.paybox.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in, register, login passwords, log out, More and share, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

  /**
   * PHONE is eleven digits starting with 13 and PWD mixes letters and digits within six to sixteen
   * characters, so HelperRulesTest shows both pass InputValidator's format checks and requests
   * built from them reach the server.
   */
  private static final String PHONE = "13800138000";
  private static final String PWD = "abc123";

  private BackendServer server;

  @Before
  public void startBackend() throws Exception {
    // The server is started before FragmentHome is set up, so anything FragmentHome requests while
    // it is created finds a running backend.
    server = Jobs.startBackend();
    Robolectric.buildActivity(FragmentHome.class).setup();
  }

  @After
  public void stopBackend() {
    // Each test registers its own users on the server started for it, so stopping it here keeps
    // accounts and SMS codes from carrying into the next test.
    server.stop();
  }

  /**
   * Reads the singleton on every call, so Jobs.runUntil sees a login that completes on a later
   * looper turn.
   */
  private static final Callable<Boolean> LOGGED_IN = new Callable<Boolean>() {
    @Override
    public Boolean call() {
      return StatusManager.getInstance().isLoggedIn();
    }
  };

  private static String toast() {
    return ShadowToast.getTextOfLatestToast();
  }

  /**
   * text sits on the left of equals, so a null latest toast gives false instead of throwing, and
   * the condition keeps waiting.
   */
  private static Callable<Boolean> toastShown(final String text) {
    return new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return text.equals(toast());
      }
    };
  }

  /**
   * The "LoginK" extra chooses where the screen goes after a successful login: DEVICE_MANAGER_PAGE
   * opens DeviceManageAct, and no extra at all opens FragmentHome.
   */
  private static LoginAct loginScreen(String loginType) {
    return Robolectric.buildActivity(LoginAct.class, new Intent().putExtra("LoginK", loginType)).setup().get();
  }

  /**
   * Types both fields and clicks without running the looper, so checks made before any request can
   * be asserted at once, while server answers need a Jobs.run or runUntil afterwards.
   */
  private static void submitLogin(LoginAct login, String account, String pwd) {
    Jobs.type(login, R.id.login_account, account);
    Jobs.type(login, R.id.login_pwd, pwd);
    Jobs.click(login, R.id.login_bt);
  }

  @Test
  public void logsInAndGoesWhereLoginKSays() throws Exception {
    server.registerUser(PHONE, PWD);
    ActivityController<LoginAct> controller = Robolectric.buildActivity(LoginAct.class,
        new Intent().putExtra("LoginK", LoginAct.DEVICE_MANAGER_PAGE)).setup();
    LoginAct login = controller.get();
    // Ticks remind_account before logging in; the reopened screen below then shows the account
    // filled in, while the password field and the stored LoginPwd value stay empty.
    Jobs.click(login, R.id.remind_account);
    submitLogin(login, PHONE, PWD);
    // Runs until the login screen starts another activity and returns that intent; the screen is
    // also finishing by then.
    Intent next = Jobs.runUntilStarted(login);

    assertEquals(DeviceManageAct.class.getName(), next.getComponent().getClassName());
    assertTrue(StatusManager.getInstance().isLoggedIn());
    // A successful login stores the server's UserInfo in the data cache under the key "login".
    assertEquals(PHONE, ((UserInfo) CacheHolder.getInstance().getDataCache().get("login")).getMobile());
    assertTrue(login.isFinishing());
    // The first screen is paused and stopped before a second one is built, as when a user leaves
    // it.
    controller.pause().stop();
    LoginAct again = loginScreen("home");
    assertEquals(PHONE, ((TextView) again.findViewById(R.id.login_account)).getText().toString());
    assertEquals("", ((TextView) again.findViewById(R.id.login_pwd)).getText().toString());
    assertEquals("", PrefsStore.getInstance().getString("eeepay_login", again, "LoginPwd"));
  }

  @Test
  public void loginWithoutLoginKOpensHome() throws Exception {
    server.registerUser(PHONE, PWD);
    LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
    submitLogin(login, PHONE, PWD);
    assertEquals(FragmentHome.class.getName(), Jobs.runUntilStarted(login).getComponent().getClassName());
  }

  @Test
  public void loginRefusesBadFormatsAndShowsTheServersMessage() throws Exception {
    server.registerUser(PHONE, PWD);
    LoginAct login = loginScreen("home");
    // "123456" has no letters, so the format check fails locally and the correct_pwd toast is
    // asserted with no looper run at all.
    submitLogin(login, PHONE, "123456");
    assertEquals(login.getString(R.string.correct_pwd), toast());
    // "12345" is too short for a phone; after 500 ms of looper time the account field has the
    // edit_error_bg drawable as its background.
    submitLogin(login, "12345", PWD);
    Jobs.run(500);
    assertEquals(R.drawable.edit_error_bg,
        shadowOf(login.findViewById(R.id.login_account).getBackground()).getCreatedFromResId());
    assertFalse(StatusManager.getInstance().isLoggedIn());

    // "abc999" passes the format check, so this attempt reaches the server, whose refusal arrives
    // as a toast; the user stays logged out and the screen stays open.
    submitLogin(login, PHONE, "abc999");
    Jobs.runUntil(toastShown("用户名或密码错误"));
    assertFalse(StatusManager.getInstance().isLoggedIn());
    assertFalse(login.isFinishing());
  }

  @Test
  public void registersWithAnSmsCodeAndLandsOnHomeLoggedIn() throws Exception {
    LoginAct login = loginScreen("home");
    // Registration is entered only after the public ad list is in the data cache, so that request
    // has finished before the flow starts.
    Jobs.runUntil(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return CacheHolder.getInstance().getDataCache().get("pubAdListInfo") != null;
      }
    });
    // head_operate on the login screen opens UserRegeditAuthAct, whose ViewPager holds three
    // pages.
    Jobs.click(login, R.id.head_operate);
    UserRegeditAuthAct auth = Jobs.open(shadowOf(login).getNextStartedActivity());
    assertEquals(3, ((ViewPager) auth.findViewById(R.id.viewpagerLayout)).getAdapter().getCount());

    Jobs.type(auth, R.id.phone_num, PHONE);
    Jobs.click(auth, R.id.get_chaptch_btn);
    Jobs.runUntil(toastShown("短信验证码已发送至你手机！"));
    // Once a code has been sent, the get-code button is disabled and next stays unclickable;
    // typing the code makes next clickable.
    assertFalse(auth.findViewById(R.id.get_chaptch_btn).isEnabled());
    assertFalse(auth.findViewById(R.id.next).isClickable());
    // lastSmsCode returns the code the server issued for this phone and purpose: "register" here,
    // "find_password" in the reset flow.
    Jobs.type(auth, R.id.captcha, server.lastSmsCode(PHONE, "register"));
    assertTrue(auth.findViewById(R.id.next).isClickable());
    Jobs.click(auth, R.id.next);
    UserRegeditAct regedit = Jobs.open(Jobs.runUntilStarted(auth));

    Jobs.type(regedit, R.id.new_pwd, PWD);
    Jobs.type(regedit, R.id.new_pwd_again, PWD);
    Jobs.click(regedit, R.id.next_btn);
    // Two equal passwords register the account, log the user in, open FragmentHome and save the
    // phone under "LoginAct" in the "eeepay_login" preferences.
    assertEquals(FragmentHome.class.getName(), Jobs.runUntilStarted(regedit).getComponent().getClassName());
    assertTrue(StatusManager.getInstance().isLoggedIn());
    assertEquals(PHONE, PrefsStore.getInstance().getString("eeepay_login", regedit, "LoginAct"));
  }

  @Test
  public void registerRefusesAnExistingPhoneAWrongCodeAndUnequalPasswords() throws Exception {
    // The phone is already registered, so the code request is refused with a toast and the server
    // records no register code for it.
    server.registerUser(PHONE, PWD);
    UserRegeditAuthAct auth = Robolectric.buildActivity(UserRegeditAuthAct.class).setup().get();
    Jobs.type(auth, R.id.phone_num, PHONE);
    Jobs.click(auth, R.id.get_chaptch_btn);
    Jobs.runUntil(toastShown("手机号码已经注册过！"));
    assertNull(server.lastSmsCode(PHONE, "register"));

    // A new phone with a code that was never issued: the server rejects the code and the auth
    // screen starts nothing.
    Jobs.type(auth, R.id.phone_num, "13900139000");
    Jobs.type(auth, R.id.captcha, "000000");
    Jobs.click(auth, R.id.next);
    Jobs.runUntil(toastShown("短信验证码错误"));
    assertNull(shadowOf(auth).getNextStartedActivity());

    // Builds UserRegeditAct with the phone_num and captcha extras it is given after the auth step.
    // Unequal passwords are caught locally (the pwd_same toast with no looper run), while equal
    // ones reach the server, which rejects the code again.
    UserRegeditAct regedit = Robolectric.buildActivity(UserRegeditAct.class,
        new Intent().putExtra("phone_num", "13900139000").putExtra("captcha", "000000")).setup().get();
    Jobs.type(regedit, R.id.new_pwd, PWD);
    Jobs.type(regedit, R.id.new_pwd_again, "abc124");
    Jobs.click(regedit, R.id.next_btn);
    assertEquals(regedit.getString(R.string.pwd_same), toast());
    Jobs.type(regedit, R.id.new_pwd_again, PWD);
    Jobs.click(regedit, R.id.next_btn);
    Jobs.runUntil(toastShown("短信验证码错误"));
    assertFalse(StatusManager.getInstance().isLoggedIn());
  }

  /** Types the phone and its find_password code and moves to the new password page. */
  private ForgetLoginPwdAct enterCode(ForgetLoginPwdAct forget) throws Exception {
    // Gives the screen 100 ms of looper time before typing, then requests a find_password code.
    Jobs.run(100);
    Jobs.type(forget, R.id.phone_num, PHONE);
    Jobs.click(forget, R.id.get_chaptch_btn);
    Jobs.runUntil(toastShown("短信验证码已发送至你手机！"));
    Jobs.type(forget, R.id.captcha, server.lastSmsCode(PHONE, "find_password"));
    Jobs.click(forget, R.id.next_btn);
    final ForgetLoginPwdAct act = forget;
    // The same activity swaps to its new-password page instead of starting another, so the wait is
    // for the new_pwd view to exist.
    Jobs.runUntil(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return act.findViewById(R.id.new_pwd) != null;
      }
    });
    return forget;
  }

  @Test
  public void forgottenPasswordIsResetWithAnSmsCode() throws Exception {
    server.registerUser(PHONE, PWD);
    LoginAct login = loginScreen("home");
    Jobs.click(login, R.id.find_pwd_text);
    // find_pwd_text on the login screen opens ForgetLoginPwdAct, and the reset then runs on that
    // opened instance.
    ForgetLoginPwdAct forget = enterCode((ForgetLoginPwdAct) Jobs.open(shadowOf(login).getNextStartedActivity()));
    Jobs.type(forget, R.id.new_pwd, "new456");
    Jobs.type(forget, R.id.new_pwd_again, "new456");
    Jobs.click(forget, R.id.next_btn);
    // A successful reset shows a toast and finishes the reset screen.
    Jobs.runUntil(toastShown("登录密码重置成功，请重新登录"));
    assertTrue(forget.isFinishing());

    // The same login screen is reused: the old password is now refused, and the new one logs in.
    submitLogin(login, PHONE, PWD);
    Jobs.runUntil(toastShown("用户名或密码错误"));
    submitLogin(login, PHONE, "new456");
    Jobs.runUntil(LOGGED_IN);
  }

  @Test
  public void forgottenPasswordFromALoggedInScreenLogsOutAndRefusesAWrongCode() throws Exception {
    // Jobs.logIn logs in through a LoginAct and returns it, so the reset screen opened next starts
    // with a logged-in user.
    Jobs.logIn(server, PHONE, PWD);
    ForgetLoginPwdAct forget = Robolectric.buildActivity(ForgetLoginPwdAct.class,
        new Intent().putExtra("login_page", ForgetLoginPwdAct.FORGET_PWD_KEY)).setup().get();
    Jobs.run(100);
    Jobs.type(forget, R.id.phone_num, PHONE);
    Jobs.type(forget, R.id.captcha, "000000");
    // A code that was never issued is refused, and the new-password page never appears.
    Jobs.click(forget, R.id.next_btn);
    Jobs.runUntil(toastShown("短信验证码错误"));
    assertNull(forget.findViewById(R.id.new_pwd));

    enterCode(forget);
    Jobs.type(forget, R.id.new_pwd, "new456");
    Jobs.type(forget, R.id.new_pwd_again, "new456");
    Jobs.click(forget, R.id.next_btn);
    // A reset from the FORGET_PWD_KEY entry opens LoginAct and leaves the user logged out.
    assertEquals(LoginAct.class.getName(), Jobs.runUntilStarted(forget).getComponent().getClassName());
    assertFalse(StatusManager.getInstance().isLoggedIn());
  }

  /**
   * Fills the old password and the new one twice, then clicks without waiting; callers wait for
   * the server's answer.
   */
  private ModifyLoginPwdAct modify(String oldPwd, String newPwd) throws Exception {
    ModifyLoginPwdAct modify = Robolectric.buildActivity(ModifyLoginPwdAct.class).setup().get();
    Jobs.type(modify, R.id.old_pwd, oldPwd);
    Jobs.type(modify, R.id.new_pwd, newPwd);
    Jobs.type(modify, R.id.new_pwd_again, newPwd);
    Jobs.click(modify, R.id.next_btn);
    return modify;
  }

  @Test
  public void changesTheLoginPassword() throws Exception {
    Jobs.logIn(server, PHONE, PWD);
    ModifyLoginPwdAct modify = modify(PWD, "new456");
    // A successful change opens LoginAct and finishes the modify screen, and only the new password
    // logs in afterwards.
    assertEquals(LoginAct.class.getName(), Jobs.runUntilStarted(modify).getComponent().getClassName());
    assertTrue(modify.isFinishing());
    LoginAct login = loginScreen("home");
    submitLogin(login, PHONE, "new456");
    Jobs.runUntil(LOGGED_IN);
  }

  @Test
  public void aWrongOldPasswordChangesNothing() throws Exception {
    Jobs.logIn(server, PHONE, PWD);
    ModifyLoginPwdAct modify = modify("abc999", "new456");
    // A wrong old password brings the server's refusal toast; no activity starts and the session
    // stays logged in.
    Jobs.runUntil(toastShown("原登录密码错误"));
    assertNull(shadowOf(modify).getNextStartedActivity());
    assertTrue(StatusManager.getInstance().isLoggedIn());
  }

  @Test
  public void logsOutAndAnExpiredSessionOpensLogin() throws Exception {
    Jobs.logIn(server, PHONE, PWD);
    PersonalAct personal = Robolectric.buildActivity(PersonalAct.class).setup().get();
    // The exit row logs out and opens LoginAct.
    Jobs.click(personal, R.id.exit);
    assertEquals(LoginAct.class.getName(), Jobs.runUntilStarted(personal).getComponent().getClassName());
    assertFalse(StatusManager.getInstance().isLoggedIn());

    // After logout the server treats a userInfo request as an expired session; HostHelper then
    // opens LoginAct with loginExceptionKey in "LoginK" and shows a timeout toast.
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("tradeId", "c_userInfo");
    HostHelper.requestData(personal, AppConstants.userInfoUrl, "LoginJobsTest", new RequestParams(params));
    Intent next = Jobs.runUntilStarted(personal);
    assertEquals(LoginAct.class.getName(), next.getComponent().getClassName());
    assertEquals(AppConstants.loginExceptionKey, next.getStringExtra("LoginK"));
    assertEquals("登录超时，请重新登录", toast());
  }

  @Test
  public void helpRowsOpenTheAgreementPagesOnTheServer() throws Exception {
    MoreInfoAct more = Robolectric.buildActivity(MoreInfoAct.class).setup().get();
    // common_help shows the help rows; the 500 ms run lets them appear before help_one is clicked.
    Jobs.click(more, R.id.common_help);
    Jobs.run(500);
    Jobs.click(more, R.id.help_one);
    AgreementAct agreement = Jobs.open(shadowOf(more).getNextStartedActivity());
    WebView web = (WebView) agreement.findViewById(R.id.more_sub_agreement_wvew_content);
    // The agreement screen loads the server's base URL plus client/agree/userAccount.html and sets
    // its own title.
    assertEquals(server.getBaseUrl() + "client/agree/userAccount.html", shadowOf(web).getLastLoadedUrl());
    assertEquals("用户账户", ((TextView) agreement.findViewById(R.id.head_title)).getText().toString());

    // A relative "urlK" extra is likewise loaded under the server's base URL.
    agreement = Robolectric.buildActivity(AgreementAct.class,
        new Intent().putExtra("urlK", "server/agreement/serviceAgreement.do")).setup().get();
    web = (WebView) agreement.findViewById(R.id.more_sub_agreement_wvew_content);
    assertEquals(server.getBaseUrl() + "server/agreement/serviceAgreement.do", shadowOf(web).getLastLoadedUrl());
  }

  @Test
  public void aboutChecksTheVersionAndSupportIsDialled() throws Exception {
    MoreInfoAct more = Robolectric.buildActivity(MoreInfoAct.class).setup().get();
    // fetchPubData has to put PubDataInfo in the cache before next_btn is used, since the version
    // check below reads the cached version.
    StatusManager.getInstance().fetchPubData(more);
    Jobs.runUntil(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return CacheAccessor.getPubDataInfo() != null;
      }
    });
    // On the More page next_btn starts ACTION_DIAL to the phone_num string resource; after
    // about_soft the same id runs the version check.
    Jobs.click(more, R.id.next_btn);
    Intent dial = shadowOf(more).getNextStartedActivity();
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    assertEquals("tel:" + more.getString(R.string.phone_num), dial.getDataString());

    Jobs.click(more, R.id.about_soft);
    Jobs.run(500);
    // The screen shows version 1.2.1 and the cached server version is the same, so the check only
    // toasts that the app is current and opens no dialog.
    assertEquals("1.2.1", ((TextView) more.findViewById(R.id.version)).getText().toString());
    Jobs.click(more, R.id.next_btn);
    assertEquals("当前版本已经是最新版本", toast());
    assertNull(ShadowAlertDialog.getLatestAlertDialog());

    // With the cached version changed to 1.2.10, the check shows an update dialog; its positive
    // button starts an intent for base URL plus download/app.apk.
    CacheAccessor.getPubDataInfo().setVersion("1.2.10");
    Jobs.click(more, R.id.next_btn);
    AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(offer.isShowing());
    offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    Jobs.run(100);
    assertEquals(server.getBaseUrl() + "download/app.apk", shadowOf(more).getNextStartedActivity().getDataString());

    // The first back press from the about page returns to the More list and restores its title
    // without finishing; the second finishes. A freshly opened More screen finishes on the first
    // press.
    more.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    Jobs.run(500);
    assertEquals("更多", ((TextView) more.findViewById(R.id.head_title)).getText().toString());
    more.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertTrue(more.isFinishing());
    MoreInfoAct opened = Robolectric.buildActivity(MoreInfoAct.class).setup().get();
    opened.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertTrue(opened.isFinishing());
  }

  /**
   * Records the msg.what of every message WeiboShareManager posts to a main-looper handler; the
   * list fills only while the looper runs, so callers wait until it is non-empty.
   */
  private static List<Integer> share(Activity activity, String sinaId) throws Exception {
    final List<Integer> messages = new ArrayList<Integer>();
    WeiboShareManager.getInstance().share(activity, new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
        messages.add(msg.what);
      }
    }, sinaId);
    return messages;
  }

  @Test
  public void shareStoresTheTokenOrTheFallbackAndTellsTheCaller() throws Exception {
    final LoginAct login = Jobs.logIn(server, PHONE, PWD);
    final List<Integer> messages = share(login, "sina1");
    Jobs.runUntil(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return !messages.isEmpty();
      }
    });
    // With a sina id, the first code is -104 and the stored access token is set and differs from
    // the fallback content string.
    assertEquals(-104, (int) messages.get(0));
    String token = PrefsStore.getInstance().getString("access_token", login, "content");
    assertTrue(token != null && !token.equals("随意刷,星禾科技！"));

    // An empty sina id stores the fallback content string as the access token instead.
    final List<Integer> refused = share(login, "");
    Jobs.runUntil(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return !refused.isEmpty();
      }
    });
    assertEquals("随意刷,星禾科技！", PrefsStore.getInstance().getString("access_token", login, "content"));
  }
}
