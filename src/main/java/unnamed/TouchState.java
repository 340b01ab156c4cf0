package unnamed;

/**
 * What a TouchImageView is doing: nothing, dragging, pinch zooming, or running a ZoomAnimator.
 */
public enum TouchState {
	NONE,
	DRAG,
	ZOOM,
	ANIMATE_ZOOM
}
