package com.belratix.base.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Amounts for display, with English separators whatever the device locale.
 */
public class StringUtil {

	/**
	 * 1234567 gives "1,234,567".
	 */
	public static String stringWithAmount(long amount) {
		return String.format(Locale.ENGLISH, "%,d", amount);
	}

	/**
	 * Always that many decimals: 1234.5 with 2 gives "1,234.50".
	 */
	public static String stringWithFractionalAmount(double amount, int decimals) {
		return String.format(Locale.ENGLISH, "%,." + decimals + "f", amount);
	}

	public static String friendlyStringForFractionalCashHighAmount(double amount) {
		return friendlyStringForFractionalCashHighAmount(amount, 2);
	}

	/**
	 * No decimals for a whole amount, else two up to numberOfDecimals, cut (not rounded): 12 gives
	 * "12", 12.5 gives "12.50", 0.125 with 2 gives "0.12". From ten million on, whole millions:
	 * 12,345,678 gives "12 M".
	 */
	public static String friendlyStringForFractionalCashHighAmount(double amount, int numberOfDecimals) {
		if (amount >= 10000000)
			return stringWithAmount((long) (amount / 1000000)) + " M";
		BigDecimal value = BigDecimal.valueOf(amount).setScale(numberOfDecimals, RoundingMode.DOWN);
		if (value.signum() == 0 || value.stripTrailingZeros().scale() <= 0)
			return stringWithAmount(value.longValue());
		DecimalFormat format = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
		format.setMaximumFractionDigits(numberOfDecimals);
		format.setRoundingMode(RoundingMode.DOWN);
		return format.format(value);
	}
}
