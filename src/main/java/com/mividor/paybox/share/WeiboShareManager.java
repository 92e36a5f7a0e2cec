/*
 * Posts a share request with fixed client fields plus the given sinaId to services/weiboShare.do
 * through PostHelper, but only when the network is available. Responses store a text through
 * PrefsStore under "content", then post message -104 to the handler. That text is the token from
 * XmlParser's user info on a true status, or a fixed fallback text on failure or any other status.
 * The single instance keeps the last context and handler for the callbacks, so a later share call
 * replaces them for any request still pending.
 */
package com.mividor.paybox.share;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mividor.paybox.helper.NetworkUtils;
import com.mividor.paybox.helper.PrefsStore;
import com.mividor.paybox.model.xml.XmlParser;
import com.mividor.paybox.util.ApiResult;
import com.mividor.paybox.widget.dialog.LoadingDialog2;

import java.util.HashMap;

public class WeiboShareManager {

	static final WeiboShareManager instance = new WeiboShareManager();
	public static WeiboShareManager getInstance(){return instance;}
	
	Context context;
	Handler handler;
	
	private void sendShareRequest(RequestParams params){
		com.c.net.action.PostHelper.post("services/weiboShare.do", params, new AsyncHttpResponseHandler() {
					
			@Override
			public void onFinish() {
				// Runs after success or failure and cancels requests tied to the stored context.
				com.c.net.action.PostHelper.cancelRequests(context, true);
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				PrefsStore.getInstance().save("access_token", context, "content", "随意刷,星禾科技！");
				if(handler!=null){
					handler.sendMessage(handler.obtainMessage(-104,""));
				}
			}
			
			@Override
			public void onSuccess(String response) {
				// A null response, or a result the parser cannot turn into an ApiResult, saves
				// nothing and sends no message.
				if(response!=null){
					Log.i("TAG", response);
					ApiResult result = XmlParser.getInstance().parse(response);
					if(result != null){
						// For code "ePos0001", only the loading dialog is shown; nothing is saved
						// and no message is sent.
						if(result.getCode().equals("ePos0001")){
							LoadingDialog2.getInstance().show(context);
						}else if(result.getStatus().equals("true")){
							String content = XmlParser.getInstance().getUserInfo().getToken();
							PrefsStore.getInstance().save("access_token", context, "content", content);
							if(handler!=null){
								handler.sendMessage(handler.obtainMessage(-104,""));
							}
						}else{
							PrefsStore.getInstance().save("access_token", context, "content", "随意刷,星禾科技！");	
							if(handler!=null){
								handler.sendMessage(handler.obtainMessage(-104,""));
							}
						}
					}
				}
			}
		});
	}
	
	public void share(Context context,Handler handler,String sinaId){		
		this.context = context;
		this.handler = handler;
				
		HashMap<String,String> params = new HashMap<String, String>();
		params.put("tradeId", "weiboShare");
		params.put("sinaId", sinaId);
		params.put("mbsc_phoneOS", "0");
		params.put("mbsc_clientVersion", "1.2.1");
		params.put("mbsc_channel", "mpos");
		RequestParams reqParams =new RequestParams(params);
		
		// Without a network, only a toast appears; no request is sent and the handler gets no
		// message.
		if(NetworkUtils.isNetworkAvailable(context)){//当前网络是否能连接
			sendShareRequest(reqParams);
		}else{
			Toast.makeText(context , "联网失败，请检查网络连接是否正常", Toast.LENGTH_SHORT).show();
		}
	}
}
