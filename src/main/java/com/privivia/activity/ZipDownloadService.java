/*
 * Downloads a zip over HTTP into a local file on a background thread, resuming from the file's
 * current size with a Range header, and reports each status change as a
 * "ZipDownloadService.notify" broadcast. onStartCommand reads the URL, destination path and name
 * from the intent extras and starts a thread that runs startDownloading. onDestroy and stopService
 * clear the volatile resume flag, which ends that thread's read loop. extractZip, a separate
 * public entry point, counts the zip's file entries, then unpacks each one into a directory
 * resolved from fileName, rejecting paths that leave it, and finally deletes the zip.
 */
package com.privivia.activity;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.privivia.utils.FileSystemUtility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipDownloadService extends Service {
	/**
	 * The minimum number of bytes in zip file
	 */
	public static final int MIN_SIZE_OF_ZIP_FILE_IN_BYTES = 1000;
	
	private final String CLASSNAME = ZipDownloadService.class.toString();
	
	/**
	 * Status codes sent in the "status" extra of each broadcast; receivers compare against these
	 * values.
	 */
	public static final int DOWNLOAD_RESUMED = 2;
	public static final int DOWNLOAD_PAUSED = 3;
	public static final int DOWNLOAD_COMPLETE = 4;
	public static final int DOWNLOAD_ERROR = 5;
	public static final int ZIP_EXTRACTED = 6;
	public static final int ZIP_EXTRACT_ERROR = 7;
	public static final int DOWNLOAD_STOP = 8;
	public static final int ZIP_EXTRACTING = 9;
	public static final int DOWNLOAD_INPROGRESS = 10;
	public static final int ZIP_EXTRACTING_STATUS = 13;
	public static final int NOT_STARTED = -1;
	
	/**
	 * the zip download url
	 */
	private String sourceUrl;
	
	/**
	 * the local path of the downloaded zip file
	 */
	private String destinationPath;
	
	/**
	 * flag telling the download is resume or not
	 */
	private volatile boolean resume;
	
	/**
	 * the thread running the download
	 */
	private Thread downloadThread;
	
	/**
	 * the name used to resolve the extraction directory
	 */
	public String fileName;
	
	/**
	 * status
	 */
	public int status;
	
	/**
	 * the number of bytes downloaded so far
	 */
	public int downloaded;
	
	/**
	 * the expected total byte size of the zip
	 */
	public int contentLength;
	
	/**
	 * status message
	 */
	public String message;

	/**
	 * flag to tell the zip has been downloaded or not
	 */
	private boolean downloadComplete;
	
	/**
	 * flag to tell that the zip is extracted or not
	 */
	private boolean zipExtracted;

	/**
     * The Constructor
     */
	public ZipDownloadService(){
		// Until the first setStatusNotify call, any broadcast reports NOT_STARTED.
		status = NOT_STARTED;
	}
	
	/**
	 * Sends a snapshot of message, downloaded, status and contentLength; it runs on whichever
	 * thread changed the status, including the download thread.
	 */
	public void notifyListeners(){
		Intent i = new Intent("ZipDownloadService.notify");
		Bundle mBundle = new Bundle();
		mBundle.putString("message", message);
		mBundle.putInt("downloaded", downloaded);
		mBundle.putInt("status", status);
		mBundle.putInt("contentLength", contentLength);
		i.putExtras(mBundle);
		ZipDownloadService.this.sendBroadcast(i);
	}
	
	@Override
    public void onCreate() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
	
	@Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

	@SuppressWarnings("deprecation")
	@Override
    public void onStart(Intent intent ,int startId)
    {
        super.onStart(intent, startId);
        Log.i("LocalService", "Service started...");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.i("LocalService", "Received start id " + startId + ": " + intent);
        // A start while a download runs leaves it alone, so two threads never write one file.
        if (downloadThread != null && downloadThread.isAlive()) {
            return START_REDELIVER_INTENT;
        }
        // Without extras the fields keep earlier values; on a first start a null sourceUrl makes
        // new URL fail, so the thread reports DOWNLOAD_ERROR.
        final Bundle extras = intent.getExtras();
		if (extras != null) {
			sourceUrl = extras.getString("issueDownloadUrl");
			destinationPath = extras.getString("issueDownloadPath");
			fileName = extras.getString("filename");
		}
		// The thread announces DOWNLOAD_RESUMED before any network work, so listeners see it even
		// when the connection then fails.
		downloadThread = new Thread() {
			public void run() {
				resume = true;
				setStatusNotify(DOWNLOAD_RESUMED,"Downloading Resumed");
				startDownloading();
			}
		};
		downloadThread.start();
        // START_REDELIVER_INTENT lets the system restart the service after it is killed with the
        // same intent. A restart resumes from the bytes already on disk.
        return START_REDELIVER_INTENT;
    }
	
	@Override
	public boolean stopService(Intent name) {
		// Clearing resume stops the read loop after its current chunk and prevents the completion
		// report.
		resume = false;
		setStatusNotify(DOWNLOAD_STOP,"Downloading stoped");
		return super.stopService(name);
	}

	@Override
	public ComponentName startService(Intent service) {
		return super.startService(service);
	}
	
	/**
	 * Status and message are written together before broadcasting, so each broadcast carries a
	 * matching pair.
	 */
	private void setStatusNotify(int status,String message){
		this.status = status;
		this.message = message;
		notifyListeners();
	}

	@Override
	public void onDestroy() {
		// The download thread notices the cleared flag at its next loop check, closes its streams
		// and skips the completion check at the end.
		setStatusNotify(ZipDownloadService.DOWNLOAD_PAUSED,"Downloading stoped");
		resume = false;
		downloadThread = null;
	}
	
	/**
	 * Start download zip.
	 */
	public void startDownloading() {
		resume = true;
		if (downloadComplete) {
			setStatusNotify(ZipDownloadService.DOWNLOAD_COMPLETE,"Issue already Downloaded Succesfully");
			return;
		}
		HttpURLConnection connection = null;
		URL finalUrl;
		try {
			finalUrl = new URL(sourceUrl);
			connection = (HttpURLConnection) finalUrl.openConnection();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (connection == null) {
			setStatusNotify(ZipDownloadService.DOWNLOAD_ERROR,"Connection is not established with URL");
			return;
		}
		// Bytes already on disk become the resume offset; a missing file leaves downloaded at its
		// current value.
		File file = new File(destinationPath);
		if (file.exists()) {
			downloaded = (int) file.length();
		}
		Log.d("ZipDownloadService","startDownloading()" +",downloaded:"+downloaded);
		// With 5000 bytes on disk this asks for "bytes=5000-", the rest of the file.
		String byteSequence = "bytes=" + downloaded + "-";
		connection.setRequestProperty("Range", byteSequence);
		int http_status = -1;
		try {
			connection.setRequestMethod("GET");
			http_status=connection.getResponseCode();
			Log.d("ZipDownloadService","http_status()" +", http_status:"+http_status);
			// 200 instead of 206 means the Range was ignored and the whole file comes again.
			if (http_status == HttpURLConnection.HTTP_OK) {
				downloaded = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		// For a 206 reply this is the remaining length, so the total is offset plus remainder:
		// 5000 on disk plus 15000 remaining gives 20000. An unknown length (-1) makes the total
		// one less than the bytes on disk.
		int tempContentLength = connection.getContentLength();
		Log.d("ZipDownloadService","startDownloading(),tempContentLength:"+tempContentLength);
		contentLength = downloaded + tempContentLength;
		Log.d("ZipDownloadService","startDownloading(), contentLength:"+contentLength);
		
		// If nothing is left to fetch, completion is reported without reading a body. An unknown
		// length is read to the end of the stream.
		if (tempContentLength >= 0 && contentLength > 0 && downloaded >= contentLength) {
			handlePostDownloadProcess(contentLength);
			return;
		}
		
		BufferedInputStream in = null;
		FileOutputStream fos = null;
		BufferedOutputStream bout = null;
		try {
			in = new BufferedInputStream(connection.getInputStream());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// getInputStream throws FileNotFoundException for error statuses such as 404; this
			// difference equals the reported remaining length, so an error body of 300 bytes (300
			// ≤ 957) is reported as complete and larger ones as DOWNLOAD_ERROR.
			if(Math.abs(contentLength - downloaded) <= 957){
				handlePostDownloadProcess(contentLength);
			} else {
				setStatusNotify(ZipDownloadService.DOWNLOAD_ERROR,e.getMessage());
			}
		} catch (IOException e) {
			setStatusNotify(ZipDownloadService.DOWNLOAD_ERROR,e.getMessage());
			e.printStackTrace();
		}
		try {
			if (in != null) {
				// Zero means a fresh file or a 200 reply, so the file is truncated; otherwise the
				// new bytes are appended after the existing ones.
				if (downloaded == 0) {
					fos = new FileOutputStream(destinationPath);
				} else {
					fos = new FileOutputStream(destinationPath, true);
				}
				// Both the output buffer and the read buffer hold 10 * 1048 = 10480 bytes.
				bout = new BufferedOutputStream(fos, 10 * 1048);
				byte[] data = new byte[10 * 1048];
				int x = 0;
				// onDestroy clears resume, which ends the download here.
				while (resume && (x = in.read(data)) != -1) {
					bout.write(data, 0, x);
					downloaded = downloaded + x;
					// A progress broadcast goes out per chunk only below the expected total, so
					// the last chunk sends none; with an unknown length none are sent at all.
					if (downloaded < contentLength) {
						setStatusNotify(ZipDownloadService.DOWNLOAD_INPROGRESS,"Issue Download IN PROGRESS");
					}
				}
				
			}
			// streams are closed before completion is reported so the file is complete on disk
			try {
				if (in != null) {
					in.close();
				}
				if (bout != null) {
					bout.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Completion needs an uninterrupted loop, an opened stream and at least the expected
			// byte count; a stop request or short read leaves the partial file for the next
			// resume.
			if (resume && in != null && downloaded >= contentLength) {
				handlePostDownloadProcess(contentLength);
			}
		} catch (Exception e) {
			setStatusNotify(ZipDownloadService.DOWNLOAD_ERROR,e.getMessage());
			e.printStackTrace();
		} finally {
			// A second close releases streams left open when an exception skipped the first close.
			try {
				if (in != null) {
					in.close();
				}
				if (bout != null) {
					bout.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Notifies the listeners that the zip download is complete.
	 * @param contentLength the total content length of the zip
	 */
	private void handlePostDownloadProcess(int contentLength) {
		// Only broadcasts DOWNLOAD_COMPLETE; extraction is not started here.
		setStatusNotify(ZipDownloadService.DOWNLOAD_COMPLETE,"handlePostDownloadProcess(),Issued Downloaded Succesfully");
	}
	
	  
    /**
     * Runs on the calling thread and reads the zip at destinationPath, so the download has to have
     * finished writing it.
     */
    public void extractZip() {
    	if (zipExtracted) {
			setStatusNotify(ZipDownloadService.ZIP_EXTRACTED,"Zip already extracted");
			return;
		}
    	setStatusNotify(ZipDownloadService.ZIP_EXTRACTING,"Zip extraction initiated");
    	
    	Log.d("Zip download service", "count1");

		FileInputStream fileInput = null;
		ZipInputStream zipInput = null;

		try {

			// Every entry is resolved relative to this directory, and the containment checks below
			// compare against it.
			String _location = FileSystemUtility.getAlbumDirectoryPath(this.fileName, this);
			
			// Throws IllegalStateException for a small, empty or unreadable zip; the catch below
			// turns that into ZIP_EXTRACT_ERROR before any entry is written.
			int count = calculateTotalNumberOfFilesInZip();
			
			Log.d("Zip download service", "count:"+count);
			fileInput = new FileInputStream(destinationPath);
			zipInput = new ZipInputStream(fileInput);
			ZipEntry ze = null;
			int cnt = 0;
			while ((ze = zipInput.getNextEntry()) != null) {
				String name = ze.getName();
				String zipDirPath = "";
				int index = name.lastIndexOf("/");
				// Both the entry and its parent folder must resolve inside the target; a name like
				// "../x.jpg" aborts the whole extraction, and the zip is kept because the delete
				// below is never reached.
				if (!isWithinLocation(_location, name)
						|| (index > 0 && !isWithinLocation(_location, name.substring(0, index)))) {
					throw new IOException("Invalid zip entry: " + name);
				}
				// For "pages/img/a.png" this creates "/pages/img" under the target before the file
				// is written.
				if (index > 0) {
					zipDirPath = "/" + name.substring(0, index);
					dirChecker(zipDirPath, _location);
				}
				if (ze.isDirectory()) {
					dirChecker("/" + name, _location);
				} else {
					cnt++;
					Log.d("Zip download service", "count:"+cnt);
					// Progress reads like "3 of 12", using the count from the first pass over the
					// zip.
					setStatusNotify(ZipDownloadService.ZIP_EXTRACTING_STATUS,cnt + " of " + count);
					extractZipEntry(_location, zipInput, ze);
					zipInput.closeEntry();
				}
			}
			// If everything is fine, by this time zip is extracted
			// delete the downloaded zip file.
			File file = new File(destinationPath);
			// Reached only after every entry succeeded, so a failed extraction keeps the zip for
			// another attempt.
			file.delete();
			setStatusNotify(ZipDownloadService.ZIP_EXTRACTED,"Zip extracted successfully");
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("Zip download service", "count:error");
			setStatusNotify(ZipDownloadService.ZIP_EXTRACT_ERROR,e.getMessage());
		} finally {
			try{
				if (zipInput != null) {
					zipInput.close();
				}
				if (fileInput != null) {
					fileInput.close();
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
    }
    
    /**
     * Uses a separate stream for a full first pass, counting only file entries. Any read error
     * resets the count to zero, and zero becomes an exception.
     */
    private int calculateTotalNumberOfFilesInZip(){
    	int count=0;
    	ZipInputStream zin = null;
		FileInputStream fin = null;
    	try {
			File zipFile = new File(destinationPath);
			fin = new FileInputStream(zipFile);
			zin = new ZipInputStream(fin);
			ZipEntry entry = null;
			if (zipFile.length() > MIN_SIZE_OF_ZIP_FILE_IN_BYTES) {
				while ((entry = zin.getNextEntry()) != null) {
					if (!entry.isDirectory()) {
						count++;
					}
				}
			}
    	}catch(Exception e){
    		count = 0;
    	}finally{
    		try {
    			if (zin != null) {
    	            zin.close();
    			}
    			if (fin != null) {
    	            fin.close();
    			}
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	if (count<=0) {
			throw new IllegalStateException("Invalid zip counter!");
		}
        return count;
    }
    
    /**
     * Canonical paths resolve ".." and symbolic links. The trailing separator stops a sibling such
     * as "album2" from matching base "album".
     */
    private boolean isWithinLocation(String _location, String entryName) {
    	try {
    		String base = new File(_location + "/").getCanonicalPath();
    		String target = new File(_location + "/" + entryName).getCanonicalPath();
    		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
    		return target.equals(base) || target.startsWith(prefix);
    	} catch (IOException e) {
    		return false;
    	}
    }
    
    /**
     * The mkdirs result is not checked; a folder that cannot be created shows up as a write
     * failure for its files.
     */
    private void dirChecker(String dir, String _location) {
        File f = new File(_location + dir);
        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }
    
  	/**
  	 * An existing file is kept and its entry data is left unread; the caller's closeEntry skips
  	 * past it.
  	 */
  	private void extractZipEntry(String _location, ZipInputStream zin, ZipEntry ze) throws IOException {
  		if (!isWithinLocation(_location, ze.getName())) {
  			return;
  		}
  		File file = new File(_location + "/" +ze.getName());
  		if(file.exists()){
  			return;
  		}
  		FileOutputStream fout = null;
  		BufferedOutputStream bout = null;
  		try{
  			fout = new FileOutputStream(_location + "/" +ze.getName());
  			bout = new BufferedOutputStream(fout, 1024);
  			byte[] data = new byte[1024];
  			int x = 0;
  			// read returns -1 at the end of the current entry, not the end of the archive.
  			while ((x = zin.read(data, 0, 1024)) >= 0) {
  				bout.write(data, 0, x);
  			}
  			bout.flush();
  		}catch(Exception e){
  			e.printStackTrace();
  			// A part-written file would be kept by the exists check above, so it is removed.
  			file.delete();
  			throw e;
  		}finally{
  			try{
  				if(bout!=null){
  					bout.close();
  				}
  				if(fout!=null){
  				fout.close();
  				}
  			}catch (Exception e) {
				e.printStackTrace();
			}
  		}
  	}
  	
  	/**
  	 * Entries whose names contain "html" are rewritten with a script injected after "</body>"; all
  	 * other entries go through extractZipEntry unchanged.
  	 */
  	private void extractHtmlZipEntry(String _location, ZipInputStream zin, ZipEntry ze) throws IOException {
		String name = ze.getName();
		if (!name.contains("html")) {
			extractZipEntry(_location, zin, ze);
			return;
		}
		if (!isWithinLocation(_location, name)) {
			return;
		}
		String filePath = _location + "/" + name;
		File file = new File(filePath);
		if (file.exists()) {
			return;
		}
		FileOutputStream fout = null;
		// readLine drops line terminators, so the written page has its lines joined without
		// breaks.
		StringBuffer results  = new StringBuffer();
		try {
			fout = new FileOutputStream(filePath);
			BufferedOutputStream bout = new BufferedOutputStream(fout, 4 * 1024);
			String thisLine;  
            InputStreamReader isr = new InputStreamReader(zin);  
            BufferedReader br = new BufferedReader(isr);  
  
            while ((thisLine = br.readLine()) != null){
                results.append(thisLine);
            }
            String res = results.toString();
            // appends a script after </body> that removes media elements and fixes column layouts
            res = res.replace("</body>", "</body><script language='javascript'>jQuery('audio,video').each(function() {\t\tjQuery(this).remove();});jQuery('div').each(function() {\tjQuery(this).css('overflow','none');\tif((jQuery(this).css('-moz-column-count')&&jQuery(this).css('-moz-column-count')>=1)||(jQuery(this).css('-webkit-column-count')&&jQuery(this).css('-webkit-column-count')>=1)){ \tjQuery(this).css('height','auto'); \t}});</script>");
            
			// Encoded with the platform default charset, as the reader above decoded it.
			bout.write(res.getBytes());
			bout.flush();
		} catch (Exception e) {
			// Unlike extractZipEntry, errors are only logged here, so a part-written file stays
			// and later runs skip it.
			e.printStackTrace();
		} finally {
			if (fout != null) {
				try {
					fout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
  	
}
