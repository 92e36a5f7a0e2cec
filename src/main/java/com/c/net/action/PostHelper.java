package com.c.net.action;

import android.content.Context;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mividor.paybox.config.AppConstants;
import com.paypaye.paybox.R;
import com.mividor.paybox.helper.NetworkUtils;

public class PostHelper {

  private static AsyncHttpClient client = new AsyncHttpClient();

  /**
   * Strips surrounding whitespace and puts AppConstants.baseUrl before a relative url; a null url
   * throws NullPointerException, and every request method below passes its url through here.
   */
  public static String trim(String url) {
    url = url.trim();
    return url.startsWith("http") ? url : AppConstants.baseUrl + url;
  }

  public static void sendIfConnected(Context context, String url, RequestParams params,
      AsyncHttpResponseHandler callback) {
    // With no network the request is dropped and only a short toast appears, so callback is never
    // invoked.
    if (NetworkUtils.isNetworkAvailable(context)) {
      client.post(trim(url), params, callback);
    } else {
      String message = context.getString(R.string.connect_fail);
      Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
  }

  public static void cancelRequests(Context context, boolean mayInterruptIfRunning) {
    client.cancelRequests(context, mayInterruptIfRunning);
  }

  public static void post(String url, RequestParams params, AsyncHttpResponseHandler callback) {
    client.post(trim(url), params, callback);
  }

  public static void get(String url, RequestParams params, AsyncHttpResponseHandler callback) {
    client.get(trim(url), params, callback);
  }

  /** The failure notice that the response handlers show when a request fails. */
  public static void showFailure(Context context, Throwable error, String content) {
    Toast.makeText(context, context.getString(R.string.connect_fail), Toast.LENGTH_SHORT).show();
  }
}
