/*
 * Shows the signature receipt for a card payment and enables its send and cancel buttons once the
 * signature image has loaded from the upload folder. initView branches on the host activity. Under
 * SignatureAct, the receipt is read from the shared data cache entry "receipt". Under
 * AcquirerCancleAct, trans_id comes from the intent and a revenue detail request supplies the
 * image path, amount and status. Both branches end in loadSignImage, whose completion listener
 * sets signed and restyles the buttons. Most click routes check signed before opening SendFormAct
 * or CancleActionAct, and one LoadingDialog field is shared by both loading paths.
 */
package com.mividor.paybox.view.acquirer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.paypaye.paybox.R;
import com.mividor.paybox.activity.AppActivityStack;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.accountbook.AcquirerCancleAct;
import com.mividor.paybox.activity.accountbook.CancleActionAct;
import com.mividor.paybox.activity.accountbook.SendFormAct;
import com.mividor.paybox.activity.acquirer.SignatureAct;
import com.mividor.paybox.activity.callback.DialogDismissCallback;
import com.mividor.paybox.common.AcquirerRevokeResult;
import com.mividor.paybox.common.RevenueDetailRecord;
import com.mividor.paybox.common.ToastUtil;
import com.mividor.paybox.common.UserInfo;
import com.mividor.paybox.cache.CacheAccessor;
import com.mividor.paybox.cache.CacheHolder;
import com.mividor.paybox.config.AppConstants;
import com.mividor.paybox.helper.InputValidator;
import com.mividor.paybox.model.HostHelper;
import com.mividor.paybox.model.xml.RevenueDetailResponseParser;
import com.mividor.paybox.widget.BasePopupWindow;
import com.mividor.paybox.widget.dialog.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class SingleSignFragment extends BaseFragment implements
		BaseFragment.ClickActionListener, BasePopupWindow.OnPopupItemClickListener {

	private Button sendSingleBtn;
	private Button backHomeBtn ;
	private Button cancelBtn;
	private Button sendMiddleSingleBtn ;
	private ImageView imgSign;
	
	private ImageView signView;
	private String transId;
	private String signPath;
	/**
	 * Reset to false in initView and set to true only when the signature image finishes loading;
	 * it gates most button actions.
	 */
	private boolean signed;
	private String amount;
	/**
	 * Trade status from the revenue detail response; "2" keeps the cancel button gray after the
	 * image loads.
	 */
	private String status;
	DisplayImageOptions imageOptions;
	private BaseFragmentActivity activity;
	private AcquirerRevokeResult receipt;
	/**
	 * Each showDialog call replaces this reference, so dismissDialog closes only the most recently
	 * created dialog.
	 */
	private LoadingDialog signDialog;
	private LinearLayout acquirerLayout;
	private LinearLayout imgLayout;
	private TextView merchantName;
	private TextView serialNo ;// 流水号
	private TextView merchantNo ;// 商户号
	private TextView terminalNo ;// 终端编号
	private TextView accountNo;// 卡号
	private TextView createTime ;// 时间
	private TextView transAmountView ; // 交易金额
	
	private String tag = "SingleSignFragment";
	
	/**
	 * User type "1" gets the send and cancel buttons; any other type, or no cached login info,
	 * gets only the middle send button. Back home is hidden either way.
	 */
	public void updateButtonVisibility() {
		UserInfo userInfo = CacheAccessor.getLoginInfo();
		if (userInfo != null && "1".equals(userInfo.getUserType())) {
			backHomeBtn.setVisibility(View.GONE);
			sendSingleBtn.setVisibility(View.VISIBLE);
			cancelBtn.setVisibility(View.VISIBLE);
			sendMiddleSingleBtn.setVisibility(View.GONE);
		} else {
			backHomeBtn.setVisibility(View.GONE);
			sendSingleBtn.setVisibility(View.GONE);
			cancelBtn.setVisibility(View.GONE);
			sendMiddleSingleBtn.setVisibility(View.VISIBLE);
		}
	}
	
	
	public void showDialog(Context context) {
		signDialog = new LoadingDialog(context, null, false);
		signDialog.show();
	}
	
	/**
	 * The callback is handed to LoadingDialog; loadSignImage passes the SignatureAct host here.
	 */
	public void showDialog(Context context,DialogDismissCallback callback) {
		signDialog = new LoadingDialog(context, callback, false);
		signDialog.show();
	}


	@Override
	public void onPreClick(View v) {
		switch(v.getId()) {
		case R.id.send_single_btn:
			// Under SignatureAct this route does not check signed; the button is made unclickable
			// in initView until the image's completion listener enables it.
			if (activity instanceof SignatureAct) {
				Intent intent = new Intent(activity, SendFormAct.class);
				intent.putExtra("trans_id", transId);
				startActivity(intent);
			} else if (activity instanceof AcquirerCancleAct){
				if (signed) {
					Intent intent = new Intent(activity, SendFormAct.class);
					intent.putExtra("trans_id", transId);
					startActivity(intent);
				} else {
					ToastUtil.show(activity, this.getString(R.string.no_sign_img));
				}
				
			}
			break;
		case R.id.back_home_btn:
			AppActivityStack.resetActivityList();
			break;
		case R.id.send_middle_single_btn:
			if (signed) {
				if (activity instanceof SignatureAct) {
					Intent intent = new Intent(activity, SendFormAct.class);
					intent.putExtra("trans_id", transId);
					startActivity(intent);
				} else if (activity instanceof AcquirerCancleAct) {
					Intent intent = new Intent(activity, SendFormAct.class);
					intent.putExtra("trans_id", transId);
					startActivity(intent);
				}
			} else {
				ToastUtil.show(activity, this.getString(R.string.no_sign_img));
			}
			break;
		// Passes the amount parsed from the revenue detail, then finishes the host so Back does
		// not return to this receipt.
		case R.id.cancle_btn:
			if (signed) {
				Intent intent = new Intent(activity, CancleActionAct.class);
				intent.putExtra("trans_id", transId);
				intent.putExtra("trans_amount", amount);
				startActivity(intent);
				activity.finish();
			} else {
				ToastUtil.show(activity, this.getString(R.string.no_sign_img));
			}
			break;
		}
	}

	/**
	 * Only a SignatureAct host opens a dialog here. Under AcquirerCancleAct, the dialog opened in
	 * initView is still showing and is closed by this method's listener.
	 */
	public void loadSignImage(String url) {
		if (activity instanceof SignatureAct) {
			showDialog(activity,(SignatureAct)activity);
		}
		
		ImageLoader.getInstance().displayImage(
				url,
				imgSign, imageOptions, new SimpleImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// signed stays false, so the send and cancel routes keep showing the
						// no-signature toast.
						dismissDialog();
						ToastUtil.show(activity, activity.getString(R.string.get_accquier_img_fail));
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// Enables both send buttons, and cancel unless the status is "2".
						signed = true;
						sendSingleBtn.setBackgroundResource(R.drawable.shape_orange_bg);
						sendSingleBtn.setClickable(true);
						
						sendMiddleSingleBtn.setBackgroundResource(R.drawable.shape_orange_bg);
						sendMiddleSingleBtn.setClickable(true);
						
						// A revoked trade ("2") keeps cancel gray and unclickable.
						if (!"2".equals(status)) {
							cancelBtn.setBackgroundResource(R.drawable.shape_blue_bg);
							cancelBtn.setClickable(true);
						}
				
						dismissDialog();
					}
				});
	}
	
	/**
	 * Reads transId at call time, so it must already be assigned; the AcquirerCancleAct branch
	 * sets it before building the request.
	 */
	public RequestParams buildRequestParams() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("tradeId", "c_revenueDetail");
		map.put("trans_id", transId);
		return new RequestParams(map);
	}

	@Override
	public void onPostClick(View v) {
		switch(v.getId()) {
		case R.id.head_back:
			
			activity.finish();
			break;
		}
	}

	@Override
	public void initView() {
		// The host must be a BaseFragmentActivity or this cast throws.
		activity = (BaseFragmentActivity)context;
		
		// RGB_565 stores two bytes per pixel instead of four for ARGB_8888, halving memory for the
		// cached signature.
		imageOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		
		if (context instanceof SignatureAct) {
			rootView.findViewById(R.id.head_back).setVisibility(View.GONE);
			((SignatureAct)context).setBackLocked(false);
		}
		
		signView = (ImageView)rootView.findViewById(R.id.iv_sign);
		if (activity.getBitmap() != null) {
			signView.setImageBitmap(activity.getBitmap());
		}
		
		signed = false;
		
		// Under SignatureAct this cached receipt must be non-null, since its image path and trans
		// id are read below.
		receipt = (AcquirerRevokeResult)CacheHolder.getInstance().getDataCache().get("receipt");
		signView.setImageBitmap(activity.getBitmap());
		
		sendSingleBtn = (Button)rootView.findViewById(R.id.send_single_btn);
		backHomeBtn = (Button)rootView.findViewById(R.id.back_home_btn);
		cancelBtn = (Button)rootView.findViewById(R.id.cancle_btn);
		sendMiddleSingleBtn = (Button)rootView.findViewById(R.id.send_middle_single_btn);
		
		merchantName = (TextView)rootView.findViewById(R.id.merchant_name);
		serialNo = (TextView)rootView.findViewById(R.id.serial_no);
		merchantNo = (TextView)rootView.findViewById(R.id.merchant_no);
		terminalNo = (TextView)rootView.findViewById(R.id.terminal_no);
		accountNo = (TextView)rootView.findViewById(R.id.account_no);
		createTime = (TextView)rootView.findViewById(R.id.create_time);
		transAmountView = (TextView)rootView.findViewById(R.id.trans_amount);
		
		acquirerLayout = (LinearLayout)rootView.findViewById(R.id.acquirer_layout);
		imgLayout = (LinearLayout)rootView.findViewById(R.id.img_layout);
		imgSign = (ImageView)rootView.findViewById(R.id.img_sign);
		
		addOnclickListener(sendSingleBtn);
		addOnclickListener(backHomeBtn);
		addOnclickListener(cancelBtn);
		addOnclickListener(sendMiddleSingleBtn);
		
		this.setTitle(R.string.sign_title);
		this.setClickActionListener(this);
		
		// The receipt page shows back home and send; cancel is not offered here.
		if (activity instanceof SignatureAct) {
			backHomeBtn.setVisibility(View.VISIBLE);
			sendSingleBtn.setVisibility(View.VISIBLE);
			cancelBtn.setVisibility(View.GONE);
			sendMiddleSingleBtn.setVisibility(View.GONE);
			
			signPath = receipt.getSignImagePath();
			
			String url = AppConstants.uploadFolderUrl + signPath;

			if (url != null && !InputValidator.isEmpty(url)) {
				loadSignImage(url);
			}
			
			imgLayout.setVisibility(View.VISIBLE);
			transId = receipt.getTransId();
			acquirerLayout.setVisibility(View.GONE);
		} else if (activity instanceof AcquirerCancleAct) {
			updateButtonVisibility();
			imgLayout.setVisibility(View.VISIBLE);
			acquirerLayout.setVisibility(View.GONE);
			// Assigned before the request below is built, because buildRequestParams reads
			// transId.
			transId = activity.getIntent().getStringExtra("trans_id");
			
			// Stays open until loadSignImage's listener or onError closes it.
			showDialog(activity);
			
			HostHelper.requestDataWithCallback(activity, AppConstants.revenueDetailUrl, tag, false, new HostHelper.DefaultCallback(){

				@Override
				public void onSuccess(String response) {
					RevenueDetailRecord record = RevenueDetailResponseParser.getInstance()
							.parse(response);
					signPath = record.getSignImagePath();
					amount = record.getAmount();
					status = record.getStatus();
					String url = AppConstants.uploadFolderUrl + signPath;
					
					// A status of "2" disables cancel immediately, before the image loads.
					if (record.getStatus().equals("2")) {
						cancelBtn.setBackgroundResource(R.drawable.shape_gray_bg);
						cancelBtn.setClickable(false);
					}

					if (url != null && !InputValidator.isEmpty(url)) {
						loadSignImage(url);
					}
				}
				
				@Override
				public void onError(Context failureContext, String code,
						String message) {
					// On a failed request no image is loaded, so signed stays false and the
					// buttons stay gray.
					dismissDialog();
				}
			},buildRequestParams());
			
			
		}
		
		
		// Buttons stay disabled until the signature image has loaded
		sendSingleBtn.setBackgroundResource(R.drawable.shape_gray_bg);
		sendSingleBtn.setClickable(false);
		cancelBtn.setBackgroundResource(R.drawable.shape_gray_bg);
		cancelBtn.setClickable(false);
		sendMiddleSingleBtn.setBackgroundResource(R.drawable.shape_gray_bg);
		sendMiddleSingleBtn.setClickable(false);
		
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_single_sign,null);
		super.onCreateView(inflater, parent, savedInstanceState);
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes any loading dialog so it does not stay on screen while the fragment is paused.
		dismissDialog();
	}

	@Override
	public void onPopupitemClick(View v) {
	}
	
	@Override
	public void onResume() {
		// Uses the activity field set in initView and forces portrait only when the host requests
		// another orientation.
		if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			activity
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}
	
	/**
	 * Safe to call when no dialog was created or the dialog is already hidden.
	 */
	public void dismissDialog() {
		if (signDialog != null && signDialog.isShowing()) {
			signDialog.close(null);
		}
		
	}

}
