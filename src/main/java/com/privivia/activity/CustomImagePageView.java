/*
 * A page view that shows one image file in a centred ImageView, sized from the page container
 * (half its width in double mode). loadActualFrame reads and caches the file's raw dimension,
 * applies zoomIn in single mode, and starts a background task that decodes the file and hands the
 * bitmap to the ImageView through mHandler. When the task completes it marks the page loaded,
 * which stops later calls from decoding again. unload reverses this: it cancels a pending task,
 * blanks and recycles the bitmap, clears the flag and restores the unzoomed layout through
 * zoomOut.
 */
package com.privivia.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privivia.utils.CommonUtil;
import com.privivia.utils.Dimension;
import com.privivia.utils.FileSystemUtility;
import com.selrivan.views.PageView;

public final class CustomImagePageView extends RelativeLayout implements IImagePage {

    private static final String TAG = CustomImagePageView.class.getSimpleName();
    /**
     * Raw size of the image file, read lazily by loadActualFrame or zoomOut and kept for later
     * layout calculations.
     */
    private Dimension mDimenActualBitmap;
    private Dimension mDimensionOfPageContainer;
    private Dimension mDimensionOfPage;
    private Bitmap mBitmapActualFrame;
    /**
     * Becomes true only in onPostExecute; loadBlankFrame and unload set it back to false.
     */
    private boolean mPageIsLoaded = false;
    private PageView.PAGE_MODE mPageMode;
    private int mOrientation;
    private Context mContext;
    private String mStringActualPageBitmapPathSource;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs this view.
     */
    private Handler mHandler = new Handler();
    /**
     * Non-null while a decode task is pending; cleared when the task completes or by unload.
     */
    private AsyncTaskAnyImageLoader mLoader;


    public CustomImagePageView(Context context, Dimension dimensionOfPage, int orientation,
                               PageView.PAGE_MODE pageMode) {

        super(context);
        mContext = context;
        mDimensionOfPageContainer = dimensionOfPage;
        mOrientation = orientation;
        mPageMode = pageMode;
        // A separate object, so halving the width below leaves the caller's dimension unchanged.
        mDimensionOfPage = new Dimension();
        mDimensionOfPage.width = mDimensionOfPageContainer.width;
        mDimensionOfPage.height = mDimensionOfPageContainer.height;

        if (PageView.PAGE_MODE.DOUBLE.equals(mPageMode)) {
            // Integer division: a 1280 wide container gives each image 640, and 1281 also gives
            // 640.
            mDimensionOfPage.width = mDimensionOfPage.width / 2;
        }
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        setLayoutParams(param);

        prepareView();
    }

    private ImageView imageViewHolder = null;

    /**
     * The ImageView starts at the page size and centred; zoomIn, zoomOut and the portrait fit
     * later replace its layout params.
     */
    private void prepareView() {
        imageViewHolder = new ImageView(mContext);
        RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(
                mDimensionOfPage.width, mDimensionOfPage.height);
        imageViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageViewHolder.setLayoutParams(imageViewParams);
        addView(imageViewHolder);
    }

    public void setSourcePathOfActualBitmap(String filePath) {
        mStringActualPageBitmapPathSource = filePath;
    }

    @Override
    public void loadBlankFrame() {
        // The bitmap is only detached here; unload is the method that recycles it.
        imageViewHolder.setImageDrawable(null);
        mPageIsLoaded = false;
    }

    @Override
    public void loadActualFrame() {
        Log.d("CustomImagePage", "tracer>>loadActualFrame:mStringActualPageBitmapPathSource" + mStringActualPageBitmapPathSource);
        // A path that CommonUtil.isEmptyString rejects shows the blank frame and starts no decode.
        if (CommonUtil.isEmptyString(mStringActualPageBitmapPathSource)) {
            loadBlankFrame();
        } else {

            // The landscape branch of zoomIn divides by this width, so the dimension must be read
            // before zoomIn runs.
            if (mDimenActualBitmap == null) {
                mDimenActualBitmap = FileSystemUtility
                        .getRawBitmapDimension(mStringActualPageBitmapPathSource);
            }

            // Together with the next check, zoomIn runs in single mode for portrait or landscape;
            // any other orientation value skips it.
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT
                    && PageView.PAGE_MODE.SINGLE.equals(mPageMode)) {
                Log.d("CustomImagePage", "tracer>>ORIENTATION_PORTRAIT");
                zoomIn();
            }
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE
                    && mPageMode.equals(PageView.PAGE_MODE.SINGLE)) {
                Log.d("CustomImagePage", "tracer>>ORIENTATION_LANDSCAPE");
                zoomIn();
            }

            Log.d("CustomImagePage", "tracer>>mPageIsLoaded" + mPageIsLoaded);
            // The flag is set only after the background task completes, which stops an already
            // shown page from being decoded again; a running task is not started twice.
            if (!mPageIsLoaded && mLoader == null) {
                mLoader = new AsyncTaskAnyImageLoader(mContext);
                mLoader.execute();
            }
        }
    }

    @Override
    public void unload() {
        // A decode still running is cancelled, so its bitmap is not shown after this.
        if (mLoader != null) {
            // With false the decode is not interrupted; the posted Runnable sees isCancelled and
            // recycles its bitmap, and AsyncTask skips onPostExecute for a cancelled task, so the
            // flag stays false.
            mLoader.cancel(false);
            mLoader = null;
        }
        // The ImageView is emptied before the recycle below, so it never draws a recycled bitmap.
        loadBlankFrame();
        // The isRecycled check keeps a bitmap from being recycled twice.
        if (mBitmapActualFrame != null && !mBitmapActualFrame.isRecycled()) {
            mBitmapActualFrame.recycle();
        }
        mBitmapActualFrame = null;
        mPageIsLoaded = false;
        // Restores the unzoomed layout so the next load starts from it.
        zoomOut();
    }

    private class AsyncTaskAnyImageLoader extends AsyncTask<Void, Void, Void> {

        private final String TAG_ASYNC_TASK = AsyncTaskAnyImageLoader.class.getSimpleName();

        public AsyncTaskAnyImageLoader(Context context) {
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * With a null path nothing is posted, yet onPostExecute still sets the loaded flag.
         */
        @Override
        protected Void doInBackground(Void... params) {
            if (mStringActualPageBitmapPathSource != null) {
                // This runs off the main thread. The field and the ImageView are touched only inside
                // the posted Runnable, on the thread whose looper backs mHandler.
                final Bitmap bitmap = FileSystemUtility.getImage(mStringActualPageBitmapPathSource);

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked when the Runnable runs on the handler thread, so a cancel made
                        // after the decode finished still drops the bitmap.
                        if (isCancelled()) {
                            if (bitmap != null) {
                                bitmap.recycle();
                            }
                            return;
                        }
                        mBitmapActualFrame = bitmap;
                        if (mBitmapActualFrame != null) {
                            Log.d("CustomImagePage", "tracer>>mBitmapActualFrame" + mBitmapActualFrame.getHeight());
                        }

                        imageViewHolder.setImageBitmap(mBitmapActualFrame);
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mLoader = null;
            mPageIsLoaded = true;
        }
    }

    /**
     * Acts only in single page mode and replaces the ImageView's layout params; portrait uses the
     * bitmap's own size, landscape the width-fitted size described below.
     */
    public void zoomIn() {

        if (PageView.PAGE_MODE.SINGLE.equals(mPageMode)) {

            RelativeLayout.LayoutParams imageViewParams = null;
            // In portrait the image takes its natural size. In landscape it fills the page width
            // and keeps its aspect ratio: a page 1280 wide with an 800x1200 bitmap gives 1.6 × 1200
            // = 1920.
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                imageViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
            } else if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                float scaledNewHeightWithAspectRatio = ((float) mDimensionOfPage.width / (float) mDimenActualBitmap.width) * mDimenActualBitmap.height;
                imageViewParams = new RelativeLayout.LayoutParams(mDimensionOfPage.width, (int) scaledNewHeightWithAspectRatio);
            }
            imageViewHolder.setLayoutParams(imageViewParams);

        }
    }

    /**
     * Works in single mode only; the raw dimension is read here too, because unload can run before
     * any load has cached it.
     */
    public void zoomOut() {
        if (PageView.PAGE_MODE.SINGLE.equals(mPageMode)) {

            if (mDimenActualBitmap == null) {
                mDimenActualBitmap = FileSystemUtility
                        .getRawBitmapDimension(mStringActualPageBitmapPathSource);
            }

            // Portrait gets the aspect-fitted size; every other orientation gets the full page
            // size.
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT
                    && PageView.PAGE_MODE.SINGLE.equals(mPageMode)) {
                configPageForNotZoomedPortraitSingleMode();
            } else {

                imageViewHolder.setLayoutParams(
                        new RelativeLayout.LayoutParams(mDimensionOfPage.width, mDimensionOfPage.height));
                invalidate();
            }
        }
    }

    /**
     * Change the imageview params to fit the viewport as per the aspect
     * ratio of the original image
     */
    private void configPageForNotZoomedPortraitSingleMode() {

        // Width fitted to the page, height scaled: page 720x1100 with an 800x1200 bitmap gives 0.9
        // × 1200 = 1080, which fits; a 600x1200 bitmap gives 1440, clamped to 1100.
        int scaledNewHeightWithAspectRatio = (int) (((float) mDimensionOfPage.width / (float) mDimenActualBitmap.width) * mDimenActualBitmap.height);
        if (scaledNewHeightWithAspectRatio > mDimensionOfPage.height) {
            scaledNewHeightWithAspectRatio = mDimensionOfPage.height;
        }

        RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(
                mDimensionOfPage.width, scaledNewHeightWithAspectRatio);
        // Bottom alignment puts an image shorter than the page at the bottom of the page area.
        imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        imageViewHolder.setLayoutParams(imageViewParams);
        invalidate();
    }

}
