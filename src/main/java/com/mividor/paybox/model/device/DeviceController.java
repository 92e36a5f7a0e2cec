/*
 * Keeps one shared controller between card-reader callbacks and the screen. initReaders builds a
 * swipe reader and an MPOS reader and makes the swipe reader the active cardReader, and calls such
 * as readDeviceNumber, startCardSwipe and stopDevice act on whichever reader is active. Most
 * callbacks store a CODE_ value in state and post a Message with the same what to the current
 * Handler, so a screen learns results only through the Handler it last registered. Plug and unplug
 * events switch the active reader and update PlugStatus and the cached KSN. initReaders must run
 * before any method that touches either reader.
 */
package com.mividor.paybox.model.device;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;

import com.itron.cswiper4.CSwiperStateChangedListener;
import com.itron.cswiper4.DecodeResult;
import com.newland.me.DeviceManager.DeviceConnState;
import com.paypaye.paybox.R;
import com.mividor.paybox.helper.FileLogger;
import com.mividor.paybox.helper.InputValidator;
import com.mividor.paybox.common.CardReadResult;
import com.mividor.paybox.widget.DevicePopup;
import com.mividor.paybox.widget.popup.ActionPopup;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 支付设备控制器
 */
public class DeviceController extends DeviceListenerAdapter {
	private static final String TAG = "DeviceController";

	/**
	 * 等待刷卡。
	 */
	public static final int CODE_WAITING_CARD_SWIPE = -12;
	/**
	 * 等待设备连接。
	 */
	public static final int CODE_WAITING_DEVICE = -13;
	/**
	 * 刷卡操作超时。
	 */
	public static final int CODE_TIMEOUT = -14;
	/**
	 * Negative codes serve both as Message.what values and as values stored in state; the 10001
	 * and 10002 dialog codes are only posted, never stored in state.
	 */
	public static final int CODE_DEVICE_PLUGGED = -15;

	/**
	 * 设备被拔出。
	 */
	public static final int CODE_DEVICE_UNPLUGGED = -16;
	public static final int CODE_NO_DEVICE = -17;
	/**
	 * 设备工作异常。
	 */
	public static final int CODE_ERROR = -18;
	/**
	 * 刷卡操作中断。
	 */
	public static final int CODE_INTERRUPTED = -19;
	/**
	 * 获取设备信息
	 */
	public static final int CODE_READ_DEVICE_INFO = -20;
	/**
	 * 检测设备
	 */
	public static final int CODE_DETECT_DEVICE = -21;

	public static final int CODE_DECODE_DONE = -22;
	public static final int CODE_DECODE_ERROR = -23;

	public static final int CODE_ENCRYPT_DONE = -24;
	public static final int CODE_SHOW_DIALOG = 10001;
	public static final int CODE_HIDE_DIALOG = 10002;

	public static final int CODE_KSN_DONE = -201;

	public static final int CODE_KSN_FAILED = -202;

	public static final int CODE_ON_CLICK = 10000;

	// 设备连接
	protected PlugStatus status;

	/**
	 * Last CODE_ value recorded by a callback or setState; it starts at 0, which matches none of
	 * the codes.
	 */
	private int state = 0;

	private Context context;

	/**
	 * Active reader that device calls go to; initReaders points it at cardSwipeReader, and the
	 * plug, unplug and restart methods switch it between the two readers.
	 */
	protected CardReader2 cardReader = null;

	private Dialog dialog = null;

	// 监听器
	protected CSwiperStateChangedListener listener = null;

	/**
	 * Target for every status Message; setHandler, initReaders and startCardSwipe replace it, and
	 * while it is null each callback skips posting.
	 */
	private Handler handler;

	private double amount;

	private MPOSReader mposReader = null;

	private CSwipeCardReader cardSwipeReader = null;

	private ActionPopup popup;

	// 单例设别控制器实例。
	private static DeviceController instance = null;

	/**
	 * status stays null until setStatus or a plug event runs, so getStatus can return null, and
	 * showDeviceChooser then falls through to the connection check.
	 */
	public enum PlugStatus {
		/**
		 * 设备已连接。
		 */
		STATUS_PLUGGED(0),
		/**
		 * 设备已拔出。
		 */
		STATUS_UNPLUGGED(1);

		/**
		 * @param code
		 *            枚举代码。
		 */
		PlugStatus(int code) {
			this.code = code;
		}

		/**
		 * 枚举代码。
		 */
		private int code;
	}

	private DeviceController() {
		super();
	}

	/**
	 * Creates the instance on the first call, rechecking under the class lock.
	 */
	public static DeviceController getInstance() {
		if (instance == null) {
			synchronized (DeviceController.class) {
				if (instance == null) {
					instance = new DeviceController();
				}
			}
		}
		return instance;
	}

	private int flagA = 0;
	private int flagB = 0;
	private int flagC = 0;

	/**
	 * Returns null when a reader is already usable: if the swipe device is plugged it becomes the
	 * active reader and callback runs; otherwise, if the active reader reports CONNECTED, callback
	 * runs without switching. Only when neither holds does it build, show and return a DevicePopup
	 * with the two device buttons and listener wired to them, and context must then be an
	 * Activity.
	 */
	public DevicePopup showDeviceChooser(Context context, View parent,
			final ActionCallback callback, OnClickListener listener) {
		DevicePopup popup = null;
		if (DeviceController.getInstance().getStatus() == PlugStatus.STATUS_PLUGGED) {
			// 摇头机插入
			DeviceController.getInstance().restartCardReader();
			if (callback != null) {
				callback.onAction();
			}

		} else if (DeviceController.getInstance().getCardReader().getConnState() == DeviceConnState.CONNECTED) {
			// MPOS支付盒已连接
			if (callback != null) {
				callback.onAction();
			}
		} else {
			popup = new DevicePopup(parent, (Activity) context, listener);
			popup.setGravity(Gravity.BOTTOM);
			popup.setFirstButton(context.getString(R.string.use_bluetooth_deivce),
					R.drawable.shape_blue_bg);
			popup.setSecondButton(context.getString(R.string.use_brush_deivce),
					R.drawable.shape_bg);
			popup.show();
			popup.setContentColor(context.getResources().getColor(R.color.write));
		}
		return popup;
	}

	private int maxSampleRate = 48000;
	private int minSampleRate = 48000;

	@Override
	public void onCardReadStart() {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(CODE_SHOW_DIALOG));
		}
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Each reader is released, cancelled and stopped in that order and then dropped, so after this
	 * any method that uses a reader needs initReaders first.
	 */
	public void releaseReaders(Context context) {
		if (cardSwipeReader != null) {
			cardSwipeReader.release(context);
			cardSwipeReader.cancel();
			cardSwipeReader.stop();
			cardSwipeReader = null;
		}

		if (mposReader != null) {
			mposReader.release(context);
			mposReader.cancel();
			mposReader.stop();
			mposReader = null;
		}
	}

	/**
	 * Builds fresh readers on every call, each given this controller, and makes the swipe reader
	 * active; readers from an earlier call are not released here.
	 */
	public void initReaders(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		 cardSwipeReader = new CSwipeCardReader(context, this);
		mposReader = new MPOSReader(context, this);
		setCardReader(cardSwipeReader);
	}

	public void startDeviceTask(Context context,
			com.mividor.paybox.model.device.CardReader2.KsnCallback callback) {
		cardReader.init(context, callback);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;

	}

	public void setActivity(Activity activity) {
		this.context = activity;
	}

	/**
	 * A null handler keeps the current Handler; onDevicePlugged relies on this. The KSN fetch
	 * runs on a new thread and its result comes back through onKsnReceived.
	 */
	public void readDeviceNumber(Handler handler, Context context) {

		if (handler != null) {
			this.handler = handler;

		}
		FileLogger
				.logWithTag(TAG, "getDevInfo,读取设备号 cardReader=" + cardReader);
		// state is set before the thread starts, so it reads CODE_READ_DEVICE_INFO until the KSN
		// callback overwrites it.
		getInstance().setState(CODE_READ_DEVICE_INFO);

		new Thread() {
			public void run() {
				// cardReader is read only when the thread runs, so a reader switch made before
				// that moment changes which reader does the fetch.
				DeviceController.this.cardReader.prefetchKsn();
			};
		}.start();

	}

	// 获取设备信息的回调
	@Override
	public void onDeviceInfoReceived(CardReadResult result) {
		FileLogger.logWithTag(TAG, "onDecodeCompleted (DeviceInfo deviceInfo)" +
				",被回调");
		// The result replaces cardInfo and goes out under CODE_DECODE_DONE, the same what a swipe
		// decode uses.
		cardInfo = result;
		getInstance().setState(CODE_DECODE_DONE);
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(CODE_DECODE_DONE,
					cardInfo));
		}

	}

	public void setCardReader(CardReader2 cardReader) {
		this.cardReader = cardReader;
	}

	public void setStatus(PlugStatus status) {
		this.status = status;

	}

	private String ksn = "";

	/**
	 * "error" or an empty string counts as failure: the cached ksn is cleared and "" is sent as
	 * the message object. receivedKsn must not be null.
	 */
	@Override
	public void onKsnReceived(String receivedKsn) {

		FileLogger.logWithTag(TAG, "onGetKsnCompleted" +
				",被回调");
		if (receivedKsn.equals("error")||receivedKsn.equals("")) {
			ksn = "";
			getInstance().setState(CODE_KSN_FAILED);
			if (handler != null) {
				// what stays CODE_KSN_DONE on failure too; a receiver tells failure by the empty
				// obj or by getState returning CODE_KSN_FAILED.
				handler.sendMessage(handler.obtainMessage(CODE_KSN_DONE, ""));
			}
			FileLogger.logWithTag(TAG, "onGetKsnCompleted,error" );
		} else {
			ksn = receivedKsn;
			getInstance().setState(CODE_KSN_DONE);
			if (handler != null) {
				handler.sendMessage(handler.obtainMessage(CODE_KSN_DONE, receivedKsn));
			}
			FileLogger.logWithTag(TAG, "onGetKsnCompleted,ok" );

		}

		if (dialog!=null) {
			dialog.dismiss();
		}

	}

	@Override
	public void onCardReadStop() {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(CODE_HIDE_DIALOG));
		}
	}

	public void connectDevice(Context context,
			com.mividor.paybox.model.device.CardReader2.KsnCallback callback) {
		startDeviceTask(context, callback);
	}

	public CardReadResult cardInfo;

	public void startCardSwipe(Handler handler, Context context) {
		// The handler is replaced even when null, and a null handler then silences the swipe
		// results.
		this.handler = handler;
		FileLogger.logWithTag(TAG, "cardStart,开始刷卡");
		cardReader.startSwipe();
	}

	@Override
	public void onCrcReceived(String crcKsn) {
		FileLogger.logWithTag(TAG, "onGetCrcCompleted,被回调");
		// crcKsn is neither stored nor forwarded; this callback only dismisses any open dialog.
		if (dialog != null) {
			dialog.dismiss();
		}

	}

	@Override
	public void onEncryptResult(String result) {
		FileLogger.logWithTag(TAG, "onAbstractEncryptCompleted,被回调");
		getInstance().setState(CODE_ENCRYPT_DONE);
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(CODE_ENCRYPT_DONE, result));
		}
	}

	@Override
	public void onDeviceDetected(String ksn) {
		// Forwards the detected ksn as obj without storing it in the ksn field.
		FileLogger.logWithTag(TAG, "onDetectDevice,被回调");
		getInstance().setState(CODE_DETECT_DEVICE);
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(CODE_DETECT_DEVICE, ksn));
		}
	}

	/**
	 * Parses with Double.parseDouble, so "12.50" sets 12.5, while null or non-numeric text throws
	 * and leaves amount unchanged.
	 */
	public void setAmountText(String amountText) {
		amount = Double.parseDouble(amountText);
	}

	/**
	 * Only re-points cardReader; the reader is not re-initialised.
	 */
	public void restartCardReader() {
		setCardReader(cardSwipeReader);
	}

	public void restartMposReader() {
		setCardReader(mposReader);
	}

	public CSwipeCardReader getCardSwipeReader() {
		return cardSwipeReader;
	}

	public MPOSReader getMposReader() {
		return mposReader;
	}

	public void disableMpos() {
		mposReader.startDiscovery(false);
	}

	public void enableMpos() {
		mposReader.startDiscovery(true);
	}

	// 关闭设备
	public void stopDevice() {
		FileLogger.logWithTag(TAG, "stopDevice,关闭设备");
		// The cancel runs on a new thread, and cardReader is checked for null at the time that
		// thread runs.
		new Thread() {
			public void run() {
				if (cardReader != null) {
					cardReader.cancel();
				}
			};
		}.start();
	}

	/**
	 * Formats the current time with a new formatter in the default locale and time zone on each
	 * call.
	 */
	public String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date());
	}

	public Handler getHandler() {
		return handler;
	}

	public int getState() {
		return state;
	}

	@Override
	public void onCardSwipeDetected() {
		FileLogger.logWithTag(TAG, "onCardSwipeDetected,被回调");

	}

	@Override
	public void onDecodeCompleted(String formatId,// 常量
			String ksn,// 设备号
			String encTracks,// 磁道信息
			int track1Length,// 磁道1的长度
			int track2Length,// 磁道2的长度
			int track3Length,// 磁道3的长度
			String randomNumber,// 设备随机数
			String cardNumber,// 卡号
			String date,// 日期
			String holderName,// 户主名字
			String expiryDate) {
		FileLogger.logWithTag(TAG, "onDecodeCompleted,被回调");
		getInstance().setState(CODE_DECODE_DONE);
		// 卡号、磁道等敏感数据不写入日志
		FileLogger.logWithTag(TAG, "onDecodeCompleted," + "<<卡信息>>"
				+ "\n常量:" + formatId + "\n设备号:" + ksn
				+ "\n磁道1的长度:" + track1Length + "\n磁道2的长度:"
				+ track2Length + "\n磁道3的长度:" + track3Length);
		// Each decode builds a new CardReadResult that replaces cardInfo; the int track lengths
		// become strings, so 37 becomes "37", and the card type is always "2" on this path.
		cardInfo = new CardReadResult();
		cardInfo.setFormatId(formatId);
		cardInfo.setDeviceNumber(ksn);
		cardInfo.setTracks(encTracks);
		cardInfo.setTrack1Length(track1Length + "");
		cardInfo.setTrack2Length(track2Length + "");
		cardInfo.setTrack3Length(track3Length + "");
		cardInfo.setRandomNumber(randomNumber);
		cardInfo.setCardNumber(cardNumber);
		cardInfo.setDate(date);
		cardInfo.setHolderName(holderName);
		cardInfo.setCardType("2");
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(CODE_DECODE_DONE,
					cardInfo));
		}

	}

	@Override
	public void onDecodeError(DecodeResult result) {
		FileLogger.logWithTag(TAG, "onDecodeError,被回调");

		getInstance().setState(CODE_DECODE_ERROR);
		// Resets the swipe reader to STATE_IDLE even when MPOS is active, and sends a fixed
		// message rather than anything taken from result.
		cardSwipeReader.setState(CardReader2.ReaderState.STATE_IDLE);
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(CODE_DECODE_ERROR,
					"解码错误"));
		}
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onDecodingStart() {
		FileLogger.logWithTag(TAG, "onDecodingStart,被回调");

	}

	@Override
	public void onDevicePlugged() {
		FileLogger.logWithTag(TAG, "onDevicePlugged,被回调");

		// The swipe reader becomes active first so the KSN fetch started by readDeviceNumber goes
		// to it; readDeviceNumber then overwrites state with CODE_READ_DEVICE_INFO, so after this
		// method state no longer reads CODE_DEVICE_PLUGGED.
		restartCardReader();
		getInstance().setState(CODE_DEVICE_PLUGGED);
		setStatus(PlugStatus.STATUS_PLUGGED);
		readDeviceNumber(handler, null);
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(CODE_DEVICE_PLUGGED, "设备已插入"));
		}
		pluggedFlag = true;
		if (dialog == null) {
		}

	}

	@Override
	public void onDeviceUnplugged() {
		FileLogger.logWithTag(TAG, "onDeviceUnplugged,被回调");

		getInstance().setState(CODE_DEVICE_UNPLUGGED);

		setStatus(PlugStatus.STATUS_UNPLUGGED);

		// Clears the swipe reader's state and KSN; the controller falls back to the MPOS reader
		// only if that reader already holds a non-empty KSN, and otherwise cardReader stays where
		// it was.
		cardSwipeReader.setState(CardReader2.ReaderState.STATE_IDLE);
		cardSwipeReader.clearKsn();

		if (!InputValidator.isEmpty(mposReader.getKsn())) {
			restartMposReader();

		}
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(CODE_DEVICE_UNPLUGGED,
					"未检测到设备"));
		}
		pluggedFlag = false;
		// The controller's cached KSN is cleared too, so getKsn returns "" until the next
		// successful read.
		ksn = "";
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onError(int errorCode, String errorMessage) {
		FileLogger.logWithTag(TAG, "onError,被回调");
		// errorCode is received but not forwarded; the Message carries only errorMessage as obj.
		getInstance().setState(CODE_ERROR);

		if (dialog != null) {
			dialog.dismiss();
		}
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}

		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(CODE_ERROR, errorMessage));

		}

	}

	@Override
	public void onInterrupted() {
		FileLogger.logWithTag(TAG, "onInterrupted,被回调");

		getInstance().setState(CODE_INTERRUPTED);
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(CODE_INTERRUPTED, "操作中断"));
		}
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onNoDeviceDetected() {
		FileLogger.logWithTag(TAG, "onNoDeviceDetected,被回调");
		getInstance().setState(CODE_NO_DEVICE);
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(CODE_NO_DEVICE,
					"未检测到设备"));
		}
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onTimeout() {
		FileLogger.logWithTag(TAG, "onTimeout,被回调");

		getInstance().setState(CODE_TIMEOUT);
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(CODE_TIMEOUT, "操作超时"));
		}
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onWaitingForCardSwipe() {
		FileLogger.logWithTag(TAG, "onWaitingForCardSwipe,被回调");

		getInstance().setState(CODE_WAITING_CARD_SWIPE);
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(CODE_WAITING_CARD_SWIPE,
					""));
		}
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onWaitingForDevice() {
		FileLogger.logWithTag(TAG, "onWaitingForDevice,被回调");
		// Records CODE_DETECT_DEVICE, the same code onDeviceDetected uses, and posts no Message.
		getInstance().setState(CODE_DETECT_DEVICE);
	}

	public String getKsn() {
		return ksn;
	}

	private boolean pluggedFlag = false;

	private int[] dataBuffer = null;

	public PlugStatus getStatus() {
		return status;
	}

	public CardReader2 getCardReader() {
		return cardReader;
	}

	public double getAmount() {
		return amount;
	}

	/**
	 * Only clears the cached KSN on both readers; both must exist, so initReaders must have run.
	 */
	public void pauseReaders() {
		cardSwipeReader.clearKsn();
		mposReader.clearKsn();
	}

	public void resumeReaders() {
		// Clears both KSNs through pauseReaders, then calls pause() on each reader.
		pauseReaders();
		cardSwipeReader.pause();
		mposReader.pause();
	}

	/**
	 * Run by showDeviceChooser in place of showing the chooser, when a reader is already usable.
	 */
	public interface ActionCallback {
		public void onAction();
	}
}
