package com.selrivan.views;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.privivia.activity.CustomImagePageView;
import com.privivia.utils.Dimension;

public final class PageView extends FrameLayout{
	
	private static final String TAG_PAGE_EVENTS = "PageEvent";
	private static final String TAG = PageView.class.getSimpleName();
	private int mPageNo;
	private boolean mIsAdvert;
	private PAGE_TYPE mPageType;
	private Context mContext;
	private Dimension mDimensionOfPage;
	private View.OnTouchListener mOnTouchListener;
	private CustomImagePageView mPageImage;
	private PAGE_MODE mPageMode;
	private int mOrientation;
	
	/**
	 * The PAGE_TYPE can be either WEB for a pdf like web
	 * or IMAGE for a locally stored image
	 * At any paricular time only one type exists 
	 * in a bookpage
	 */
	public static enum PAGE_TYPE
	{
	WEB,
	IMAGE
	}
	/**
	 * The PAGE_MODE can 	
	 *		SINGLE a single display of page( in case of higher resolution, cut to fit the page) 
	 *		DOUBLE a double page display(in case of higher resolution, cut to fit the page)
	 *		ZOOM in view dimension
	 *		
	 */
	public static enum PAGE_MODE
	{
	SINGLE,
	DOUBLE,
	ZOOM
	}
	
	/*
	 * For holding the path of actual page content
	 */
	private String mPageSourceForActualContent;
	
	/*
	 * page source for light weight content 
	 */
	private String mPageSourceForLightWeightContent;
	
	/*
	 * private constructor
	 * hidden and cannot be used by instantiators
	 */
	private PageView(Context context){
		super(context);
		mContext = context;
	}
	
	/*
	 * public constructor
	 */
	public PageView(Context context, Dimension pageDimension, int pageOrientation, PAGE_TYPE pageType,
			PAGE_MODE pageMode, int pageNo, boolean isAdvert) {
		// The private constructor stores the context that initialisePage passes to the image view.
		this(context);
		mDimensionOfPage = pageDimension;
		mOrientation = pageOrientation;
		mPageType = pageType;
		mPageMode = pageMode;
		mPageNo = pageNo;
		mIsAdvert = isAdvert;
		// This uses the full width and height. initialisePage halves the width in DOUBLE mode, and
		// ZOOM keeps these params.
		this.setLayoutParams(new LinearLayout.LayoutParams(mDimensionOfPage.width, mDimensionOfPage.height));
	}
    
	public PAGE_TYPE getPageType() {
		return mPageType;
	}
	/**
	 * @hide
	 * 
	 */
	public int getOrientation() {
		return mOrientation;
	}

	public PAGE_MODE getPageMode() {
		return mPageMode;
	}

	public int getPageNo() {
		return mPageNo;
	}

	public void setIsAdvert(boolean isAdvert) {
		this.mIsAdvert = isAdvert;
	}

	public boolean getIsAdvert() {
		return mIsAdvert;
	}

	/**
	 * Touch listeners are not registered on this page
	 */
	@Override
	public void setOnTouchListener(OnTouchListener l) {
		// The listener is neither stored nor passed on, so this call has no effect.
		if(mPageImage!=null){
		}
	}
	
	
    /**
     * This method shall be called prior to invoking {@link #initialisePage()}
     * before performing any page operations
     * This is sort of an important method as it helps loading of the
     * exact page content defined via  location path
     * @param filePath take the argument as the filepath of a pdf or an image
     * it could be a file path or a web path(url)
     */
	public void setPageSourceOfActualPageContent(String filePath) {
		mPageSourceForActualContent = filePath;
		// For WEB pages the path is only stored.
		if(!PAGE_TYPE.WEB.equals(mPageType)){
			if(PAGE_TYPE.IMAGE.equals(mPageType)){
				if(mPageImage!=null){
					mPageImage.setSourcePathOfActualBitmap(mPageSourceForActualContent);
				}
			}
		}
	}
	
	/**
     * This stores the path of the light weight
     * display content of the page
     * @param filePath take the argument as the filepath of a pdf or an image
     * it could be a file path or a web path(url)
     */
	public void setPageSourceOfLightWeightContent(String filePath) {
		// The light weight path is only stored. initialisePage does not pass it to the image view
		// either.
		mPageSourceForLightWeightContent= filePath;
		if(!PAGE_TYPE.WEB.equals(mPageType)){
			if(PAGE_TYPE.IMAGE.equals(mPageType)){
				if(mPageImage!=null){
				}
			}
		}
	}

	/**
	 * This retrieves the source path of the pfd page content
	 * @return pdf page content path
	 */
	public String getPageSourceOfActualPageContent(){
		return mPageSourceForActualContent;
	}
	
	/**
	 * This retrieves the path of the light weight page content
	 * @return light weight page content path
	 */
	public String getPageSourceOfLightWeightContent(){
		return mPageSourceForLightWeightContent;
	}
	
	/**
	 * Points to note : <br>
	 * the display mode <br> 
	 * and page type <br>
	 * and orientation <br>
	 * and page number <br>
	 * have to be informed of this page <br>
	 * prior to calling this method <br> <br>
	 * Note: However You will receive a call <br>
	 * to re-initialise the page to get fitted <br>
	 * to the page in view mode with a new dimension <br>
	 */
	public void initialisePage(){
		/*
		 * if the page mode is double page
		 * then make the view's width half of the page dimension
		 */
		if(PAGE_MODE.DOUBLE.equals(mPageMode)){
			// Integer division drops the remainder, so a width of 1001 gives 500 for each half
			// page.
			LinearLayout.LayoutParams lyt = new android.widget.LinearLayout.LayoutParams((mDimensionOfPage.width)/2,mDimensionOfPage.height); //there may be +1 or -1 disparities
			this.setLayoutParams(lyt);
		}else if(PAGE_MODE.SINGLE.equals(mPageMode)){
			LinearLayout.LayoutParams lyt = new android.widget.LinearLayout.LayoutParams(mDimensionOfPage.width,mDimensionOfPage.height);
			this.setLayoutParams(lyt);
		}
		
		//ensure all exiting content is unloaded
		destroyPageIfContentExists();
	
		if(mOrientation == Configuration.ORIENTATION_LANDSCAPE){
			
		}

		/*
		 * the rendering of the page content
		 * is handled by the custom page image view
		 */
		mPageImage = new CustomImagePageView(mContext, mDimensionOfPage, mOrientation, mPageMode);
		// A source set before this call reaches the image only here. Later calls are forwarded by
		// setPageSourceOfActualPageContent, and only for IMAGE pages.
		if(mPageSourceForActualContent != null)
			mPageImage.setSourcePathOfActualBitmap(mPageSourceForActualContent);
		if(mPageSourceForLightWeightContent != null)
			;
		Log.d(TAG, "mDimensionOfPage:"+ mDimensionOfPage.width+"h:"+mDimensionOfPage.height);
		addView(mPageImage);
	}

	/**
	 * This destroys the page <br>
	 * it requires to kick on a initialisePage afterwards
	 */
	public void destroyPageIfContentExists() {
		unload();
		if(PAGE_TYPE.IMAGE.equals(mPageType)){
			if(mPageImage!=null){
				mPageImage.unload();
			}
		}
		// mPageImage still refers to the detached view until initialisePage replaces it.
		if(getChildCount()>0){
			removeAllViews();
		}
	}
	
	/**
	 * This loads the page content
	 * as a neighbouring page of the current page
	 */
	public void loadAsNeighbouringPage() {
		// This does nothing until initialisePage has created the image view. It performs the same
		// load as loadAsCurrentPage.
		if(mPageImage!=null){
			mPageImage.loadActualFrame();
		}
	}
	
	/**
	 * This loads the actual page <br>
	 * the page initialisation and 
	 * actual content provision  shall be sorted prior to this call
	 */
	public void loadAsCurrentPage() {
		if(mPageImage!=null){
			mPageImage.loadActualFrame();
		}
	}

	
	
	/**
	 * This method shall unload the content rendered/loaded
	 */
	public void unload() {
		if(mPageImage!=null){
			mPageImage.unload();
		}
	}
}
