/*
 * The splash display time, with a value of 1500.
 */
package com.privivia.utils;

public class Constants {

	public static final int SPLASH_DISPLAY_TIME = 1500;
}
