/*
 * A pinch scales one shared Matrix about the gesture's focus point, with a running scale clamped
 * to 1–4. The first scale event copies the current image matrix and switches to MATRIX scale type.
 * After that, every event post-scales that same matrix.
 */
package com.zenvavio.shixunlive.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Image view of the preview pager: loads its URI like SimpleDraweeView, and two fingers zoom the
 * image between 1x and 4x around the pinch point. A plain tap still reaches the click listener.
 */
public class PinchImageView extends SimpleDraweeView {
	private final Matrix zoom = new Matrix();
	private float scale = 1f;
	private final ScaleGestureDetector detector;

	public PinchImageView(Context context) {
		this(context, null);
	}

	public PinchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				if (getScaleType() != ScaleType.MATRIX) {
					// Zoom starts from where the fitted image is drawn now.
					zoom.set(getImageMatrix());
					setScaleType(ScaleType.MATRIX);
				}
				// The factor is the clamped new total divided by the old total, so the matrix
				// never goes past the limits. Example: at scale 3.5 with a gesture factor of 1.5,
				// the product 5.25 clamps to 4, giving a factor of 4/3.5 ≈ 1.143. At scale 1,
				// shrinking clamps back to 1, so the factor is 1.
				float factor = Math.max(1f, Math.min(4f, scale * d.getScaleFactor())) / scale;
				scale *= factor;
				zoom.postScale(factor, factor, d.getFocusX(), d.getFocusY());
				setImageMatrix(zoom);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
		// The event is claimed whenever a pinch runs or two fingers are down, so the inherited
		// handling only sees one-finger streams.
		return detector.isInProgress() || event.getPointerCount() > 1 || super.onTouchEvent(event);
	}
}
