/*
 * Shows a web page full screen and, when the user follows a link whose URL contains "zip",
 * downloads and installs that album. startDownload skips albums whose source URL is already in
 * album_list.xml, stores the new album in the shared CommonStateParams.currentAlbum and starts
 * ZipDownloadService. DataUpdateReceiver turns the service's broadcasts into a progress panel. On
 * DOWNLOAD_COMPLETE it runs UnzippingAsyncTask, whose extractZip writes every entry into the album
 * folder and rejects any entry that resolves outside it. currentAlbum must stay set from
 * startDownload until extraction ends, because the receiver, the extractor and back navigation all
 * read it.
 */
package com.privivia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privivia.db.SaveAlbumsNew;
import com.privivia.model.Album;
import com.privivia.utils.CommonUtil;
import com.privivia.utils.ConfigurationParams;
import com.privivia.utils.FileSystemUtility;
import com.selrivan.config.CommonStateParams;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class WebViewActivity extends Activity {
    private WebView mWebView;
    private String mUrl;
    private ProgressBar mProgressBar;
    /**
     * calculateTotalNumberOfFilesInZip treats a zip of this size or smaller as empty and then
     * throws, so its extraction fails: a 1000-byte file is not scanned, a 1001-byte file is.
     */
    public static final int MIN_SIZE_OF_ZIP_FILE_IN_BYTES = 1000;
    ProgressDialog progressDialog;
    /**
     * Byte counts from the latest broadcast: the bytes received so far and the total size, used as
     * the progress and maximum of the download bar.
     */
    private int download;
    private int contentLength;
    private DataUpdateReceiver dataUpdateReceiver;
    private RelativeLayout mRlDownloadView;
    /**
     * Last status code received; the switch in onReceive acts on it.
     */
    private int status;
    /**
     * Holds what inflate returned for the download panel; it is cleared and set again on every
     * broadcast.
     */
    private RelativeLayout dlRelativeLayout;
    private ProgressBar pbDownload;
    private Button btnStop;
    private Button btnClose;
    private TextView pbTxtView;
    private LayoutInflater inflater;
    /**
     * Back navigation deletes the album folder only while this is false, so a finished album is
     * kept.
     */
    private boolean isExtractionComplete;
    private boolean isDownloadInProgress;
    /**
     * Last service intent built; startDownload and stopDownloading both overwrite it.
     */
    private Intent intent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on and hides the status bar while pages load and albums download.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_webpage);
        // The launching intent must carry a "URL" extra; getExtras returns null for an intent
        // without extras.
        mUrl = getIntent().getExtras().getString("URL");
        isExtractionComplete = false;
        isDownloadInProgress = false;
        // Clears any album left from an earlier session so onBackPressed does not delete its
        // folder.
        CommonStateParams.currentAlbum = null;
        initializeViews();
    }

    private void initializeViews() {
        mWebView = (WebView) findViewById(R.id.wv_webpage);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_webpage);
        WebSettings wvSettings = mWebView.getSettings();
        wvSettings.setJavaScriptEnabled(true);
        wvSettings.setPluginState(WebSettings.PluginState.ON);
        mRlDownloadView = (RelativeLayout) findViewById(R.id.rl_download_update);
        inflater = (LayoutInflater) this.getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mWebView.loadUrl(mUrl);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The substring test matches "zip" anywhere in the URL, including the host or
                // query, not only a .zip ending.
                if (url.contains("zip")) {
                    String fileName = FileSystemUtility.getEndingFileOrFolderName(url);
                    Log.d("TAG", "fileName:" + fileName);
                    // The flag is set at the start of startDownload. It is cleared by back
                    // navigation, successful extraction or a failure to read the album list, so
                    // later zip links are ignored until then.
                    if (!isDownloadInProgress) {
                        Log.d("TAG", "URL:" + url);
                        startDownload(url);
                    }
                }
                // The default WebViewClient returns false here, so the WebView also loads the
                // clicked URL itself while the service downloads it.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The page spinner is shown while a page loads and hidden when it finishes.
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // A download was started but not extracted, so its partial album folder is removed. The
        // folder name is derived from the source URL the same way startDownload derives it.
        if (!(isExtractionComplete) && (CommonStateParams.currentAlbum != null)) {
            FileSystemUtility.removeAlbumDirectory(this, FileSystemUtility.getFileNameWithoutExtension(FileSystemUtility.getEndingFileOrFolderName(CommonStateParams.currentAlbum.getSourceUrl())));
        }
        // Stops the service and resets the shared state, so a new session starts without an album.
        stopDownloading();
        isDownloadInProgress = false;
        CommonStateParams.currentAlbum = null;
        Intent openHomePage = new Intent(WebViewActivity.this, DashboardScreen.class);
        startActivity(openHomePage);
        finish();
    }

    /**
     * The parent and album folders are created before the album list is checked, so they exist
     * even when the album turns out to be downloaded already. The service is started in three
     * cases: there is no list file, the list is empty, or the URL is not in it.
     */
    private void startDownload(String url) {
        isDownloadInProgress = true;
        String fileName = FileSystemUtility.getEndingFileOrFolderName(url);
        String fileNameWithOutExt = FileSystemUtility.getFileNameWithoutExtension(fileName);
        Log.d("TAG", "fileName" + fileName);
        Log.d("TAG", "fileNameWithOutExt:" + fileNameWithOutExt);
        FileSystemUtility.createDirectory(null, FileSystemUtility
                .getParentAlbumFolderPath(WebViewActivity.this));
        FileSystemUtility.createAlbumDirectory(fileNameWithOutExt, WebViewActivity.this);
        Album album = new Album();
        album.setSourceUrl(url);
        // destLocation is the zip path sent to the service. Extraction later opens destUrl, a
        // separator, the name and FILE_EXT_ZIP instead.
        String destLocation = FileSystemUtility.getZipFilePath(fileNameWithOutExt, WebViewActivity.this);
        Log.d("WebViewActivity", "destLocation:" + destLocation);
        album.setDestUrl(FileSystemUtility.getAlbumDirectoryPath(fileNameWithOutExt, WebViewActivity.this));
        album.name = fileNameWithOutExt;

        try {
            File file = new File(FileSystemUtility.getParentAlbumFolderPath(WebViewActivity.this), "album_list.xml");
            if (file.exists()) {
                ArrayList<Album> albums = SaveAlbumsNew.readFile(file);
                if (albums.size() > 0) {
                    if (!isAlbumDownloaded(albums, album)) {
                        // currentAlbum is set only just before the service starts; the receiver
                        // and the extraction task read it later.
                        CommonStateParams.currentAlbum = album;
                        Bundle mBundle = new Bundle();
                        // Bundle keys: issueDownloadPath holds the target zip path,
                        // issueDownloadUrl the source URL, filename the album name without
                        // extension.
                        mBundle.putString("issueDownloadPath", destLocation);
                        mBundle.putString("issueDownloadUrl", CommonStateParams.currentAlbum.getSourceUrl());
                        mBundle.putString("filename", CommonStateParams.currentAlbum.name);
                        intent = new Intent(this, ZipDownloadService.class);
                        intent.putExtras(mBundle);
                        startService(intent);
                    } else {
                        Toast.makeText(this, "This Album i already downloaded!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    CommonStateParams.currentAlbum = album;
                    Bundle mBundle = new Bundle();
                    mBundle.putString("issueDownloadPath", destLocation);
                    mBundle.putString("issueDownloadUrl", CommonStateParams.currentAlbum.getSourceUrl());
                    mBundle.putString("filename", CommonStateParams.currentAlbum.name);
                    intent = new Intent(this, ZipDownloadService.class);
                    intent.putExtras(mBundle);
                    startService(intent);
                }
            } else {
                CommonStateParams.currentAlbum = album;
                Bundle mBundle = new Bundle();
                mBundle.putString("issueDownloadPath", destLocation);
                mBundle.putString("issueDownloadUrl", CommonStateParams.currentAlbum.getSourceUrl());
                mBundle.putString("filename", CommonStateParams.currentAlbum.name);
                intent = new Intent(this, ZipDownloadService.class);
                intent.putExtras(mBundle);
                startService(intent);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            isDownloadInProgress = false;
        } catch (IOException e) {
            e.printStackTrace();
            isDownloadInProgress = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver exists only between onResume and onPause, so broadcasts sent while the
        // activity is paused are not seen. The null check prevents a second registration.
        if (dataUpdateReceiver == null) {
            dataUpdateReceiver = new DataUpdateReceiver();
            IntentFilter intentFilter = new IntentFilter(
                    "ZipDownloadService.notify");
            // Only senders holding the app's signature permission reach it.
            registerReceiver(dataUpdateReceiver, intentFilter,
                    "com.privivia.activity.permission.DOWNLOAD_STATUS", null);
        }
    }

    /**
     * Each broadcast rebuilds the download panel from scratch and then changes it according to the
     * status code.
     */
    private class DataUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("WebViewActivity", "DataUpdateReceiver");
            if (intent.getAction().equals("ZipDownloadService.notify")) {
                Bundle mBundle = intent.getExtras();
                if (mBundle != null) {
                    status = mBundle.getInt("status");
                    String message = mBundle.getString("message");
                    download = mBundle.getInt("downloaded");
                    contentLength = mBundle.getInt("contentLength");
                    // Sizes use 1,000,000 bytes per MB: a contentLength of 2500000 is shown as
                    // 2.5.
                    String totalMb = CommonUtil.roundTwoDecimals(contentLength / 1000000.0);
                    mRlDownloadView.setVisibility(View.VISIBLE);
                    // inflate with attachToRoot true returns the root, so dlRelativeLayout is
                    // mRlDownloadView itself. removeAllViews therefore clears the previous panel
                    // and stops copies from piling up.
                    if (dlRelativeLayout != null) {
                        dlRelativeLayout.removeAllViews();
                        dlRelativeLayout = null;
                    }
                    dlRelativeLayout = (RelativeLayout) inflater.inflate(R.layout.download_view,
                            mRlDownloadView, true);
                    pbDownload = (ProgressBar) dlRelativeLayout.findViewById(R.id.progressBar1);
                    btnClose = (Button) dlRelativeLayout.findViewById(R.id.btn_close);
                    btnStop = (Button) dlRelativeLayout.findViewById(R.id.btn_pause);
                    pbTxtView = (TextView) dlRelativeLayout.findViewById(R.id.tv_download_progress);
                    // The maximum and progress are raw byte counts held in ints.
                    pbDownload.setMax(contentLength);
                    pbDownload.setProgress(download);
                    pbDownload.invalidate();
                    pbTxtView.setText(CommonUtil.formatMessage(
                            ConfigurationParams.DOWNLOADING_MSG,
                            CommonUtil.roundTwoDecimals(download / 1000000.0), totalMb));
                    // Status codes not listed here leave only the progress bar and text set above.
                    switch (status) {
                        case ZipDownloadService.ZIP_EXTRACTED:
                            // The album is recorded in the list file so that startDownload treats
                            // its URL as downloaded.
                            SaveAlbumsNew.updateFile(CommonStateParams.currentAlbum, WebViewActivity.this);
                            pbDownload.setVisibility(View.GONE);
                            pbTxtView.setVisibility(View.VISIBLE);
                            pbTxtView.setText("zip extraction is complete");
                            btnStop.setVisibility(View.INVISIBLE);
                            isExtractionComplete = true;
                            break;
                        case ZipDownloadService.ZIP_EXTRACTING_STATUS:
                            pbTxtView.setText("\t\tExtracting..." + message);
                            pbDownload.setVisibility(View.GONE);
                            btnStop.setVisibility(View.INVISIBLE);
                            break;
                        // The panel is hidden and extraction runs in this activity, reading the
                        // zip through currentAlbum.
                        case ZipDownloadService.DOWNLOAD_COMPLETE:
                            pbTxtView.setVisibility(View.GONE);
                            pbDownload.setVisibility(View.GONE);
                            btnStop.setVisibility(View.GONE);
                            mRlDownloadView.setVisibility(View.GONE);
                            new UnzippingAsyncTask().execute();
                            break;
                        case ZipDownloadService.ZIP_EXTRACTING:
                            pbTxtView.setText(message);
                            pbDownload.setVisibility(View.GONE);
                            btnStop.setVisibility(View.INVISIBLE);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Scans in order and stops at the first exact, case-sensitive source URL match. equals is
     * called on each stored album's URL, so stored albums need a non-null URL.
     */
    private boolean isAlbumDownloaded(ArrayList<Album> albums, Album albm) {
        boolean found = false;
        for (Album album : albums) {
            if (album.getSourceUrl().equals(albm.getSourceUrl())) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Shows a dialog the user cannot cancel, runs extractZip on a background thread, then on the
     * UI thread either finishes the album or shows a toast. After a failure the flags and
     * currentAlbum are left as they are.
     */
    private class UnzippingAsyncTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true, "Unziping");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean isExtracted = extractZip();
            Log.d("WebViewActivity", "alex>>zip extraction status:"
                    + isExtracted);
            return isExtracted;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.d("WebViewActivity", "alex>>onPostExecute:" +
                    result);
            super.onPostExecute(result);
            showProgressDialog(false, "");
            if (result) {
                // Success records the album and clears all download state before stopping the
                // service and opening MyAlbumScreen in place of this activity.
                SaveAlbumsNew.updateFile(CommonStateParams.currentAlbum, WebViewActivity.this);
                isExtractionComplete = true;
                isDownloadInProgress = false;
                CommonStateParams.currentAlbum = null;
                WebViewActivity.this.stopDownloading();
                Intent openMyAlbum = new Intent(WebViewActivity.this, MyAlbumScreen.class);
                startActivity(openMyAlbum);
                finish();
            } else {
                Toast.makeText(WebViewActivity.this, "Zip extraction failed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Any dialog already shown is dismissed first, so at most one is shown; show set to false only
     * dismisses.
     */
    private void showProgressDialog(boolean show, String message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        if (show) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Copies every entry of the album zip into the album folder with a 2048-byte buffer. It
     * returns false on the first IOException, including an entry rejected by the path check.
     */
    private boolean unpackZip() {
        InputStream is;
        ZipInputStream zis;

        try {
            is = new FileInputStream(CommonStateParams.currentAlbum.getDestUrl() +
                    File.separator + CommonStateParams.currentAlbum.name + FileSystemUtility.FILE_EXT_ZIP);
            zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry mZipEntry;

            byte[] buffer = new byte[2048];

            while ((mZipEntry = zis.getNextEntry()) != null) {
                String filename = mZipEntry.getName();
                String albumPath = FileSystemUtility.getAlbumDirectoryPath(CommonStateParams.currentAlbum.name, WebViewActivity.this);
                // The path is checked both with and without a "/" in between, because albumPath
                // may or may not end in a separator.
                if (!isInsideDirectory(albumPath, albumPath + filename)
                        || !isInsideDirectory(albumPath, albumPath + "/" + filename)) {
                    zis.close();
                    throw new IOException("Zip entry outside album folder: " + filename);
                }
                if (mZipEntry.isDirectory()) {
                    File dir = new File(FileSystemUtility.getAlbumDirectoryPath(CommonStateParams.currentAlbum.name, WebViewActivity.this) + "/" + filename);
                    dir.mkdirs();
                    continue;
                }
                /** Unzipping the album file into similar zip file name folder. */
                FileOutputStream fout = new FileOutputStream(FileSystemUtility.getAlbumDirectoryPath(CommonStateParams.currentAlbum.name, WebViewActivity.this) + "/" + filename);

                int count = 0;
                while ((count = zis.read(buffer)) != -1) {
                    fout.write(buffer, 0, count);
                }

                fout.close();
                zis.closeEntry();
            }
            zis.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    // extracts the downloaded album zip into the album folder and deletes the zip on success
    public boolean extractZip() {
        Log.d("Zip download service", "In extractZip");
        boolean isExtractionSucc;
        FileInputStream fin = null;
        ZipInputStream zin = null;
        // counter counts only file entries, so it can be compared with the file count from
        // calculateTotalNumberOfFilesInZip.
        int counter = 0;
        try {
            String location = FileSystemUtility.getAlbumDirectoryPath(CommonStateParams.currentAlbum.name, WebViewActivity.this);
            // This throws IllegalStateException for a small or fileless zip; the catch below turns
            // that into a false result.
            int count = calculateTotalNumberOfFilesInZip();
            Log.d("Zip download service", "count:" + count);
            fin = new FileInputStream(CommonStateParams.currentAlbum.getDestUrl() +
                    File.separator + CommonStateParams.currentAlbum.name + FileSystemUtility.FILE_EXT_ZIP);
            zin = new ZipInputStream(fin);
            isExtractionSucc = true;
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {
                String name = ze.getName();
                int index = name.lastIndexOf("/");
                // The entry is checked joined with "/", as dirChecker and extractZipEntry join it.
                // Its parent folder is checked too, since it is created before the entry itself.
                // Any entry that fails a check aborts the whole extraction, which reports false.
                if (!isInsideDirectory(location, location + "/" + name)
                        || (index > 0 && !isInsideDirectory(location, location + "/" + name.substring(0, index)))) {
                    throw new IOException("Zip entry outside album folder: " + name);
                }
                // The parent folder is made before the entry: for "photos/a.jpg", index is 6 and
                // "/photos" is created under location. For "a.jpg", index is -1 and nothing is
                // created.
                if (index > 0) {
                    dirChecker("/" + name.substring(0, index), location);
                }
                if (ze.isDirectory()) {
                    // A directory entry such as "dir/" creates "/dir" as its parent and then
                    // "/dir/" here; both name the same folder.
                    dirChecker("/" + name, location);
                } else {
                    counter++;
                    Log.d("Zip download service", "count:" + counter);
                    isExtractionSucc = extractZipEntry(location, zin, ze);
                    zin.closeEntry();
                    // stop at the first failed entry, or once every counted file is extracted
                    if (!isExtractionSucc || counter == count) {
                        break;
                    }
                }
            }
            // The zip is deleted only after success, so a failed run leaves it in place.
            if (isExtractionSucc) {
                File file = new File(CommonStateParams.currentAlbum.getDestUrl() +
                        File.separator + CommonStateParams.currentAlbum.name + FileSystemUtility.FILE_EXT_ZIP);
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            isExtractionSucc = false;
            Log.d("Zip download service", "count:error");
        } finally {
            try {
                if (zin != null) {
                    zin.close();
                }
                if (fin != null) {
                    fin.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                isExtractionSucc = false;
            }
        }
        return isExtractionSucc;
    }


    // to calculate no. of files in a zip - Extraction
    private int calculateTotalNumberOfFilesInZip() {
        File zipFile;
        FileInputStream fin = null;
        ZipInputStream zin = null;
        int counter = 0;
        Log.d("Zip download service", "calculateTotalNumberOfFilesInZip");
        try {
            zipFile = new File(CommonStateParams.currentAlbum.getDestUrl() + File.separator + CommonStateParams.currentAlbum.name + FileSystemUtility.FILE_EXT_ZIP);
            fin = new FileInputStream(zipFile);
            zin = new ZipInputStream(fin);
            // The zip is opened before its size is checked, so the finally block closes it in both
            // cases.
            long fileSize = zipFile.length();
            if (fileSize > MIN_SIZE_OF_ZIP_FILE_IN_BYTES) {
                ZipEntry ze = null;
                while ((ze = zin.getNextEntry()) != null) {
                    if (ze.isDirectory()) {
                        continue;
                    } else {
                        Log.d("Zip download service", "counter:" + counter);
                        counter++;
                    }
                }
            } else {
                Log.d("Zip download service", "in else");
                counter = 0;
            }

        } catch (Exception e) {
            Log.d("Zip download service", "Exception");
            counter = 0;

        } finally {
            try {
                if (zin != null) {
                    zin.close();
                }
                if (fin != null) {
                    fin.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("Zip download service", "Exception>>");
            }
            Log.d("Zip download service", "finally");
        }
        // A count of zero or less is never returned; callers get IllegalStateException instead.
        if (counter <= 0) {
            throw new IllegalStateException("Invalid zip counter!");
        }
        Log.d("Zip download service", "calculating is done>>");
        return counter;
    }

    /**
     * Canonical paths resolve ".", ".." and symbolic links before the test. The separator suffix
     * keeps a sibling from passing: with base "/a/album1", "/a/album10/x" fails and "/a/album1/x"
     * passes.
     */
    private boolean isInsideDirectory(String base, String path) throws IOException {
        String basePath = new File(base).getCanonicalPath();
        String targetPath = new File(path).getCanonicalPath();
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }

    private void dirChecker(String dir, String _location) {
        // The parts are joined as given, so dir must start with "/".
        File f = new File(_location + dir);

        if (!f.isDirectory()) {
            // The result of mkdirs is not checked; a folder that could not be made shows up when
            // the file is opened.
            f.mkdirs();
        }
    }

    // extracts one zip entry (file entry)
    private boolean extractZipEntry(String _location, ZipInputStream zin,
                                    ZipEntry ze) {
        FileOutputStream fout  = null;
        BufferedOutputStream bout = null;
        boolean returnVal = false;
        try {
            // The entry name is joined with "/", matching the path extractZip checked.
            fout = new FileOutputStream(_location + "/" + ze.getName());
            bout = new BufferedOutputStream(fout, 1024);
            byte[] data = new byte[1024];
            int count = -1;
            // Reads to the end of the current entry: read returns -1 there, not at the end of the
            // whole zip.
            while ((count = zin.read(data, 0, 1024)) >= 0) {
                bout.write(data, 0, count);
            }
            returnVal = true;
        } catch (Exception e) {
            // Any failure while opening or writing makes the result false.
            returnVal = false;
        } finally {
            try {
                if (bout != null) {
                    bout.close();
                }
                if (fout != null) {
                    fout.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A return in finally replaces returnVal, so a failed close reports false even if
                // every byte was written.
                return false;
            }
        }
        return returnVal;
    }

    public void stopDownloading() {
        // stopService targets the ZipDownloadService class, so it stops the service whichever
        // intent started it.
        intent = new Intent(this, ZipDownloadService.class);
        stopService(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume; clearing the field lets onResume register a
        // new receiver.
        if (dataUpdateReceiver != null) {
            unregisterReceiver(dataUpdateReceiver);
            dataUpdateReceiver = null;
        }
    }
}
