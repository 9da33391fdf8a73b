/*
 * Builds RelativeLayout parameters for a dashboard screen: a download button, a stock-page button
 * below it, an album holder below that, and an album icon pinned left, plus a font size per screen
 * class. Every size and margin is a base value times ScreenDimensionChecker's landscape scale
 * factor, with heights using the shorter side and widths the longer side, so
 * ScreenDimensionChecker.check must run first. The vertical stacking relies on BELOW rules naming
 * R ids, so these views must be siblings in one RelativeLayout that carries those ids. Only
 * getFontSize reads its screenConfig argument.
 */
package com.selrivan.config;

import android.content.res.Configuration;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.privivia.activity.R;
import com.selrivan.config.ScreenDimensionChecker.STANDARD_SCREEN_SIZE;

public class PortingConfigDashboardScreen {

	/**
	 * These use the landscape factors: heights scale by the shorter side over 600, widths by the
	 * longer side over 1024. On a 1280x800 device, height 100 becomes 133 and top margin 340
	 * becomes 453.
	 */
	public static LayoutParams getLayoutParamForDownloadButton(STANDARD_SCREEN_SIZE screenConfig) {
		float measuredBtnHeight = 100F * ScreenDimensionChecker.getScaleFactorForCurrentDevice(Boolean.FALSE, Configuration.ORIENTATION_LANDSCAPE, Boolean.FALSE);
		float baseBtnTopMargin = 340F * ScreenDimensionChecker.getScaleFactorForCurrentDevice(Boolean.FALSE, Configuration.ORIENTATION_LANDSCAPE, Boolean.FALSE);
		float baseBtnLeftMargin = 15F * ScreenDimensionChecker.getScaleFactorForCurrentDevice(Boolean.TRUE, Configuration.ORIENTATION_LANDSCAPE, Boolean.FALSE);
		float baseBtnRightMargin = 15F * ScreenDimensionChecker.getScaleFactorForCurrentDevice(Boolean.TRUE, Configuration.ORIENTATION_LANDSCAPE, Boolean.FALSE);
		
		// With MATCH_PARENT width, the scaled left and right margins inset the button from the
		// parent's edges instead of setting its width.
		LayoutParams rl = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, (int)measuredBtnHeight);
		// The bottom margin is 0 because the next button supplies its own top margin.
		rl.setMargins((int)baseBtnLeftMargin, (int)baseBtnTopMargin, (int)baseBtnRightMargin, 0);
		rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		return rl;
	}

	public static LayoutParams getLayoutParamForStockPageButton(STANDARD_SCREEN_SIZE screenConfig) {
		float measuredBtnHeight = 100F * ScreenDimensionChecker.getScaleFactorForCurrentDevice(Boolean.FALSE, Configuration.ORIENTATION_LANDSCAPE, Boolean.FALSE);
		float baseBtnTopMargin = 15F * ScreenDimensionChecker.getScaleFactorForCurrentDevice(Boolean.FALSE, Configuration.ORIENTATION_LANDSCAPE, Boolean.FALSE);
		float baseBtnBottomMargin = 15F * ScreenDimensionChecker.getScaleFactorForCurrentDevice(Boolean.FALSE, Configuration.ORIENTATION_LANDSCAPE, Boolean.FALSE);
		float baseBtnLeftMargin = 15F * ScreenDimensionChecker.getScaleFactorForCurrentDevice(Boolean.TRUE, Configuration.ORIENTATION_LANDSCAPE, Boolean.FALSE);
		float baseBtnRightMargin = 15F * ScreenDimensionChecker.getScaleFactorForCurrentDevice(Boolean.TRUE, Configuration.ORIENTATION_LANDSCAPE, Boolean.FALSE);
		
		LayoutParams rl = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, (int)measuredBtnHeight);
		rl.setMargins((int)baseBtnLeftMargin, (int)baseBtnTopMargin, (int)baseBtnRightMargin, (int)baseBtnBottomMargin);
		rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Places this button under the view with id btn_download, so the download button's layout
		// decides where this one starts.
		rl.addRule(RelativeLayout.BELOW, R.id.btn_download);
		
		return rl;
	}
	
	public static LayoutParams getLayoutParamForMyAlbumHolder(STANDARD_SCREEN_SIZE screenConfig) {
		// The holder's top margin equals its height, 100 base units each, leaving a gap under the
		// stock-page button.
		float measuredHolderHeight = 100F * ScreenDimensionChecker.getScaleFactorForCurrentDevice(Boolean.FALSE, Configuration.ORIENTATION_LANDSCAPE, Boolean.FALSE);
		float MyAlbumTopMargin = 100F * ScreenDimensionChecker.getScaleFactorForCurrentDevice(Boolean.FALSE, Configuration.ORIENTATION_LANDSCAPE, Boolean.FALSE);
		float MyAlbumLeftMargin = 15F * ScreenDimensionChecker.getScaleFactorForCurrentDevice(Boolean.TRUE, Configuration.ORIENTATION_LANDSCAPE, Boolean.FALSE);
		float MyAlbumRightMargin = 15F * ScreenDimensionChecker.getScaleFactorForCurrentDevice(Boolean.TRUE, Configuration.ORIENTATION_LANDSCAPE, Boolean.FALSE);
		
		LayoutParams rl = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, (int)measuredHolderHeight);
		rl.setMargins((int)MyAlbumLeftMargin, (int)MyAlbumTopMargin, (int)MyAlbumRightMargin, 0);
		rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Chains the holder under the stock-page button, the second link in the vertical stack.
		rl.addRule(RelativeLayout.BELOW, R.id.btn_stock_album_page);
		
		return rl;
	}

	public static LayoutParams getLayoutParamForMyAlbumIcon(STANDARD_SCREEN_SIZE screenConfig) {
		float measuredHeight = 90F * ScreenDimensionChecker.getScaleFactorForCurrentDevice(Boolean.FALSE, Configuration.ORIENTATION_LANDSCAPE, Boolean.FALSE);
		// Width follows the longer side over 1024 and height the shorter side over 600; on a
		// 1280x800 device the icon is 150 wide and 120 high.
		float measuredWidth = 120F * ScreenDimensionChecker.getScaleFactorForCurrentDevice(Boolean.TRUE, Configuration.ORIENTATION_LANDSCAPE, Boolean.FALSE);
		float baseTopMargin = 7F * ScreenDimensionChecker.getScaleFactorForCurrentDevice(Boolean.FALSE, Configuration.ORIENTATION_LANDSCAPE, Boolean.FALSE);
		float baseBottomMargin = 7F * ScreenDimensionChecker.getScaleFactorForCurrentDevice(Boolean.FALSE, Configuration.ORIENTATION_LANDSCAPE, Boolean.FALSE);
		float baseLeftMargin = 7F * ScreenDimensionChecker.getScaleFactorForCurrentDevice(Boolean.TRUE, Configuration.ORIENTATION_LANDSCAPE, Boolean.FALSE);
		float baseRightMargin = 7F * ScreenDimensionChecker.getScaleFactorForCurrentDevice(Boolean.TRUE, Configuration.ORIENTATION_LANDSCAPE, Boolean.FALSE);
		
		LayoutParams rl = new LayoutParams( (int)measuredWidth, (int)measuredHeight);
		rl.setMargins((int)baseLeftMargin, (int)baseTopMargin, (int)baseRightMargin, (int)baseBottomMargin);
		// Pins the icon to the left edge of whatever RelativeLayout holds it, with the 7-unit
		// margins as padding around it.
		rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		return rl;
	}
	
	/**
	 * Large screen classes get larger text: 14 for the two phone classes, 17 for 1024x600 and
	 * 1280x736, 20 for the two largest. A null argument throws NullPointerException, because
	 * switching on a null enum does.
	 */
	public static int getFontSize(STANDARD_SCREEN_SIZE screenConfig) {
		int fontSize=14;
		switch(screenConfig){
			case DIMEN_320x480:{
				fontSize=14;
				break;
			}
			case DIMEN_480x800:{
				fontSize=14;
				break;
			}
			case DIMEN_1024x600:{
				fontSize=17;
				break;
			}
			case DIMEN_1280x736:{
				fontSize=17;
				break;
			}
			case DIMEN_1920x1200:{
				fontSize=20;
				break;
			}
			case DIMEN_2560x1600:{
				fontSize=20;
				break;
			}
		}
		
		return fontSize;
	}	
}
