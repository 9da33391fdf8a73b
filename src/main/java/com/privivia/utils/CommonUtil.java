package com.privivia.utils;

import android.app.Activity;

import java.text.DecimalFormat;
import java.text.MessageFormat;

public class CommonUtil {

	/**
	 * At most two decimals, e.g. 2.5 gives "2.5" and 0.123 gives "0.12".
	 */
	public static String roundTwoDecimals(double d) {
		return new DecimalFormat("#.##").format(d);
	}

	/**
	 * Fills {0}, {1}, ... with the arguments.
	 */
	public static String formatMessage(String pattern, Object... args) {
		return MessageFormat.format(pattern, args);
	}

	/**
	 * One of the Configuration.ORIENTATION_ values.
	 */
	public static int getOrientation(Activity activity) {
		return activity.getResources().getConfiguration().orientation;
	}

	public static boolean isEmptyString(String s) {
		return s == null || s.length() == 0;
	}
}
