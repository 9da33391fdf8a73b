/*
 * Mutable static fields shared app-wide: page and image positions, a page count, two album
 * references, and an integer-keyed page-view map that starts null.
 */
package com.selrivan.config;

import com.privivia.model.Album;
import com.selrivan.views.PageView;

import java.util.Map;

public class CommonStateParams {

	public static final boolean ENABLE_PAGE_TRANSITION = true;

	public static int totalPageCount = 0;
	public static int presentImage = 0;
	public static int presentPage = 0;
	
	public static Album currentAlbum;
	public static Album currentSelectedAlbum;
	
	public static Map<Integer, PageView> mapPageView = null;
}
