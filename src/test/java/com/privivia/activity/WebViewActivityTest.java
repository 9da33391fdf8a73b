/*
 * Drives WebViewActivity and ZipDownloadService against a local HttpServer that each test starts
 * on a free port. The handler serves a zip from the served map, or 2000 zero bytes, and answers a
 * Range header with 206 and Content-Range. ignoreRange, noLength, failing and the hold latch bend
 * the handler to resend everything, stream without a length, fail, or stall. Links reach the
 * activity through its WebViewClient, and the service that Robolectric records is then run by
 * hand. Outcomes are read from toasts, the next started activity, the status broadcasts and the
 * files on disk.
 */
package com.privivia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.privivia.db.SaveAlbumsNew;
import com.privivia.model.Album;
import com.privivia.utils.FileSystemUtility;
import com.selrivan.parser.AlbumListParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private HttpServer server;
    private final Map<String, byte[]> served = new HashMap<String, byte[]>();
    /**
     * These fields are volatile because the handler runs on a server thread while the test thread
     * reads them.
     */
    private volatile String lastRange;
    private volatile int requests;
    private volatile boolean ignoreRange;
    private volatile boolean noLength;
    /**
     * Maps a path to the HTTP status sent in place of 200 or 206.
     */
    private final Map<String, Integer> failing = new HashMap<String, Integer>();
    /** Each response waits for this, so a test can act while the service waits for it. */
    private CountDownLatch hold = new CountDownLatch(0);
    private ActivityController<WebViewActivity> controller;
    private WebViewActivity page;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests++;
            try {
                // With the default latch of count 0 this returns at once. startHeldDownload swaps
                // in a latch of count 1 to stall responses.
                hold.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            String path = exchange.getRequestURI().getPath();
            byte[] body = served.getOrDefault(path, new byte[2000]);
            lastRange = exchange.getRequestHeaders().getFirst("Range");
            // Keeps only the digits of the header, so "bytes=50000-" gives 50000. With ignoreRange
            // the whole body goes out with a 200 even though a range was asked for.
            int from = lastRange == null || ignoreRange ? 0 : Integer.parseInt(lastRange.replaceAll("\\D", ""));
            if (from > 0) {
                exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            }
            // A response length of 0 makes HttpServer use chunked encoding, so with noLength the
            // client gets no Content-Length. failing replaces the status, but the body is still
            // sent.
            exchange.sendResponseHeaders(failing.getOrDefault(path, from > 0 ? 206 : 200), noLength ? 0 : body.length - from);
            OutputStream out = exchange.getResponseBody();
            out.write(body, from, body.length - from);
            out.close();
        });
        server.start();
        controller = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("URL", url("/index.html"))).setup();
        page = controller.get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private WebView webView() {
        return (WebView) page.findViewById(R.id.wv_webpage);
    }

    private boolean clickLink(String link) {
        WebViewClient client = shadowOf(webView()).getWebViewClient();
        // Calls the client the activity installed, as the WebView would for a tapped link. True
        // means the activity took over the link.
        return client.shouldOverrideUrlLoading(webView(), link);
    }

    /**
     * The host's part: Robolectric records the started service, the test runs it. A restart after
     * the host kills it is to get the same intent back.
     */
    private ServiceController<ZipDownloadService> runStartedService() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ZipDownloadService.class.getName(), started.getComponent().getClassName());
        ServiceController<ZipDownloadService> service = Robolectric.buildService(ZipDownloadService.class, started).create();
        // Called by hand with startId 1. secondStartDuringADownloadStartsNoOther repeats the call
        // with startId 2.
        assertEquals(Service.START_REDELIVER_INTENT, service.get().onStartCommand(started, 0, 1));
        return service;
    }

    private static List<Integer> statuses() {
        // Returns the statuses of every broadcast sent so far, in order. A broadcast without the
        // extra counts as 0.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .map(sent -> sent.getIntExtra("status", 0)).toList();
    }

    private static int lastStatus() {
        return statuses().get(statuses().size() - 1);
    }

    /** Gives a download thread that should have ended the time to show it did not. */
    private static void settle() throws InterruptedException {
        // Waits 500 ms of wall time, then idles so that anything posted to the main thread in that
        // time is run.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // Polls every 20 ms for up to 20 seconds, idling the main looper each round so posted
        // callbacks run. The final assert fails the test on timeout. MyAlbumsTest uses this helper
        // too.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static byte[] zip(String... names) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        // A fixed seed gives the same bytes on every run. Random data does not compress, so three
        // 40000-byte entries make a zip of over 120000 bytes, longer than the 50000-byte prefix
        // the resume tests use.
        Random random = new Random(7);
        for (String name : names) {
            byte[] data = new byte[40000];
            random.nextBytes(data);
            zip.putNextEntry(new ZipEntry(name));
            zip.write(data);
            zip.closeEntry();
        }
        zip.close();
        return bytes.toByteArray();
    }

    private File albumFolder(String name) {
        return new File(FileSystemUtility.getAlbumDirectoryPath(name, page));
    }

    private File albumList() {
        return new File(FileSystemUtility.getParentAlbumFolderPath(page), "album_list.xml");
    }

    private void downloadAndWait(String link) throws Exception {
        clickLink(link);
        runStartedService();
        // Ends on whichever comes first, a toast or a started activity, since success and the
        // extraction failures end differently.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                || shadowOf(page).peekNextStartedActivity() != null);
    }

    @Test
    public void pageLoadsWithProgressAndPlainLinksStartNothing() {
        assertEquals(url("/index.html"), shadowOf(webView()).getLastLoadedUrl());
        View progress = page.findViewById(R.id.pb_webpage);
        WebViewClient client = shadowOf(webView()).getWebViewClient();
        // The page callbacks are invoked directly. Each start shows the progress bar, each finish
        // hides it, and a second start shows it again.
        client.onPageStarted(webView(), url("/next.html"), null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        client.onPageFinished(webView(), url("/next.html"));
        assertEquals(View.GONE, progress.getVisibility());
        client.onPageStarted(webView(), url("/last.html"), null);
        assertEquals(View.VISIBLE, progress.getVisibility());

        // A link that is not a zip is left to the WebView, and no download service is started.
        assertFalse(clickLink(url("/next.html")));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void zipLinkIsDownloadedExtractedAndRecorded() throws Exception {
        served.put("/albums/summer.zip", zip("1.jpg", "2.jpg", "3.jpg"));
        downloadAndWait(url("/albums/summer.zip"));

        String progress = ((TextView) page.findViewById(R.id.tv_download_progress)).getText().toString();
        // The backreference \1 requires the downloaded amount to equal the total, with the size
        // under 1 MB and one or two decimals.
        assertTrue(progress, progress.matches("Downloading (0\\.\\d{1,2})MB of \\1MB"));
        // Exactly the three entries must be present, so the downloaded zip must not remain in the
        // folder after extraction.
        assertEquals(Arrays.asList("1.jpg", "2.jpg", "3.jpg"), Arrays.asList(albumFolder("summer").list()).stream().sorted().toList());
        assertEquals(url("/albums/summer.zip"), AlbumListParser.parse(new FileInputStream(albumList())).get(0).getSourceUrl());
        assertEquals(MyAlbumScreen.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    private void resumeHalfDownloadedSummer() throws Exception {
        byte[] whole = zip("1.jpg", "2.jpg", "3.jpg");
        served.put("/summer.zip", whole);
        albumFolder("summer").mkdirs();
        // A 50000-byte prefix of the zip already in the album folder is where the service resumes
        // from.
        Files.write(new File(albumFolder("summer"), "summer.zip").toPath(), Arrays.copyOf(whole, 50000));
        downloadAndWait(url("/summer.zip"));

        // The service must ask for the rest starting at the prefix length.
        assertEquals("bytes=50000-", lastRange);
        assertEquals(3, albumFolder("summer").list().length);
        assertEquals(MyAlbumScreen.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void partialZipIsResumedWithRange() throws Exception {
        resumeHalfDownloadedSummer();
    }

    @Test
    public void serverIgnoringRangeSendsTheWholeZipAgain() throws Exception {
        // The server answers the ranged request with all bytes and a 200. Appending those bytes to
        // the prefix would give a broken zip, so the three extracted files show the file was
        // started over.
        ignoreRange = true;
        resumeHalfDownloadedSummer();
    }

    @Test
    public void resumeWithoutALengthReadsTheRest() throws Exception {
        // The reply is chunked, with no length, so the service must read to the end of the stream.
        noLength = true;
        resumeHalfDownloadedSummer();
    }

    /** Starts a download that the server answers once hold is counted down. */
    private ServiceController<ZipDownloadService> startHeldDownload() throws Exception {
        served.put("/summer.zip", zip("1.jpg", "2.jpg", "3.jpg"));
        hold = new CountDownLatch(1);
        clickLink(url("/summer.zip"));
        return runStartedService();
    }

    @Test
    public void secondStartDuringADownloadStartsNoOther() throws Exception {
        ServiceController<ZipDownloadService> service = startHeldDownload();
        // A second start for the same intent arrives while the first download is stalled; only one
        // request may reach the server.
        service.get().onStartCommand(service.getIntent(), 0, 2);
        hold.countDown();
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);

        assertEquals(1, requests);
        assertEquals(3, albumFolder("summer").list().length);
    }

    @Test
    public void destroyedServiceEndsItsDownload() throws Exception {
        ServiceController<ZipDownloadService> service = startHeldDownload();
        // Destroying only after the request is in means the download thread is blocked waiting on
        // the server's response.
        waitFor(() -> requests == 1);
        service.destroy();
        hold.countDown();
        settle();

        // Releasing the response after destroy must not let the thread complete the album: its
        // last broadcast is paused.
        assertEquals(ZipDownloadService.DOWNLOAD_PAUSED, lastStatus());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    private int lastStatusOfDownloading(String path) throws Exception {
        clickLink(url(path));
        runStartedService();
        // Waits for an error status and then settles, so a status sent after the error would be
        // the one returned.
        waitFor(() -> statuses().contains(ZipDownloadService.DOWNLOAD_ERROR));
        settle();
        return lastStatus();
    }

    @Test
    public void missingZipEndsInAnError() throws Exception {
        failing.put("/gone.zip", 404);
        assertEquals(ZipDownloadService.DOWNLOAD_ERROR, lastStatusOfDownloading("/gone.zip"));
    }

    @Test
    public void serverErrorWithoutALengthIsNotReportedComplete() throws Exception {
        noLength = true;
        // A 500 with a chunked body of 2000 zero bytes; the error must be the final status, not
        // followed by a completion.
        failing.put("/broken.zip", 500);
        assertEquals(ZipDownloadService.DOWNLOAD_ERROR, lastStatusOfDownloading("/broken.zip"));
    }

    @Test
    public void listedAlbumIsNotDownloadedAgain() {
        Album album = new Album();
        album.setSourceUrl(url("/summer.zip"));
        album.setDestUrl(albumFolder("summer").getPath());
        // updateFile writes the list into the parent folder, so that folder is created first.
        FileSystemUtility.createDirectory(null, FileSystemUtility.getParentAlbumFolderPath(page));
        SaveAlbumsNew.updateFile(album, page);

        clickLink(url("/summer.zip"));
        assertEquals("This Album i already downloaded!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void backDuringDownloadStopsItAndRemovesTheAlbum() {
        clickLink(url("/summer.zip"));
        // The album folder exists as soon as the link is taken, before the service runs.
        assertTrue(albumFolder("summer").isDirectory());

        page.onBackPressed();
        assertFalse(albumFolder("summer").exists());
        assertEquals(ZipDownloadService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertEquals(DashboardScreen.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void entryLeavingTheAlbumFolderFailsExtraction() throws Exception {
        // The "../x" entry would land in the parent album folder if it were extracted as named.
        served.put("/evil.zip", zip("1.jpg", "../x"));
        downloadAndWait(url("/evil.zip"));

        assertEquals("Zip extraction failed", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(FileSystemUtility.getParentAlbumFolderPath(page), "x").exists());
        // On this failure the downloaded zip stays and no list is written, so the album is not
        // recorded.
        assertTrue(new File(albumFolder("evil"), "evil.zip").exists());
        assertFalse(albumList().exists());
    }

    @Test
    public void zipOfAtMostThousandBytesFailsExtraction() throws Exception {
        // A 1000-byte body of zeros is expected to fail extraction without moving to another
        // screen.
        served.put("/tiny.zip", new byte[1000]);
        downloadAndWait(url("/tiny.zip"));

        assertEquals("Zip extraction failed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
