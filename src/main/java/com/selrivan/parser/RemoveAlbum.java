/*
 * Removes every album entry whose source URL equals the given one. It reads album_list.xml through
 * SaveAlbumsNew, filters the list and writes it back in full. A read or write error is only
 * printed.
 */
package com.selrivan.parser;

import com.privivia.db.SaveAlbumsNew;
import com.privivia.model.Album;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class RemoveAlbum {

	/**
	 * Removes the album whose srcurl is sourceUrl and writes the list back.
	 */
	public static void removeNode(File albumList, String sourceUrl) {
		try {
			ArrayList<Album> albums = SaveAlbumsNew.readFile(albumList);
			Iterator<Album> it = albums.iterator();
			while (it.hasNext()) {
				if (it.next().getSourceUrl().equals(sourceUrl)) {
					it.remove();
				}
			}
			SaveAlbumsNew.writeFile(albumList, albums);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
