/*
 * First registration step: the user enters a phone number and SMS code above an auto-scrolling
 * advertisement carousel. "Get code" first asks isUserExistUrl whether the number is registered.
 * Only if it is not, and the phone passes format checks, does it send an SMS through SmsCodeSender
 * and start a 61-second countdown on that button. Next validates both fields and posts
 * c_regSmsCheck under this screen's tag. onEventMainThread reacts to a SuccessEvent with that tag
 * by opening UserRegeditAct with the phone and code as extras. Carousel pages come from the cached
 * "pubAdListInfo" list and are advanced by a Timer that posts to handler; the timer stops in
 * onPause and restarts in onResume.
 */
package com.mividor.paybox.activity.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.paypaye.paybox.R;
import com.mividor.paybox.activity.AppActivityStack;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.config.AppConstants;
import com.mividor.paybox.helper.InputValidator;
import com.mividor.paybox.model.Events;
import com.mividor.paybox.model.HostHelper;
import com.mividor.paybox.model.xml.UserExistParser;
import com.mividor.paybox.common.BankInfo;
import com.mividor.paybox.common.ToastUtil;
import com.mividor.paybox.cache.CacheHolder;
import com.mividor.paybox.widget.ForkEditText;
import com.mividor.paybox.widget.IndicatorHelper;
import com.mividor.paybox.widget.SmsCountDownTimer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * @ClassName: UserRegeditAuthAct
 * @Description: 用户注册第一步
 * 
 */
public class UserRegeditAuthAct extends BaseFragmentActivity implements
		ForkEditText.OnInputListener {
	/**
	 * This activity is their input listener; onFocusLost and onInputChanged identify the field by
	 * reference.
	 */
	private ForkEditText phoneEdit;
	private ForkEditText captchaEdit;

	/** 获取短信验证码要使用的按钮 */
	private Button getCodeButton;

	/** 下一步按钮 */
	private Button nextButton;
	/** 手机号码 */
	private String phoneNum;
	/** 验证码 */
	private String captcha;
	private LayoutInflater inflater;
	/**
	 * Replaced each time a code is sent, after the previous one is cancelled; onStop also cancels
	 * it.
	 */
	private SmsCountDownTimer countDownTimer;
	/**
	 * Used as the request tag and as the filter in onEventMainThread.
	 */
	private String tag = "UserRegeditAuthAct";

	private ViewPager viewPager;
	/**
	 * Keyed by image URL, so ads sharing a URL collapse into one entry; getCount returns this
	 * map's size, not adList.size().
	 */
	private Map<String, View> adViews;
	private AdPagerAdapter adapter;
	private List<BankInfo> adList;
	/**
	 * Images are cached on disk and decoded as RGB_565.
	 */
	DisplayImageOptions imageOptions;
	// 引导图片资源
	private ImageView[] indicatorViews = null;
	private ViewGroup indicatorLayout = null;
	private IndicatorHelper indicatorHelper = null;
	// 定时器相关
	private Timer adTimer;
	private TimerTask adTimerTask;

	private void initViews() {

		nextButton = (Button) findViewById(R.id.next);

		inflater = getLayoutInflater();

		imageOptions = new DisplayImageOptions.Builder()
				.cacheOnDisk(true)

				.bitmapConfig(Bitmap.Config.RGB_565).build();

		phoneEdit = (ForkEditText) findViewById(R.id.phone_num);
		captchaEdit = (ForkEditText) findViewById(R.id.captcha);
		phoneEdit.setIconResources(R.drawable.phone_btn_bg,
				R.drawable.phone_e, R.drawable.phone_s);
		phoneEdit.setInputListener(this);

		getCodeButton = (Button) findViewById(R.id.get_chaptch_btn);
		viewPager = (ViewPager) findViewById(R.id.viewpagerLayout);
		captchaEdit.setIconResources(R.drawable.phone_msg_btn_bg,
				R.drawable.phone_msg_e, R.drawable.phone_msg_s);
		captchaEdit.setInputListener(this);
		indicatorLayout = (ViewGroup) findViewById(R.id.layout_circle_images);

		// Must exist before the ad loop and before the adapter, which reads it for every page.
		adViews = new HashMap<String, View>();
		// 到数据缓存中取广告信息
		adList = (List<BankInfo>) CacheHolder.getInstance().getDataCache()
				.get("pubAdListInfo");
		// For each cached ad, this pass adds an indicator dot and inflates an ad_item page stored
		// under the ad's image URL. An absent or empty list leaves adViews empty and
		// indicatorHelper null.
		if (adList != null && adList.size() > 0) {
			// 引导图片资源
			indicatorViews = new ImageView[adList.size()];
			indicatorLayout = (ViewGroup) findViewById(R.id.layout_circle_images);
			indicatorHelper = new IndicatorHelper(this);
			indicatorHelper.setCount(adList.size());
			for (int i = 0; i < adList.size(); i++) {
				indicatorViews[i] = indicatorHelper.createIndicator(i);
				indicatorLayout.addView(indicatorHelper.wrapIndicator(indicatorViews[i],
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
				RelativeLayout ad_img_layout = (RelativeLayout) inflater
						.inflate(R.layout.ad_item, null);
				adViews.put(adList.get(i).getImageUrl(), ad_img_layout);
			}
		}
		// Second pass: finds each page by URL and starts loading its image into the page's ad_img
		// view.
		if (adList != null && adList.size() > 0) {
			for (BankInfo ad : adList) {
				RelativeLayout ad_img_layout = null;
				ad_img_layout = (RelativeLayout) adViews.get(ad.getImageUrl());
				ImageView adImgView = (ImageView) ad_img_layout
						.findViewById(R.id.ad_img);
				loadAdImage(ad, adImgView);
			}
		}
		adapter = new AdPagerAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		// Listeners are bound from here rather than from onCreate, after the pager and buttons
		// exist.
		bindListeners();

		// 开启定时器
		startAdTimer();

		// Next starts disabled until onInputChanged sees both fields filled.
		nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
		nextButton.setClickable(false);
		
	}

	/**
	 * Stops any running timer first. On first launch both initViews and onResume call this, and
	 * only one timer is left running.
	 */
	private void startAdTimer() {
		// 停掉定时器
		stopAdTimer();

		adTimerTask = new TimerTask() {

			@Override
			public void run() {
				// TimerTask runs on the Timer's own thread, so it only posts what=1; handler
				// changes the page on the thread that created it.
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);

			}
		};

		adTimer = new Timer();
		// First tick after 1000 ms, then one every 2000 ms.
		adTimer.schedule(adTimerTask, 1000, 2000);
	}

	private void stopAdTimer() {
		// 停掉定时器
		if (adTimer != null) {
			// A cancelled Timer cannot be scheduled again, so the field is nulled and startAdTimer
			// builds a new one.
			adTimer.cancel();
			adTimer.purge();
			// 将原任务从队列中移除
			adTimer = null;
		}
	}

	private void bindListeners() {

		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Stored before validateInputs, which checks the phoneNum field rather than
				// re-reading the widget.
				phoneNum = phoneEdit.getText().toString();
				captcha = captchaEdit.getText().toString();
				if (validateInputs()) {
					// 调用接口
					HostHelper.requestDataWithCallback(UserRegeditAuthAct.this,
							AppConstants.regSmsCheckUrl, tag, false, null,
							buildRegisterParams());
				}
			}
		});

		getCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Read at click time; buildCheckUserParams reads the widget text again for the
				// request.
				final String phoneNum = phoneEdit.getText().toString();
				HostHelper.requestDataWithCallback(UserRegeditAuthAct.this,
						AppConstants.isUserExistUrl, tag, false,
						new HostHelper.DefaultCallback() {
							@Override
							public void onSuccess(String content) {
								Map<String, String> map = UserExistParser
										.getInstance().parse(content);
								// Whether the number is registered is checked before the phone
								// format, so the format is checked only after the server replies.
								if (map.get("is_exist").equals("true")) {
									ToastUtil.show(UserRegeditAuthAct.this, "手机号码已经注册过！");
								} else {
									if (InputValidator.checkPhone(
											UserRegeditAuthAct.this, phoneNum)) {
										// Maps to sendSmsCode(context, mobile, tradeId,
										// smsCodeType, apiUrl), giving tradeId "c_regSendSms" and
										// sms_code_type "register".
										SmsCodeSender.sendSmsCode(
												UserRegeditAuthAct.this,
												phoneNum, "c_regSendSms",
												"register",
												AppConstants.sendSmsUrl);

										// Any running countdown is cancelled before a new one is
										// created, so repeated sends never leave two timers on the
										// button.
										if (countDownTimer != null) {
											countDownTimer.cancelTimer();
										}
										// 开始计时
										countDownTimer = new SmsCountDownTimer(
												61000L,
												1000L,
												UserRegeditAuthAct.this,
												getCodeButton);
										countDownTimer.startTimer();

									} else {
										phoneEdit.showErrorState();
									}
								}
							}
						}, buildCheckUserParams());
			}
		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Keeps the indicator dots in step with the page shown, whether it was swiped or
				// moved by the timer.
				indicatorHelper.selectIndicator(position);
			}
		});
	}

	/**
	 * 校验输入项
	 * 
	 * @return
	 */
	private Boolean validateInputs() {
		// Both checks always run so both fields can show their error state together.
		boolean result = true;

		if (!InputValidator.checkPhone(this, phoneNum)) {
			phoneEdit.showErrorState();
			result = false;
		}
		if (!InputValidator
				.checkSixDigitCode(this, captchaEdit.getText().toString(), true)) {
			captchaEdit.showErrorState();
			result = false;
		}
		return result;
	}

	@Override
	public void onFocusLost(View v, boolean hasFocus) {
		if (v == phoneEdit) {
			// 手机号码输入框失去焦点
			if (!InputValidator.checkPhone(this, phoneEdit.getText().toString())) {
				phoneEdit.showErrorState();
			}

		} else if (v == captchaEdit) {
			// 验证码输入框失去焦点
			if (!InputValidator.checkSixDigitCode(this, captchaEdit.getText()
					.toString(), false)) {
				captchaEdit.showErrorState();
			}
		}

	}

	@Override
	public void onInputChanged(EditText view) {
		if (!InputValidator.isEmpty(phoneEdit.getText().toString())
				&& !InputValidator.isEmpty(captchaEdit.getText().toString())) {
			nextButton.setBackgroundResource(R.drawable.shape_blue_bg);
			nextButton.setClickable(true);
		} else {
			nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
			nextButton.setClickable(false);
		}
	}

	public void loadAdImage(BankInfo ad, ImageView adImgView) {
		ImageLoader.getInstance().displayImage(ad.getImageUrl(), adImgView, imageOptions);
	}

	public void refreshInputHints() {
		phoneEdit.showHintIfInvalid();
		captchaEdit.showHintIfInvalid();
	}

	/**
	 * 短信验证码校验接口参数
	 * 
	 */
	public RequestParams buildRegisterParams() {
		// Reads the widgets at call time, so the request carries whatever text is present when
		// Next is clicked.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tradeId", "c_regSmsCheck");
		params.put("mobile", phoneEdit.getText().toString());
		params.put("check_code", captchaEdit.getText().toString());
		return new RequestParams(params);
	}

	/**
	 * 校验手机号码是否已注册接口参数
	 * 
	 */
	public RequestParams buildCheckUserParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tradeId", "c_isUserExist");
		params.put("mobile", phoneEdit.getText().toString());
		return new RequestParams(params);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_regedit_auth_act);
		setTitle(this, R.string.register_new_account);
		// Registered so UserRegeditAct's finishAll after login also closes this screen.
		AppActivityStack.registerListActivity(this);
		initViews();
	}

	@Override
	public void onEventMainThread(Events.SuccessEvent se) {
		// Events with another tag are ignored.
		if (se.tag.equals(tag)) {

			// 校验通过，进入设置密码界面
			Intent intent = new Intent(UserRegeditAuthAct.this,
					UserRegeditAct.class);
			// Extra names must match the "phone_num" and "captcha" keys that UserRegeditAct reads.
			intent.putExtra("phone_num", phoneEdit.getText().toString());
			intent.putExtra("captcha", captchaEdit.getText().toString());
			startActivity(intent);

		}

	}

	@Override
	protected void onPause() {
		// Stops the carousel while the screen is not in the foreground.
		super.onPause();
		// 停掉广告定时器
		stopAdTimer();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 重新开启广告定时器
		startAdTimer();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The countdown is not restarted when the screen returns.
		if (countDownTimer != null) {
			countDownTimer.cancelTimer();
		}
	}

	/**
	 * Pages are the views prebuilt in adViews, found for each position through adList's image URL.
	 */
	public class AdPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View view, int position, Object object) {
			((ViewPager) view).removeView(adViews.get(adList.get(position)
					.getImageUrl()));
		}

		@Override
		public void finishUpdate(View view) {
		}

		@Override
		public int getCount() {
			return adViews.size();
		}

		@Override
		public Object instantiateItem(View view, int position) {

			((ViewPager) view).addView(
					adViews.get(adList.get(position).getImageUrl()), 0);
			// The page view itself is the key object, which isViewFromObject matches by identity.
			return adViews.get(adList.get(position).getImageUrl());
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved.
			return null;
		}

		@Override
		public void startUpdate(View view) {
		}

	}

	/**
	 * Created when the activity is constructed, so messages from the timer thread are handled on
	 * the main thread.
	 */
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 定时滚动判断
				if (viewPager != null && adList != null && adList.size() > 0) {
					// Wraps to the first page after the last one; e.g. with 3 ads at item 2, 2 + 1
					// == 3, so the pager returns to item 0.
					if ((viewPager.getCurrentItem() + 1) == adList.size()) {
						viewPager.setCurrentItem(0);
					} else {
						viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
					}

				}
				break;

			}
		}

	};

}
