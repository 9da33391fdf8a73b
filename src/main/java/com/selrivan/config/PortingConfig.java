/*
 * Turns fixed base sizes into pixel sizes for the current device, using portrait dimensions and
 * scale factors from ScreenDimensionChecker, so that class's check must have run first or every
 * result is 0. The screenConfig arguments are never read, and every float result is truncated to
 * int.
 */
package com.selrivan.config;

import android.content.res.Configuration;

import com.selrivan.config.ScreenDimensionChecker.STANDARD_SCREEN_SIZE;

public class PortingConfig {
	
	/**
	 * Portrait width is the shorter screen side, because check swaps the sides so that width never
	 * exceeds height.
	 */
	public static int getScaledWidth(STANDARD_SCREEN_SIZE screenConfig) {
		float tempValue = 0;
		tempValue = ScreenDimensionChecker.getDeviceScreenWidth(Boolean.FALSE);

		return (int)tempValue;
	}

	/**
	 * For a portrait width of 800, the height is 800 * 1.28125 = 1025.
	 */
	public static int getScaledHeight(STANDARD_SCREEN_SIZE screenConfig) {
		float tempValue = 0;
		// height keeps a fixed aspect ratio to the portrait width
		tempValue = ScreenDimensionChecker.getDeviceScreenWidth(Boolean.FALSE) * 1.28125F;

		return (int)tempValue;
	}
	
	public static float getDividerTopHeightPercentage() {
		return 0.80f;
	}
	
	public static float getDividerWidthPercentage() {
		return 0.50f;
	}
	
	/**
	 * Multiplies by portrait width over 600, with no density factor; base 15 on an 800-wide device
	 * gives 15 * 1.3333 = 20.
	 */
	public static int getScaledValueForLeftAndRightMargin(STANDARD_SCREEN_SIZE screenConfig, int baseValue) {
		float tempValue = 0;
		
		tempValue = baseValue * ScreenDimensionChecker.getScaleFactorForCurrentDevice(Boolean.TRUE, Configuration.ORIENTATION_PORTRAIT, Boolean.FALSE);
		
		return (int) tempValue;
	}

	/**
	 * Multiplies by portrait height over 1024; base 20 on a 1280-high device gives 20 * 1.25 = 25.
	 */
	public static int getScaledValueForTopAndBottomMargin(STANDARD_SCREEN_SIZE screenConfig, int baseValue) {
		float tempValue = 0;

		tempValue = baseValue * ScreenDimensionChecker.getScaleFactorForCurrentDevice(Boolean.FALSE, Configuration.ORIENTATION_PORTRAIT, Boolean.FALSE);
		
		return (int) tempValue;
	}

	/**
	 * The width scales like the left and right margins. The matching height scales like the top
	 * and bottom margins, so the 45 by 45 base stays square only when the screen's sides are in a
	 * 600 to 1024 ratio.
	 */
	public static int getScaledWidthForDivBtn(STANDARD_SCREEN_SIZE screenConfig) {
		int baseBtnWidth = 45;
		
		float tempValue = 0;
		
		tempValue = baseBtnWidth * ScreenDimensionChecker.getScaleFactorForCurrentDevice(Boolean.TRUE, Configuration.ORIENTATION_PORTRAIT, Boolean.FALSE);
		
		return (int)tempValue;
	}

	public static int getScaledHeightForDivBtn(STANDARD_SCREEN_SIZE screenConfig) {
		int baseBtnHeight = 45;
		
		float tempValue = 0;
		
		tempValue = baseBtnHeight * ScreenDimensionChecker.getScaleFactorForCurrentDevice(Boolean.FALSE, Configuration.ORIENTATION_PORTRAIT, Boolean.FALSE);
		
		return (int)tempValue;
	}
}
