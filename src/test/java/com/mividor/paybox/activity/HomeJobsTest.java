/*
 * Tests of the splash screen's fallbacks and of the home screen, each against a fresh
 * BackendServer. The splash tests cover a stopped server, a wrong answer and a pause, always
 * expecting FragmentHome to open exactly once. The home tests cover the blinking reader button,
 * the header buttons, the Back-twice exit and the amount keypad.
 */
package com.mividor.paybox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;

import com.mividor.paybox.Jobs;
import com.mividor.paybox.activity.login.LoginAct;
import com.mividor.paybox.cache.CacheHolder;
import com.mividor.paybox.config.AppConstants;
import com.paypaye.paybox.R;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The splash's fallback and the home screen's tabs, header, keypad and Back. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

  private BackendServer server;

  @Before
  public void setUp() throws Exception {
    server = Jobs.startBackend();
  }

  @After
  public void tearDown() {
    server.stop();
  }

  private FragmentHome openHome() throws Exception {
    // Starts home directly with an application-context intent, skipping the splash and the data it
    // caches.
    return Jobs.open(new Intent(RuntimeEnvironment.getApplication(), FragmentHome.class));
  }

  @Test
  public void withTheServerDownTheSplashOpensHomeAtOnce() throws Exception {
    // With the server stopped, the splash's request cannot succeed, yet home must still open and
    // nothing must be cached.
    server.stop();
    LoadingAct loading = Robolectric.buildActivity(LoadingAct.class).setup().get();
    Intent next = Jobs.runUntilStarted(loading);
    assertEquals(FragmentHome.class.getName(), next.getComponent().getClassName());
    assertNull(CacheHolder.getInstance().getDataCache().get("pubBankListInfo"));
  }

  @Test
  public void anAnswerThatIsNoPubDataStillOpensHome() throws Exception {
    // Points the pub data request at a page that exists on the server but is not pub data.
    AppConstants.pubDataUrl = server.getBaseUrl() + "client/agree/userAccount.html";
    LoadingAct loading = Robolectric.buildActivity(LoadingAct.class).setup().get();
    Intent next = Jobs.runUntilStarted(loading);
    assertEquals(FragmentHome.class.getName(), next.getComponent().getClassName());
  }

  /** Paused and resumed while the answered splash waits to open home: home opens once. */
  @Test
  public void theSplashPausedAndResumedOpensHomeOnce() throws Exception {
    ActivityController<LoadingAct> splash = Robolectric.buildActivity(LoadingAct.class).setup();
    // Waits until the splash has cached its data, so the pause comes while it waits to open home.
    Jobs.runUntil(new Callable<Object>() {
      @Override
      public Object call() {
        return CacheHolder.getInstance().getDataCache().get("pubBankListInfo");
      }
    });
    splash.pause().resume();
    // This consumes the first start intent, so any second start would still be visible to the
    // check below.
    Jobs.runUntilStarted(splash.get());
    // Five seconds of looper time give a second launch, if one was scheduled, the chance to
    // happen.
    Jobs.run(5000);
    assertNull(shadowOf(splash.get()).getNextStartedActivity());
  }

  /** The reader button blinks every 3 s while no reader is there, until home is closed. */
  @Test
  public void closedHomeStopsBlinking() throws Exception {
    ActivityController<FragmentHome> home = Robolectric.buildActivity(FragmentHome.class).setup();
    View button = home.get().findViewById(R.id.head_operate);
    // The view is taken before destroy so it can still be checked once the activity is gone.
    home.pause().stop().destroy();
    // Clearing the animation means any animation found later was started after destroy.
    button.clearAnimation();
    // 3.5 s of real time is longer than the 3 s blink period; the short run then delivers whatever
    // was posted to the main looper.
    Thread.sleep(3500);
    Jobs.run(100);
    assertNull(button.getAnimation());
  }

  @Test
  public void theHeaderLeadsToLoginWhenNobodyIsLoggedIn() throws Exception {
    FragmentHome home = openHome();
    // With nobody logged in, the back header button starts LoginAct tagged "home".
    home.findViewById(R.id.head_back).performClick();
    Intent login = shadowOf(home).getNextStartedActivity();
    assertEquals(LoginAct.class.getName(), login.getComponent().getClassName());
    assertEquals("home", login.getStringExtra("LoginK"));
    // The login intent was already consumed above, so the next intent read belongs to the operate
    // button.
    home.findViewById(R.id.head_operate).performClick();
    assertEquals("deviceManager", shadowOf(home).getNextStartedActivity().getStringExtra("LoginK"));
  }

  @Test
  public void backTwiceWithinThreeSecondsExits() throws Exception {
    FragmentHome home = openHome();
    // The first Back only shows the exit hint toast.
    home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertEquals(home.getString(R.string.common_back_exit), ShadowToast.getTextOfLatestToast());
    // 3.5 s passes the three-second window, so the next Back counts as a first press again.
    Jobs.run(3500);
    home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertFalse(home.isFinishing());
    // A second Back inside the new window finishes the activity.
    home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertTrue(home.isFinishing());
  }

  @Test
  public void theKeypadTypesYuanThenFen() throws Exception {
    FragmentHome home = openHome();
    // Lets home finish its posted start-up work before keys are pressed.
    Jobs.run(100);
    TextView money = (TextView) home.findViewById(R.id.money_big);
    // The leading zero leaves no mark; 1 and 2 fill the yuan part, star switches to fen, and 5
    // fills the first fen place, giving 12.50.
    for (int key : new int[] {R.id.zero, R.id.one, R.id.two, R.id.star, R.id.five}) {
      home.findViewById(key).performClick();
    }
    assertEquals("12.50", money.getText().toString());
    home.findViewById(R.id.three).performClick();
    assertEquals("12.53", money.getText().toString());
    // With both fen places filled, a further digit replaces the last one: 12.53 becomes 12.57.
    home.findViewById(R.id.seven).performClick();
    assertEquals("12.57", money.getText().toString());
    // Delete works backwards: the second fen digit, then the first, then the last yuan digit, so
    // 12.57 becomes 12.50, then 12.00, then 1.00.
    home.findViewById(R.id.delete).performClick();
    assertEquals("12.50", money.getText().toString());
    home.findViewById(R.id.delete).performClick();
    assertEquals("12.00", money.getText().toString());
    home.findViewById(R.id.delete).performClick();
    assertEquals("1.00", money.getText().toString());
  }
}
