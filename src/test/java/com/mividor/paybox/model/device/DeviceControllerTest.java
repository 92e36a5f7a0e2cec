/*
 * Drives DeviceController, the singleton that picks the active card reader and reports each step
 * of a read as a Message code to a Handler, through the audio-jack and Bluetooth readers. Base
 * resets the singleton by reflection, sets the KSN property and initialises the readers with a
 * main-looper handler that copies every message into a list; tests then start reads and await
 * codes, running the looper while reader threads post to it. CardRead checks the CardReadResult a
 * finished read delivers, and HandlerCodes checks each status code and the controller state it
 * leaves. The order matters throughout: properties are set before the read that uses them, and the
 * list is cleared before the codes of interest.
 */
package com.mividor.paybox.model.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mividor.paybox.common.CardReadResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Card reads through DeviceController, with the stand-in readers of stubs/: the audio-jack reader
 * is plugged by a headset broadcast, the Bluetooth box is connected by address, and both read the
 * card the system properties stub.reader.* name.
 */
@RunWith(Enclosed.class)
public class DeviceControllerTest {
  /**
   * Set as stub.reader.ksn for every test, so a plugged or connected reader reports this KSN
   * unless a test clears the property.
   */
  static final String KSN = "KSN0000012345";
  static final String PAN = "6222021234567890128";
  /**
   * TRACK2 is the PAN, "=", then a tail whose first four digits the result reports as the expiry
   * date, "2512".
   */
  static final String TRACK2 = PAN + "=25121010000012345678";
  static final String TRACK3 = "996222021234567890128=1561560000000000000";

  @RunWith(RobolectricTestRunner.class)
  public abstract static class Base {
    final Application app = RuntimeEnvironment.getApplication();
    final List<Message> messages = new ArrayList<Message>();
    final Handler handler = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
        // Message.obtain copies the message because the looper recycles the original once
        // handleMessage returns, which would clear its what and obj in the list.
        messages.add(Message.obtain(msg));
      }
    };
    DeviceController controller;

    @Before
    public void setUp() throws Exception {
      // DeviceController keeps its singleton in a static field; nulling it gives each test a fresh
      // controller, so the readers, state and handler of the previous test are not reused.
      Field instance = DeviceController.class.getDeclaredField("instance");
      instance.setAccessible(true);
      instance.set(null, null);
      // Set before getInstance and initReaders, so the readers are created after the property
      // exists.
      System.setProperty("stub.reader.ksn", KSN);
      controller = DeviceController.getInstance();
      controller.initReaders(app, handler);
    }

    @After
    public void tearDown() {
      // Readers are released and the properties cleared so none leaks into the next test;
      // stub.reader.chip is cleared by the one test that sets it.
      controller.releaseReaders(app);
      System.clearProperty("stub.reader.ksn");
      System.clearProperty("stub.reader.card");
      System.clearProperty("stub.reader.pin");
    }

    /** Plugging in also waits for the KSN read it starts on its own thread. */
    void plugAudioReader(boolean in) throws InterruptedException {
      // Idling first delivers messages already queued, so clearing the list then drops them and
      // only this plug's codes remain.
      shadowOf(Looper.getMainLooper()).idle();
      messages.clear();
      // ACTION_HEADSET_PLUG with "state" 1 means plugged in and 0 unplugged, and "microphone" 1
      // marks a headset with a microphone.
      app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG)
          .putExtra("state", in ? 1 : 0).putExtra("microphone", 1));
      shadowOf(Looper.getMainLooper()).idle();
      if (in) {
        await(DeviceController.CODE_KSN_DONE);
      }
    }

    /** Runs the main looper (reader threads post to it) until a message with code what came. */
    Message await(int what) throws InterruptedException {
      // At most 500 rounds of 10 ms sleep, about five seconds; messages are never removed, so an
      // older matching code counts too and callers clear the list first when they need a new one.
      for (int i = 0; i < 500; i++) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Message m : messages) {
          if (m.what == what) {
            return m;
          }
        }
        Thread.sleep(10);
      }
      throw new AssertionError("no message " + what + " in " + codes());
    }

    List<Integer> codes() {
      List<Integer> codes = new ArrayList<Integer>();
      for (Message m : messages) {
        codes.add(m.what);
      }
      return codes;
    }

    String hex(String text) {
      StringBuilder sb = new StringBuilder();
      // Each byte of the default-charset encoding becomes two upper-case hex digits, so "="
      // becomes "3D".
      for (byte b : text.getBytes()) {
        sb.append(String.format("%02X", b));
      }
      return sb.toString();
    }
  }

  /** A read started the way SwipBaseActivity starts it. */
  public static class CardRead extends Base {
    @Test
    public void swipeReachesTheScreenHandlerWithCardNumberAndTracks() throws Exception {
      plugAudioReader(true);
      // Returns at once, since the KSN message from the plug is still in the list.
      await(DeviceController.CODE_KSN_DONE);
      assertEquals(DeviceController.CODE_KSN_DONE, controller.getState());
      // SwipBaseActivity.resumeDeviceWatch: state -201 starts the swipe, then its handler is set.
      messages.clear();
      controller.startCardSwipe(handler, app);
      controller.setHandler(handler);
      // The card property is set after the swipe starts, and idleFor moves the main looper's clock
      // on by a second so delayed posts run.
      System.setProperty("stub.reader.card", TRACK2 + "|" + TRACK3);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

      Message read = await(DeviceController.CODE_DECODE_DONE);
      // After the clear, the first code is CODE_WAITING_CARD_SWIPE.
      assertEquals(DeviceController.CODE_WAITING_CARD_SWIPE, (int) codes().get(0));
      CardReadResult card = (CardReadResult) read.obj;
      assertEquals(PAN, card.getCardNo());
      // getTrack2 holds the hex of track 2 and track 3 joined, while the length fields are the
      // decimal lengths of the plain tracks.
      assertEquals(hex(TRACK2 + TRACK3), card.getTrack2());
      assertEquals(TRACK2.length() + "", card.getTrack2Len());
      assertEquals(TRACK3.length() + "", card.getTrack3Len());
      assertEquals("2512", card.getExpiryDate());
      assertEquals(KSN, card.getDeviceSn());
      // The same result object is also kept in controller.cardInfo.
      assertTrue(card == controller.cardInfo);
    }

    @Test
    public void boxReadCarriesCardTracksAndPinBlock() throws Exception {
      // The shadow adapter is enabled before the box is connected by address; prefetchKsn then
      // sends CODE_KSN_DONE with the KSN, followed by CODE_HIDE_DIALOG.
      shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
      controller.getMposReader().connectDevice("00:11:22:33:44:55");
      controller.getMposReader().prefetchKsn();
      assertTrue(controller.getCardReader() instanceof MPOSReader);
      assertEquals(KSN, await(DeviceController.CODE_KSN_DONE).obj);
      await(DeviceController.CODE_HIDE_DIALOG);

      messages.clear();
      // The amount and the PIN property are set before the read; the box result carries the plain
      // track 2, the KSN as sn, a PIN block and a MAC.
      controller.setAmount(12.5);
      System.setProperty("stub.reader.pin", "123456");
      System.setProperty("stub.reader.card", TRACK2);
      controller.startCardSwipe(handler, app);

      CardReadResult card = (CardReadResult) await(DeviceController.CODE_DECODE_DONE).obj;
      assertEquals(PAN, card.getCardNo());
      assertEquals(TRACK2, card.getPlaintextTrack2());
      assertEquals(KSN, card.getSn());
      assertNotNull(card.getCardPwd());
      assertNotNull(card.getMac());
    }

    @Test
    public void chipCardReadCarriesSequenceNumberAndChipData() throws Exception {
      shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
      controller.getMposReader().connectDevice("00:11:22:33:44:55");
      controller.getMposReader().prefetchKsn();
      controller.setAmount(12.5);
      System.setProperty("stub.reader.pin", "123456");
      // The chip property makes the result report card type "1" and sequence number "01"; finally
      // clears it because tearDown does not.
      System.setProperty("stub.reader.chip", "01");
      System.setProperty("stub.reader.card", TRACK2);
      try {
        controller.startCardSwipe(handler, app);
        CardReadResult card = (CardReadResult) await(DeviceController.CODE_DECODE_DONE).obj;
        assertEquals(PAN, card.getCardNo());
        assertEquals("1", card.getCardType());
        assertEquals("01", card.getIcSerialNumber());
        assertNotNull(card.getIcData());
        assertTrue(controller.getCardReader() instanceof MPOSReader);
      } finally {
        System.clearProperty("stub.reader.chip");
      }
    }
  }

  /** The handler codes and states the swipe screens and the home screen switch on. */
  public static class HandlerCodes extends Base {
    @Test
    public void pluggedMakesTheAudioReaderActiveAndReadsItsKsn() throws Exception {
      plugAudioReader(true);
      assertEquals("设备已插入", await(DeviceController.CODE_DEVICE_PLUGGED).obj);
      assertEquals(DeviceController.PlugStatus.STATUS_PLUGGED, controller.getStatus());
      assertTrue(controller.getCardReader() instanceof CSwipeCardReader);
      assertEquals(KSN, await(DeviceController.CODE_KSN_DONE).obj);
      assertEquals(KSN, controller.getCardReader().getKsn());
    }

    @Test
    public void readerWithoutKsnSendsEmptyKsnAndFailedState() throws Exception {
      // With no KSN property, CODE_KSN_DONE carries an empty string and the state ends as
      // CODE_KSN_FAILED.
      System.clearProperty("stub.reader.ksn");
      plugAudioReader(true);
      assertEquals("", await(DeviceController.CODE_KSN_DONE).obj);
      assertEquals(DeviceController.CODE_KSN_FAILED, controller.getState());
    }

    @Test
    public void unpluggedClearsKsnAndFallsBackToAConnectedBox() throws Exception {
      shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
      // The box is connected first, so it is there to fall back to when the audio reader is
      // unplugged.
      controller.getMposReader().connectDevice("00:11:22:33:44:55");
      controller.getMposReader().prefetchKsn();
      plugAudioReader(true);
      await(DeviceController.CODE_DEVICE_PLUGGED);
      assertTrue(controller.getCardReader() instanceof CSwipeCardReader);

      plugAudioReader(false);
      assertEquals("未检测到设备", await(DeviceController.CODE_DEVICE_UNPLUGGED).obj);
      assertEquals(DeviceController.CODE_DEVICE_UNPLUGGED, controller.getState());
      assertEquals(DeviceController.PlugStatus.STATUS_UNPLUGGED, controller.getStatus());
      // Unplugging empties the audio reader's KSN and makes the connected box the active reader
      // again.
      assertEquals("", controller.getCardSwipeReader().getKsn());
      assertTrue(controller.getCardReader() instanceof MPOSReader);
    }

    @Test
    public void unpluggedWithoutBoxKeepsTheAudioReader() throws Exception {
      plugAudioReader(true);
      plugAudioReader(false);
      await(DeviceController.CODE_DEVICE_UNPLUGGED);
      // With no box connected, the audio reader stays active after unplugging.
      assertTrue(controller.getCardReader() instanceof CSwipeCardReader);
    }

    @Test
    public void swipeWithoutReaderReportsNoDevice() throws Exception {
      // Neither plugged nor connected, so the swipe reports CODE_NO_DEVICE at once.
      controller.startCardSwipe(handler, app);
      assertEquals("未检测到设备", await(DeviceController.CODE_NO_DEVICE).obj);
      assertEquals(DeviceController.CODE_NO_DEVICE, controller.getState());
    }

    @Test
    public void noCardWithinThirtySecondsTimesOut() throws Exception {
      plugAudioReader(true);
      controller.startCardSwipe(handler, app);
      await(DeviceController.CODE_WAITING_CARD_SWIPE);
      // 31 seconds of looper time runs past the 30-second wait for a card, giving CODE_TIMEOUT.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
      assertEquals("操作超时", await(DeviceController.CODE_TIMEOUT).obj);
      assertEquals(DeviceController.CODE_TIMEOUT, controller.getState());
    }

    @Test
    public void unreadableTrackIsADecodeError() throws Exception {
      plugAudioReader(true);
      // Eleven digits with no "=" cannot be split into a card number and tail, so the read ends in
      // CODE_DECODE_ERROR.
      System.setProperty("stub.reader.card", "62220212345");
      controller.startCardSwipe(handler, app);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
      assertEquals("解码错误", await(DeviceController.CODE_DECODE_ERROR).obj);
      assertEquals(DeviceController.CODE_DECODE_ERROR, controller.getState());
    }

    @Test
    public void encryptResultWithoutHandlerIsDropped() throws Exception {
      // With the handler null, onEncryptResult still moves the state to CODE_ENCRYPT_DONE although
      // no message can be sent.
      controller.setHandler(null);
      controller.onEncryptResult("00");
      assertEquals(DeviceController.CODE_ENCRYPT_DONE, controller.getState());
    }

    @Test
    public void interruptedBoxReadIsReportedAsInterrupted() throws Exception {
      shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
      controller.getMposReader().connectDevice("00:11:22:33:44:55");
      controller.getMposReader().prefetchKsn();
      controller.startCardSwipe(handler, app);
      await(DeviceController.CODE_WAITING_CARD_SWIPE);
      // The private field "reading" holds the box's read thread; joining after the interrupt lets
      // it post CODE_INTERRUPTED before the await.
      Field reading = MPOSReader.class.getDeclaredField("reading");
      reading.setAccessible(true);
      Thread thread = (Thread) reading.get(controller.getMposReader());
      thread.interrupt();
      thread.join(5000);
      assertEquals("操作中断", await(DeviceController.CODE_INTERRUPTED).obj);
      assertEquals(DeviceController.CODE_INTERRUPTED, controller.getState());
    }

    @Test
    public void stoppingARunningSwipeInterruptsIt() throws Exception {
      plugAudioReader(true);
      controller.startCardSwipe(handler, app);
      await(DeviceController.CODE_WAITING_CARD_SWIPE);
      // stopDevice ends a running audio swipe with the same CODE_INTERRUPTED message.
      controller.stopDevice();
      assertEquals("操作中断", await(DeviceController.CODE_INTERRUPTED).obj);
    }
  }
}
