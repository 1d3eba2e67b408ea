/*
 * Takes over the ImageView's touch listener and scale type, and refits the picture on global
 * layouts. Touch events go to a pinch detector and a tap-and-drag detector. Each gesture changes
 * suppMatrix only, and checkAndDisplayMatrix then moves the picture back into bounds and pushes
 * baseMatrix followed by suppMatrix into the view. Double taps and releases after shrinking run an
 * AnimatedZoom, which reposts itself each frame until ZOOM_DURATION has passed. After cleanup the
 * view reference is null, and every entry point and animation frame checks for that before doing
 * anything.
 */
package pts.PhoneGap.namespace_2935.imagezoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * Makes an ImageView zoomable: pinch to zoom, drag to move a zoomed picture, double tap to zoom
 * in or back out, and a single tap reported to an OnViewTapListener. The picture is drawn through
 * the view's image matrix (ScaleType.MATRIX), fitted to the view at scale 1.
 */
public class PhotoViewAttacher implements View.OnTouchListener,
		ViewTreeObserver.OnGlobalLayoutListener {

	/**
	 * Scales are measured against the fitted picture, so 1 means fitted. The limits are tested
	 * before a pinch step rather than after it, so one step can pass them: at 2.9 a factor of 1.2
	 * gives 3.48, and from then on only shrinking steps are accepted.
	 */
	private static final float MIN_SCALE = 1.0f, MID_SCALE = 2.0f, MAX_SCALE = 3.0f;
	/**
	 * Length of an animated zoom, in milliseconds.
	 */
	private static final long ZOOM_DURATION = 200;

	private ImageView imageView;
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleGestureDetector;
	private OnViewTapListener onViewTapListener;

	/** Fits the picture into the view; suppMatrix holds the user's zoom and move on top. */
	private final Matrix baseMatrix = new Matrix(), suppMatrix = new Matrix(), drawMatrix = new Matrix();
	/**
	 * Scratch array reused by getScale, so no new array is made on each touch event.
	 */
	private final float[] matrixValues = new float[9];
	/**
	 * The drawable and view size that the last fit was made for; onGlobalLayout compares against
	 * them.
	 */
	private Drawable fittedDrawable;
	private int fittedWidth, fittedHeight;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		imageView.setOnTouchListener(this);
		// MATRIX is needed for setImageMatrix to decide where the picture is drawn.
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);

		scaleGestureDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// The factor is relative to the previous scale event, and postScale around
						// the focus keeps the point between the fingers in place.
						float factor = detector.getScaleFactor();
						float scale = getScale();
						if ((scale < MAX_SCALE || factor < 1f) && (scale > MIN_SCALE / 2 || factor > 1f)) {
							suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
							checkAndDisplayMatrix();
						}
						return true;
					}
				});
		gestureDetector = new GestureDetector(imageView.getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						// The view is checked because cleanup may have run while a tap was still
						// pending.
						if (onViewTapListener != null && PhotoViewAttacher.this.imageView != null) {
							onViewTapListener.onViewTap(PhotoViewAttacher.this.imageView, e.getX(), e.getY());
						}
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// Toggles between the two zoom levels: at 1.5 a double tap zooms to 2. At
						// 2 or above, which includes 3 after a pinch, it zooms back to 1. The tap
						// point is the focus in both cases.
						if (getScale() < MID_SCALE) {
							zoomTo(MID_SCALE, e.getX(), e.getY());
						} else {
							zoomTo(MIN_SCALE, e.getX(), e.getY());
						}
						return true;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
						// Dragging is ignored during a pinch so two fingers do not also pan. dx
						// and dy point opposite to the finger's motion, which is why they are
						// negated.
						if (!scaleGestureDetector.isInProgress()) {
							suppMatrix.postTranslate(-dx, -dy);
							checkAndDisplayMatrix();
						}
						return true;
					}
				});
		// Fits whatever drawable is already set. A later layout that brings a size or a new
		// drawable refits through onGlobalLayout.
		updateBaseMatrix();
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		onViewTapListener = listener;
	}

	/** Lets go of the ImageView; call it when the view is no longer shown. */
	public void cleanup() {
		if (imageView != null) {
			imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			imageView.setOnTouchListener(null);
		}
		imageView = null;
		onViewTapListener = null;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false after cleanup leaves the event unconsumed.
		if (imageView == null) {
			return false;
		}
		if (imageView.getDrawable() != null) {
			scaleGestureDetector.onTouchEvent(event);
			// While zoomed in, the parent (for example a pager) is asked not to take the gesture,
			// so drags move the picture instead.
			if (getScale() > MIN_SCALE && v.getParent() != null) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		// Taps and drags are fed even without a drawable, so single taps still reach the listener.
		gestureDetector.onTouchEvent(event);
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		// A pinch may shrink the picture to half its fitted size. On release it is animated back
		// to the fitted size around the view's centre.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& getScale() < MIN_SCALE) {
			zoomTo(MIN_SCALE, v.getWidth() / 2f, v.getHeight() / 2f);
		}
		return true;
	}

	/** The drawable arrives later (an image loader) and the size comes with the first layout. */
	@Override
	public void onGlobalLayout() {
		// A refit resets the user's zoom, so it runs only when the drawable or the view size has
		// changed since the last fit.
		if (imageView != null && (imageView.getDrawable() != fittedDrawable
				|| imageView.getWidth() != fittedWidth || imageView.getHeight() != fittedHeight)) {
			updateBaseMatrix();
		}
	}

	/**
	 * Resets both matrices, so any zoom is dropped, and maps the intrinsic bounds into the padded
	 * area with CENTER. For example, a 400x200 picture in a 200x200 view gets scale 0.5 and is
	 * drawn 200x100 at y 50. A drawable without a positive intrinsic size keeps the identity
	 * matrix.
	 */
	private void updateBaseMatrix() {
		Drawable d = imageView.getDrawable();
		fittedDrawable = d;
		fittedWidth = imageView.getWidth();
		fittedHeight = imageView.getHeight();
		baseMatrix.reset();
		suppMatrix.reset();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			RectF dst = new RectF(imageView.getPaddingLeft(), imageView.getPaddingTop(),
					fittedWidth - imageView.getPaddingRight(), fittedHeight - imageView.getPaddingBottom());
			baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		checkAndDisplayMatrix();
	}

	/**
	 * Reads only suppMatrix, so the value is relative to the fit and not to the picture's pixels.
	 * It stays a true scale because suppMatrix only ever receives scales and translations.
	 */
	private float getScale() {
		suppMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	/** Keeps the picture centred while smaller than the view and without borders when larger. */
	private void checkAndDisplayMatrix() {
		if (imageView == null) {
			return;
		}
		Drawable d = imageView.getDrawable();
		if (d != null) {
			drawMatrix.set(baseMatrix);
			drawMatrix.postConcat(suppMatrix);
			// The picture's bounds are mapped through the combined matrix to see where it is drawn
			// now. The correction is then added to suppMatrix, and the combined matrix is built
			// again with it.
			RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			drawMatrix.mapRect(rect);
			suppMatrix.postTranslate(correction(rect.left, rect.right, imageView.getWidth()),
					correction(rect.top, rect.bottom, imageView.getHeight()));
		}
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		imageView.setImageMatrix(drawMatrix);
	}

	/**
	 * Returns the shift for one axis. With a view of 100 and a picture spanning -10 to 60 (70
	 * wide), the shift is 15 + 10 = 25, centring it. With 20 to 220 the shift is -20, so the left
	 * edge meets 0. With -150 to 80 the shift is 20, so the right edge meets 100.
	 */
	private static float correction(float start, float end, int viewSize) {
		if (end - start <= viewSize) {
			return (viewSize - (end - start)) / 2 - start;
		} else if (start > 0) {
			return -start;
		} else if (end < viewSize) {
			return viewSize - end;
		}
		return 0;
	}

	private void zoomTo(float target, float focusX, float focusY) {
		if (imageView != null) {
			// The animation starts from the current scale, whatever it is at this moment.
			postOnAnimation(new AnimatedZoom(getScale(), target, focusX, focusY));
		}
	}

	private void postOnAnimation(Runnable runnable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			SDK16.postOnAnimation(imageView, runnable);
		} else {
			// Older platforms repost after 16 ms, about one frame.
			imageView.postDelayed(runnable, 16);
		}
	}

	private class AnimatedZoom implements Runnable {
		private final float from, to, focusX, focusY;
		private final long start = SystemClock.uptimeMillis();

		AnimatedZoom(float from, float to, float focusX, float focusY) {
			this.from = from;
			this.to = to;
			this.focusX = focusX;
			this.focusY = focusY;
		}

		@Override
		public void run() {
			if (imageView == null) {
				return;
			}
			// t is the elapsed fraction, capped at 1. Zooming from 1 to 2, 100 ms in gives t 0.5
			// and a wanted scale of 1.5. If the scale is then 1.2, delta is 1.25. Because delta is
			// taken against the real current scale, late frames do not make the zoom miss its
			// target.
			float t = Math.min(1f, (SystemClock.uptimeMillis() - start) / (float) ZOOM_DURATION);
			float wanted = from + (to - from) * t;
			float delta = wanted / getScale();
			suppMatrix.postScale(delta, delta, focusX, focusY);
			checkAndDisplayMatrix();
			// Reposts until t reaches 1. That last frame lands exactly on the target scale.
			if (t < 1f) {
				postOnAnimation(this);
			}
		}
	}

	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}
}
