package com.mividor.paybox.model;

import android.content.Context;
import android.content.Intent;

import com.c.net.action.PostHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mividor.paybox.activity.login.LoginAct;
import com.mividor.paybox.common.ToastUtil;
import com.mividor.paybox.config.AppConstants;
import com.mividor.paybox.model.xml.TradeResultParser;
import com.mividor.paybox.widget.dialog.LoadingDialog2;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts the app's requests through PostHelper's one client (and so its session cookie). A reply
 * whose header succeed is "true" goes to the callback's onSuccess, or, with no callback, is posted
 * as Events.SuccessEvent(tag, {"response": body}). Any other reply goes to onError; the
 * session-expired code (AppConstants.checkCode) also opens LoginAct.
 */
public class HostHelper {

	/** The defaults toast the server's errMsg, or the network failure. */
	public static class DefaultCallback {
		Context context;

		public void onSuccess(String body) {
		}

		public void onError(Context context, String errCode, String errMsg) {
			ToastUtil.show(context, errMsg);
		}

		public void onFailure(Throwable error, String content) {
			PostHelper.showFailure(context, error, content);
		}
	}

	public static void requestData(Context context, String url, String tag, RequestParams params) {
		requestDataWithCallback(context, url, tag, true, null, params);
	}

	public static void requestDataOptional(Context context, String url, String tag, boolean showDialog,
			RequestParams params) {
		requestDataWithCallback(context, url, tag, showDialog, null, params);
	}

	public static void requestWithCallback(Context context, String url, String tag, DefaultCallback callback,
			RequestParams params) {
		requestDataWithCallback(context, url, tag, true, callback, params);
	}

	/** showDialog shows LoadingDialog2 while the request runs; a null callback means a SuccessEvent. */
	public static void requestDataWithCallback(final Context context, String url, final String tag,
			final boolean showDialog, DefaultCallback callback, RequestParams params) {
		final DefaultCallback cb = callback != null ? callback : new DefaultCallback() {
			@Override
			public void onSuccess(String body) {
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put(AppConstants.responseKey, body);
				EventBus.getDefault().post(new Events.SuccessEvent(tag, data));
			}
		};
		cb.context = context;
		PostHelper.sendIfConnected(context, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if (showDialog) {
					LoadingDialog2.getInstance().show(context);
				}
			}

			@Override
			public void onSuccess(String body) {
				Map<String, String> header = TradeResultParser.getInstance().parseTradeResult(body);
				if (AppConstants.trueText.equals(header.get("succeed"))) {
					cb.onSuccess(body);
					return;
				}
				if (AppConstants.checkCode.equals(header.get("errCode"))) {
					StatusManager.getInstance().setLoggedIn(false);
					Intent intent = new Intent(context, LoginAct.class);
					intent.putExtra("LoginK", AppConstants.loginExceptionKey);
					context.startActivity(intent);
				}
				cb.onError(context, header.get("errCode"), header.get("errMsg"));
			}

			@Override
			public void onFailure(Throwable error, String content) {
				cb.onFailure(error, content);
			}

			@Override
			public void onFinish() {
				if (showDialog) {
					LoadingDialog2.getInstance().dismiss();
				}
			}
		});
	}
}
