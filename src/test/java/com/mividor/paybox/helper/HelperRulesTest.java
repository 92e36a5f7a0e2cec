/*
 * Checks the static helpers the forms, lists and requests rely on: InputValidator's password,
 * phone, email, money, ID-number and card rules, MoneyFormatter, DateFormatter, TradeCache's
 * service-name mapping and PostHelper.trim. Each test calls the helpers directly, with a bare
 * Activity as the context for the validators that show a toast.
 */
package com.mividor.paybox.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.c.net.action.PostHelper;
import com.mividor.paybox.config.AppConstants;
import com.paypaye.paybox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The input rules and formats that the forms, lists and requests rest on. */
@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {

  /**
   * A plain set-up Activity is enough as the context for validators that toast; no layout is
   * involved.
   */
  private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

  @Test
  public void passwordNeedsLettersAndDigitsOfSixToSixteen() {
    // Six to sixteen characters with both letters and digits pass; letters only, digits only and
    // seventeen characters fail.
    assertTrue(InputValidator.checkPasswordFormat(activity, "abc123", true));
    assertFalse(InputValidator.checkPasswordFormat(activity, "abcdef", false));
    assertFalse(InputValidator.checkPasswordFormat(activity, "123456", false));
    assertFalse(InputValidator.checkPasswordFormat(activity, "a1z8d6d3p2i3l2p2m", false));
    // The final call, four characters with the flag true, leaves correct_pwd as the latest toast.
    assertFalse(InputValidator.checkPasswordFormat(activity, "ab12", true));
    assertEquals(activity.getString(R.string.correct_pwd), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void phonesEmailsAndMoney() {
    assertTrue(InputValidator.isPhone("13812345678"));
    assertFalse(InputValidator.isPhone("12812345678"));
    assertFalse(InputValidator.isPhone("1381234567"));
    assertTrue(InputValidator.checkEmail(activity, "li.ming@example.com"));
    assertFalse(InputValidator.checkEmail(activity, "li.ming@"));
    // Money allows up to two decimals and no leading zero before other digits, so "01.5" and
    // "1.234" fail.
    assertTrue(InputValidator.isMoney("0.5"));
    assertTrue(InputValidator.isMoney("120.05"));
    assertFalse(InputValidator.isMoney("01.5"));
    assertFalse(InputValidator.isMoney("1.234"));
    assertEquals("1,234.50", MoneyFormatter.format(1234.5));
  }

  @Test
  public void idNumbersNeedARealBirthDateAndCheckDigit() {
    // Eighteen-character IDs pass only with a valid last check character, which may be X; a
    // changed last digit, a birth date that does not exist and a ten-character value all fail.
    assertTrue(InputValidator.checkIdNumber(activity, "11010519491231002X"));
    assertTrue(InputValidator.checkIdNumber(activity, "440304199001011233"));
    assertFalse(InputValidator.checkIdNumber(activity, "440304199001011234"));
    assertFalse(InputValidator.checkIdNumber(activity, "440304199002301239"));
    assertFalse(InputValidator.checkIdNumber(activity, "4403041990"));
    assertTrue(InputValidator.isIdCard("440304199001011233"));
  }

  @Test
  public void cardNumbersAreMasked() {
    // Card masking keeps the first six and last four digits, and the masked form still passes
    // checkCreditCard with the flag false.
    assertEquals("622202******7890", InputValidator.maskCardNumber("6222021234567890"));
    assertEquals("138****5678", InputValidator.maskString("13812345678", 4, 4));
    assertTrue(InputValidator.checkCreditCard(activity, "622202******7890", false));
  }

  @Test
  public void serverTimesAreShortenedForTheLists() {
    // formatDate keeps the date part, formatDateTime keeps month-day and hour:minute, and text
    // that is not a timestamp is returned unchanged.
    assertEquals("2026-12-15", DateFormatter.formatDate("2026-12-15 09:30:05"));
    assertEquals("12-15 09:30", DateFormatter.formatDateTime("2026-12-15 09:30:05"));
    assertEquals("今天", DateFormatter.formatDateTime("今天"));
  }

  @Test
  public void serviceTitlesMapToPayoutTypes() {
    // Names map to payout type codes and back; an unknown name gives an empty string.
    assertEquals("21", TradeCache.getInstance().getTypeByName("手机充值"));
    assertEquals("信用卡还款", TradeCache.getInstance().getTypeName("10"));
    assertEquals("", TradeCache.getInstance().getTypeByName("其他"));
  }

  @Test
  public void relativeUrlsGoUnderTheBaseUrl() {
    // trim strips the spaces and puts a relative path under AppConstants.baseUrl, while an
    // absolute http URL is returned as given.
    assertEquals(AppConstants.baseUrl + "trans/cardTranfer.do", PostHelper.trim(" trans/cardTranfer.do "));
    assertEquals("http://127.0.0.1:1/x.html", PostHelper.trim("http://127.0.0.1:1/x.html"));
  }
}
