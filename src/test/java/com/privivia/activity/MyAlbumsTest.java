/*
 * Exercises the album grid, the delete dialog, the album list file and the page viewer under
 * Robolectric on a 360x640dp xhdpi screen, which is 720x1280 pixels. setUp records two albums in
 * order: summer with four pages and winter with one, each page a 300x400 JPEG. openViewer goes
 * from the first grid cell to a running MyAlbumViewer. The swipe and loaded helpers drive the
 * pager and inspect the page state that MyAlbumViewer keeps in CommonStateParams.
 */
package com.privivia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static com.privivia.activity.WebViewActivityTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.privivia.db.SaveAlbumsNew;
import com.privivia.model.Album;
import com.privivia.utils.FileSystemUtility;
import com.selrivan.config.CommonStateParams;
import com.selrivan.config.ScreenDimensionChecker;
import com.selrivan.config.ScreenDimensionChecker.STANDARD_SCREEN_SIZE;
import com.selrivan.parser.AlbumListParser;
import com.selrivan.parser.RemoveAlbum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyAlbumsTest {

    private File albumList;

    @Before
    public void setUp() throws Exception {
        // This is the same file that MyAlbumScreen reads, so the grid checks and the list checks
        // look at one source.
        albumList = new File(FileSystemUtility.getParentAlbumFolderPath(RuntimeEnvironment.getApplication()), "album_list.xml");
        addAlbum("summer", 4);
        addAlbum("winter", 1);
    }

    private void addAlbum(String name, int pages) throws Exception {
        File folder = new File(FileSystemUtility.getAlbumDirectoryPath(name, RuntimeEnvironment.getApplication()));
        folder.mkdirs();
        for (int i = 1; i <= pages; i++) {
            Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
            // Each page gets its own red value, from 40 up to 160 for four pages, so the pages
            // differ in content.
            bitmap.eraseColor(Color.rgb(40 * i, 90, 200));
            FileOutputStream out = new FileOutputStream(new File(folder, i + ".jpg"));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        }
        Album album = new Album();
        album.setSourceUrl("http://127.0.0.1/albums/" + name + ".zip");
        album.setDestUrl(folder.getPath());
        // updateFile appends, so summer, which is added first, becomes grid cell 0 and winter
        // becomes cell 1.
        SaveAlbumsNew.updateFile(album, RuntimeEnvironment.getApplication());
    }

    private static ArrayList<Album> listed(File albumList) throws Exception {
        // Parses the file directly rather than through MyAlbumScreen, so a malformed file surfaces
        // as the parser's exception.
        return AlbumListParser.parse(new FileInputStream(albumList));
    }

    private static View cell(MyAlbumScreen screen, int position) {
        // Idling the main looper runs the pending layout pass, so the grid's cells exist before
        // getChildAt is called.
        shadowOf(Looper.getMainLooper()).idle();
        return ((GridView) screen.findViewById(R.id.gv_my_album)).getChildAt(position);
    }

    private static boolean loaded(int page) {
        ViewGroup pageImage = (ViewGroup) CommonStateParams.mapPageView.get(page).getChildAt(0);
        BitmapDrawable image = (BitmapDrawable) ((ImageView) pageImage.getChildAt(0)).getDrawable();
        // A height of 400 means the full-size 300x400 page is shown. No drawable, or a smaller
        // bitmap, counts as not loaded.
        return image != null && image.getBitmap().getHeight() == 400;
    }

    private ActivityController<MyAlbumViewer> openViewer() throws Exception {
        MyAlbumScreen screen = Robolectric.buildActivity(MyAlbumScreen.class).setup().get();
        cell(screen, 0).findViewById(R.id.iv_my_album).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertTrue(screen.isFinishing());
        // The viewer is built from the exact intent the grid started, so it receives whatever
        // extras the adapter put there.
        ActivityController<MyAlbumViewer> viewer = Robolectric.buildActivity(MyAlbumViewer.class, started).setup();
        // Waits until page one is current and both it and page two hold full-size bitmaps.
        waitFor(() -> CommonStateParams.presentPage == 1 && loaded(1) && loaded(2));
        return viewer;
    }

    private static View pager() {
        // Three levels above page one's view sits the view that takes the touches and scrolls; the
        // rotation test reads its scrollX.
        return (View) CommonStateParams.mapPageView.get(1).getParent().getParent().getParent();
    }

    private static void swipe(MyAlbumViewer viewer, float distance) throws Exception {
        View scroll = pager();
        // Sends a move at x=500 and then an up at 500 minus distance. A positive distance drags
        // left and is expected to turn forward; a negative one turns back.
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 500, 300, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 500 - distance, 300, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gridShowsEachListedAlbumWithNameAndCover() {
        MyAlbumScreen screen = Robolectric.buildActivity(MyAlbumScreen.class).setup().get();
        assertEquals(2, ((GridView) screen.findViewById(R.id.gv_my_album)).getAdapter().getCount());
        View cell = cell(screen, 1);
        assertEquals("winter", ((TextView) cell.findViewById(R.id.tv_album_name)).getText().toString());
        Bitmap cover = ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.iv_my_album)).getDrawable()).getBitmap();
        // Covers are expected at half the 300x400 page size.
        assertEquals(150, cover.getWidth());
        assertEquals(200, cover.getHeight());
    }

    @Test
    public void emptyGridWithoutAlbumList() {
        // With no file, the adapter is given a null list and must still report zero items.
        albumList.delete();
        MyAlbumScreen screen = Robolectric.buildActivity(MyAlbumScreen.class).setup().get();
        assertEquals(0, ((GridView) screen.findViewById(R.id.gv_my_album)).getAdapter().getCount());
    }

    @Test
    public void deleteAsksAndRemovesOnlyOnYes() throws Exception {
        MyAlbumScreen screen = Robolectric.buildActivity(MyAlbumScreen.class).setup().get();
        File summer = new File(FileSystemUtility.getAlbumDirectoryPath("summer", screen));

        cell(screen, 0).findViewById(R.id.btn_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Do you want to delete?", shadowOf(dialog).getMessage().toString());
        // The negative button must leave both the list entry and the summer folder in place.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(2, listed(albumList).size());
        assertTrue(summer.exists());

        cell(screen, 0).findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After yes, the summer folder, its list entry and its grid cell must all be gone, leaving
        // winter as the only entry.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(summer.exists());
        assertEquals(1, listed(albumList).size());
        assertEquals("http://127.0.0.1/albums/winter.zip", listed(albumList).get(0).getSourceUrl());
        assertEquals(1, ((GridView) screen.findViewById(R.id.gv_my_album)).getAdapter().getCount());
    }

    @Test
    public void removingTheLastAlbumLeavesAReadableList() throws Exception {
        // After the second removal, writeFile produces an albums element with no children. That
        // file must parse as an empty list rather than fail.
        RemoveAlbum.removeNode(albumList, "http://127.0.0.1/albums/summer.zip");
        RemoveAlbum.removeNode(albumList, "http://127.0.0.1/albums/winter.zip");
        assertEquals(0, listed(albumList).size());
    }

    @Test
    public void malformedListIsAnErrorNotAShorterList() throws Exception {
        String xml = new String(Files.readAllBytes(albumList.toPath()), StandardCharsets.UTF_8);
        // A bare ampersand is not allowed in XML text, and writeFile's serializer would have
        // escaped one, so writing it raw makes the file malformed. The parser must then throw
        // rather than return only the entries before the bad one.
        Files.write(albumList.toPath(), xml.replace("winter.zip", "winter&.zip").getBytes(StandardCharsets.UTF_8));
        assertThrows(IOException.class, () -> listed(albumList));
    }

    @Test
    public void coverOpensViewerOnPageOneWithItsNeighbour() throws Exception {
        openViewer();
        assertEquals("http://127.0.0.1/albums/summer.zip", CommonStateParams.currentSelectedAlbum.getSourceUrl());
        assertEquals(4, CommonStateParams.totalPageCount);
        // Summer has four pages, and page three, two away from page one, must not be loaded yet.
        assertFalse(loaded(3));
        // 720 is the screen width in pixels, and 720 x 400 / 300 = 960 keeps the page's 3:4 shape.
        assertEquals(720, CommonStateParams.mapPageView.get(1).getLayoutParams().width);
        assertEquals(960, CommonStateParams.mapPageView.get(1).getLayoutParams().height);
    }

    @Test
    public void swipeTurnsOnePageAndUnloadsPagesTwoAway() throws Exception {
        MyAlbumViewer viewer = openViewer().get();
        // From page one, two forward swipes reach page three. Page four, its neighbour, must then
        // load, and page one, two away, must be dropped.
        swipe(viewer, 100);
        assertEquals(2, CommonStateParams.presentPage);
        swipe(viewer, 100);
        assertEquals(3, CommonStateParams.presentPage);
        waitFor(() -> loaded(4));
        assertFalse(loaded(1));
        swipe(viewer, -100);
        assertEquals(2, CommonStateParams.presentPage);
    }

    @Test
    public void tapOrSwipeOfThresholdOrPastTheEndsSnapsBack() throws Exception {
        MyAlbumViewer viewer = openViewer().get();
        // A 10-pixel drag must not turn the page.
        swipe(viewer, 10);
        assertEquals(1, CommonStateParams.presentPage);
        // A tap, down and up at the same point, must not turn the page either.
        pager().dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_DOWN, 200, 300, 0));
        pager().dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 200, 300, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, CommonStateParams.presentPage);
        swipe(viewer, -100);
        assertEquals(1, CommonStateParams.presentPage);
        // Four forward swipes from page one go to 2, 3 and 4, then stay on 4, the last page.
        for (int i = 0; i < 4; i++) {
            swipe(viewer, 100);
        }
        assertEquals(4, CommonStateParams.presentPage);
    }

    @Test
    public void pageUnloadedWhileDecodingStaysBlankUntilLoadedAgain() throws Exception {
        openViewer();
        IImagePage image = (IImagePage) CommonStateParams.mapPageView.get(3).getChildAt(0);
        image.loadActualFrame();
        // Unloading right after asking for the full frame leaves a decode in flight, and its
        // result must not be shown.
        image.unload();
        CountDownLatch decoded = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in submission order. When this task counts
        // down, any decode queued before it on that executor has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(decoded::countDown);
        assertTrue(decoded.await(20, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loaded(3));
        // Asking again must load the page normally, so the earlier unload did not leave the page
        // stuck blank.
        image.loadActualFrame();
        waitFor(() -> loaded(3));
    }

    @Test
    public void rotationKeepsThePage() throws Exception {
        ActivityController<MyAlbumViewer> viewer = openViewer();
        swipe(viewer.get(), 100);
        // Switches the configuration to landscape before the viewer is recreated, as a rotation
        // would.
        RuntimeEnvironment.setQualifiers("+land");
        viewer.recreate();
        waitFor(() -> loaded(3));
        assertEquals(2, CommonStateParams.presentPage);
        View decor = viewer.get().getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Each step advances the main looper clock by 20 ms and then draws, so 100 steps give two
        // seconds for any scroll animation to finish.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            decor.draw(canvas);
        }
        // On page two, the pager sits one page width from the start, which is 960, matching the
        // landscape page width asserted next.
        assertEquals(960, pager().getScrollX());
        assertEquals(960, CommonStateParams.mapPageView.get(2).getLayoutParams().width);
        assertEquals(720, CommonStateParams.mapPageView.get(2).getLayoutParams().height);
    }

    @Test
    public void backOpensMyAlbums() throws Exception {
        MyAlbumViewer viewer = openViewer().get();
        viewer.onBackPressed();
        assertEquals(MyAlbumScreen.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void screenSizeIsClassified() {
        ScreenDimensionChecker.check(Robolectric.buildActivity(DashboardScreen.class).get());
        // 360x640dp at xhdpi is 720x1280 pixels, which is expected to map to the 1280x736 size
        // class.
        assertEquals(STANDARD_SCREEN_SIZE.DIMEN_1280x736, ScreenDimensionChecker.getMatchingStandardScreenSize());
        // 1000x1000dp at mdpi is 1000x1000 pixels, which is expected to map to the 1024x600 class.
        RuntimeEnvironment.setQualifiers("w1000dp-h1000dp-mdpi");
        ScreenDimensionChecker.check(Robolectric.buildActivity(DashboardScreen.class).get());
        assertEquals(STANDARD_SCREEN_SIZE.DIMEN_1024x600, ScreenDimensionChecker.getMatchingStandardScreenSize());
    }
}
