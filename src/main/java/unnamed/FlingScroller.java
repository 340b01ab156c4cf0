/*
 * Adapts fling scrolling for TouchImageView across platform levels: below Gingerbread it drives a
 * plain Scroller, otherwise an OverScroller. The choice is made once in the constructor, and each
 * method forwards to whichever scroller was created. Only one of the two scroller fields is ever
 * non-null.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.OverScroller;
import android.widget.Scroller;

import com.telbevex.cloudz.util.TouchImageView;

/**
 * <p> 
 * A wrapper around the new OverScroller so we can still use the old Scroller on legacy platforms.
 * </p>
 */
@TargetApi(9)
public class FlingScroller {

	final TouchImageView view;
	
	Scroller scroller;
	OverScroller overScroller;
	/**
	 * Set once in the constructor. Every method branches on it, so it must always match the
	 * scroller that was created.
	 */
	boolean usingLegacyScroller;

	public FlingScroller(TouchImageView view,Context context) {
		
		this.view = view;
		
		int currentApiVersion = android.os.Build.VERSION.SDK_INT;
		if (currentApiVersion < Build.VERSION_CODES.GINGERBREAD) {
			usingLegacyScroller = true;
			scroller = new Scroller(context);
		} else {
			usingLegacyScroller = false;
			overScroller = new OverScroller(context);
		}
	}

	/**
	 * Arguments pass through unchanged. The min and max values bound the positions where the fling
	 * may come to rest.
	 */
	public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
		if (usingLegacyScroller) {
			scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
		} else {
			overScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
		}
	}

	public void forceFinished(boolean finished) {
		if (usingLegacyScroller) {
			scroller.forceFinished(finished);
		} else {
			overScroller.forceFinished(finished);
		}
	}

	public boolean isFinished() {
		if (usingLegacyScroller) {
			return scroller.isFinished();
		} else {
			return overScroller.isFinished();
		}
	}

	/**
	 * Advances the scroll to the current time and returns true while it is still moving. Positions
	 * read afterwards through getCurrentX and getCurrentY reflect this step.
	 */
	public boolean stepScroll() {
		boolean result = false;
		if (usingLegacyScroller) {
			result = scroller.computeScrollOffset();
		} else {
			overScroller.computeScrollOffset();
			result = overScroller.computeScrollOffset();
		}
		return result;
	}

	/**
	 * The zero default is overwritten on both paths, so the result is always the active scroller's
	 * position.
	 */
	public int getCurrentX() {
		int result = 0;
		if (usingLegacyScroller) {
			result = scroller.getCurrX();
		} else {
			result = overScroller.getCurrX();
		}
		return result;
	}

	public int getCurrentY() {
		int result = 0;
		if (usingLegacyScroller) {
			result = scroller.getCurrY();
		} else {
			result = overScroller.getCurrY();
		}
		return result;
	}
}
