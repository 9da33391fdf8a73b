/*
 * Static helpers for the album storage tree. The tree is a parent folder named stock_album, placed
 * on external storage when it is mounted and in the app's files directory otherwise, with one
 * subdirectory per album. Every path helper builds on getParentAlbumFolderPath, so the paths
 * follow the storage state at the moment of each call. Other helpers create directories, delete
 * them recursively, count entries, derive names from URLs and decode bitmaps.
 */
package com.privivia.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.util.Log;

import java.io.File;

@TargetApi(10)
public final class FileSystemUtility {

	private static final String TAG = FileSystemUtility.class.getSimpleName();
	private static final String BITMAP_TAG = "Bitmap";

	public final static int ISSUE_ZIP_FILE = 1;

	public static final String FILE_EXT_ZIP = ".zip";

	public static Dimension getRawBitmapDimension(String fileName) {
		Dimension bitmapDimension = null;
		try {
			bitmapDimension = new Dimension();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Only the bounds are decoded, so no pixel memory is allocated and the size is read
			// from the options.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(fileName, options);
			// lets store the dimensions
			bitmapDimension.width = options.outWidth;
			bitmapDimension.height = options.outHeight;
		} catch (Exception ex) {

		}
		return bitmapDimension;
	}

	public static String getEndingFileOrFolderName(String URL) {
		if (URL == null)
			return null;
		try {
			URL = URL.substring(URL.lastIndexOf("/") + 1, URL.length());
		} catch (Exception e) {
			return null;
		}
		return URL;
	}

	public static void createDirectory(String base, String directoryName) {
		File file = null;
		if (base == null) {
			file = new File(directoryName);
		} else {
			file = new File(base, directoryName);
		}
		if (!file.isDirectory()) {
			// mkdir creates only the last level, so createAlbumDirectory needs the stock_album
			// folder to exist already.
			file.mkdir();
		}

	}

	public static boolean checkIfFileExists(String filePath) {
		File f = new File(filePath);
		return f.exists();
	}

	public static void createAlbumDirectory(String issueId, Context context) {
		createDirectory(getParentAlbumFolderPath(context), issueId);
	}

	public static void removeAlbumDirectory(Context context, String fileName) {
		Log.i("delete", "Clearing app cache");
		File file = new File(getAlbumDirectoryPath(fileName, context));
		if (file.exists()) {
			String[] children = file.list();
			for (String s : children) {
				File f = new File(file, s);
			}
			deleteDir(file);
		}
	}

	/**
	 * Deletes depth-first, because a directory can be deleted only once it is empty. It stops at
	 * the first child that fails and returns false, leaving the rest in place. A null argument
	 * also returns false.
	 */
	public static boolean deleteDir(File dir) {
		if (dir != null) {
			if (dir.isDirectory()) {
				String[] children = dir.list();
				for (int i = 0; i < children.length; i++) {
					boolean success = deleteDir(new File(dir, children[i]));
					if (!success) {
						return false;
					}
				}
			}
			return dir.delete();
		}
		return false;
	}

	public static String getAlbumDirectoryPath(String filename, Context context) {
		return getParentAlbumFolderPath(context) + File.separator + filename;
	}

	public static String getZipFilePath(String filename, Context context) {
		// Example: for "summer" this gives <parent>/summer/summer.zip.
		return getAlbumDirectoryPath(filename, context) + File.separator
				+ filename + FILE_EXT_ZIP;
	}

	public static String dotReplacedProductId(String productId) {
		// The dot is escaped because replaceAll takes a regex. Example: "a.b.c" becomes "a_b_c".
		return productId.replaceAll("\\.", "_");
	}

	private static Bitmap getImage(String fileName, int ctr) {
		Bitmap myBitmap = null;
		// Because the public overload starts ctr at 1, an OutOfMemoryError causes one pause of one
		// second, and then the call with ctr 2 returns null without decoding again.
		if (ctr == (2)) {
			// since this is recursive, we need to break out once our ctr
			// reaches its limit
		} else {
			try {
				myBitmap = BitmapFactory.decodeFile(fileName);
			} catch (OutOfMemoryError e) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
				}
				myBitmap = getImage(fileName, ++ctr);
			} catch (Exception e) {
			}
		}
		return myBitmap;
	}

	public static Bitmap getImage(String fileName) {
		int ERROR_COUNT = 1;
		return getImage(fileName, ERROR_COUNT);
	}

	public static String getParentAlbumFolderPath(Context context) {
		String path = null;
		// True when the external storage state is MEDIA_MOUNTED. Otherwise the path falls back to
		// the app's internal files directory.
		if (chkInternalMemory()) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + ConfigurationParams.DIRECTORY_NAME_PARENT;
		} else {
			path = context.getApplicationContext().getFilesDir()
					+ File.separator
					+ ConfigurationParams.DIRECTORY_NAME_PARENT;

		}
		return path;
	}

	public static boolean chkInternalMemory() {
		String sdState = android.os.Environment.getExternalStorageState();
		return android.os.Environment.MEDIA_MOUNTED.equals(sdState);
	}

	public static String getFileNameWithoutExtension(String name) {
		String fileNameWithoutExtension = null;
		final int pos = name.lastIndexOf(".");
		// Requiring pos > 0 means a name with no dot, or only a leading dot such as ".x", gives
		// null. "a.b.jpg" gives "a.b".
		if (pos > 0) {
			fileNameWithoutExtension = name.substring(0, pos);
		}
		return fileNameWithoutExtension;
	}

	public static int getFileCountOfFolder(String folderName, Context context) {
		int fileCount = 0;
		File dir = new File(getAlbumDirectoryPath(folderName, context));
		if (dir.exists()) {
			// Counts every entry in the album directory, including any subfolders and the zip. A
			// missing directory counts as 0.
			fileCount = dir.listFiles().length;
		}
		return fileCount;
	}

	public static Bitmap getThumbnailOfOriginal(String firstImagePath) {
		// Decodes the full image and then makes a centred 150 by 200 thumbnail from it.
		return ThumbnailUtils.extractThumbnail(BitmapFactory
				.decodeFile(firstImagePath), 150, 200);
	}

}
