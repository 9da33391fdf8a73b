package com.selrivan.parser;

import com.privivia.db.SaveAlbumsNew;
import com.privivia.model.Album;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class RemoveAlbum {

	/**
	 * Removes the album whose srcurl is sourceUrl and writes the list back.
	 */
	public static void removeNode(File albumList, String sourceUrl) {
		try {
			InputStream input = new FileInputStream(albumList);
			ArrayList<Album> albums = AlbumListParser.parse(input);
			input.close();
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
