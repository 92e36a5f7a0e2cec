/*
 * Test helpers shared by the job tests. startBackend resets app-wide state and points the app's
 * URLs at a new BackendServer. The run methods drive Robolectric's main looper, advancing its
 * clock in 50 ms steps and sleeping briefly in real time between steps. The remaining helpers open
 * activities, fill and click views by id, and log a user in through the real login screen.
 */
package com.mividor.paybox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import backend.BackendServer;

import com.mividor.paybox.activity.FragmentHome;
import com.mividor.paybox.activity.login.LoginAct;
import com.mividor.paybox.cache.CacheHolder;
import com.mividor.paybox.config.AppConstants;
import com.mividor.paybox.model.StatusManager;
import com.mividor.paybox.model.device.DeviceController;
import com.paypaye.paybox.R;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** What the job tests share: the stand-in backend, and running the app's looper as a user waits. */
public final class Jobs {

  private Jobs() {
  }

  /** Starts a fresh stand-in backend, points the app at it and forgets what an earlier test left. */
  public static BackendServer startBackend() throws Exception {
    BackendServer server = new BackendServer(0);
    server.start();
    // The base URLs are set first and rebuildUrls then recomputes the derived ones, so every
    // request the app makes goes to this server.
    AppConstants.baseUrl = server.getBaseUrl();
    AppConstants.fileBaseUrl = server.getBaseUrl();
    AppConstants.rebuildUrls();
    CacheHolder.getInstance().getDataCache().clear();
    StatusManager.reset();
    // Clears the static instance field so no DeviceController from an earlier test is carried
    // over.
    ReflectionHelpers.setStaticField(DeviceController.class, "instance", null);
    return server;
  }

  /** Lets the main looper run, and time pass, for about this many milliseconds. */
  public static void run(long millis) throws InterruptedException {
    // 50 ms of looper time per step: run(5000) takes 100 steps, with about 0.5 s of real sleep in
    // total.
    for (long t = 0; t < millis; t += 50) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      // The short real sleep gives work on other threads time to post back to the main looper
      // before the next step.
      Thread.sleep(5);
    }
  }

  /** Runs the looper until the probe answers something other than null or false (10 s at most). */
  public static <T> T runUntil(Callable<T> probe) throws Exception {
    // 400 rounds advance the looper clock by 20 s in total and sleep 8 s of real time in total
    // before failing.
    for (int i = 0; i < 400; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      T value = probe.call();
      // Any value other than null or Boolean.FALSE ends the wait and is returned, so a probe can
      // answer either true or an object.
      if (value != null && !Boolean.FALSE.equals(value)) {
        return value;
      }
      Thread.sleep(20);
    }
    throw new AssertionError("nothing happened in time");
  }

  /** Runs the looper until the latest toast shows this text. */
  public static void awaitToast(final String text) throws Exception {
    runUntil(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        // Before any toast the latest text is null, and the comparison is simply false.
        return text.equals(ShadowToast.getTextOfLatestToast());
      }
    });
  }

  /** Runs the looper until the activity starts another one, and answers its intent. */
  public static Intent runUntilStarted(final Activity activity) throws Exception {
    return runUntil(new Callable<Intent>() {
      @Override
      public Intent call() {
        // getNextStartedActivity removes the intent it returns, so a later check sees only
        // activities started after it.
        return shadowOf(activity).getNextStartedActivity();
      }
    });
  }

  /** Opens the activity that the intent names, as Android would start it. */
  @SuppressWarnings("unchecked")
  public static <T extends Activity> T open(Intent intent) throws Exception {
    // The activity class is loaded from the intent's component name; the caller's T must match it
    // or the cast fails where the result is used.
    Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
    // setup() runs the activity through create, start and resume with the intent attached.
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  public static void type(Activity activity, int id, String text) {
    ((EditText) activity.findViewById(id)).setText(text);
  }

  public static void click(Activity activity, int id) {
    // The view must exist in the activity's current layout, or this throws NullPointerException.
    activity.findViewById(id).performClick();
  }

  /** Registers a user on the backend and logs in through LoginAct, from the home screen as a user would. */
  public static LoginAct logIn(BackendServer server, String mobile, String password) throws Exception {
    server.registerUser(mobile, password);
    // The card reader check tells whether FragmentHome has already run in this test since
    // startBackend cleared the controller.
    if (DeviceController.getInstance().getCardReader() == null) {
      // The app reaches LoginAct through FragmentHome, which sets the card readers up.
      Robolectric.buildActivity(FragmentHome.class).setup();
    }
    LoginAct login = Robolectric.buildActivity(LoginAct.class,
        new Intent().putExtra("LoginK", "home")).setup().get();
    type(login, R.id.login_account, mobile);
    type(login, R.id.login_pwd, password);
    click(login, R.id.login_bt);
    // Returns only once the login request has been answered and the status says logged in, or
    // fails at runUntil's limit.
    runUntil(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return StatusManager.getInstance().isLoggedIn();
      }
    });
    return login;
  }
}
