/*
 * Holds two fixed web addresses as string constants.
 */
package com.privivia.utils;

public class URL {

	public static final String URL_DOWNLOAD_PAGE =
			"http://photo-site.example/wp-admin";
	public static final String URL_STOCK_ALBUMS_PAGE =
			"http://www.photo-shop.example";
}
