/*
 * Declares what the app needs from a card terminal: connection setup and teardown, on-screen text,
 * printing, magnetic swipe, IC and QP card access, PIN entry, key loading, MAC and data
 * encryption, and EMV card reading reported through EmvTransListener. The interface holds no
 * state; init supplies the context, driver class and connection parameters, and close releases the
 * device manager.
 */
package com.mividor.paybox.model.device;

import android.content.Context;
import android.graphics.Bitmap;

import com.newland.me.DeviceManager;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.ModuleType;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.iccard.ICCardSlot;
import com.newland.mtype.module.common.iccard.ICCardSlotState;
import com.newland.mtype.module.common.iccard.ICCardType;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.EncryptType;
import com.newland.mtype.module.common.pin.KekUsingType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.module.common.printer.PrinterStatus;
import com.newland.mtype.module.common.quickpass.QPCardType;
import com.newland.mtype.module.common.quickpass.QPKeyMode;
import com.newland.mtype.module.common.quickpass.QPResult;
import com.newland.mtype.module.common.swiper.SwipResult;

import java.math.BigDecimal;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 设备接口
 */
public interface NewlandDevice {
	/**
	 * 刷卡
	 * 
	 * @return 刷卡结果
	 */
	SwipResult readCardSwipe(String displayMsg, long timeout, TimeUnit unit);

	/**
	 * 读卡(带密码)
	 * 
	 * @param moduleTypes
	 *            模块类型
	 * @param displayMsg
	 *            提示信息
	 * @param amount
	 *            金额
	 * @param timeout
	 *            timeout,超时时间
	 * @param unit
	 *            超时时间的单位
	 * @param emvTransListener
	 *            emv读卡监听器
	 * @param tips
	 *            刷卡提示信息
	 * @throws Exception
	 */
	void readCardAndPay(ModuleType[] moduleTypes, String displayMsg, BigDecimal amount,
			long timeout, TimeUnit unit, EmvTransListener emvTransListener,
			String tips) throws Exception;
	
	
	/**
	 * 更新固件
	 * 
	 * @param fileName
	 * 
	 * @throws Exception
	 * 
	 */
	void updateFirmware(String fileName) throws Exception;

	/**
	 * Gives access to the terminal's EMV module for chip-card transactions.
	 */
	EmvModule getEmvModule();

	/**
	 * 获取终端当前的连接状态.
	 * 
	 * @return 设备连接状态
	 */
	DeviceManager.DeviceConnState getConnState();

	/**
	 * 初始化设备.
	 * 
	 * @param context
	 *            上下文
	 * @param driverClass
	 *            设备驱动名
	 * @param connParams
	 *            设备连接参数
	 * @param closeEventHandler
	 *            连接关闭事件监听器
	 */
	void init(Context context, String driverClass, DeviceConnParams connParams,
			DeviceEventListener<ConnectionCloseEvent> closeEventHandler);

	/**
	 * 设置用户交互界面上的文字.
	 * 
	 * @param msg
	 *            设置交互界面上的文字.
	 */
	void showText(String msg);

	/**
	 * 显示字符串(带时间).
	 * 
	 * @param msg
	 *            字符串
	 * @param time
	 *            时间
	 */
	void showTextTimed(String msg, int time);

	/**
	 * 清屏.
	 */
	void clearScreen();

	/**
	 * 打印文本.
	 * 
	 * @param text
	 *            打印交易流水.
	 */
	void printText(String text);

	/**
	 * 获取打印机状态.
	 * 
	 * @return 打印机状态.
	 */
	PrinterStatus getPrinterStatus();

	/**
	 * Prints a bitmap, with widthLimit bounding its printed width.
	 */
	void printBitmap(int widthLimit, Bitmap bmp);

	/**
	 * 连接设备.
	 */
	void ensureConnected();

	/**
	 * 断开设备连接.
	 */
	void disconnect();

	/**
	 * 重置设备连接.
	 */
	void resetDevice();

	/**
	 * 获取设备驱动版本.
	 * 
	 * @return 设备驱动版本.
	 */
	String getDriverVersion();

	/**
	 * 获取设备连接的所有参数，包含设备连接类型，连接地址等信息.
	 * 
	 * @return 设备连接参数.
	 */
	DeviceConnParams getBundle();

	/**
	 * 连接设备.
	 * 
	 * @throws Exception
	 *             设备异常
	 */
	void connect() throws Exception;

	byte[] getBytes(int index);

	/**
	 * 
	 * @param kekUsingType
	 * @param index
	 * @param key
	 * @param kcv
	 */
	void loadMainKey(KekUsingType kekUsingType,
                      int index, byte[] key,
                      byte[] kcv);

	DeviceInfo getDeviceInfo();

	/**
	 * Maps each IC card slot to its current state, so a caller can find an occupied slot before
	 * powering a card on.
	 */
	Map<ICCardSlot, ICCardSlotState> checkSlotsState();

	/**
	 * powerOnIcCard and powerOffIcCard take the same slot and card type; callIcCard sends cmdin to
	 * a powered card and waits up to time in timeunit for the reply bytes.
	 */
	void powerOffIcCard(ICCardSlot iccardslot, ICCardType iccardtype);

	byte[] powerOnIcCard(ICCardSlot iccardslot, ICCardType iccardtype);

	byte[] callIcCard(ICCardSlot iccardslot, ICCardType iccardtype,
                      byte[] cmdin, long time, TimeUnit timeunit);

	/**
	 * calcMac, decryptData and encryptData each take an algorithm, or a working key with an
	 * encryption type, and return the device's byte result.
	 */
	byte[] calcMac(MacAlgorithm macAlgo, byte[] macData);

	byte[] decryptData(WorkingKey workingKey, EncryptType encryptType,
                       byte[] encryptedData);

	byte[] encryptData(WorkingKey workingKey, EncryptType encryptType,
                       byte[] encryptData);

	/**
	 * readSwipe, readEncryptedSwipe and inputPin declare InterruptedException, so they wait on the
	 * calling thread for the device.
	 */
	SwipResult readSwipe(int flag) throws InterruptedException;

	/**
	 * pinTryTimes is the number of tries; timeout is in milliseconds.
	 */
	PinInputEvent inputPin(AccountInputType accountInputType, String accountNo, int pinTryTimes,
			boolean shuffle, String prompt, long timeout) throws InterruptedException;

	/**
	 * The async form takes a listener instead of returning a PinInputEvent, while inputPinByAcct
	 * returns the event directly and takes no timeout.
	 */
	void inputPinAsync(String accountNo, int pinTryTimes, String prompt,
			DeviceEventListener<PinInputEvent> pinInputListener);

	PinInputEvent inputPinByAcct(String accountNo, int pinTryTimes, String prompt);

	/**
	 * Uses the same listener as readCardAndPay but takes a Context and no amount or tips.
	 */
	void readCardWithEmv(Context context, ModuleType[] moduleTypes, String prompt, long timeout,
			TimeUnit unit, EmvTransListener emvTransListener) throws Exception;

	/**
	 * Loads an encrypted working key, with its check value, for the given key type.
	 */
	void loadWorkingKey(WorkingKeyType workingKeyType, byte[] encWorkingKey, byte[] checkValue);

	/**
	 * The QP methods load or store a key by mode and index, authenticate with a loaded or an
	 * explicit key, exchange APDUs, and read, write, decrement or increment blocks and areas.
	 */
	void loadQpKey(QPKeyMode keyType, int keyIndex);

	void authQpByLoadedKey(QPKeyMode keyType, byte[] uid, int id);

	void authQpByExtendKey(QPKeyMode keyType, byte[] uid, int id, byte[] key);

	byte[] callQpCard(byte[] apduCommand, long timeout, TimeUnit unit);

	byte[] readQpBlock(int blockno);

	SwipResult readEncryptedSwipe() throws InterruptedException;

	SwipResult readCardSwipeOnly(String prompt, long timeout, TimeUnit unit);

	/**
	 * 取消刷卡
	 */
	void cancelCardRead();

	void cancelCurrentOperation();

	/**
	 * Powers on a QP card of the given type with balanceLimit and returns a QPResult;
	 * powerOffQpCard closes it with closeType.
	 */
	QPResult powerOnQpCard(QPCardType qpCardType, int balanceLimit);

	void powerOffQpCard(int closeType);

	void storeQpKey(QPKeyMode keyType, int keyIndex, byte[] key);

	void writeQpBlock(int blockno, byte[] value);

	void  decrementQp(int area, byte[] debitAmount);

	void incrementQp(int area,  byte[] creditAmount);

	/**
	 * 释放设备管理器.
	 */
	void close();

	/**
	 * Writes value into the device parameter at index.
	 */
	void setDeviceParams(int index, byte[] value);

}
