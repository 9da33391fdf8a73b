/*
 * An activity that shows an album's pages as full-screen images in a horizontal paging scroll
 * view. onCreate records the orientation and calls loadScreen, which takes the page size from
 * ConfigurationParams, picks the start page (1, or the one kept across a configuration change) and
 * posts a message. The handler then clears the old views and rebuilds the pages in updateScreen.
 * Each page is a PageView stored by its 1-based number in the shared
 * CommonStateParams.mapPageView. goToPage loads the current page, prepares the pages one step
 * away, unloads those two steps away and scrolls; swipes come back through pageChanged into
 * goToPage.
 */
package com.privivia.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privivia.utils.CommonUtil;
import com.privivia.utils.ConfigurationParams;
import com.privivia.utils.Dimension;
import com.privivia.utils.FileSystemUtility;
import com.privivia.utils.PageChangeListener;
import com.selrivan.config.CommonStateParams;
import com.selrivan.config.ScreenDimensionChecker;
import com.selrivan.views.PageView;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

public class MyAlbumViewer extends Activity implements PageChangeListener {

    /**
     * Set in onCreate to "l" for landscape and "p" otherwise.
     */
    public static String ortn;
    private RelativeLayout mRLWebpageScrollHolder;
    private CustomHorizontalScrollView mCustomHorizontalScrollViewForPageNavigation;
    private CustomHorizontalScrollView selectedScrollView;
    private int widthUsed;
    private int heightUsed;
    private int orientation;
    /**
     * 1-based page to show once updateScreen has built the views.
     */
    private int page = 1;
    private RelativeLayout mainRelativeLayout;
    /**
     * Created with the activity, so messages run on the thread that created it, after onCreate has
     * returned. removeMessages drops any other pending message with the same what and obj, so
     * rebuilds queued together collapse into one.
     */
    final Handler handlerForScreenLoading = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Old page views are destroyed before updateScreen replaces the shared map that holds
            // them.
            unloadScreen();
            updateScreen();
            handlerForScreenLoading.removeMessages(msg.what, msg.obj);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must come before setContentView, which the framework requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_album_viewer);
        ScreenDimensionChecker.check(this);

        orientation = CommonUtil.getOrientation(this);
        // Every orientation other than landscape is stored as "p".
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            ortn = "l";
        else
            ortn = "p";

        mainRelativeLayout = (RelativeLayout) findViewById(R.id.id_main_relative_layout);
        loadScreen();

    }

    private void loadScreen() {

        // Holds the Integer[] returned by onRetainNonConfigurationInstance when the activity is
        // recreated after a configuration change, and null on a fresh start.
        Object data = getLastNonConfigurationInstance();

        boolean isPortrait;
        // Landscape and any undefined orientation both count as not portrait here.
        if (orientation== Configuration.ORIENTATION_PORTRAIT)
            isPortrait=true;
        else
            isPortrait=false;


        widthUsed = ConfigurationParams.getPageWidthForCurrentDevice(isPortrait);
        heightUsed = ConfigurationParams.getPageHeightForCurrentDevice(isPortrait);
        Log.d("MyAlbumViewer", "tracer:width:" + widthUsed + "heigh:" + heightUsed+"data:"+data);

        // A fresh start shows page 1; a recreation resumes at the saved page. Both paths post the
        // same rebuild message.
        if (data == null) {
            page=1;
            CommonStateParams.presentPage = 1;
            Message msg = new Message();
            msg.obj = null;
            handlerForScreenLoading.sendMessage(msg);

        } else {
            page = ((Integer[])data)[0];
            Log.d("MyAlbumViewer","tracer:"+ page);
            Message msg = new Message();
            msg.obj = null;
            handlerForScreenLoading.sendMessage(msg);

        }
    }

    /**
     * Builds the view tree holder, scroll view, horizontal strip, one wrapper per page, then a
     * PageView per page, and registers each view in a new shared map. Every page is widthUsed
     * wide, the same width given to the scroll view as its item width, so page 3 with widthUsed
     * 720 scrolls to x 1440.
     */
    public void updateScreen() {

        // A new map replaces the previous one, whose views unloadScreen has already destroyed.
        CommonStateParams.mapPageView = new HashMap<Integer, PageView>();

        mRLWebpageScrollHolder = new RelativeLayout(this);
        RelativeLayout.LayoutParams rParam = new RelativeLayout.LayoutParams(widthUsed,
                heightUsed);
        rParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        mRLWebpageScrollHolder.setLayoutParams(rParam);

        LinearLayout internalWrapper = new LinearLayout(this);
        internalWrapper.setLayoutParams(new FrameLayout.LayoutParams(widthUsed, heightUsed));
        internalWrapper.setGravity(Gravity.CENTER);
        internalWrapper.setOrientation(LinearLayout.HORIZONTAL);

        int actualPageCtr = 1;
        // This count sets both the scroll view's item limit and the page loop, so the two agree on
        // the number of pages.
        int totalScrollViewItems = CommonStateParams.totalPageCount;

        mCustomHorizontalScrollViewForPageNavigation = new CustomHorizontalScrollView(this,totalScrollViewItems, widthUsed, orientation);
        selectedScrollView = mCustomHorizontalScrollViewForPageNavigation;

        mCustomHorizontalScrollViewForPageNavigation.setVerticalFadingEdgeEnabled(false);
        mCustomHorizontalScrollViewForPageNavigation.setHorizontalFadingEdgeEnabled(false);
        mCustomHorizontalScrollViewForPageNavigation.setFadingEdgeLength(0);

        mCustomHorizontalScrollViewForPageNavigation.addPageChangeListener(this);

        for (int i = 1; i <=totalScrollViewItems; i++) {

            Dimension pageDimension = new Dimension();

            pageDimension.width = widthUsed;
            pageDimension.height =  heightUsed;

            LinearLayout ll = new LinearLayout(this);
            LinearLayout.LayoutParams llLayoutParams = new LinearLayout.LayoutParams(
                    pageDimension.width, pageDimension.height);
            llLayoutParams.gravity = Gravity.CENTER;
            ll.setLayoutParams(llLayoutParams);

            PageView pageView = new PageView(this, pageDimension, orientation,
                    PageView.PAGE_TYPE.IMAGE, PageView.PAGE_MODE.SINGLE, actualPageCtr, false);
            // The album folder is the last segment of the selected album's source URL without its
            // extension; each page's file is its number plus ".jpg" in that folder, such as 3.jpg
            // for page 3.
            String selectedAlbumFolder=FileSystemUtility.getFileNameWithoutExtension(FileSystemUtility.getEndingFileOrFolderName(CommonStateParams.currentSelectedAlbum.getSourceUrl()));
            String dirPath=FileSystemUtility.getAlbumDirectoryPath(selectedAlbumFolder,this);
            pageView.setPageSourceOfActualPageContent(dirPath+File.separator+i+".jpg");
            pageView.initialisePage();
            ll.addView(pageView);

            internalWrapper.addView(ll);
            // The key equals i, as actualPageCtr starts at 1 and grows with i.
            CommonStateParams.mapPageView.put(actualPageCtr, pageView);

            actualPageCtr++;
        }
        mCustomHorizontalScrollViewForPageNavigation.addView(internalWrapper);

        mRLWebpageScrollHolder.addView(mCustomHorizontalScrollViewForPageNavigation);

        mainRelativeLayout.addView(mRLWebpageScrollHolder);
        // Set to -1 so that the first goToPage counts as moving forward: -1 is at most any page
        // number.
        CommonStateParams.presentPage = -1;

        Log.d("MyAlbumViewer","UpdateScreen:Page:"+page);
        goToPage(page);

    }

    // For PageChangeListener
    @Override
    public void pageChanged(int page, CustomHorizontalScrollView custHorView) {
        // Remembered so goToPage scrolls the view that reported the swipe.
        selectedScrollView = custHorView;
        goToPage(page);
    }

    // For PageChangeListener
    @Override
    public void scrollBegin() {
    }

    // For PageChangeListener
    @Override
    public void scrollEnd() {
    }

    /**
     * Order matters: loadPage runs while presentPage still holds the previous page, which its
     * helpers compare with pageNo to find the direction; only then is presentPage updated and the
     * scroll posted.
     */
    public void goToPage(int pageNo) {

        // Only zero is mapped to page 1.
        if (pageNo == 0) {
            pageNo = 1;
        }
        loadPage(pageNo);
        CommonStateParams.presentPage = pageNo;
        selectedScrollView.scrollToArticle(CommonStateParams.presentPage);

    }

    private void loadPage(int pageNo) {

        preparePageViewAsCurrentPage(pageNo);
        prepareNeighboringPagesTo(pageNo);
        unloadNeighboringPagesTo(pageNo);

    }

    /**
     * Unloads exactly the pages two steps away. Moving from 4 to 5 unloads 7 and 3; direction only
     * changes which call comes first.
     */
    private void unloadNeighboringPagesTo(int pageNo) {

        boolean isMovingAhead = false;
        if (CommonStateParams.presentPage <= pageNo) {
            isMovingAhead = true;
        }

        int totalPageCount = CommonStateParams.totalPageCount;

        CommonStateParams.mapPageView.get(pageNo).getPageMode();

        int neighborFactor = 2;

        if (isMovingAhead) {
            if ((pageNo + neighborFactor) <= totalPageCount) {
                unloadPageView(pageNo + neighborFactor);
            }

            if ((pageNo - neighborFactor) >= 1) {
                unloadPageView(pageNo - neighborFactor);
            }
        } else {
            if ((pageNo - neighborFactor) >= 1) {
                unloadPageView(pageNo - neighborFactor);
            }

            if ((pageNo + neighborFactor) <= totalPageCount) {
                unloadPageView(pageNo + neighborFactor);
            }
        }

    }

    private void preparePageViewAsCurrentPage(int pageNo) {

        CommonStateParams.mapPageView.get(pageNo).loadAsCurrentPage();

    }

    /**
     * Prepares the pages one step away, the one ahead first when moving forward, the one behind
     * first otherwise; out-of-range neighbours are skipped at page 1 and the last page.
     */
    private void prepareNeighboringPagesTo(int pageNo) {
         Log.d("MyAlbumViewer","Tracer : pageNo:"+ pageNo+ "CommonStateParams.presentPage :"+ CommonStateParams.presentPage);
        boolean isMovingAhead = false;
        if (CommonStateParams.presentPage <= pageNo) {
            isMovingAhead = true;
        }


        int totalPageCount = CommonStateParams.totalPageCount;

        int neighborFactor = 1;

        if (isMovingAhead) {
            if ((pageNo + neighborFactor) <= totalPageCount) {
                preparePageViewAsNeighboringPage(pageNo + neighborFactor);
            }

            if ((pageNo - neighborFactor) >= 1) {
                preparePageViewAsNeighboringPage(pageNo - neighborFactor);
            }
        } else {

            if ((pageNo - neighborFactor) >= 1) {
                preparePageViewAsNeighboringPage(pageNo - neighborFactor);
            }

            if ((pageNo + neighborFactor) <= totalPageCount) {
                preparePageViewAsNeighboringPage(pageNo + neighborFactor);
            }
        }

    }

    private void preparePageViewAsNeighboringPage(int pageNo) {

        CommonStateParams.mapPageView.get(pageNo).loadAsNeighbouringPage();
    }

    private void unloadPageView(int pageNo) {

        int totalPageCount = CommonStateParams.totalPageCount;
        // Pages outside 1 to totalPageCount are ignored, so callers may pass any number.
        if (pageNo >= 1 && pageNo <= totalPageCount) {
            CommonStateParams.mapPageView.get(pageNo).unload();

        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        Log.d("MyAlbumViewer","Tracer:onRetainNonConfigurationInstance:"+CommonStateParams.presentPage);
        // Read back in loadScreen as element 0 after the activity is recreated.
        Integer[] obj = {CommonStateParams.presentPage};
        return obj;

    }

    private void unloadScreen() {

        // Holders this activity has not built yet are skipped. The page views in the map are
        // destroyed either way, since after a rotation they belong to the previous activity.
        if (mainRelativeLayout != null) {
            mainRelativeLayout.removeAllViews();
        } else {
            return;
        }
        if (mRLWebpageScrollHolder != null) {
            mRLWebpageScrollHolder.removeAllViews();
        }

        if (mCustomHorizontalScrollViewForPageNavigation != null) {
            mCustomHorizontalScrollViewForPageNavigation.removeAllViews();
        }

        // Each page view is asked to release its content before updateScreen replaces the map.
        if (CommonStateParams.mapPageView != null
                && CommonStateParams.mapPageView.size() > 0) {
            Iterator<PageView> it = CommonStateParams.mapPageView.values().iterator();
            while (it.hasNext()) {
                PageView page = it.next();
                page.destroyPageIfContentExists();
            }
        }
    }

    /**
     * Releases the page views before starting MyAlbumScreen and closing this activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        unloadScreen();
        Intent intent = new Intent(MyAlbumViewer.this,
                MyAlbumScreen.class);
        startActivity(intent);
        finish();
    }
}
