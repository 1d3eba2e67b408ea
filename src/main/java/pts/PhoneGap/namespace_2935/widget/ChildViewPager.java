package pts.PhoneGap.namespace_2935.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A ViewPager placed inside other scrolling views: it keeps sideways drags for itself, and a tap
 * that does not move is reported as a single touch.
 */
public class ChildViewPager extends ViewPager {

	private float downX, downY;
	private int touchSlop;
	private OnSingleTouchListener onSingleTouchListener;

	public ChildViewPager(Context context) {
		super(context);
		// System slop in pixels, so a tap allows the same jitter as other views.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Tap detection needs the DOWN to reach this method; a DOWN handled only elsewhere
			// leaves the old start point.
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A mostly sideways drag belongs to the pager, not to a scrolling parent.
			if (Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY) && getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
			// A tap is less than the slop in both directions. Without a listener it goes to the
			// pager as usual.
			if (Math.abs(ev.getX() - downX) < touchSlop && Math.abs(ev.getY() - downY) < touchSlop
					&& onSingleTouchListener != null) {
				// The pager still sees the UP so it can end its touch handling before the listener
				// runs.
				super.onTouchEvent(ev);
				onSingleTouchListener.onSingleTouch();
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

	public interface OnSingleTouchListener {
		void onSingleTouch();
	}
}
