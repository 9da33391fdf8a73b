/*
 * Supplies page sizes and swipe thresholds. Both page-size methods scale a fixed base page of 768
 * by 1024 to the device: one side is read from ScreenDimensionChecker and the other is derived so
 * the base aspect ratio is kept. The swipe methods ignore the screen-size argument. The page
 * threshold picks a constant by orientation, and both constants are 10, while the velocity
 * threshold is 0.
 */
package com.privivia.utils;

import android.content.res.Configuration;

import com.selrivan.config.ScreenDimensionChecker;

public class ConfigurationParams {
	private static final String TAG = ConfigurationParams.class.getSimpleName();

	private static final int IPHONE_SCREEN_WIDTH_PORTRAIT = 768;
	private static final int IPHONE_SCREEN_HEIGHT_PORTRAIT = 1024;
	private static final int IPHONE_SCREEN_WIDTH_LANDSCAPE = 1024;
	private static final int IPHONE_SCREEN_HEIGHT_LANDSCAPE = 768;
	public static final String DIRECTORY_NAME_PARENT = "stock_album";

	/**
	 * The two indexed placeholders are filled with the downloaded and the total size.
	 */
	public static final String DOWNLOADING_MSG = "Downloading {0}MB of {1}MB";

	public final static int HORIZONTAL_SWIPE_PAGE_THRESHOLD_KINDLE_LANDSCAPE = 10;
	public static final int HORIZONTAL_SWIPE_PAGE_THRESHOLD_KINDLE_PORTRAIT = 10;
	public static final float HORIZONTAL_SWIPE_VELOCITY_THRESHOLD_KINDLE = 0.0f;

	public static int getHorizontalSwipePageThreshold(
			ScreenDimensionChecker.STANDARD_SCREEN_SIZE currentScreenSize, int screenOrientation) {
		int threshold;
		if (Configuration.ORIENTATION_LANDSCAPE == screenOrientation) {
			threshold = HORIZONTAL_SWIPE_PAGE_THRESHOLD_KINDLE_LANDSCAPE;
		} else {
			threshold = HORIZONTAL_SWIPE_PAGE_THRESHOLD_KINDLE_PORTRAIT;
		}
		return threshold;
	}

	public static float getHorizontalSwipeVelocityThreshold(
			ScreenDimensionChecker.STANDARD_SCREEN_SIZE currentScreenSize, int screenOrientation) {
		return HORIZONTAL_SWIPE_VELOCITY_THRESHOLD_KINDLE;
	}

	public static final int getPageWidthForCurrentDevice(boolean pIsPortrait) {
		if (pIsPortrait) {
			return ScreenDimensionChecker.getDeviceScreenWidth(false);
		} else {
			// Landscape width equals 1024/768 times the device height. Example: a height of 600
			// gives 1.333 × 600, which is 800.
			return (int) (((float) getBasePageWidth(false) / (float) getBasePageHeight(false)) * ScreenDimensionChecker
					.getDeviceScreenHeight(true));
		}
	}

	public static final int getBasePageWidth(boolean pIsPortrait) {
		if (pIsPortrait) {
			return IPHONE_SCREEN_WIDTH_PORTRAIT;
		} else {
			return IPHONE_SCREEN_WIDTH_LANDSCAPE;
		}
	}

	public static final int getBasePageHeight(boolean pIsPortrait) {
		if (pIsPortrait) {
			return IPHONE_SCREEN_HEIGHT_PORTRAIT;
		} else {
			return IPHONE_SCREEN_HEIGHT_LANDSCAPE;
		}
	}

	public static final int getPageHeightForCurrentDevice(boolean pIsPortrait) {
		if (pIsPortrait) {
			// Portrait height equals 1024/768 times the device width. Example: a width of 600
			// gives 800, truncated to an int.
			return (int) (((float) getBasePageHeight(true) / (float) getBasePageWidth(true)) * ScreenDimensionChecker
					.getDeviceScreenWidth(false));
		} else {
			return ScreenDimensionChecker.getDeviceScreenHeight(true);
		}
	}

}
