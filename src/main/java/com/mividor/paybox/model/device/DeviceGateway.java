/*
 * Wraps one shared Newland `DeviceManager` into a POS terminal facade that covers PIN entry,
 * magnetic, IC and contactless card access, key loading, MAC and encryption, LCD, printer and
 * firmware calls. Each operation looks up the standard module it needs from
 * `deviceManager.getDevice()` at call time and forwards to it, so `init` and `connect` must run
 * before any of them. The card-read and asynchronous PIN flows start a device operation with an
 * `EventWaiter`, block on it, clear the LCD, then pass the event through `checkEventResult`. That
 * helper turns failures into exceptions and a user cancel into null, which each caller then maps
 * to null, an exception or a listener callback.
 */
package com.mividor.paybox.model.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.newland.me.ConnUtils;
import com.newland.me.DeviceManager;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.DeviceOutofLineException;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.AbstractProcessDeviceEvent;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.OnlinePinConfig;
import com.newland.mtype.module.common.iccard.ICCardModule;
import com.newland.mtype.module.common.iccard.ICCardSlot;
import com.newland.mtype.module.common.iccard.ICCardSlotState;
import com.newland.mtype.module.common.iccard.ICCardType;
import com.newland.mtype.module.common.lcd.LCD;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.EncryptType;
import com.newland.mtype.module.common.pin.KekUsingType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.module.common.printer.Printer;
import com.newland.mtype.module.common.printer.PrinterStatus;
import com.newland.mtype.module.common.quickpass.QPCardModule;
import com.newland.mtype.module.common.quickpass.QPCardType;
import com.newland.mtype.module.common.quickpass.QPKeyMode;
import com.newland.mtype.module.common.quickpass.QPResult;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.Swiper;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.Dump;
import com.newland.mtype.util.ISOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 *类说明 :POS终端设备管理类
 */
public class DeviceGateway implements NewlandDevice {
	
	/**
	 * One logger per instance, used by the card-read flows to record empty or unexpected reader
	 * results.
	 */
	private DeviceLogger logger = DeviceLoggerFactory
			.getLogger(DeviceGateway.class);

	/**
	 * 等待设备事件返回的监听器
	 *
	 * @param <T>
	 */
	private class EventWaiter<T extends DeviceEvent> implements
			DeviceEventListener<T> {

		/**
		 * Private monitor for `await`/`onEvent`, so other code synchronizing on the waiter cannot
		 * interfere.
		 */
		private final Object lock = new Object();

		/**
		 * Set inside the lock by `onEvent`; because `await` checks it first, an event that arrives
		 * before `await` is called is not missed.
		 */
		private boolean done = false;

		/**
		 * Holds the delivered event; callers read it only after `await` returns.
		 */
		private T result;

		/**
		 * Blocks the calling thread until `onEvent` has run at least once; an
		 * `InterruptedException` here is handled by each caller, which cancels the device
		 * operation.
		 */
		void await() throws InterruptedException {

			synchronized (lock) {
				if (!done) {
					lock.wait();
				}
			}
		}

		@Override
		public Handler getUIHandler() {
		
			return null;
		}

		/**
		 * Called by the device library when the started operation finishes; stores the event, then
		 * wakes the thread blocked in `await`.
		 */
		@Override
		public void onEvent(T event, Handler handler) {
		
			this.result = event;
			synchronized (lock) {
				done = true;
				lock.notify();
			}
		}

	}

	/**
	 * Static, so every `DeviceGateway` created by `create` drives the same manager and device
	 * connection.
	 */
	private static DeviceManager deviceManager = ConnUtils.getDeviceManager();

	/** 驱动类名称，同时用作锁 **/
	private static String driverName = "com.newland.me.ME3xDriver";

	/** 设备连接参数 **/
	private DeviceConnParams connParams;

	/**
	 * Returns event on success and null when the user cancelled. Otherwise it rethrows a runtime cause
	 * as is, wraps a checked cause as 1003, or throws -100 when there is no cause. defaultExCode
	 * only goes into the message.
	 */
	private <T extends AbstractProcessDeviceEvent> T checkEventResult(T event,
			int defaultExCode) {
		// Success returns the event unchanged; only a failed event reaches the cancel and cause
		// checks below.
		if (!event.isSuccess()) {
			if (!event.isUserCanceled()) {
				Exception cause = event.getException();
				if (cause == null) {
					throw new DeviceRTException(-100,
							"unknown exception!defaultExCode:" + defaultExCode);
				} else {
					// Runtime causes such as `DeviceRTException` propagate with their own code;
					// only checked causes are wrapped.
					if (cause instanceof RuntimeException) {
						throw (RuntimeException) cause;
					} else {
						throw new DeviceRTException(
								1003,
								"open card reader meet error!", cause);
					}
				}
			} else {
				// A user cancel is not an error here; the null tells callers to treat it as no
				// result.
				event = null;
			}
		}
		return event;
	}

	/**
	 * 刷卡
	 *
	 * @param module
	 * @param index
	 * @param cardSource
	 * @param flag
	 * @return
	 */
	private SwipResult readSwipe(Swiper module, int index, String cardSource,
			int flag) {

		// `module` is used as given; callers fetch it from the device, and the read itself fails
		// if the device is missing.
		SwipResult swipR = null;
		// PROCESS SWIPER
		ensureConnected();
		// Flag 0 reads the second and third tracks in plain form; any other value reads the IC
		// second track encrypted with working key `index` under `cardSource`, which the plain
		// branch ignores.
		if (flag == 0) { // 明文

			swipR = module.readPlainResult(new SwiperReadModel[] {
					SwiperReadModel.READ_SECOND_TRACK,
					SwiperReadModel.READ_THIRD_TRACK });
		} else { // 密文

			swipR = module.readEncryptResult(
					new SwiperReadModel[] { SwiperReadModel.READ_IC_SECOND_TRACK },
					new WorkingKey(index), cardSource);

		}

		return swipR;

	}

	/**
	 *
	 * @param driverName
	 *            驱动名称
	 * @return
	 */
	public static NewlandDevice create(String driverName) {

		// Factory used in place of the private constructor; each call also replaces the shared
		// static `driverName`.
		return new DeviceGateway(driverName);
	}

	private DeviceGateway(String driverName) {
		// Writes the static field, so the name, and the object `ensureConnected` locks on, change
		// for every instance.
		DeviceGateway.driverName = driverName;

	}

	// 去掉索引高位以0xff填充的字节
	private int normalizeIndex(int keyIndex) {
		// Only one mask is applied, the 0xff0000 test first: 0xFF1F fails it, passes the 0xff00
		// test and becomes 0x1F, while 0xFFFF1F becomes 0xFF1F and stops there.
		int maskIndex = keyIndex;
		if ((maskIndex & 0xff0000) == 0xff0000) {
			maskIndex = maskIndex & 0xffff;
		} else if ((maskIndex & 0xff00) == 0xff00) {
			maskIndex = maskIndex & 0xff;
		}
		return maskIndex;
	}

	/**
	 * Blocking PIN entry: starts standard PIN input with working key 2, the slot `loadWorkingKey`
	 * fills for `PININPUT`, and waits for the device event; `wait` is milliseconds and must fit in
	 * an int because of the cast.
	 */
	@Override
	public PinInputEvent inputPin(AccountInputType accountInputType,
			String primaryAccountNum, int pinTryTimes, boolean shuffle,
			String upTips, long wait) throws InterruptedException {

		PinInputEvent pinInputEvent = null;

		ensureConnected();

		PinInput pinInput = (PinInput) deviceManager.getDevice()
				.getStandardModule(ModuleType.COMMON_PININPUT);

		// The waiter receives the `PinInputEvent` on the device callback while this thread blocks
		// in `await`.
		EventWaiter<PinInputEvent> pinInputEventWaiter = new EventWaiter<PinInputEvent>();

		// The ten-byte array is the padding argument; the same array is used by every PIN entry
		// point in this class and by the EMV online PIN config.
		pinInput.startStandardPinInput(new WorkingKey(2),
				PinManageType.MKSK, accountInputType,
				primaryAccountNum, pinTryTimes,
				new byte[] { 70, 70, 70, 70, 70, 70, 70, 70, 70, 70 }, shuffle,
				upTips, (int) wait, TimeUnit.MILLISECONDS, pinInputEventWaiter);

		try {
			pinInputEventWaiter.await();
		} catch (InterruptedException e) {
			// Interruption stops the PIN pad before rethrowing, so the device is not left waiting
			// for keys.
			pinInput.cancelPinInput();
			throw e;
		} finally {
			// Runs on success, interrupt and failure alike, removing the PIN prompt from the LCD.
			this.clearScreen();
		}

		// Failures throw from here; 1004 appears only in the message of the no-cause exception.
		pinInputEvent = this.checkEventResult(pinInputEventWaiter.result,
				1004);

		// Null here means the user cancelled on the PIN pad.
		if (pinInputEvent == null) {
			logger.info("start getChipherText,but return is none!may user canceled?");
			return null;
		}

		return pinInputEvent;
	}

	/**
	 * Synchronous variant keyed by account hash: the library call itself blocks and returns the
	 * event, with shuffle on and a 30-second timeout; it does not call `ensureConnected` or clear
	 * the screen.
	 */
	@Override
	public PinInputEvent inputPinByAcct(String accountHash, int pinTryTimes,
			String upTips) {
		// A null hash is rejected with code 1004 before the device is touched.
		if (accountHash == null) {
			throw new DeviceRTException(
					1004,
					"acctHash should not be null!");
		}

		PinInput pinInput = (PinInput) deviceManager.getDevice()
				.getStandardModule(ModuleType.COMMON_PININPUT);

		return pinInput.startStandardPinInput(
				new WorkingKey(2), PinManageType.MKSK,
				AccountInputType.USE_ACCT_HASH, accountHash, pinTryTimes,
				new byte[] { 70, 70, 70, 70, 70, 70, 70, 70, 70, 70 }, true,
				upTips, 30, TimeUnit.SECONDS);
	}

	/**
	 * Powers on a contactless card and returns the library result unchanged; `balanceType` is
	 * passed through.
	 */
	@Override
	public QPResult powerOnQpCard(QPCardType qpCardType, int balanceType) {
		QPCardModule qpCardModule = (QPCardModule) deviceManager.getDevice()
				.getStandardModule(ModuleType.COMMON_NCCARD);
		return qpCardModule.powerOn(qpCardType, balanceType);
	}

	/**
	 * Synchronous swipe-only read: opens the reader for the swiper alone, then reads plain tracks
	 * through `readSwipe` with key 4, returning null when nothing was opened.
	 */
	@Override
	public SwipResult readCardSwipe(String displayMsg, long wait,
			TimeUnit timeUnit) {

		CardReader cardReader = (CardReader) deviceManager.getDevice()
				.getStandardModule(ModuleType.COMMON_CARDREADER);

		// The reader module can be absent on a device; that is reported as 1003 rather than a null
		// dereference.
		if (cardReader == null) {
			throw new DeviceRTException(
					1003,
					"not support read card!");
		}

		SwipResult swipResult = null;

		try {
			ModuleType[] moduleTypes = cardReader.openCardReader(displayMsg,
					new ModuleType[] { ModuleType.COMMON_SWIPER }, 30,
					TimeUnit.SECONDS);

			// An empty or null array means no card action happened, treated as a cancel.
			if (moduleTypes == null || moduleTypes.length <= 0) {
				logger.info("start cardreader,but return is none!may user canceled?");
				return null;
			} else {
				// Exactly one reader type is expected; two or more abort with 1003.
				if (moduleTypes.length > 1) {
					logger.warn("should return only one type of cardread action!but is "
							+ moduleTypes.length);
					throw new DeviceRTException(
							1003,
							"should return only one type of cardread action!but is "
									+ moduleTypes.length);
				}
				switch (moduleTypes[0]) {
				case COMMON_SWIPER:
					// 刷卡
					Swiper swipDriver = (Swiper) deviceManager.getDevice()
							.getStandardModule(ModuleType.COMMON_SWIPER);

					// Flag 0 selects the plain-track branch, so key index 4 and the source string
					// are unused on this path.
					swipResult = readSwipe(swipDriver, 4,
							"BY_UNIONPAY_MODEL", 0);

					// Only `SUCCESS` leaves the switch; any other result type becomes the message
					// of a 1003 exception.
					if (swipResult.getRsltType() == SwipResultType.SUCCESS) {
						break;
					} else {
						throw new DeviceRTException(
								1003,
								swipResult.getRsltType() + "");
					}

				default:
					throw new DeviceRTException(
							1003,
							"not support cardreader module:" + moduleTypes[0]);
				}
			}
		} finally {
			// Closes the reader on every exit, including the null return and all thrown
			// exceptions.
			cardReader.closeCardReader();
		}

		return swipResult;
	}

	@Override
	public void init(Context mContext, final String driverName,
			DeviceConnParams params,
			DeviceEventListener<ConnectionCloseEvent> listener) {

		// Registers the context, driver and close listener with the shared manager; connecting is
		// a separate `connect` call.
		deviceManager.init(mContext, driverName, params, listener);
		// The params are kept so that connect can reattach them after reconnecting.
		this.connParams = params;
	}

	@Override
	public void close() {
		// Tears down the static manager, which affects every instance sharing it.
		deviceManager.destroy();
	}

	/**
	 * Waits for a swipe or IC insertion, then either reads plain tracks or starts an EMV flow on
	 * `emvTransListener` with zero amounts; unlike `readCardAndPay`, cancels and empty results
	 * throw.
	 */
	@Override
	public void readCardWithEmv(Context mContext,
			ModuleType[] cardReaders, String inContent, long wait,
			TimeUnit timeUnit, EmvTransListener emvTransListener)
			throws Exception {

		// Throws `DeviceOutofLineException` at once when no device is attached, before a reader is
		// looked up.
		ensureConnected();

		CardReader cardReader = (CardReader) deviceManager.getDevice()
				.getStandardModule(ModuleType.COMMON_CARDREADER);

		if (cardReader == null) {
			throw new DeviceRTException(
					1003, "not support read card!");
		}

		// Asynchronous open: the `OpenCardReaderEvent` arrives on the waiter, which lets this
		// thread be interrupted and the read cancelled.
		EventWaiter<OpenCardReaderEvent> waiter = new EventWaiter<OpenCardReaderEvent>();

		cardReader.openCardReader(
				inContent,
				new ModuleType[] { ModuleType.COMMON_SWIPER,
						ModuleType.COMMON_ICCARD },
				wait, timeUnit, waiter);

		try {
			waiter.await();
		} catch (InterruptedException e) {
			// Cancels the pending read so the terminal stops waiting for a card, then rethrows the
			// interruption.
			cardReader.cancelCardRead();
			throw e;
		} finally {
			this.clearScreen();
		}
		OpenCardReaderEvent event = this.checkEventResult(waiter.result,
				1003);

		// A user cancel returned as null by `checkEventResult` is escalated to a 1003 exception
		// here.
		if (event == null)
			throw new DeviceRTException(1003,
					"no event accept.");

		ModuleType[] moduleTypes = event.getOpenedCardReaders();

		if (moduleTypes == null || moduleTypes.length <= 0) {
			logger.info("start cardreader,but return is none!may user canceled?");
			throw new DeviceRTException(1003,
					"start cardreader,but return is none!may user canceled?");
		} else {
			if (moduleTypes.length > 1) {
				logger.warn("should return only one type of cardread action!but is "
						+ moduleTypes.length);
				throw new DeviceRTException(1003,
						"should return only one type of cardread action!but is "
								+ moduleTypes.length);
			}
			SwipResult swResult = null;

			// 根据用户实际使用的读卡方式处理
			switch (moduleTypes[0]) {
			case COMMON_SWIPER:
				// Reads plain tracks through the public `readSwipe`, which already throws on
				// non-success, so this check is a second guard.
				swResult = readSwipe(0);
				if (swResult.getRsltType() != SwipResultType.SUCCESS) {
					throw new DeviceRTException(
							1003,
							"swip failed:" + swResult.getRsltType());
				}
				break;
			// For an inserted chip card the EMV module takes over; results reach the caller only
			// through `emvTransListener`.
			case COMMON_ICCARD:
				EmvModule emvModule = getEmvModule();
				emvModule.getEmvTransController(emvTransListener);
				// Amount and other amount are both zero.
				emvModule.getEmvTransController(emvTransListener)
						.startEmv(BigDecimal.valueOf(0), new BigDecimal("0"),
								true);
				break;
			default:
				throw new DeviceRTException(1003,
						"not support cardreader module:" + moduleTypes[0]);
			}

		}
	}

	@Override
	public void powerOffIcCard(ICCardSlot slot, ICCardType icCardType) {

		// Looks up the IC card module fresh on each call, as every module accessor here does.
		ICCardModule iCCardModule = (ICCardModule) deviceManager.getDevice()
				.getStandardModule(ModuleType.COMMON_ICCARD);

		iCCardModule.powerOff(slot, icCardType);
	}

	@Override
	public void loadMainKey(KekUsingType kekUsingType, int index,
			byte[] key, byte[] kcv) {

		PinInput pinInput = (PinInput) deviceManager.getDevice()
				.getStandardModule(ModuleType.COMMON_PININPUT);

		// The device returns a result whose first three bytes are compared with the expected check
		// value.
		byte[] res = pinInput.loadMainKey(kekUsingType, index, key);

		// `Arrays.equals` also compares lengths, so `kcv` must be exactly three bytes; a null
		// `kcv` fails the check too.
		byte[] retKcv = new byte[3];
		System.arraycopy(res, 0, retKcv, 0, retKcv.length);
		if (!Arrays.equals(retKcv, kcv)) {
			throw new RuntimeException("failed to check kcv!:["
					+ Dump.getHexDump(retKcv) + ","
					+ Dump.getHexDump(kcv) + "]");
		}
	}

	@Override
	public void loadWorkingKey(WorkingKeyType keyType, byte[] key, byte[] kcv) {

		PinInput pinInput = (PinInput) deviceManager.getDevice()
				.getStandardModule(ModuleType.COMMON_PININPUT);

		byte[] res = null;

		// Each key type maps to a fixed slot under main key 1: data encryption to 4, PIN to 2 and
		// MAC to 3, matching the `WorkingKey` indices used by swipe, PIN and MAC calls.
		switch (keyType) {
		case DATAENCRYPT:
			res = pinInput.loadWorkingKey(WorkingKeyType.DATAENCRYPT, 1, 4,
					key);
			break;
		case PININPUT:
			res = pinInput.loadWorkingKey(WorkingKeyType.PININPUT, 1, 2, key);
			break;
		case MAC:
			res = pinInput.loadWorkingKey(WorkingKeyType.MAC, 1, 3, key);
			break;
		default:
			// Any other type is rejected with 1009 before a key is loaded.
			throw new DeviceRTException(1009,
					"unknown key type!" + keyType);
		}

		// Working-key checks use four bytes, so `kcv` must be exactly four bytes long; a mismatch
		// throws after the key was already sent to the device.
		byte[] retKcv = new byte[4];
		System.arraycopy(res, 0, retKcv, 0, retKcv.length);
		if (!Arrays.equals(retKcv, kcv)) {
			throw new RuntimeException("failed to check kcv!:["
					+ Dump.getHexDump(retKcv) + ","
					+ Dump.getHexDump(kcv) + "]");
		}
	}

	/**
	 * Loads contactless key `keyIndex` for `keyMode`; later authentication can use it through
	 * `authQpByLoadedKey`.
	 */
	@Override
	public void loadQpKey(QPKeyMode keyMode, int keyIndex) {

		QPCardModule qpCardModule = (QPCardModule) deviceManager.getDevice()
				.getStandardModule(ModuleType.COMMON_NCCARD);

		qpCardModule.loadKey(keyMode, keyIndex);
	}

	/**
	 * 在pinpad上保存非接卡密钥
	 */
	@Override
	public void storeQpKey(QPKeyMode keyMode, int keyIndex,
			byte[] key) {
		QPCardModule qpCardModule = (QPCardModule) deviceManager.getDevice()
				.getStandardModule(ModuleType.COMMON_NCCARD);

		qpCardModule.storeKey(keyMode, keyIndex, key);

	}

	/**
	 * 使用已下载的密钥对非接卡进行认证
	 */
	@Override
	public void authQpByLoadedKey(QPKeyMode keyMode, byte[] uid,
			int id) {

		QPCardModule qpCardModule = (QPCardModule) deviceManager.getDevice()
				.getStandardModule(ModuleType.COMMON_NCCARD);

		qpCardModule.authenticateByLoadedKey(keyMode, uid, id);

	}

	/**
	 * 使用传递进来的密钥对非接卡进行认证
	 */
	@Override
	public void authQpByExtendKey(QPKeyMode keyMode, byte[] uid,
			int id, byte[] key) {

		QPCardModule qpCardModule = (QPCardModule) deviceManager.getDevice()
				.getStandardModule(ModuleType.COMMON_NCCARD);

		qpCardModule.authenticateByExtendKey(keyMode, uid, id, key);

	}

	/**
	 * Draws text only when the device has an LCD; without one the call does nothing.
	 */
	@Override
	public void showText(String txt) {

		LCD lcd = (LCD) deviceManager.getDevice().getStandardModule(
				ModuleType.COMMON_LCD);

		if (lcd != null) {
			lcd.draw(txt);
		}
	}

	/**
	 * Same as `showText`, but `sec` is passed through to the LCD's timed draw.
	 */
	@Override
	public void showTextTimed(String txt, int sec) {

		LCD lcd = (LCD) deviceManager.getDevice().getStandardModule(
				ModuleType.COMMON_LCD);

		if (lcd != null) {
			lcd.drawWithinTime(txt, sec);
		}
	}

	/**
	 * Non-blocking PIN entry: same parameters as `inputPinByAcct`, but the result goes to
	 * `listener` and this method returns immediately.
	 */
	@Override
	public void inputPinAsync(String accountHash, int pinTryTimes,
			String upTips, DeviceEventListener<PinInputEvent> listener) {

		// Validates the hash before touching the device, so a null hash never starts PIN input.
		if (accountHash == null) {
			throw new DeviceRTException(1004,
					"acctHash should not be null!");
		}

		PinInput pinInput = (PinInput) deviceManager.getDevice()
				.getStandardModule(ModuleType.COMMON_PININPUT);

		pinInput.startStandardPinInput(new WorkingKey(2), PinManageType.MKSK,
				AccountInputType.USE_ACCT_HASH, accountHash, pinTryTimes,
				new byte[] { 70, 70, 70, 70, 70, 70, 70, 70, 70, 70 }, true,
				upTips, 30, TimeUnit.SECONDS, listener);

	}

	/**
	 * Card-read-and-pay flow: waits for a swipe or chip card, then delivers a swipe via
	 * `onSwipResult` or starts EMV for `amount` with online PIN configured.
	 */
	@Override
	public void readCardAndPay(ModuleType[] cardReaders,
			String inContent, BigDecimal amount, long wait, TimeUnit timeUnit,
			EmvTransListener emvTransListener, String upTips) throws Exception {

		// Fails fast with `DeviceOutofLineException` when disconnected.
		ensureConnected();

		CardReader cardReader = (CardReader) deviceManager.getDevice()
				.getStandardModule(ModuleType.COMMON_CARDREADER);

		if (cardReader == null) {
			throw new DeviceRTException(
					1003, "not support read card!");
		}

		// The reader result is awaited here rather than returned by `openCardReader`, so the
		// blocking call can be interrupted.
		EventWaiter<OpenCardReaderEvent> waiter = new EventWaiter<OpenCardReaderEvent>();

		cardReader.openCardReader(
				inContent,
				new ModuleType[] { ModuleType.COMMON_SWIPER,
						ModuleType.COMMON_ICCARD },
				wait,
				timeUnit, waiter);

		try {
			waiter.await();
		} catch (InterruptedException e) {
			cardReader.cancelCardRead();
			emvTransListener.onEmvStart();
			return;
		} finally {
			this.clearScreen();
		}
		// Real failures still throw; only a user cancel returns null.
		OpenCardReaderEvent event = this.checkEventResult(waiter.result,
				1003);

		// A cancel ends the flow with `onEmvStart` instead of an exception.
		if (event == null) {
			emvTransListener.onEmvStart();
			return;
		}

		// `getOpenedCardReaders` reports which reader the user actually used.
		ModuleType[] moduleTypes = event.getOpenedCardReaders();

		if (moduleTypes == null || moduleTypes.length <= 0) {
			logger.info("start cardreader,but return is none!may user canceled?");
			emvTransListener.onEmvStart();
			return;
		}

		// More than one opened reader is ambiguous and aborts with 1003.
		if (moduleTypes.length > 1) {
			logger.warn("should return only one type of cardread action!but is "
					+ moduleTypes.length);
			throw new DeviceRTException(1003,
					"should return only one type of cardread action!but is "
							+ moduleTypes.length);
		}
		SwipResult swResult = null;

		// 根据用户实际使用的读卡方式处理
		switch (moduleTypes[0]) {
		case COMMON_SWIPER:
			swResult = readSwipe(0);
			if (swResult.getRsltType() == SwipResultType.SUCCESS) {
				// A successful swipe ends the flow here; no EMV transaction is started for
				// magnetic cards.
				emvTransListener.onSwipResult(swResult);
			} else {
				throw new DeviceRTException(1003,
						"swip failed:" + swResult.getRsltType());
			}
			break;
		// Chip path: online PIN for EMV is configured before the transaction starts.
		case COMMON_ICCARD:
			EmvModule emvModule = getEmvModule();

			// The PIN config uses working key 2 with MKSK management, the same key and padding as
			// the direct PIN entry methods.
			OnlinePinConfig onlinePinConfig = new OnlinePinConfig();
			onlinePinConfig.setWorkingKey(new WorkingKey(2));
			onlinePinConfig.setPinManageType(PinManageType.MKSK);
			onlinePinConfig.setPinPadding(new byte[]{70, 70, 70, 70, 70, 70, 70, 70, 70, 70});
			onlinePinConfig.setDisplayContent(upTips);
			DeviceController.getInstance().getCardSwipeReader()
					.restartCardReader();
			onlinePinConfig
					.setTimeout(30);
			onlinePinConfig.setInputMaxLen(6);
			onlinePinConfig.setEnterEnabled(true);
			// Must be set before `startEmv`, so the EMV module has it when it needs the PIN.
			emvModule.setOnlinePinConfig(onlinePinConfig);
			// Starts EMV with the caller's amount and zero as the other amount; results flow to
			// `emvTransListener`.
			emvModule.getEmvTransController(emvTransListener).startEmv(amount,
					new BigDecimal("0"), true);
			break;
		default:
			throw new DeviceRTException(1003,
					"not support cardreader module:" + moduleTypes[0]);
		}

	}

	/**
	 * Reads one device parameter: `index` selects the parameter set and its normalized form
	 * selects the value.
	 */
	@Override
	public byte[] getBytes(int index) {

		// With index 0xFF1F the set is fetched with 0xFF1F and the value with 0x1F, per
		// `normalizeIndex`.
		return deviceManager.getDevice().getDeviceParams(index)
				.getValue(normalizeIndex(index));

	}

	/**
	 * Sends a raw command to the card in `icCardSlot` and returns the card's response bytes.
	 */
	@Override
	public byte[] callIcCard(ICCardSlot icCardSlot,
			ICCardType cardSlotVoltage, byte[] sendDat, long timeout,
			TimeUnit timeUnit) {

		ICCardModule iCCardModule = (ICCardModule) deviceManager.getDevice()
				.getStandardModule(ModuleType.COMMON_ICCARD);

		return iCCardModule.call(icCardSlot, cardSlotVoltage, sendDat,
				timeout, timeUnit);

	}

	/**
	 * MAC is always computed with working key 3, the slot `loadWorkingKey` fills for MAC keys.
	 */
	@Override
	public byte[] calcMac(MacAlgorithm algorithm,
			byte[] messageAuthenticationData) {

		PinInput pinInput = (PinInput) deviceManager.getDevice()
				.getStandardModule(ModuleType.COMMON_PININPUT);

		// The MAC algorithm is chosen by the caller; only the key slot is fixed.
		return pinInput.calcMac(algorithm, new WorkingKey(3),
				messageAuthenticationData);

	}

	/**
	 * Encrypts with the caller's working key and algorithm; the last argument is always a new
	 * eight-byte array.
	 */
	@Override
	public byte[] encryptData(WorkingKey workingKey,
			EncryptType alg, byte[] data) {

		PinInput pinInput = (PinInput) deviceManager.getDevice()
				.getStandardModule(ModuleType.COMMON_PININPUT);

		return pinInput.encrypt(workingKey, alg, data, new byte[8]);

	}

	/**
	 * Exchanges raw data with the contactless card within `wait` `timeUnit`.
	 */
	@Override
	public byte[] callQpCard(byte[] data, long wait, TimeUnit timeUnit) {

		QPCardModule qpCardModule = (QPCardModule) deviceManager.getDevice()
				.getStandardModule(ModuleType.COMMON_NCCARD);

		return qpCardModule.call(data, wait, timeUnit);

	}

	/**
	 *
	 * @param flag
	 *            0 读取明文磁道，否则读取密文磁道
	 * @return
	 */
	@Override
	public SwipResult readSwipe(int flag)
			throws InterruptedException {

		// 刷卡
		Swiper swipDriver = (Swiper) deviceManager.getDevice()
				.getStandardModule(ModuleType.COMMON_SWIPER);

		// Uses key 4 and the given source string; with flag 0 both are ignored and plain tracks
		// are read.
		SwipResult swipResult = readSwipe(swipDriver, 4, "BY_ZHONGFUTONG_MODEL", flag);

		// Any non-success result type throws 1003, so callers never receive a failed `SwipResult`.
		if (swipResult.getRsltType() == SwipResultType.SUCCESS) {
			return swipResult;
		} else {
			throw new DeviceRTException(1003,
					"交易撤销");
		}

	}

	/**
	 * Swipe-only read with caller-chosen prompt and timeout: blocking like `readCardSwipe`, but
	 * interruptible and tracks read directly in plain form.
	 */
	@Override
	public SwipResult readCardSwipeOnly(String source, long wait,
			TimeUnit timeUnit) {

		CardReader cardReader = (CardReader) deviceManager.getDevice()
				.getStandardModule(ModuleType.COMMON_CARDREADER);

		if (cardReader == null) {
			throw new DeviceRTException(
					1003,
					"not support read card!");
		}

		// Outer try exists only so the reader is closed on every path, including the early null
		// returns.
		try {

			// The waiter lets the blocking wait be interrupted and the read cancelled.
			EventWaiter<OpenCardReaderEvent> waiter = new EventWaiter<OpenCardReaderEvent>();

			cardReader.openCardReader(source,
					new ModuleType[] { ModuleType.COMMON_SWIPER }, wait,
					timeUnit, waiter);

			try {
				waiter.await();
			} catch (InterruptedException e) {
				// An interrupted read returns null; the interruption is not rethrown.
				cardReader.cancelCardRead();
				return null;
			} finally {
				// Clears the prompt before any result is inspected.
				this.clearScreen();
			}

			// Real failures throw here; a user cancel becomes null and is returned as null below.
			OpenCardReaderEvent event = this.checkEventResult(waiter.result,
					1003);

			if (event == null) {
				return null;
			}
			ModuleType[] moduleTypes = event.getOpenedCardReaders();
			if (moduleTypes == null || moduleTypes.length <= 0) {
				logger.info("start cardreader,but return is none!may user canceled?");
				return null;
			} else {
				// Two or more opened readers are rejected with 1003.
				if (moduleTypes.length > 1) {
					logger.warn("should return only one type of cardread action!but is "
							+ moduleTypes.length);
					throw new DeviceRTException(
							1003,
							"should return only one type of cardread action!but is "
									+ moduleTypes.length);
				}

				SwipResult swResult = null;
				switch (moduleTypes[0]) {
				case COMMON_SWIPER:
					Swiper swipDriver = (Swiper) deviceManager.getDevice()
							.getStandardModule(ModuleType.COMMON_SWIPER);
					// Reads tracks two and three in plain form without `readSwipe`, so no
					// connection check runs here.
					swResult = swipDriver.readPlainResult(new SwiperReadModel[] {
							SwiperReadModel.READ_SECOND_TRACK,
							SwiperReadModel.READ_THIRD_TRACK });

					// Only `SUCCESS` falls through to the return; other result types throw 1003.
					if (swResult.getRsltType() == SwipResultType.SUCCESS) {
					} else {
						throw new DeviceRTException(
								1003,
								"swip failed:" + swResult.getRsltType());
					}
					break;
				default:
					throw new DeviceRTException(
							1003,
							"not support cardreader module:" + moduleTypes[0]);
				}
				return swResult;

			}

		} finally {
			// Runs after the inner `finally`, so the screen is cleared before the reader closes.
			cardReader.closeCardReader();
		}

	}

	/**
	 * 取消读卡操作
	 */
	@Override
	public void cancelCardRead() {

		// Guarded so that cancelling is a no-op when no device is attached, instead of throwing.
		if (null != deviceManager && null != deviceManager.getDevice()) {

			CardReader cardReader = (CardReader) deviceManager.getDevice()
					.getStandardModule(ModuleType.COMMON_CARDREADER);

			if (cardReader != null) {
				cardReader.cancelCardRead();
			}
		}

	}

	/**
	 * 取消当前操作: the card read and a PIN entry in progress.
	 */
	@Override
	public void cancelCurrentOperation() {
		// The card read is cancelled first, then any PIN entry; each step is skipped when its
		// module or the device is missing.
		cancelCardRead();
		if (null != deviceManager && null != deviceManager.getDevice()) {
			PinInput pinInput = (PinInput) deviceManager.getDevice()
					.getStandardModule(ModuleType.COMMON_PININPUT);
			if (pinInput != null) {
				pinInput.cancelPinInput();
			}
		}
	}

	/**
	 * Writes `content` to contactless card block `block` through the library.
	 */
	@Override
	public void writeQpBlock(int block, byte[] content) {

		QPCardModule qpCardModule = (QPCardModule) deviceManager.getDevice()
				.getStandardModule(ModuleType.COMMON_NCCARD);

		qpCardModule.writeDataBlock(block, content);
	}

	/**
	 * Initializes the printer before every job, then prints with a 30-second timeout.
	 */
	@Override
	public void printText(String text) {

		Printer printer = (Printer) deviceManager.getDevice()
				.getStandardModule(ModuleType.COMMON_PRINTER);

		// `init` runs each time, so no printer state is carried between calls.
		printer.init();
		printer.print(text, 30, TimeUnit.SECONDS);
	}

	/**
	 * Powers on the card in `slot` and returns the bytes the module reports.
	 */
	@Override
	public byte[] powerOnIcCard(ICCardSlot slot, ICCardType icCardType) {

		ICCardModule iCCardModule = (ICCardModule) deviceManager.getDevice()
				.getStandardModule(ModuleType.COMMON_ICCARD);

		return iCCardModule.powerOn(slot, icCardType);

	}

	/**
	 * Bitmap printing: same init-then-print order and 30-second timeout as `printText`, with
	 * `align` passed through.
	 */
	@Override
	public void printBitmap(int align, Bitmap mBitmap) {

		Printer printer = (Printer) deviceManager.getDevice()
				.getStandardModule(ModuleType.COMMON_PRINTER);

		printer.init();
		printer.print(align, mBitmap, 30, TimeUnit.SECONDS);
	}

	/**
	 * Mirror of `encryptData`: same caller key and algorithm, and the same new eight-byte last
	 * argument.
	 */
	@Override
	public byte[] decryptData(WorkingKey workingKey,
			EncryptType alg, byte[] data) {

		PinInput pinInput = (PinInput) deviceManager.getDevice()
				.getStandardModule(ModuleType.COMMON_PININPUT);

		return pinInput.decrypt(workingKey, alg, data,
				new byte[8]);
	}

	/**
	 * Connects the shared manager, then reattaches the params saved by `init` to the new device.
	 */
	@Override
	public void connect() throws Exception {

		deviceManager.connect();

		// Runs only after `connect` returns without throwing; a failed connect propagates before
		// this line.
		deviceManager.getDevice().setBundle(connParams);
	}

	/**
	 * Powers off the contactless card; `value` is passed through unchanged.
	 */
	@Override
	public void powerOffQpCard(int value) {

		QPCardModule qpCardModule = (QPCardModule) deviceManager.getDevice()
				.getStandardModule(ModuleType.COMMON_NCCARD);

		qpCardModule.powerOff(value);
	}

	/**
	 * Increments contactless block `block` by `data`; `decrementQp` is the inverse operation.
	 */
	@Override
	public void incrementQp(int block, byte[] data) {

		QPCardModule qpCardModule = (QPCardModule) deviceManager.getDevice()
				.getStandardModule(ModuleType.COMMON_NCCARD);

		qpCardModule.incrementOperation(block, data);

	}

	/**
	 * Streams a firmware file to the device; every failure, including a missing file, surfaces as
	 * 1008 with the original message.
	 */
	@Override
	public void updateFirmware(String firmwarePath) throws Exception {
		// Checks for a device before opening the file, so a disconnected terminal fails with
		// `DeviceOutofLineException` rather than 1008.
		this.ensureConnected();
		InputStream is = null;
		try {
			is = new FileInputStream(new File(firmwarePath));
			deviceManager.getDevice().updateApp(is);
		} catch (Exception e) {
			// The original exception is reduced to its message; its stack trace is not kept.
			throw new DeviceRTException(1008,
					"update firmware failed:" + e.getMessage());
		} finally {
			// The stream is closed on success and failure, and close errors are ignored so they
			// cannot hide the real result.
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Disconnect errors are printed and swallowed, so callers never see an exception from this
	 * method.
	 */
	@Override
	public void disconnect() {
		try {
			if (deviceManager != null) {
				deviceManager.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decrements contactless block `blockNum` by `data` through the library.
	 */
	@Override
	public void decrementQp(int blockNum, byte[] data) {

		QPCardModule qpCardModule = (QPCardModule) deviceManager.getDevice()
				.getStandardModule(ModuleType.COMMON_NCCARD);

		qpCardModule.decrementOperation(blockNum, data);

	}

	/**
	 * Returns the bytes of contactless block `blockNum` as read by the library.
	 */
	@Override
	public byte[] readQpBlock(int blockNum) {

		QPCardModule qpCardModule = (QPCardModule) deviceManager.getDevice()
				.getStandardModule(ModuleType.COMMON_NCCARD);

		return qpCardModule.readDataBlock(blockNum);

	}

	/**
	 * Checks only; it never connects, so callers must have run `connect` first.
	 */
	@Override
	public void ensureConnected() {
		// Locks on the static driver name, the same string `create` last assigned.
		synchronized (driverName) {
			// A missing manager or device throws `DeviceOutofLineException`, which most card flows
			// rely on as their first step.
			if (deviceManager == null || deviceManager.getDevice() == null) {
				throw new DeviceOutofLineException("无法连接设备!");
			}
		}
	}

	/**
	 * Called from the `finally` blocks of every waiter-based flow; a missing LCD is ignored.
	 */
	@Override
	public void clearScreen() {

		LCD lcd = (LCD) deviceManager.getDevice().getStandardModule(
				ModuleType.COMMON_LCD);

		if (lcd != null) {
			lcd.clearScreen();
		}
	}

	/**
	 * Returns the device's info object; there is no connection check before the call.
	 */
	@Override
	public DeviceInfo getDeviceInfo() {

		return deviceManager.getDevice().getDeviceInfo();

	}

	/**
	 * Resets the attached device through the shared manager.
	 */
	@Override
	public void resetDevice() {

		deviceManager.getDevice().reset();

	}

	/**
	 * Returns the state of each IC card slot as reported by the module.
	 */
	@Override
	public Map<ICCardSlot, ICCardSlotState> checkSlotsState() {

		ICCardModule iCCardModule = (ICCardModule) deviceManager.getDevice()
				.getStandardModule(ModuleType.COMMON_ICCARD);

		return iCCardModule.checkSlotsState();
	}

	/**
	 * Reports the manager's connection state without touching the device.
	 */
	@Override
	public DeviceManager.DeviceConnState getConnState() {

		return deviceManager.getDeviceConnState();
	}

	/**
	 * Returns what `connect` attached with `setBundle`.
	 */
	@Override
	public DeviceConnParams getBundle() {

		Device dev = deviceManager.getDevice();
		// Null when no device is attached, so this is callable while disconnected.
		return dev == null ? null : (DeviceConnParams) dev.getBundle();
	}

	/**
	 * Formats the driver version as major and minor joined by a dot, for example 2 and 5 give
	 * "2.5".
	 */
	@Override
	public String getDriverVersion() {

		// "n/a" is returned when the shared manager is null.
		return deviceManager != null ? deviceManager.getDriverMajorVersion()
				+ "." + deviceManager.getDriverMinorVersion() : "n/a";
	}

	/**
	 * Used by both card-read flows to start EMV; it checks the connection before the module
	 * lookup.
	 */
	@Override
	public EmvModule getEmvModule() {

		ensureConnected();

		return (EmvModule) deviceManager.getDevice().getStandardModule(
				ModuleType.COMMON_EMV);

	}

	/**
	 * Writes one parameter: `index` becomes the tag of a single-entry TLV package with `value` as
	 * its data.
	 */
	@Override
	public void setDeviceParams(int index, byte[] value) {

		TLVPackage tlvPackage = ISOUtils.newTlvPackage();
		tlvPackage.append(index, value);
		deviceManager.getDevice().setDeviceParams(tlvPackage);

	}

	/**
	 * Returns the printer status after checking that a device is attached.
	 */
	@Override
	public PrinterStatus getPrinterStatus() {

		ensureConnected();

		Printer printer = (Printer) deviceManager.getDevice()
				.getStandardModule(ModuleType.COMMON_PRINTER);

		return printer.getStatus();
	}

	/**
	 * Encrypted swipe that bypasses `readSwipe`: reads the IC second track with working key 4, the
	 * `DATAENCRYPT` slot.
	 */
	@Override
	public SwipResult readEncryptedSwipe() throws InterruptedException {

		// 刷卡
		Swiper swipDriver = (Swiper) deviceManager.getDevice()
				.getStandardModule(ModuleType.COMMON_SWIPER);

		// Reads directly from the module, so no connection check runs first.
		SwipResult swipResult = swipDriver.readEncryptResult(
				new SwiperReadModel[] { SwiperReadModel.READ_IC_SECOND_TRACK },
				new WorkingKey(4), "BY_UNIONPAY_MODEL");

		// Only a successful result is returned; others throw 1003 with the result type in the
		// message.
		if (swipResult.getRsltType() == SwipResultType.SUCCESS) {
			return swipResult;
		} else {
			throw new DeviceRTException(1003,
					"swip failed:" + swipResult.getRsltType());
		}
	}

}
