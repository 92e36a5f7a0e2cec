/*
 * Base activity for the app's screens: onCreate registers the activity with AppActivityStack and
 * EventBus, and onDestroy undoes both. setTitle and setHistory bind the shared header views
 * (head_back, head_title, head_operate) to the click listeners. They also store the activity in
 * the static mContext. The Home, History and logout paths start their next screen from mContext,
 * so one of the two header setups must run before those buttons are used. mHandler maps message
 * codes to finishing every screen or showing a toast, and exitApp posts the logout request and
 * acts on each parsed XML result item.
 */
package com.mividor.paybox.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.c.net.action.PostHelper;
import com.paypaye.paybox.R;
import com.mividor.paybox.common.ResultItem;
import com.mividor.paybox.common.ToastUtil;
import com.mividor.paybox.activity.apply.traderecord.HistoryTradeAct;
import com.mividor.paybox.activity.callback.DialogDismissCallback;
import com.mividor.paybox.model.StatusManager;
import com.mividor.paybox.model.Events.FailureEvent;
import com.mividor.paybox.model.Events.FinishEvent;
import com.mividor.paybox.model.Events.SuccessEvent;
import com.mividor.paybox.model.xml.XmlParser;
import com.mividor.paybox.widget.dialog.LoadingDialog2;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

/***
 * Activity基类，提供基本界面方法
 * 
 */
public class BaseActivity extends FragmentActivity implements DialogDismissCallback {
	/**
	 * Static, so all instances share it; it holds whichever activity last called setTitle or
	 * setHistory, and the listeners launch activities from that context.
	 */
	private static Context mContext;
	/**顶部左上按钮（默认为返回）*/
	private Button mBtnBack;
	/**顶部标题*/
	private TextView mTxtTitle;
	/**顶部右上按钮（默认为首页）*/
	private Button mBtnOpe;
	/**
	 * Set only by setHistory from the displayed title text, then passed to HistoryTradeAct as the
	 * "text" extra.
	 */
	private String mTitleStr;
	private String completeText;
	private String phoneNumber;
	//交易记录标题
	private static  TextView mHisTxtTitle;
	//交易记录标题栏返回按钮
	private static 	Button mHisBtnBack;
	//交易记录按钮
	private static Button mHistory;
	private static Button mBtnCenterBack;
    private static TextView mTxtUserCenterTitle;
    private static Button mBtnCenterLoginOut;
	/**日志标识头*/
	private String PREFIX = "BaseActivity";
	
	/********************************Activity跳转************************************/
	/**
	 * 返回上一页
	 */
	public View.OnClickListener BackListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			 finish();
		}
	};

	/**
	 * 首页(清空回退数据栈)
	 */
	public View.OnClickListener HomeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// FLAG_ACTIVITY_CLEAR_TOP: if FragmentHome is already in the task, the activities
			// above it are finished and it comes to the front, instead of a second copy being
			// stacked.
			Intent intent = new Intent(mContext,FragmentHome.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(intent);
		}
	};

	/**
	 * 交易记录页
	 */
	public View.OnClickListener HisListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext,HistoryTradeAct.class);
			Bundle dataBundle = new Bundle();
			dataBundle.putString("text", mTitleStr);
			intent.putExtras(dataBundle);
			/**
			 * 释放资源：跳转交易记录前清除之前的数据
			 */
			ZFTApp zfApp=(ZFTApp)getApplication();
			// These eight values on the application object are cleared before the jump, so the
			// record page starts without the previous transaction's merchant, order, card, session
			// key and device data.
			zfApp.setMerchantId(null);
			zfApp.setOrderNo(null);
			zfApp.setCardType(null);
			zfApp.setShopCode(null);
			zfApp.setSessionKey(null);
			zfApp.setPhoneNumber(null);
			zfApp.setDeviceName(null);
			zfApp.setTerminalNo(null);
			
			mContext.startActivity(intent);
			// Finishing after the jump removes this screen, so pressing back on the record page
			// does not return here.
			finish();
		}
	};
	/**
	 * 退出登陆
	 */
	public View.OnClickListener LoginOutListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			exitApp();
		}
	};

	/**
	 * 消息处理：1000 结束页面，其余显示提示信息
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// For 1000, every activity registered in AppActivityStack is finished, then this one.
			// Codes 1001, 1002 and 1010 toast msg.obj's text, so the sender must attach a non-null
			// obj. Any other code is ignored.
			switch (msg.what) {
			case 1000:
				AppActivityStack.finishAll();
				finish();
				break;
			case 1001:
				ToastUtil.show(BaseActivity.this, msg.obj.toString());
				break;
			case 1002:
				ToastUtil.show(BaseActivity.this, msg.obj.toString());
				break;
			case 1010:
				ToastUtil.show(BaseActivity.this, msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 设置顶部左按钮不可见
	 * 
	 * @param cont
	 */
	public void setBackBtnGone(Activity cont){
		// findViewById returns null when the layout has no head_back, and the next line would then
		// throw NullPointerException.
		View btn=cont.findViewById(R.id.head_back);
		btn.setVisibility(View.GONE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppActivityStack.registerActivity(this);
		// Registration needs the onEventMainThread methods below; subclasses override them to
		// receive events on the main thread.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The loading dialog is a shared singleton, so it is dismissed whenever this screen leaves
		// the foreground, rather than being left over the next screen.
		LoadingDialog2.getInstance().dismiss();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Removes the map entry whose value is this activity, matching the registration made in
		// onCreate.
		AppActivityStack.activityMap.values().remove(this);
	}

	public ZFTApp zftApp() {
		return (ZFTApp) getApplication();
	}

	/**
	 * 跳转至登陆页
	 */
	public void exitLogin() {
		AppActivityStack.logout(this);
	}

	/**
	 * 退出应用
	 */
	public void exit() {
		AppActivityStack.exitApp();
	}
	
	/**
	 * 调用注销接口 
	 */
	private void exitApp(){
		// Sends the logout request. Each returned item is checked: ePos0001 means the session has
		// already timed out. Otherwise "true" clears the logged-in flag and returns home, and
		// "false" only shows a toast.
		HashMap<String, String> params = new HashMap<String, String>();
		// tradeId selects the logout operation on the server; the other three are fixed client
		// fields sent with every logout.
		params.put("tradeId", "sendUserLogout");
		params.put("mbsc_phoneOS", "0");
		params.put("mbsc_clientVersion", "1.2.1");
		params.put("mbsc_channel", "mpos");
		/**发送请求*/
		PostHelper.post("user/logoutMbsUser.do", new RequestParams(params),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess( String result) {
						if (result != null) {
							/**XML格式转换*/
							List<ResultItem> itemList = XmlParser.getInstance().parseResults(result);
							for (ResultItem resultItem : itemList) {
								String code = resultItem.getCode();
								if(code.equals("ePos0001")){
									ToastUtil.showLong(
											BaseActivity.this,"登陆超时，您已经推出登录状态");
								}else {
									String results = resultItem.getResult();
									// A result other than "true" or "false" gives no feedback.
									if (results.equals("true")) {
										ToastUtil.show(BaseActivity.this,"注销成功");
										// The logged-in flag is cleared before the jump, so the
										// home screen already sees the logged-out state.
										StatusManager.getInstance().setLoggedIn(false);
										Intent intent = new Intent(mContext,FragmentHome.class);
										Bundle bundle = new Bundle();
										intent.putExtras(bundle);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										mContext.startActivity(intent);
										finish();
									}else if (results.equals("false")) {
										ToastUtil.show(BaseActivity.this,"注销失败");
									}
								}
							}

						}
					}
					@Override
					public void onFailure(Throwable error, String result) {

					}

					@Override
					public void onFinish() {
						// Cancels this activity's requests when the request completes,
						// whatever the outcome.
						PostHelper.cancelRequests(BaseActivity.this, true);

					}
				});

	}

	/****************************** 事件通知 *****************************/

	public void onEventMainThread(SuccessEvent e) {

	}

	public void onEventMainThread(FailureEvent e) {

	}

	public void onEventMainThread(FinishEvent e) {

	}
	
	/************************** Dialog回调 *************************/
	@Override
	public void onDialogDismissCallback() {
		// Closes this activity when a dialog that uses this callback is dismissed.
		finish();
	}


	/**
	 * 顶部栏基本设置
	 * 
	 * @param cont
	 *            标题栏所在上下文
	 * @param titleId
	 *            标题内容id
	 */
	public void setTitle(Activity cont, int titleId) {
		// titleId is a string resource id. The layout must contain all three header ids, or a
		// following call throws NullPointerException. The right button is bound to Home.
		mContext = cont;
		mTxtTitle = (TextView) cont.findViewById(R.id.head_title);
		mBtnBack = (Button) cont.findViewById(R.id.head_back);
		mBtnOpe = (Button) cont.findViewById(R.id.head_operate);
		mTxtTitle.setText(titleId);
		mBtnBack.setOnClickListener(BackListener);
		mBtnOpe.setOnClickListener(HomeListener);
	}

	/**
	 * 顶部栏基本设置（文字标题）
	 * 
	 * @param cont
	 * @param title
	 */
	public void setTitle(Activity cont, String title) {
		// Same as the resource version but takes literal text; the left button goes back and the
		// right button goes home.
		mContext = cont;
		mTxtTitle = (TextView) cont.findViewById(R.id.head_title);
		mBtnBack = (Button) cont.findViewById(R.id.head_back);
		mBtnOpe = (Button) cont.findViewById(R.id.head_operate);
		mTxtTitle.setText(title);
		mBtnBack.setOnClickListener(BackListener);
		mBtnOpe.setOnClickListener(HomeListener);
	}
	
	/**
	 * 加载标题栏，右上角带交易记录按钮
	 * 
	 * @param cont
	 * @param titleId
	 *      
	 */
	public void setHistory(Activity cont,int titleId) {
		// Uses the same header ids as setTitle, but gives the right button the transfer_bg
		// background and the record-page listener.
		mContext = cont;
		mHisTxtTitle = (TextView) cont.findViewById(R.id.head_title);
		mHisBtnBack = (Button) cont.findViewById(R.id.head_back);
		mHistory = (Button) cont.findViewById(R.id.head_operate);
		mHistory.setBackgroundResource(R.drawable.transfer_bg);
		mHisTxtTitle.setText(titleId);
		mHisBtnBack.setOnClickListener(BackListener);
		mHistory.setOnClickListener(HisListener);
		// Read after setText, so HisListener passes the text actually shown.
		mTitleStr = mHisTxtTitle.getText().toString();
	}
	
	/**
	 * BaseFragmentActivity overrides these accessors with its own fields, so for its subclasses
	 * these fields are not used.
	 */
	public String getCompleteText() {
		return completeText;
	}
	
	public void setCompleteText(String completeText) {
		this.completeText = completeText;
	
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}
	
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
}
