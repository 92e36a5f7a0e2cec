/*
 * Splash screen that shows a welcome picture, fetches public data and then opens FragmentHome.
 * onResume posts SHOW_SERVER_PIC after 2 s. The handler then shows the cached server picture and,
 * if the network is up, sends a c_pubData request. A successful reply schedules NEXT_PAGE 2 s
 * later and may start loading a new welcome picture, whose path is saved for the next launch. A
 * failed request or no network opens FragmentHome at once. The prefs key lastWelcomeIconUrl is
 * shared by onResume, showCachedWelcome and loadWelcomeImage.
 */
package com.mividor.paybox.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.c.net.action.PostHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.paypaye.paybox.R;
import com.mividor.paybox.common.BankInfo;
import com.mividor.paybox.cache.CacheHolder;
import com.mividor.paybox.config.AppConstants;
import com.mividor.paybox.helper.FileLogger;
import com.mividor.paybox.helper.InputValidator;
import com.mividor.paybox.helper.NetworkUtils;
import com.mividor.paybox.helper.PrefsStore;
import com.mividor.paybox.model.xml.PubDataParser;
import com.mividor.paybox.widget.dialog.LoadingDialog2;

import java.io.File;
import java.util.HashMap;

public class LoadingAct extends Activity  {
	private static String TAG = "LoadingAct";
	private String logTag = TAG;
	private LinearLayout loadingLayout;

	private Animation localAnimation,serverAnimation;
	private ImageView localWelcomeView = null;
	private ImageView serverWelcomeView = null;
	private int delayCount = 0;
	DisplayImageOptions imageOptions;
	Thread timeoutThread = null;

	private final int SHOW_SERVER_PIC = 1;
	private final int NEXT_PAGE = 2;

	/**
	 * SHOW_SERVER_PIC is posted 2 s after each onResume. NEXT_PAGE is posted 2 s after a
	 * successful pub data response. onPause removes both.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_SERVER_PIC:
				showCachedWelcome();
				checkNetworkAndRequest();
				break;
			case NEXT_PAGE:
				handler.removeCallbacks(timeoutThread);
				goHome();
				break;
			default:
				break;
			}
		}
	};

	private void bindViews() {
		localWelcomeView = (ImageView) findViewById(R.id.wellcom_local);
		serverWelcomeView = (ImageView) findViewById(R.id.wellcom_from_server);
		
		imageOptions = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * sendIfConnected posts the params to pubDataUrl; onFinish then cancels this activity's
	 * pending requests.
	 */
	private void requestPubData(RequestParams params) {
		String url = AppConstants.pubDataUrl;
		PostHelper.sendIfConnected(this, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {

				// 不需要做任何操作；
			}

			@Override
			public void onFailure(Throwable error, String content) {
				FileLogger.logWithTag(logTag, "onFailure");
				goHome();
			}

			@Override
			public void onSuccess(String result) {
				// NEXT_PAGE is scheduled before the answer is read, so an empty answer, or an error
				// caught below, still leads home.
				handler.sendEmptyMessageDelayed(NEXT_PAGE, 2 * 1000);
				if (result != null) {
					try {
						FileLogger.logWithTag(logTag, "解析的数据"+result);
						BankInfo bankInfo = PubDataParser.getInstance()
								.parsePubData(result);
						
						// A null image URL leaves the saved picture path unchanged.
						String imageUrl = bankInfo.getWelcomeImageUrl();
						bankInfo.getVersionInfo();
					
						if (imageUrl != null) {
							loadWelcomeImage(imageUrl);
						}

					} catch (Exception e) {
						e.printStackTrace();
						LoadingDialog2.getInstance().dismiss(LoadingAct.this);
					}

				}
			}

			@Override
			public void onFinish() {
				FileLogger.logWithTag(logTag, "onFinish");
				PostHelper.cancelRequests(LoadingAct.this, true);
			}
		});
	}

	/**
	 * Displays into a throwaway ImageView so the loader downloads and disk-caches the picture. The
	 * saved path is imageDirPath followed by the URL's hashCode; showCachedWelcome uses it only
	 * when a file exists there.
	 */
	private void loadWelcomeImage(String imageUrl) {
		ImageView imageview = new ImageView(this);
		ImageLoader.getInstance().displayImage(imageUrl,
				imageview, //
				imageOptions);
		PrefsStore.getInstance().putString("paybox_file_name", this, "lastWelcomeIconUrl",
				AppConstants.imageDirPath + imageUrl.hashCode());
	}

	/**
	 * Without a network it opens FragmentHome and finishes, the same as goHome.
	 */
	private void checkNetworkAndRequest() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tradeId", "c_pubData");
		RequestParams requestParams = new RequestParams(params);

		if (NetworkUtils.isNetworkAvailable(LoadingAct.this)) {
			requestPubData(requestParams);
		} else {
			startActivity(new Intent(LoadingAct.this, FragmentHome.class));
			finish();
		}
	}

	/**
	 * With no saved path the bundled welcome drawable is shown. A saved path is shown only when
	 * its file exists; otherwise the view keeps what it had.
	 */
	private void showCachedWelcome() {
		String welcomePicPath = PrefsStore.getInstance().getString(
				"paybox_file_name", this,
				"lastWelcomeIconUrl");
		if (welcomePicPath == null || InputValidator.isEmpty(welcomePicPath)) {
			Bitmap icon = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.welcome);
			serverWelcomeView.setImageBitmap(icon);
		} else if (new File(welcomePicPath).exists()) {
			Bitmap icon = BitmapFactory.decodeFile(welcomePicPath);
			serverWelcomeView.setImageBitmap(icon);
		}
	}

	private void goHome() {
		startActivity(new Intent(this, FragmentHome.class));
		finish();
	}

	protected void onCreate(Bundle savedInstanceState) {
		// Clears the data cache and registers this activity in AppActivityStack before binding
		// views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_pubdata_act);
		CacheHolder.getInstance().getDataCache().clear();
		AppActivityStack.registerActivity(this);
		bindViews();

	}

	protected void onResume() {
		super.onResume();

		// The welcome animation runs on the local picture only when a server picture path has been
		// saved; the delayed message is posted on every resume.
		String welcomePicPath = PrefsStore.getInstance().getString(
				"paybox_file_name", this,
				"lastWelcomeIconUrl");
		if (welcomePicPath != null && !InputValidator.isEmpty(welcomePicPath)) {
			serverAnimation = AnimationUtils
					.loadAnimation(this, R.anim.welcome_anim);
			serverAnimation.setFillAfter(true);
			localWelcomeView.startAnimation(serverAnimation);
		}
		handler.sendEmptyMessageDelayed(SHOW_SERVER_PIC, 2 * 1000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onResume posts SHOW_SERVER_PIC again, which requests the pub data and so NEXT_PAGE.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
