/*
 * Reads an XML stream of album entries into a list of Album objects with a pull parser. An "album"
 * start tag creates a new Album, each closing "srcurl" or "desturl" tag stores the most recent
 * text event, and the album's end tag appends it to the list. The list is a static field that each
 * call replaces at document start.
 */
package com.selrivan.parser;

import android.util.Log;

import com.privivia.model.Album;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AlbumListParser {

	// All static variables
	private static final String TAG_ALBUM = "album";
	private static final String TAG_SRC_URL = "srcurl";
	private static final String TAG_DEST_URL = "desturl";
	private static final String TAG = AlbumListParser.class.getSimpleName();
	private static ArrayList<Album> vAlbum = null;

	/** Call this method for parsing */
	public static ArrayList<Album> parse(InputStream is) throws IOException {
		try {

			XmlPullParserFactory xppf = XmlPullParserFactory.newInstance();

			XmlPullParser xpp = xppf.newPullParser();
			// A null encoding lets the parser detect the encoding itself.
			xpp.setInput(is, null);

			Album mAlbum = null;
			String text = null;

			for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp
					.next()) {
				String tagName = xpp.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					Log.d(TAG, "In START_DOCUMENT");
					vAlbum = new ArrayList<Album>();
					break;
				case XmlPullParser.START_TAG:
					if (tagName.equalsIgnoreCase(TAG_ALBUM)) {
						mAlbum = new Album();
					}
					break;
				case XmlPullParser.TEXT:
					// Only the latest text event is kept, so "<srcurl>a</srcurl>" sets the source
					// URL to "a".
					text = xpp.getText();
					break;
				case XmlPullParser.END_TAG:
					if (tagName.equalsIgnoreCase(TAG_SRC_URL)) {
						// Both URL tags must sit inside an album element, since mAlbum is null
						// until the first album start tag.
						mAlbum.setSourceUrl(text);
					} else if (tagName.equalsIgnoreCase(TAG_DEST_URL)) {
						mAlbum.setDestUrl(text);
					} else if (tagName.equalsIgnoreCase(TAG_ALBUM)) {
						vAlbum.add(mAlbum);
					}
					break;
				default:
					break;

				}

			}
			for (int i = 0; i < vAlbum.size(); i++) {
				Log.d(TAG, "I:" + vAlbum.get(i).getSourceUrl());
			}
		}

		catch (XmlPullParserException e) {
			e.printStackTrace();
			// A list that could not be read whole is not returned as if it were.
			throw new IOException(e.getMessage());
		}

		return vAlbum;
	}

}
