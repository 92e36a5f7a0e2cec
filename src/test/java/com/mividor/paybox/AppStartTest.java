/*
 * Starts the splash activity against a fresh BackendServer and waits until it launches the home
 * activity. It checks the bank list the splash cached, opens home from the captured intent, and
 * walks every tab. For each tab it prints the header title and either each row of the tab's
 * GridView or all visible text of the tab content. Its only assertions are on the launch and the
 * cache; the printout is for reading.
 */
package com.mividor.paybox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import backend.BackendServer;

import com.mividor.paybox.activity.FragmentHome;
import com.mividor.paybox.activity.LoadingAct;
import com.paypaye.paybox.R;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android would, under Robolectric: the stand-in backend on 127.0.0.1, the
 * launcher (LoadingAct under ZFTApp), its looper until FragmentHome opens, then prints what the
 * home screen shows. The README's start command runs this class; it is also the start job's test.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

  /**
   * Each test gets its own server from Jobs.startBackend and stops it afterwards, so no server or
   * app state carries between tests.
   */
  private BackendServer server;

  @Before
  public void startBackend() throws Exception {
    server = Jobs.startBackend();
  }

  @After
  public void stopBackend() {
    server.stop();
  }

  @Test
  public void startsOnTheHomeScreen() throws Exception {
    Activity loading = Robolectric.buildActivity(LoadingAct.class).setup().get();
    // Fails after runUntil's limit if the splash never starts another activity.
    Intent next = Jobs.runUntilStarted(loading);
    assertEquals(FragmentHome.class.getName(), next.getComponent().getClassName());
    // The splash must have cached six entries under pubBankListInfo before moving on to home.
    assertEquals(6, ((java.util.List<?>) com.mividor.paybox.cache.CacheHolder.getInstance().getDataCache()
        .get("pubBankListInfo")).size());

    FragmentHome home = Jobs.open(next);
    TabHost tabHost = (TabHost) home.findViewById(android.R.id.tabhost);
    StringBuilder shown = new StringBuilder("Home screen\n");
    for (int i = 0; i < FragmentHome.TabPage.values().length; i++) {
      tabHost.setCurrentTab(i);
      // Idling after each tab switch runs work posted by the switch, so the title and content read
      // below belong to the new tab.
      shadowOf(Looper.getMainLooper()).idle();
      shown.append("  tab ").append(tabHost.getCurrentTabTag()).append(", title: ")
          .append(texts(home.findViewById(R.id.head_title))).append('\n');
      View content = home.findViewById(android.R.id.tabcontent);
      GridView grid = findGrid(content);
      if (grid != null) {
        for (int j = 0; j < grid.getAdapter().getCount(); j++) {
          // Rows are built through the adapter rather than read from the grid's children, so rows
          // that are not laid out are printed too.
          shown.append("    apply: ").append(texts(grid.getAdapter().getView(j, null, grid))).append('\n');
        }
      } else {
        shown.append("    ").append(texts(content)).append('\n');
      }
    }
    System.out.println(shown);
  }

  /**
   * Depth-first search that returns the first GridView under the view, or null when there is none.
   */
  private static GridView findGrid(View view) {
    if (view instanceof GridView) {
      return (GridView) view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        GridView grid = findGrid(((ViewGroup) view).getChildAt(i));
        if (grid != null) {
          return grid;
        }
      }
    }
    return null;
  }

  /** The visible texts under a view, joined by spaces. */
  static String texts(View view) {
    // Null and not-visible views give "", and so does everything under a hidden group.
    if (view == null || view.getVisibility() != View.VISIBLE) {
      return "";
    }
    if (view instanceof TextView) {
      // Buttons are TextViews, so their labels are taken here and trimmed.
      return ((TextView) view).getText().toString().trim();
    }
    StringBuilder all = new StringBuilder();
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        String text = texts(((ViewGroup) view).getChildAt(i));
        if (!text.isEmpty()) {
          // Only non-empty child texts are joined, with single spaces: children "A", a hidden "B"
          // and " C " give "A C".
          all.append(all.length() > 0 ? " " : "").append(text);
        }
      }
    }
    return all.toString();
  }
}
