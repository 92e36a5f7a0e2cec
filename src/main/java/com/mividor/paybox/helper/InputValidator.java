/*
 * Static checks for input strings such as amounts, card numbers, phone numbers, emails, ID numbers
 * and passwords, plus two masking helpers. Some checks show a toast from a string resource through
 * ToastUtil when they fail, so they need a live activity. Others only return the result of the
 * pattern match. isEmpty treats null, empty and whitespace-only text the same way, and the
 * not-empty checks rely on it.
 */
package com.mividor.paybox.helper;

import android.app.Activity;

import com.paypaye.paybox.R;
import com.mividor.paybox.common.ToastUtil;

import java.text.ParseException;
import java.util.regex.Pattern;

public class InputValidator {

	/**
	 * start is 1-based: positions start to start+length-1 become '*'. For example,
	 * maskString("123456", 2, 3) gives "1***56". Null, empty or blank input is returned unchanged.
	 */
	public static String maskString(String ori, int start, int length) {
		if (ori == null || isEmpty(ori)) {
			return ori;
		}
		int begin = start - 1;
		int end = begin + length;
		char[] arr = ori.toCharArray();
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < arr.length; i++) {
			if (begin <= i && i < end) {
				sb.append("*");
				start--;
			} else {
				sb.append(arr[i]);
			}
		}

		return sb.toString();
	}

	/**
	 * Keeps the first 6 and last 4 characters with exactly six stars between, whatever the length,
	 * so "6222021234567890" gives "622202******7890". Input of 10 characters or fewer is returned
	 * unchanged.
	 */
	public static String maskCardNumber(String cardNumber) {
		if (cardNumber == null || isEmpty(cardNumber) || cardNumber.length() <= 10) {
			return cardNumber;
		}

		String stars = "******";
		String firstBit = cardNumber.substring(0, 6);
		String lastBit = cardNumber.substring(cardNumber.length() - 4, cardNumber.length() );
		return firstBit + stars + lastBit;
	}

	public static boolean checkPassword(Activity activity, String pwd,
			boolean showMsg) {
		return checkPasswordFormat(activity, pwd, showMsg);
	}

	public static boolean checkSixDigitCode(Activity activity, String code,
			boolean showMsg) {
		final String regex = "^[0-9]{6}$";
		// Pattern.matches throws NullPointerException for a null code, so callers must pass a
		// string.
		boolean ok = Pattern.matches(regex, code);
		if (isEmpty(code)) {
			return ok;
		}
		return ok;
	}

	public static boolean checkFourDigits(Activity activity, String code,
			boolean showMsg) {
		final String regex = "^[0-9]{4}$";
		boolean ok = Pattern.matches(regex, code);
		if (isEmpty(code)) {
			return ok;
		}
		return ok;
	}

	// 金额：整数或最多两位小数
	public static boolean checkMoney(Activity activity, String money) {
		// Matches 0, an integer with no leading zero, or an integer part followed by 1 or 2
		// decimals. "12.5" and "0.05" pass, while "012", "1.", ".5" and "1.234" fail. A null
		// amount fails and also shows the toast.
		boolean ok = money == null ? false : Pattern.matches("^([1-9]\\d*|[0])\\.\\d{1,2}$|^[1-9]\\d*$|^0$", money);
		if (!ok) {
			ToastUtil.show(activity, activity.getResources().getString(R.string.correct_money));
		}
		return ok;
	}

	public static boolean isMoney(String money) {
		return money == null ? false : Pattern.matches("^([1-9]\\d*|[0])\\.\\d{1,2}$|^[1-9]\\d*$|^0$", money);
	}
	
	public static boolean checkIdNumber(Activity activity, String idNumber) {
		boolean ok = false;
		if (!isEmpty(idNumber)) {
			try {
				// Valid only when DateChecker.check returns exactly "ok". A ParseException is
				// printed and counts as invalid.
				if (DateChecker.check(idNumber).equals(("ok"))) {
					ok = true;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return ok;
	}
	
	public static boolean checkEmail(Activity activity, String email) {
		// The local part is runs of letters and digits, each optionally followed by '-', '|' or
		// '.', and it must end in a letter or digit before '@'. Domain labels may have one
		// hyphenated part, and the last label is at least two letters.
		final String regex = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		return isEmpty(email) ? false : Pattern.matches(regex, email);

	}

	public static boolean isEmail(String email) {
		final String regex = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		return isEmpty(email) ? false : Pattern.matches(regex, email);

	}
	
	public static boolean checkAgreed(Activity activity, boolean agreed) {
		if (!agreed) {
			ToastUtil.show(activity, activity.getResources().getString(R.string.read_ok));
		}
		return agreed;
	}

	public static boolean checkNotBlank(Activity activity, String text) {
		return !isEmpty(text);
	}

	public static boolean checkFilled(Activity activity, String text) {
		return !isEmpty(text);
	}

	public static boolean checkNotEmpty(Activity activity, String text,
			int reqType) {
		return !isEmpty(text);
	}

	public static boolean checkNotEmpty(Activity activity, String text,
			boolean showMsg) {
		return !isEmpty(text);
	}

	public static boolean checkCardNumber(Activity activity, String cardNumber) {
		final String regex = "^\\d{12,20}$";
		boolean ok = Pattern.matches(regex, cardNumber);
		if (!ok) {
			ToastUtil.show(activity, activity.getResources().getString(R.string.please_credit_card));
		}
		return ok;
	}

	public static boolean checkCardDigits(Activity activity, String cardNumber) {
		final String regex = "^\\d{12,20}$";
		boolean ok = Pattern.matches(regex, cardNumber);
		if (isEmpty(cardNumber)) {
			return ok;
		}
		return ok;
	}

	public static boolean checkPasswordsSame(Activity activity,
			String newPassword, String verification) {
		// newPassword must not be null. The comparison is exact and case-sensitive.
		boolean ok = newPassword.equals(verification);
		if (!ok) {
			ToastUtil.show(activity, activity.getResources().getString(R.string.pwd_same));
		}
		return ok;
	}

	public static boolean isPhone(String phone) {
		// Second character from the class [3|5|8], so 13, 15 or 18 (or '1|') followed by nine more
		// digits, 11 characters in all.
		final String regex = "^(1[3|5|8])\\d{9}$";
		return isEmpty(phone) ? false : Pattern.matches(regex, phone);
	}

	public static boolean checkPhone(Activity activity, String phone) {
		final String regex = "^(1[3|5|8])\\d{9}$";
		return isEmpty(phone) ? false : Pattern.matches(regex, phone);
	}

	public static boolean checkCreditCard(Activity activity, String creditCard,
			boolean showMsg) {
		// Digits and '*' both pass, so maskCardNumber's output is accepted. An empty string fails
		// because + needs at least one character.
		final String regex = "^[0-9*]+$";// 由数字或*组成
		boolean ok = Pattern.matches(regex, creditCard);
		if (!ok && showMsg) {
			ToastUtil.show(activity, activity.getResources().getString(R.string.please_credit_card));
		}
		return ok;
	}

	public static boolean checkSixDigits(Activity activity, String code,
			int reqType, int maxLength) {

		final String regex = "^[0-9]{6}$";
		boolean ok = Pattern.matches(regex, code);
		if (isEmpty(code)) {
			return ok;
		}
		return ok;
	}

	public static boolean checkChineseName(Activity activity, String name,
			boolean showMsg) {
		// Pattern.matches needs the whole string to match, so every character must be in this CJK
		// range, not just one.
		final String regex = "^[\u4e00-\u9fa5]+";// 至少一个汉字
		boolean ok = Pattern.matches(regex, name);
		if (isEmpty(name)) {
			return ok;
		}

		return ok;
	}

	public static boolean checkPhoneSame(Activity activity, String phone,
			String phoneNum) {
		boolean ok = phone.equals(phoneNum);
		if (!ok) {
			ToastUtil.show(activity, activity.getResources().getString(R.string.is_same_phone));
		}
		return ok;
	}

	public static boolean checkPasswordFormat(Activity activity,
			String password, boolean showMsg) {
		// All three must hold: 6 to 16 characters of letters or digits only, with at least one
		// digit and one letter. "abc123" passes, "abcdef" fails, and "abc12!" fails.
		final String lengthRegex = "[a-zA-Z0-9]{6,16}";// 1. 6-16长度

		final String digitRegex = ".*\\d.*";
		final String letterRegex = ".*[a-zA-Z].*";
		boolean rightLength = Pattern.matches(lengthRegex, password);
		boolean hasDigit = Pattern.matches(digitRegex, password);

		boolean hasLetter = Pattern.matches(letterRegex,
				password);
		boolean ok = hasDigit && hasLetter && rightLength;
		if (!ok && showMsg) {
			ToastUtil.show(activity, activity.getResources().getString(R.string.correct_pwd));
		}

		return ok;
	}

	public static boolean checkBankCardSame(Activity activity,
			String creditCard, String verifyCard) {
		boolean ok = true;
		// This toast does not stop the method. The comparison still runs, so both toasts can show,
		// and a null creditCard throws NullPointerException.
		if (isEmpty(creditCard) || isEmpty(verifyCard)) {
			ToastUtil.show(activity, activity.getResources().getString(R.string.bc_card_pwd));
		}
		ok = creditCard.equals(verifyCard);
		if (!ok) {
			ToastUtil.show(activity, activity.getResources().getString(R.string.bank_card_same));
		}
		return ok;
	}

	public static boolean isAlphanumericPassword(String password) {
		// 6 to 20 letters or digits, with no need to mix the two, unlike checkPasswordFormat.
		final String regex = "^[0-9A-Za-z]{6,20}$";
		return Pattern.matches(regex, password);

	}

	public static boolean isIdCard(String id) {
		// Pattern.matches needs the whole string to match one branch, so this accepts exactly 15
		// or 18 digits. An 18-character ID ending in a letter fails.
		final String regex = "^\\d{15}|\\d{18}$";
		return Pattern.matches(regex, id);
	}

	public static boolean isEmpty(String text) {
		return !(text != null && text.trim().length() > 0);
	}

	public static boolean checkNotEmptyField(Activity activity, String field) {
		return !isEmpty(field);
	}
}
