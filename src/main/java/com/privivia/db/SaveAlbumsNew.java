/*
 * Keeps the album list on disk. readFile parses a file through AlbumListParser, and writeFile
 * serializes a whole list over the file. updateFile joins the two: it reads the current list if
 * the file exists, appends one album and writes everything back, so any change rewrites the full
 * file.
 */
package com.privivia.db;

import android.content.Context;
import android.util.Xml;

import com.privivia.model.Album;
import com.privivia.utils.FileSystemUtility;
import com.selrivan.parser.AlbumListParser;

import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Keeps album_list.xml in the parent album folder: album elements, each with srcurl and desturl.
 */
public class SaveAlbumsNew {

	/**
	 * Adds the album to the list, creating the file when there is none.
	 */
	public static void updateFile(Album album, Context context) {
		File file = new File(FileSystemUtility.getParentAlbumFolderPath(context), "album_list.xml");
		ArrayList<Album> albums = new ArrayList<Album>();
		try {
			if (file.exists()) {
				albums = readFile(file);
			}
			// Nothing here looks for an entry with the same source URL, so recording an album
			// twice lists it twice.
			albums.add(album);
			writeFile(file, albums);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static ArrayList<Album> readFile(File file) throws IOException {
		InputStream input = new FileInputStream(file);
		try {
			return AlbumListParser.parse(input);
		} finally {
			input.close();
		}
	}

	public static void writeFile(File file, ArrayList<Album> albums) throws IOException {
		// FileOutputStream empties the existing file first, so the list written here replaces all
		// earlier content.
		FileOutputStream out = new FileOutputStream(file);
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(out, "UTF-8");
		serializer.startDocument("UTF-8", true);
		serializer.startTag(null, "albums");
		for (Album album : albums) {
			serializer.startTag(null, "album");
			serializer.startTag(null, "srcurl").text(album.getSourceUrl()).endTag(null, "srcurl");
			serializer.startTag(null, "desturl").text(album.getDestUrl()).endTag(null, "desturl");
			serializer.endTag(null, "album");
		}
		serializer.endTag(null, "albums");
		serializer.endDocument();
		out.close();
	}
}
