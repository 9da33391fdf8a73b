/*
 * Callback contract for paged horizontal scrolling: the new page number with its view, plus the
 * start and end of scrolling.
 */
package com.privivia.utils;

import com.privivia.activity.CustomHorizontalScrollView;

public interface PageChangeListener {
	public void pageChanged(int pageNumber, CustomHorizontalScrollView view);

	public void scrollBegin();

	public void scrollEnd();
}
