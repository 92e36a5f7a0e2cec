package com.mividor.paybox.helper;

import java.text.DecimalFormat;

public class MoneyFormatter {

	/** Two decimals with thousands separators, e.g. 1234.5 gives "1,234.50". */
	public static String format(double amount) {
		return new DecimalFormat("#,##0.00").format(amount);
	}
}
