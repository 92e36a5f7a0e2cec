/*
 * Checks the format by regex, then parses the birth digits as a strict date, then for 18 digits
 * checks a weighted checksum.
 */
package com.mividor.paybox.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Checks a resident ID number: 15 digits, or 17 digits and a check digit (0-9 or X), whose birth
 * date is a real date. Answers "ok", or the reason it is refused; an impossible date throws.
 */
public class DateChecker {

	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";

	public static String check(String id) throws ParseException {
		if (!id.matches("^\\d{15}$|^\\d{17}[\\dXx]$")) {
			return "身份证号码应为15位或18位";
		}
		// Example: a 15-digit number has six birth digits at index 6-11 and gets "19" put in
		// front; an 18-digit one has eight at index 6-13.
		String birth = id.length() == 15 ? "19" + id.substring(6, 12) : id.substring(6, 14);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Strict parsing makes a date such as month 13 throw ParseException instead of rolling
		// over.
		format.setLenient(false);
		format.parse(birth);
		if (id.length() == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (id.charAt(i) - '0') * WEIGHTS[i];
			}
			// sum % 11 indexes CHECK_CODES: a remainder of 2 requires X (or x, after toUpperCase),
			// and a remainder of 0 requires 1.
			if (Character.toUpperCase(id.charAt(17)) != CHECK_CODES.charAt(sum % 11)) {
				return "身份证号码校验位错误";
			}
		}
		return "ok";
	}
}
