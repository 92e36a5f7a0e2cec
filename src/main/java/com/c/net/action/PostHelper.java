package com.c.net.action;

import android.content.Context;
import android.widget.Toast;

import com.c.a.a.a_2;
import com.c.a.a.c;
import com.c.a.a.g;
import com.paypaye.paybox.R;
import com.mividor.paybox.helper.NetworkUtils;

public class PostHelper {

  private static a_2 client = new a_2();

  /**
   * Strips surrounding whitespace; a null url throws NullPointerException, and every request
   * method below passes its url through here.
   */
  public static String trim(String url) {
    return url.trim();
  }

  public static void sendIfConnected(Context context, String url, g params,
      c callback) {
    // With no network the request is dropped and only a short toast appears, so callback is never
    // invoked.
    if (NetworkUtils.isNetworkAvailable(context)) {
      client.a(trim(url), params, callback);
    } else {
      String message = context.getString(R.string.connect_fail);
      Toast.makeText(context, message, 0).show();
    }
  }

  public static void setEnabled(Context context, boolean enable) {
    client.a(context, enable);
  }

  public static void post(String url, g params, c callback) {
    client.a(trim(url), params, callback);
  }

  public static void get(String url, g params, c callback) {
    client.b(trim(url), params, callback);
  }
}
