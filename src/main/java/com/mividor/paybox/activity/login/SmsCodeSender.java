/*
 * Requests an SMS verification code from the server and tells the user the outcome in a toast.
 * sendSmsCode stores the context and URL in static fields and builds the form parameters mobile,
 * tradeId and sms_code_type. It then hands them to postSmsRequest, whose response handler reads
 * those static fields back when the reply arrives, so a second call before the first reply
 * replaces the context both replies use. A parsed reply is reported in one of three ways: an empty
 * map gives the data-exception string, succeed "true" gives the sent message, and anything else
 * gives the server's errMsg.
 */
package com.mividor.paybox.activity.login;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.paypaye.paybox.R;
import com.mividor.paybox.model.xml.TradeResultParser;
import com.mividor.paybox.common.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: SmsCodeSender 
 * @Description: 短信发送模块
 */
public class SmsCodeSender {

	/**
	 * Shared by every call and read later by the asynchronous callbacks rather than captured per
	 * request.
	 */
	private static Context appContext;
	private static String apiUrl;

	/**
	 * 
	 * @Title: sendSmsCode 
	 * @Description: 发送短信验证码
	 * @param mobile 手机号码
	 * @param smsCodeType 短信类型
	 * @param apiUrl 接口地址
	 */
	public static void sendSmsCode(Context context,String mobile,String tradeId,String smsCodeType,String  apiUrl) {
		appContext = context;
		SmsCodeSender.apiUrl = apiUrl;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("tradeId", tradeId);
		params.put("sms_code_type", smsCodeType);
		// The parameter order is mobile, tradeId, sms_code_type; callers pass tradeId before the
		// SMS type.
		postSmsRequest(new RequestParams(params));
	}

	// 发送验证码
	private static void postSmsRequest(RequestParams params) {
		com.c.net.action.PostHelper.sendIfConnected(appContext, apiUrl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				// A null body produces no toast at all.
				if (null != content) {
					Map<String, String> map = TradeResultParser.getInstance().parseTradeResult(content);
					if (map.isEmpty()) {
						ToastUtil.show(appContext,appContext.getResources().getString(R.string.exception_data));
					} else {
						// Only the exact string "true" counts as success; any other value falls
						// through to the server's errMsg.
						if (map.get("succeed").toString().equals("true")) {
							ToastUtil.show(appContext, "短信验证码已发送至你手机！");
						} else {
							ToastUtil.show(appContext, map.get("errMsg").toString());
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				com.c.net.action.PostHelper.showFailure(appContext, error, content);
			}

			@Override
			public void onFinish() {
				// Runs after both success and failure, so requests tied to appContext are
				// cancelled once each exchange ends.
				com.c.net.action.PostHelper.cancelRequests(appContext, true);
			}
		});
	}
}
