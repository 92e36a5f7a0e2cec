/*
 * Hosts the three-tab home screen and turns card-reader events into the picture on the top-right
 * operate button. Device messages arrive at messageHandler, which calls updateOperateButton or
 * playLoadingAnimation. refreshDeviceState reads the controller's current state directly, maps it
 * to the same STATE_ values, and registers messageHandler with the controller again.
 * updateOperateButton depends on currentTab. On the apply and acquirer tabs it shows link, unlink
 * or reader pictures and runs a blink timer. On the account tab the same button becomes a menu key
 * that toggles OperatePopup.
 */
package com.mividor.paybox.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.newland.me.DeviceManager.DeviceConnState;
import com.paypaye.paybox.R;
import com.mividor.paybox.activity.accountbook.FilterAct;
import com.mividor.paybox.activity.accountbook.SettlementAct;
import com.mividor.paybox.activity.callback.DrawFinishCallback;
import com.mividor.paybox.activity.login.LoginAct;
import com.mividor.paybox.activity.personal.DeviceManageAct;
import com.mividor.paybox.activity.personal.PersonalAct;
import com.mividor.paybox.common.ToastUtil;
import com.mividor.paybox.helper.AppInitializer;
import com.mividor.paybox.helper.FileLogger;
import com.mividor.paybox.helper.PrefsStore;
import com.mividor.paybox.model.FragmentTabHelper;
import com.mividor.paybox.model.GuideHelper;
import com.mividor.paybox.model.StatusManager;
import com.mividor.paybox.model.device.DeviceController;
import com.mividor.paybox.model.device.DeviceController.PlugStatus;
import com.mividor.paybox.model.device.MPOSReader;
import com.mividor.paybox.view.FragmentAccount;
import com.mividor.paybox.view.FragmentAcquirer;
import com.mividor.paybox.view.FragmentApply;
import com.mividor.paybox.widget.BasePopupWindow;
import com.mividor.paybox.widget.FlipAnimation;
import com.mividor.paybox.widget.GuideButton;
import com.mividor.paybox.widget.OperatePopup;

import java.util.Timer;
import java.util.TimerTask;

public class FragmentHome extends BaseFragmentActivity implements View.OnClickListener, DrawFinishCallback,
		FragmentTabHelper.OnTabSelectedListener, BasePopupWindow.OnAnchorTouchListener,
		BasePopupWindow.OnPopupItemClickListener, FlipAnimation.FlipListener {
	public static final int STATE_IDLE = 20001;
	public static final int STATE_LOADING = 20002;
	public static final int STATE_CONNECTED = 20003;
	public static final int STATE_DISCONNECTED = 20004;
	private static final String TAG = "FragmentHome";
	@SuppressWarnings("unused")
	private GuideButton operateButton, backButton;
	private TextView titleView;
	private TabHost tabHost;
	FragmentTabHelper tabManager;
	/**
	 * The three arrays are parallel by index: entry i gives the icon, the label (also used as the
	 * tab tag) and the fragment class of tab i, and TabPage.index must follow the same order (0
	 * apply, 1 acquirer, 2 account).
	 */
	private int[] tabIcons = { R.drawable.tab_selfinfo_btn, R.drawable.tab_message_btn, R.drawable.tab_home_btn };
	private int[] tabLabels = { R.string.home_apply, R.string.home_acquirer, R.string.home_account };
	private Class[] tabClasses = { FragmentApply.class, FragmentAcquirer.class, FragmentAccount.class };
	// 当前tab页面；
	private TabPage currentTab = TabPage.FRAGMENTACQUIRER;
	private LayoutInflater inflater;
	private OnBackListener backListener;
	/**
	 * Tells onClick whether the next operate tap on the account tab should show or dismiss
	 * operatePopup; onClick and onAnchorTouch set it, and onPause resets it.
	 */
	private boolean popupShowing = false;
	/**
	 * Title of the last selected account sub-tab, sent to FilterAct; initViews sets it to the
	 * income string first.
	 */
	private String filterTitle;
	private OperatePopup operatePopup;
	/**
	 * True during the 3000 ms after a first back press; a second press inside that window calls
	 * exit().
	 */
	private boolean backPressed;
	private DeviceController deviceController;
	/**
	 * Kept as fields so the blink task can compare the button's background by reference with
	 * unlinkDrawable.
	 */
	private Drawable linkDrawable;
	private Drawable unlinkDrawable;
	/**
	 * Set by playLoadingAnimation; updateOperateButton stops it before changing the picture on the
	 * apply and acquirer tabs.
	 */
	protected AnimationDrawable loadingAnimation;
	/* 闪烁定时器 */
	Timer blinkTimer;
	/* 处理设备广播 */
	private Handler messageHandler = new Handler() {
		// Runs on the thread that created the activity, so each case may touch views directly;
		// DeviceController delivers its CODE_ values here after initReaders or setHandler.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DeviceController.CODE_DEVICE_PLUGGED:
				// A plug event only starts the plug loading animation; the final picture follows
				// from a later KSN, timeout or error message.
				log("handleMessage.ON_DEVICE_PLUGGED");
				playLoadingAnimation(R.anim.plug_loading, STATE_LOADING);
				break;
			case DeviceController.CODE_DEVICE_UNPLUGGED:
				log("handleMessage.ON_DEVICE_UNPLUGGED");
				// The idle picture is set first, then refreshDeviceState may replace it based on
				// the controller's state and reader type.
				updateOperateButton(STATE_IDLE);
				refreshDeviceState();
				break;
			case DeviceController.CODE_INTERRUPTED:
				log("handleMessage.ON_INTERRUPTED");
				break;
			// Shows idle only while the controller still reports a plugged reader, otherwise the
			// disconnected picture. CODE_ERROR below is handled the same way.
			case DeviceController.CODE_TIMEOUT:
				if (deviceController.getStatus() == PlugStatus.STATUS_PLUGGED) {
					updateOperateButton(STATE_IDLE);
				} else {
					updateOperateButton(STATE_DISCONNECTED);
				}
				break;
			case DeviceController.CODE_KSN_DONE:
				// msg.obj holds the KSN text, and an empty one is logged as a bad read. On a bad
				// read an MPOS reader shows disconnected and another reader shows idle. A
				// non-empty KSN shows connected for MPOS and the link picture (STATE_LOADING) for
				// another reader.
				if (msg.obj.equals("")) {
					if (deviceController.getCardReader() instanceof MPOSReader) {
						updateOperateButton(STATE_DISCONNECTED);
					} else {
						updateOperateButton(STATE_IDLE);
					}
					log("handleMessage.ON_GET_KSN_COMPLETED bad");
				} else {
					if (deviceController.getCardReader() instanceof MPOSReader) {
						updateOperateButton(STATE_CONNECTED);
					} else {
						updateOperateButton(STATE_LOADING);
					}
				}
				break;
			case DeviceController.CODE_NO_DEVICE:
				log("handleMessage.ON_NO_DEVICE_DETECTED");
				updateOperateButton(STATE_IDLE);
				break;
			case DeviceController.CODE_DECODE_ERROR:
				log("handleMessage.ON_DECODE_ERROR");
				updateOperateButton(STATE_IDLE);
				break;
			case DeviceController.CODE_ERROR:
				if (deviceController.getStatus() == PlugStatus.STATUS_PLUGGED) {
					updateOperateButton(STATE_IDLE);
				} else {
					updateOperateButton(STATE_DISCONNECTED);
				}
				break;
			case 10000:
				// 再按一次退出的等待时间已过
				backPressed = false;
				break;
			case 10001: {
				// If a reader is plugged in, it is asked for its device number with this handler
				// passed along. A connected MPOS reader leaves the picture as it is. In any other
				// case the button shows disconnected.
				DeviceConnState connstate;
				if (deviceController.getStatus() == PlugStatus.STATUS_PLUGGED) {
					deviceController.readDeviceNumber(messageHandler, null);
				} else if ((connstate = deviceController.getMposReader().getConnState()) == DeviceConnState.CONNECTED
						&& connstate != null) {
				} else {
					updateOperateButton(STATE_DISCONNECTED);
				}
				break;
			}
			case 10002:
				// Starts the MPOS loading animation.
				playLoadingAnimation(R.anim.ypos_loading, STATE_CONNECTED);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Flips operateButton about its own centre; fillAfter keeps the last frame, and this activity
	 * receives the flip callbacks. Called by the blink task every 3000 ms while the unlink picture
	 * shows.
	 */
	public void playFlipAnimation() {
		final float centerX = operateButton.getWidth() / 2.0f;
		final float centerY = operateButton.getHeight() / 2.0f;
		FlipAnimation rotation = new FlipAnimation(centerX, centerY, true);
		if (rotation != null) {
			rotation.setFlipListener(this);
			rotation.setFillAfter(true);
			operateButton.startAnimation(rotation);
		}
	}

	@Override
	protected void onDestroy() {
		DeviceController.getInstance().releaseReaders(this);
		// 直接关闭服务;
		DeviceController.getInstance().stopDevice();
		if (blinkTimer != null) {
			blinkTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Must run before anything reads deviceController or the header views. It builds one tab per
	 * entry of the parallel arrays, using the label string as tab tag, and then selects
	 * currentTab, which starts on the acquirer tab.
	 */
	private void initViews() {
		deviceController = DeviceController.getInstance();
		backButton = (GuideButton) findViewById(R.id.head_back);
		// Once backButton has drawn, onDrawFinish can read its real on-screen bounds for the login
		// guide.
		backButton.setDrawFinishListener(this);
		backButton.setBackgroundDrawable(null);
		operateButton = (GuideButton) findViewById(R.id.head_operate);
		backButton.setOnClickListener(this);
		operateButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.head_title);
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		tabManager = new FragmentTabHelper(this, tabHost, android.R.id.tabcontent);
		linkDrawable = getResources().getDrawable(R.drawable.brush_link);
		unlinkDrawable = getResources().getDrawable(R.drawable.brush_unlink);
		int len = tabIcons.length;
		for (int i = 0; i < len; i++) {
			TabHost.TabSpec spec = tabHost.newTabSpec(getString(tabLabels[i]));
			spec.setIndicator(createTabView(i));
			tabManager.addTab(spec, tabClasses[i], null);
		}
		// This activity serves both as the popup's anchor-touch listener and as its item-click
		// listener.
		operatePopup = new OperatePopup(this, this, this);
		tabHost.setCurrentTab(currentTab.index);
		filterTitle = getString(R.string.income);
	}

	private void connectDeviceInBackground() {
		// Calls enableMpos on a new thread on each call, so the UI thread does not wait for it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				deviceController.enableMpos();
			}
		}).start();
	}

	@Override
	public void onFlipProgress(float progress) {
	}

	/**
	 * state is a STATE_ constant. IDLE, or any unknown value, shows
	 * unlinkDrawable and starts blinking. Every other state cancels the running blink timer, so at
	 * most one timer runs.
	 */
	public void updateOperateButton(int state) {
		log("setOperBtnImg status=" + state);
		// Only the apply and acquirer tabs show device pictures; the account tab turns the button
		// into the menu key instead.
		if (currentTab == TabPage.FRAGMENTACQUIRER || currentTab == TabPage.FRAGMENTAPPLY) {
			if (loadingAnimation != null) {
				loadingAnimation.stop();
			}
			if (state == STATE_LOADING) {
				if (blinkTimer != null) {
					blinkTimer.cancel();
					blinkTimer.purge();
				}
				operateButton.setBackgroundDrawable(linkDrawable);
				return;
			} else {
				if (state == STATE_CONNECTED) {
					if (blinkTimer != null) {
						blinkTimer.cancel();
						blinkTimer.purge();
					}
					// The ypos picture is set only when the controller does not report a plugged
					// reader; a plugged reader keeps its current picture.
					if (deviceController.getStatus() != PlugStatus.STATUS_PLUGGED) {
						operateButton.setBackgroundResource(R.drawable.ypos_link);
					}
					return;
				} else if (state == STATE_DISCONNECTED) {
					if (blinkTimer != null) {
						blinkTimer.cancel();
						blinkTimer.purge();
					}
					operateButton.setBackgroundResource(R.drawable.ypos_unlink);
					return;
				}

				operateButton.setBackgroundDrawable(unlinkDrawable);
				// The task runs on the timer thread, so it posts to the UI thread. It flips only
				// while the background is still unlinkDrawable, so any picture set in the meantime
				// stops the flipping even before the timer is cancelled.
				final TimerTask task = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (operateButton.getBackground() == unlinkDrawable) {
									playFlipAnimation();
								}
							}
						});
					}
				};
				// Example: two IDLE calls in a row cancel the first timer here, leaving one task
				// that fires at once and then every 3000 ms.
				if (blinkTimer != null) {
					blinkTimer.cancel();
					blinkTimer.purge();
					blinkTimer = null;
				}
				blinkTimer = new Timer();
				blinkTimer.schedule(task, 0, 3000);
			}
		} else if (currentTab == TabPage.FRAGMENTACCOUNT) {
			operateButton.setBackgroundResource(R.drawable.more_h_bg);

			// The settlement guide appears only when logged in (isLoggedIn) and the guide_settle
			// flag is still unset.
			if (StatusManager.getInstance().isLoggedIn()
					&& !PrefsStore.getInstance().getBoolean("paybox_file_name", this, "guide_settle")) {
				// Passes the button's on-screen bounds so the guide can point at it; the
				// guide_settle flag in paybox_file_name keeps it from showing again.
				Rect rect = new Rect();
				operateButton.getGlobalVisibleRect(rect);
				GuideHelper.showGuide(this, rect, "guide_settle");
			}
		}
	}

	public void playLoadingAnimation(int res, final int state) {
		// res must be an animation-list drawable, since the background is cast to
		// AnimationDrawable; the animation runs until updateOperateButton stops it.
		operateButton.setBackgroundResource(res);
		loadingAnimation = (AnimationDrawable) operateButton.getBackground();
		loadingAnimation.start();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
			}
		};
	}

	public void showPage(TabPage page) {
		// currentTab is set first because refreshDeviceState and updateOperateButton choose the
		// picture by it. The title is then set: text for apply and account, and a logo background
		// with empty text for acquirer.
		this.currentTab = page;
		refreshDeviceState();
		switch (currentTab) {
		case FRAGMENTAPPLY:// 开通、完善信息界面；
			titleView.setBackgroundDrawable(null);
			titleView.setText(R.string.home_apply);
			break;
		case FRAGMENTACQUIRER:// 跳转到收款界面；
			titleView.setText("");
			titleView.setBackgroundResource(R.drawable.acquirer_log);
			break;
		case FRAGMENTACCOUNT:// 跳转到帐本界面；
			titleView.setBackgroundDrawable(null);
			titleView.setText(R.string.home_account);
			break;
		default:
			break;
		}

	}

	public void setBackListener(OnBackListener listener) {
		// The listener is called only after a logged-in tap on the back button has started
		// PersonalAct.
		this.backListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		inflater = LayoutInflater.from(this);
		setContentView(R.layout.fragment_home);
		initViews();
		DeviceController.getInstance().initReaders(this, messageHandler);
		if (savedInstanceState != null) {
			tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}
		AppInitializer.init(this);
		log("onCreate");
	}

	@Override
	public void onDrawFinish(View v) {
		// Shows the login guide around backButton only while guide_login in paybox_file_name is
		// unset.
		if (!PrefsStore.getInstance().getBoolean("paybox_file_name", this, "guide_login")) {
			Rect rect = new Rect();
			backButton.getGlobalVisibleRect(rect);
			GuideHelper.showGuide(this, rect, "guide_login");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!backPressed) {
				backPressed = true;
				ToastUtil.show(this, getString(R.string.common_back_exit));
				messageHandler.sendEmptyMessageDelayed(10000, 3000);
				return false;
			}
			exit();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.head_operate:// 进入刷卡收款/帐本界面；
			if (currentTab == TabPage.FRAGMENTACCOUNT) {
				if (popupShowing) {
					popupShowing = false;
					operatePopup.dismiss();
				} else {
					popupShowing = true;
					operatePopup.show(operateButton);
				}
			} else {
				if (StatusManager.getInstance().isLoggedIn()) {
					intent = new Intent(FragmentHome.this, DeviceManageAct.class);
					startActivity(intent);
				} else {
					intent = new Intent(FragmentHome.this, LoginAct.class);
					intent.putExtra("LoginK", "deviceManager");
					startActivity(intent);
				}
			}
			break;
		case R.id.head_back: // 左上角的操作按钮
			if (StatusManager.getInstance().isLoggedIn()) {
				intent = new Intent(FragmentHome.this, PersonalAct.class);
				startActivity(intent);
				if (backListener != null) {
					backListener.onBack();
				}
			} else {
				// 非登录状态,跳转至登录界面
				intent = new Intent(FragmentHome.this, LoginAct.class);
				intent.putExtra("LoginK", "home");
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Callback run after the logged-in back-button tap.
	 */
	public static interface OnBackListener {
		public void onBack();
	}

	@Override
	protected void onPause() {
		// Resetting popupShowing makes the next operate tap on the account tab call show rather
		// than dismiss.
		super.onPause();
		popupShowing = false;
	}

	@Override
	protected void onResume() {
		// Redraws the button from the controller's current state and, through refreshDeviceState,
		// registers messageHandler with the controller again.
		super.onResume();
		refreshDeviceState();
	}

	@Override
	public void onTabSelected(String title) {
		// Stores the title that the filter item later sends to FilterAct.
		this.filterTitle = title;
	}

	@Override
	public void onAnchorTouch(boolean showing) {
		this.popupShowing = showing;
	}

	public TabPage getCurrentTab() {
		return currentTab;
	}

	/**
	 * 增加tab图标设置
	 */
	private View createTabView(int position) {
		// Builds the indicator for the given position from the same index in tabIcons and
		// tabLabels.
		View tabView = inflater.inflate(R.layout.tab_item_view, null);
		ImageView imageView = (ImageView) tabView.findViewById(R.id.imageview);
		imageView.setImageResource(tabIcons[position]);
		TextView tv = (TextView) tabView.findViewById(R.id.textview);
		tv.setText(getString(tabLabels[position]));
		return tabView;
	}

	@Override
	protected void onStart() {
		// Logged in shows the person icon on backButton, logged out shows the login text. The MPOS
		// reader is enabled in the background only when the user is logged in and that reader is
		// not already connected.
		super.onStart();
		log("onStart tabPage=" + currentTab.index);
		if (StatusManager.getInstance().isLoggedIn()) {
			backButton.setText("");
			backButton.setBackgroundResource(R.drawable.head_person_bg);
		} else {
			backButton.setText(getString(R.string.login));
		}
		if (deviceController.getMposReader().getConnState() == DeviceConnState.CONNECTED) {
			return;
		}
		if (StatusManager.getInstance().isLoggedIn()) {
			connectDeviceInBackground();
		}
	}

	@Override
	public void onPopupitemClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.filter_btn: // 筛选
			operatePopup.dismiss();
			if (StatusManager.getInstance().isLoggedIn()) {
				intent = new Intent(this, FilterAct.class);
				intent.putExtra(FilterAct.EXTRA_CHILD_INDEX, filterTitle);
				startActivity(intent);
			} else {
				intent = new Intent(this, LoginAct.class);
				intent.putExtra(FilterAct.EXTRA_CHILD_INDEX, filterTitle);
				intent.putExtra("LoginK", "filter");
				startActivity(intent);
			}
			break;
		case R.id.settlement_btn: // 结算
			operatePopup.dismiss();
			if (StatusManager.getInstance().isLoggedIn()) {
				intent = new Intent(FragmentHome.this, SettlementAct.class);
				startActivity(intent);
			} else {
				intent = new Intent(FragmentHome.this, LoginAct.class);
				intent.putExtra("LoginK", "settlement");
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * index is the position passed to setCurrentTab and must match the order of the tab arrays.
	 */
	public static enum TabPage {
		FRAGMENTAPPLY(0), FRAGMENTACQUIRER(1), FRAGMENTACCOUNT(2);
		public int index;

		private TabPage(int index) {
			this.index = index;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("tab", tabHost.getCurrentTabTag());
	}

	public OnBackListener getBackListener() {
		return backListener;
	}

	/**
	 * For an MPOS card reader only its connection counts: connected or disconnected. For other
	 * readers, plugged, waiting for swipe, decode done, KSN done and interrupted give LOADING, and
	 * every other code gives IDLE. Example: a non-MPOS reader in CODE_TIMEOUT gets IDLE plus a KSN
	 * prefetch. setHandler at the end routes later device messages to this activity.
	 */
	public void refreshDeviceState() {
		int state = deviceController.getState();
		log("detectedDeviceState,state=" + state);
		DeviceConnState connstate = deviceController.getCardReader().getConnState();
		if (deviceController.getCardReader() instanceof MPOSReader) {
			if (connstate == DeviceConnState.CONNECTED && connstate != null) {
				updateOperateButton(STATE_CONNECTED);
			} else {
				updateOperateButton(STATE_DISCONNECTED);
			}
		} else if (state == DeviceController.CODE_DEVICE_PLUGGED || state == DeviceController.CODE_WAITING_CARD_SWIPE
				|| state == DeviceController.CODE_DECODE_DONE || state == DeviceController.CODE_KSN_DONE
				|| state == DeviceController.CODE_INTERRUPTED) {
			updateOperateButton(STATE_LOADING);
		} else if (state == DeviceController.CODE_ERROR || state == DeviceController.CODE_DECODE_ERROR
				|| state == DeviceController.CODE_DEVICE_UNPLUGGED || state == DeviceController.CODE_NO_DEVICE) {
			updateOperateButton(STATE_IDLE);
			log("detectedDeviceState ON_ERROR");
		} else if (state == DeviceController.CODE_TIMEOUT) {
			updateOperateButton(STATE_IDLE);
			log("detectedDeviceState TIME_OUT");
			deviceController.getCardReader().prefetchKsn();
		} else {
			updateOperateButton(STATE_IDLE);
			log("detectedDeviceState else");
		}
		deviceController.setHandler(messageHandler);
	}

	/**
	 * Writes to the file log under this class's tag.
	 */
	private void log(String string) {
		FileLogger.logWithTag(TAG, string);
	}
}
