/*
 * Animates a zoom on a TouchImageView over 500 ms, one frame per run. The constructor puts the
 * view into the animate-zoom state and captures the start zoom and the focus point in image
 * coordinates. Each run scales toward the target zoom about that point, moves the point from its
 * start screen position toward the view centre, fixes the translation, applies the matrix and
 * notifies any move listener. It reposts itself until the eased fraction reaches 1, then returns
 * the view to NONE.
 */
package unnamed;

import android.graphics.PointF;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.telbevex.cloudz.util.TouchImageView;

/**
 * <p>
 * Runnable object that will animate a zoom.
 * </p>
 */
public class ZoomAnimator implements Runnable {

	final TouchImageView view;

	private long startTime;
	private AccelerateDecelerateInterpolator interpolator;

	private PointF startPoint;
	private PointF endPoint;

	private float startZoom;
	private float targetZoom;
	private boolean stretchImageToSuper;

	private float startX;
	private float startY;

	public ZoomAnimator(TouchImageView view, float targetZoom, float focusX, float focusY, boolean stretchImageToSuper) {
		this.view = view;
		interpolator = new AccelerateDecelerateInterpolator();
		TouchImageView.setState(view, TouchState.ANIMATE_ZOOM);
		startTime = System.currentTimeMillis();
		startZoom = TouchImageView.getCurrentZoom(view);
		this.targetZoom = targetZoom;
		this.stretchImageToSuper = stretchImageToSuper;
		PointF coordinateSystem = TouchImageView.toImageCoordinates(view, focusX, focusY, false);
		// The focus is kept in image coordinates, so the same image point is tracked while the
		// scale changes.
		startX = coordinateSystem.x;
		startY = coordinateSystem.y;
		startPoint = TouchImageView.toViewCoordinates(this.view, startX, startY);
		// The end point is the view centre. For example, a 1080 by 1920 view gives (540, 960).
		endPoint = new PointF(TouchImageView.getViewWidth(this.view) / 2, TouchImageView.getViewHeight(this.view) / 2);
	}

	@Override
	public void run() {
		float t = getElapsedFraction();
		double zoom = interpolateZoom(t);
		TouchImageView.scaleImage(view, zoom, startX, startY, stretchImageToSuper);
		applyTranslation(t);
		TouchImageView.fixScaleTranslation(view);
		view.setImageMatrix(TouchImageView.getTransformMatrix(view));

		if (TouchImageView.getMoveListener(view) != null) {
			TouchImageView.getMoveListener(view).onMove();
		}

		// t reaches exactly 1 only once 500 ms have passed, because this interpolator maps 1 to 1.
		if (t < 1f) {
			TouchImageView.postAnimation(view, this);
		} else {
			TouchImageView.setState(view, TouchState.NONE);
		}
	}

	private void applyTranslation(float t) {
		float deltaX = (endPoint.x - startPoint.x) * t;
		float deltaY = (endPoint.y - startPoint.y) * t;
		float desiredX = startPoint.x + deltaX;
		float desiredY = startPoint.y + deltaY;

		// The point's screen position after this frame's scaling is compared with where it should
		// be, and only the difference is translated.
		PointF currentPoint = TouchImageView.toViewCoordinates(view, startX, startY);
		TouchImageView.getTransformMatrix(view).postTranslate(desiredX - currentPoint.x, desiredY - currentPoint.y);
	}

	/**
	 * Fraction of the 500 ms zoom animation that has elapsed (0.0 - 1.0),
	 * passed through the interpolator.
	 */
	private float getElapsedFraction() {
		float elapsedTime = System.currentTimeMillis() - startTime;
		float totalTime = 500.0F;
		// Clamped to 1, so a late frame still lands on the target zoom and ends the animation.
		float elapsedPercent = Math.min(1f, elapsedTime / totalTime);
		return interpolator.getInterpolation(elapsedPercent);
	}

	private double interpolateZoom(float t) {
		double zoom = (startZoom + (targetZoom - startZoom) * t);
		// Returns the ratio of the desired zoom to the current one. For example, start 1, target 3
		// and t 0.5 give 2; at a current zoom of 1.5, the factor is about 1.33.
		return zoom / TouchImageView.getCurrentZoom(view);
	}
}
