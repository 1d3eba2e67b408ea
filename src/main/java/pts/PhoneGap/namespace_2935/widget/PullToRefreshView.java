/*
 * Extends LinearLayout but replaces its measuring and placing. The header and footer bars are
 * added first, and the first other child is the content. The header is laid above the content and
 * the footer below it, all shifted by offset. While a child is being dragged,
 * onInterceptTouchEvent watches the motion and takes the gesture once startPull accepts it.
 * onTouchEvent then moves offset by half the drag. A release past barHeight marks that side as
 * refreshing and calls its listener. Until the matching complete method runs, no new pull can
 * start.
 */
package pts.PhoneGap.namespace_2935.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Holds one list or scroll view. Dragging down while that view is at its top shows the header
 * and, once released far enough, calls onHeaderRefresh; dragging up at its bottom does the same
 * with the footer and onFooterRefresh. The header or footer stays out until the matching
 * onHeaderRefreshComplete / onFooterRefreshComplete.
 */
public class PullToRefreshView extends LinearLayout {

	/**
	 * pullState is the current gesture's direction, and it is reset on every down and release. The
	 * two refresh states last across gestures.
	 */
	private static final int PULL_NONE = 0, PULL_DOWN = 1, PULL_UP = 2;
	private static final int STATE_IDLE = 0, STATE_REFRESHING = 1;

	private TextView headerView, footerView;
	/**
	 * Height of each bar, and also how far the content must move for a release to trigger.
	 */
	private int barHeight;
	private int touchSlop;
	/** How far the content is moved: above 0 shows the header, below 0 the footer. */
	private int offset = 0;
	/**
	 * Raw screen Y at the start of the gesture, kept in the same coordinates by both touch paths.
	 */
	private int downY;
	private int pullState = PULL_NONE;
	private int headerState = STATE_IDLE, footerState = STATE_IDLE;
	private OnHeaderRefreshListener onHeaderRefreshListener;
	private OnFooterRefreshListener onFooterRefreshListener;

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		// 50 dp in pixels: at density 2 this is 100 px.
		barHeight = (int) (50 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		headerView = createBar("下拉刷新");
		footerView = createBar("上拉加载更多");
		// Inflation adds XML children after the constructor has run, so the content comes after
		// both bars. Placement does not depend on this order, because onLayout positions each view
		// itself.
		addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));
		addView(footerView, 1, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));
	}

	private TextView createBar(String text) {
		TextView tv = new TextView(getContext());
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.parseColor("#666666"));
		tv.setTextSize(15);
		tv.setText(text);
		return tv;
	}

	/** The one child that is neither the header nor the footer. */
	private View getContent() {
		// Only the first child that is not a bar is measured and placed.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != headerView && child != footerView) {
				return child;
			}
		}
		return null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
		int innerHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
		// The bars always get exactly the inner width and barHeight.
		int barWidthSpec = MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY);
		int barHeightSpec = MeasureSpec.makeMeasureSpec(barHeight, MeasureSpec.EXACTLY);
		headerView.measure(barWidthSpec, barHeightSpec);
		footerView.measure(barWidthSpec, barHeightSpec);
		View content = getContent();
		if (content != null) {
			// When the height is unconstrained, as inside a scroll view, the content takes its
			// natural height and this view wraps it. Otherwise the content fills the inner height,
			// so at offset 0 both bars are outside the filled area.
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
				content.measure(barWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				height = content.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			} else {
				content.measure(barWidthSpec, MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		// With barHeight 100 and offset 30, the header spans -70 to 30, so only its lower 30 px
		// overlap the area. With offset -100, the content moves up 100 px and the footer fills the
		// bottom 100 px.
		int top = getPaddingTop() + offset;
		View content = getContent();
		int contentHeight = content == null ? 0 : content.getMeasuredHeight();
		headerView.layout(left, top - barHeight, left + headerView.getMeasuredWidth(), top);
		if (content != null) {
			content.layout(left, top, left + content.getMeasuredWidth(), top + contentHeight);
		}
		footerView.layout(left, top + contentHeight, left + footerView.getMeasuredWidth(),
				top + contentHeight + barHeight);
	}

	private void setOffset(int value) {
		offset = value;
		// requestLayout makes onLayout run again with the new offset.
		requestLayout();
		invalidate();
	}

	/**
	 * An empty AdapterView counts as at the top. Otherwise position 0 must be shown with its top
	 * no higher than the top padding. A ScrollView must have scrollY at or below 0, and any other
	 * view always counts as at the top.
	 */
	private boolean isContentAtTop() {
		View content = getContent();
		if (content instanceof AdapterView) {
			AdapterView<?> adapterView = (AdapterView<?>) content;
			View first = adapterView.getChildAt(0);
			return first == null || (adapterView.getFirstVisiblePosition() == 0
					&& first.getTop() >= adapterView.getPaddingTop());
		}
		if (content instanceof ScrollView) {
			return content.getScrollY() <= 0;
		}
		return true;
	}

	/**
	 * Mirrors isContentAtTop: the last item must be shown with its bottom inside the bottom
	 * padding. For a ScrollView, its child must end within the visible height plus the scroll.
	 */
	private boolean isContentAtBottom() {
		View content = getContent();
		if (content instanceof AdapterView) {
			AdapterView<?> adapterView = (AdapterView<?>) content;
			View last = adapterView.getChildAt(adapterView.getChildCount() - 1);
			return last == null || (adapterView.getLastVisiblePosition() == adapterView.getCount() - 1
					&& last.getBottom() <= adapterView.getHeight() - adapterView.getPaddingBottom());
		}
		if (content instanceof ScrollView) {
			View child = ((ScrollView) content).getChildAt(0);
			return child == null || child.getHeight() <= content.getHeight() + content.getScrollY();
		}
		return true;
	}

	/** Decides from a drag of dy pixels whether a pull starts, and which one. */
	private boolean startPull(int dy) {
		// No pull starts while either side is refreshing. Moves shorter than the touch slop are
		// left to the child, so taps still work.
		if (headerState == STATE_REFRESHING || footerState == STATE_REFRESHING
				|| Math.abs(dy) < touchSlop) {
			return false;
		}
		// dy is measured from the down point. If neither side qualifies, pullState stays PULL_NONE
		// and later moves try again.
		if (dy > 0 && onHeaderRefreshListener != null && isContentAtTop()) {
			pullState = PULL_DOWN;
		} else if (dy < 0 && onFooterRefreshListener != null && isContentAtBottom()) {
			pullState = PULL_UP;
		}
		return pullState != PULL_NONE;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int y = (int) ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = y;
			pullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true takes the rest of the gesture from the child, and later events arrive
			// in onTouchEvent.
			if (pullState == PULL_NONE && startPull(y - downY)) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = y;
			pullState = PULL_NONE;
			// A down reaches here only if no child took it. Consuming it keeps the rest of the
			// gesture coming.
			return true;
		case MotionEvent.ACTION_MOVE:
			int dy = y - downY;
			if (pullState == PULL_NONE && !startPull(dy)) {
				return true;
			}
			if (pullState == PULL_DOWN) {
				// The bar moves at half the finger's speed: 240 px of drag gives offset 120. The
				// clamp at 0 keeps a drag back past the start from showing the footer.
				setOffset(Math.max(0, dy / 2));
				headerView.setText(offset >= barHeight ? "松开刷新" : "下拉刷新");
			} else {
				setOffset(Math.min(0, dy / 2));
				footerView.setText(-offset >= barHeight ? "松开加载" : "上拉加载更多");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// With barHeight 100 px, the finger must travel 200 px. Setting the offset to exactly
			// barHeight leaves the whole header shown while the refresh runs.
			if (pullState == PULL_DOWN && offset >= barHeight) {
				headerState = STATE_REFRESHING;
				headerView.setText("正在刷新...");
				setOffset(barHeight);
				onHeaderRefreshListener.onHeaderRefresh(this);
			} else if (pullState == PULL_UP && -offset >= barHeight) {
				footerState = STATE_REFRESHING;
				footerView.setText("正在加载...");
				setOffset(-barHeight);
				onFooterRefreshListener.onFooterRefresh(this);
			} else if (pullState != PULL_NONE) {
				setOffset(0);
			}
			pullState = PULL_NONE;
			return true;
		}
		// Actions not matched above, such as a second finger's down carrying its index bits, go to
		// LinearLayout.
		return super.onTouchEvent(event);
	}

	/** Hides the header again after a refresh; does nothing when none is running. */
	public void onHeaderRefreshComplete() {
		// The offset is cleared only when it is on the header's side, so a footer that is out
		// stays out.
		headerState = STATE_IDLE;
		headerView.setText("下拉刷新");
		if (offset > 0) {
			setOffset(0);
		}
	}

	/** Hides the footer again after loading more; does nothing when none is running. */
	public void onFooterRefreshComplete() {
		footerState = STATE_IDLE;
		footerView.setText("上拉加载更多");
		// Cleared only when on the footer's side, so an open header is left alone.
		if (offset < 0) {
			setOffset(0);
		}
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		onHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		onFooterRefreshListener = listener;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
