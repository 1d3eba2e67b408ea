package pts.PhoneGap.namespace_2935.control;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import pts.PhoneGap.namespace_2935.R;
import pts.PhoneGap.namespace_2935.widget.ChildViewPager;

/**
 * 广告轮播控制: turns the banner to the next picture every `time` ms (after the last comes the
 * first) and keeps the dots on the picture shown, also when the user swipes. It stops by
 * setThreadStop() or once the activity is finishing.
 */
public class BannerControl {

	private Activity activity;
	private ChildViewPager viewPager;
	private ImageView[] pointers;
	private long time;
	private boolean stopped = false;
	private Handler handler = new Handler(Looper.getMainLooper());

	private Runnable turnRunnable = new Runnable() {
		@Override
		public void run() {
			// A stopped control returns without posting again, so the loop cannot be restarted. A
			// new BannerControl has to be built.
			if (stopped || activity.isFinishing()) {
				stopped = true;
				return;
			}
			// With one page or none the turn is skipped, but the runnable keeps posting itself.
			int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
			if (count > 1) {
				// For example, with 3 pages and page 2 showing, (2 + 1) % 3 = 0 turns back to the
				// first picture.
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count);
			}
			// This clears any turn already queued, for instance by onPageSelected, so at most one
			// turn is pending at a time.
			handler.removeCallbacks(this);
			handler.postDelayed(this, time);
		}
	};

	public BannerControl(Activity activity, ChildViewPager viewPager, ImageView[] pointers, Long time) {
		this.activity = activity;
		this.viewPager = viewPager;
		this.pointers = pointers;
		// A null time throws NullPointerException on unboxing. The value is a delay in
		// milliseconds.
		this.time = time;
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Dots are matched to pages by index. A position with no dot at that index selects
				// none.
				for (int i = 0; i < BannerControl.this.pointers.length; i++) {
					BannerControl.this.pointers[i].setBackgroundResource(i == position
							? R.drawable.shape_pointer_selected : R.drawable.shape_pointer_normal);
				}
				// A page chosen by hand gets its full time before the next turn.
				if (!stopped) {
					handler.removeCallbacks(turnRunnable);
					handler.postDelayed(turnRunnable, BannerControl.this.time);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// The first turn comes `time` ms after construction.
		handler.postDelayed(turnRunnable, this.time);
	}

	/** 停止轮播 */
	public void setThreadStop() {
		stopped = true;
		// Clearing the queue stops the pending turn. The stopped flag keeps later swipes from
		// queuing new ones.
		handler.removeCallbacks(turnRunnable);
	}
}
