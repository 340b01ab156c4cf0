package com.telbevex.cloudz.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * A WebView that turns a horizontal swipe at either edge of the page into a call to the page's own
 * onPrevPage or onNextPage JavaScript function.
 */
public class CustomWebView extends WebView {

	private float touchStartX;
	private boolean startedMidPage = false;

	public CustomWebView(Context context) {
		super(context);
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Get the width of the WebView control
		int width = this.computeHorizontalScrollExtent();

		// Get the total width of the rendered HTML page
		int totalWidth = this.computeHorizontalScrollRange();

		// Determine the horizontal scroll position
		int scrollX = this.computeHorizontalScrollOffset();

		// Horizontal offset of the WebView
		int xOffset = 0;

		// Check if we're at either edge of the HTML page
		boolean atEnd = (scrollX + width - xOffset) >= totalWidth;
		// With xOffset at 0, the view is at the end when scrollX + width >= totalWidth, for
		// example 800 + 400 >= 1200. A page no wider than the view counts as being at both edges,
		// so any horizontal swipe pages.
		boolean atStart = (scrollX == 0);

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:

			// Remember whether the touch started mid-page
			// and record the starting position
			startedMidPage = !(atStart || atEnd);
			// Recorded on touch-down so that a swipe which only scrolls to an edge does not also
			// page.
			touchStartX = event.getX();
			break;

		case MotionEvent.ACTION_UP:

			// Page only if the touch did not start mid-page
			if (!startedMidPage) {

				// Check which way we are paging and that we are at the edge of
				// the page
				if ((event.getX() > touchStartX) && atStart) {

					// Disable scrolling and try paging to the previous page
					this.scrollTo(0, this.getScrollY());
					this.loadUrl("javascript:onPrevPage()");

				}

				if ((event.getX() < touchStartX) && atEnd) {

					// Disable scrolling and try paging to the next page
					this.scrollTo(0, this.getScrollY());
					this.loadUrl("javascript:onNextPage()");

				}

			}

			break;
		}
		// Always passed on to the WebView, so normal scrolling still runs alongside paging.
		return super.onTouchEvent(event);
	}
}
