package com.privivia.activity;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.privivia.utils.ConfigurationParams;
import com.privivia.utils.PageChangeListener;
import com.selrivan.config.ScreenDimensionChecker;

/**
 * Horizontal pager that snaps to exactly one item per swipe, moving at most one item forward or
 * back each time the finger is lifted.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView implements View.OnTouchListener {

    private final String TAG = CustomHorizontalScrollView.class.getSimpleName();
    /**
     * A reference to the PageChangeListener object
     */
    private PageChangeListener pageChangeListener;
    /**
     * The x position to scroll to for the active item.
     */
    private int scrollTo = 0;
    /**
     * The number of items in the scroll view.
     */
    private int maxItem = 0;
    /**
     * Keep track of our current item.
     */
    private int activeItem = 0;
    /**
     * Keep track of the initial x position of the swipe.
     */
    private float prevScrollX = 0;
    /**
     * Keep track of our current x position, we need this to calculate the final position based on the initial x
     * position.
     */
    private float currentScrollX;
    /**
     * Keep track of the distance from the first ACTION_MOVE to the ACTION_UP. This really represents the distance the
     * user has swiped their screen.
     */
    private float mDisplacement;
    /**
     * Flag to indicate that we should start tracking the touch events
     */
    private boolean startTrackingTouch = true;
    /**
     * The width of each of the items in the Custom HorizontalScrollView.
     */
    private int itemWidth = 0;
    /**
     * Flag to indicate that the active item was changed by the last swipe
     */
    private boolean pageChanged = false;

    /**
     * The threshold determines whether we want to change active items. If the displacement is _above_ that value then
     * we change the active item.
     */
    private int swipeThreshold;

    /**
     * When set, all touch events are consumed without scrolling.
     */
    private boolean scrollDisable = false;


    public CustomHorizontalScrollView(Context ctx) {
        super(ctx);
        RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_VERTICAL);

        this.setLayoutParams(rLayoutParams);


    }

    public CustomHorizontalScrollView(Context ctx, int maxItem, int itemWidth, int orientation) {
        this(ctx);
        this.maxItem = maxItem;
        this.itemWidth = itemWidth;
        this.setOnTouchListener(this);

        // The threshold depends on the device's screen size class and on the orientation.
        swipeThreshold = ConfigurationParams.getHorizontalSwipePageThreshold(ScreenDimensionChecker.getMatchingStandardScreenSize(), orientation);
    }

    @Override
    public boolean onTouch(View performedOnView, MotionEvent event) {
        /* While scrolling is disabled the touch is consumed. */
        if (scrollDisable) {
            // Consuming the event keeps the base class from scrolling at all.
            return scrollDisable;
        }
        boolean returnValue = false;
        /*
			 * Raw screen x coordinate of the touch
			 */
        float x = event.getRawX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // A lift with no move since the last one is a tap: it starts here, so it has no
                // displacement, and it changes no page.
                if (startTrackingTouch) {
                    prevScrollX = x;
                    pageChanged = false;
                }
                startTrackingTouch = true;

                currentScrollX = x;
                computeDisplacement();
                preProcessSwipeWrtDisplacementAlone();
                // Snap target for the item. With itemWidth 720 and activeItem 3 this is 2160.
                scrollTo = itemWidth * activeItem;
			/*
			 * Finally scroll to various positions depending on whether a page
			 * was changed or not.
			 */

                smoothScrollTo(scrollTo, 0);
                returnValue = true;

                // A page change is already reported through pageChanged, so scrollEnd fires only
                // when the view settles on the same item.
                if (!pageChanged) {
                    if (pageChangeListener != null) {
                        pageChangeListener.scrollEnd();

                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // The swipe start is taken from the first ACTION_MOVE after a lift, not from
                // ACTION_DOWN. The flag is re-armed on ACTION_UP.
                if (startTrackingTouch) {
                    prevScrollX = x;
                    startTrackingTouch = false;
                }
                // Cleared on every move so that the next ACTION_UP decides afresh whether the page
                // changed.
                pageChanged = false;

                if (pageChangeListener != null) {
                    pageChangeListener.scrollBegin();
                }
                break;
        }
        // MOVE returns false so the base class still drags the content. UP returns true, so the
        // base class does not handle the lift and the smooth snap decides the final position.
        return returnValue;
    }

    private void preProcessSwipeWrtDisplacementAlone() {
        // The comparison is strict, so a swipe exactly equal to the threshold keeps the current
        // item.
        if (Math.abs(mDisplacement) > swipeThreshold) {
            processSwipeBasedOnCalculatedDisplacement();
        }

    }

    private void processSwipeBasedOnCalculatedDisplacement() {
        int pagePerItem = 1;
        if (mDisplacement > 0) {
            // This keeps activeItem within 0..maxItem-1. At either end pageChanged stays false and
            // the view only snaps back.
            if (activeItem + pagePerItem < maxItem) {
                activeItem += pagePerItem;
                activeItemChanged();
                pageChanged = true;
            }
        } else {
            if (activeItem - pagePerItem >= 0) {
                activeItem -= pagePerItem;
                activeItemChanged();
                pageChanged = true;
            }
        }

    }

    /**
     * Calculate the distance the user has travelled.
     */
    private void computeDisplacement() {
        // Positive means the finger moved left, which selects the next item. For example, a first
        // move at x=600 and a lift at x=200 give 400.
        mDisplacement = (prevScrollX - currentScrollX);
    }

    /**
     * Set a PageChangeListener listener to listen to events that we generate.
     *
     * @param l
     */
    public void addPageChangeListener(PageChangeListener l) {
        pageChangeListener = l;
    }

    /**
     * This function is used to scroll to the user defined current activeItem
     */
    public void setActiveItem(int pageNo) {
        // pageNo is 1-based and activeItem is 0-based.
        activeItem = pageNo - 1;
        scrollTo = activeItem * itemWidth;
        smoothScrollTo(scrollTo, 0);
    }

    /**
     * Fire a page changed event. This is how we notify our caller that the active item has changed.
     */
    private void activeItemChanged() {
        if (pageChangeListener != null) {
            // Listeners receive a 1-based page number.
            pageChangeListener.pageChanged((activeItem + 1), this);
        }
    }

    public void scrollToArticle(int pageNo) {
        activeItem = pageNo - 1;
        Log.d("CustomHo", "Tracer:itemWidth>>" + itemWidth + "pageNo:" + pageNo);
        scrollTo = itemWidth * activeItem;
        Log.d("CustomHo", "Tracer>>scrollTo" + scrollTo);
        // Posted, so that a view built just now has its size first; before that the scroll is
        // clamped to 0.
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(scrollTo, 0);
            }
        });
    }

    public void setScrollDisable(boolean scrollDisable) {
        this.scrollDisable = scrollDisable;
    }

    /**
     * This does not clamp activeItem or scroll, so a shrinking count leaves the current position
     * untouched.
     */
    public void setMaxItem(int maxItem) {

        this.maxItem = maxItem;
    }

}
