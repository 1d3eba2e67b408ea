/*
 * Exercises the search fragment: opening it from the home bar or from the side menu changes which
 * title button shows, each of the four tabs searches its own kind of content, an empty keyword is
 * refused, and a tapped result starts the matching detail screen with the item's id. Results
 * arrive asynchronously, so search() waits for a new adapter whose count and laid-out children
 * both reach the expected number.
 */
package pts.PhoneGap.namespace_2935;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import pts.PhoneGap.namespace_2935.fragment.SearchFragment;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppHarness {

	/** Taps the home search bar and waits for the search screen. */
	private static View openFromHome(MainActivity activity) {
		activity.findViewById(R.id.linear_search).performClick();
		// The fragment is shown by a transaction after the click, so wait for it to be visible.
		waitFor(() -> searchShown(activity));
		return searchView(activity);
	}

	private static boolean searchShown(MainActivity activity) {
		SearchFragment f = (SearchFragment) activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_SEARCH);
		return f != null && f.isVisible();
	}

	private static View searchView(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_SEARCH).getView();
	}

	/** Types the keyword, taps the search icon and waits until the shown list holds the expected count. */
	private static AbsListView search(View screen, String keyword, int expected) {
		((EditText) screen.findViewById(R.id.edit_search)).setText(keyword);
		AbsListView shown = shownList(screen);
		// The adapter is compared by identity: a search sets a new adapter, so an old list that
		// happens to have the same count cannot satisfy the wait.
		Object before = shown.getAdapter();
		screen.findViewById(R.id.iv_search).performClick();
		waitFor(() -> shown.getAdapter() != before && shown.getAdapter().getCount() == expected
				&& shown.getChildCount() == expected);
		return shown;
	}

	private static AbsListView shownList(View screen) {
		AbsListView list = (AbsListView) screen.findViewById(R.id.listview);
		// Only one of list and grid is visible at a time; the products tab uses the grid.
		return list.getVisibility() == View.VISIBLE ? list : (AbsListView) screen.findViewById(R.id.gridview);
	}

	/** A finger down and up in the middle of the view, then the tap's delayed click runs. */
	private static void tap(View row) {
		int[] at = new int[2];
		row.getLocationInWindow(at);
		// The tap lands in the centre of the row, in window coordinates.
		float x = at[0] + row.getWidth() / 2f, y = at[1] + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		View root = row.getRootView();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Up follows down by 50 ms, short enough to count as a tap rather than a long press.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// A tap's click is posted with a delay, so the main looper is advanced a second to run it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static int count(AbsListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	@Test
	public void searchOpensFromTheHomeBarWithBackAndFromTheMenuWithTheMenuButton() {
		MainActivity activity = MainScreenTest.startHome();
		View screen = openFromHome(activity);
		assertEquals("搜索", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_title_left).getVisibility());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.iv_title_right).getVisibility());
		screen.findViewById(R.id.iv_title_left).performClick();
		// The back icon returns to the home fragment and hides search.
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_HOME).isVisible());
		assertFalse(searchShown(activity));

		activity.getSlidingMenu().showMenu();
		((ViewGroup) activity.findViewById(R.id.linear_content)).getChildAt(1).performClick();
		waitFor(() -> searchShown(activity) && !activity.getSlidingMenu().isMenuShowing());
		// Opened from the menu, the back icon is gone and the right-hand menu button shows
		// instead.
		assertEquals(View.GONE, screen.findViewById(R.id.iv_title_left).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_title_right).getVisibility());
		screen.findViewById(R.id.iv_title_right).performClick();
		assertTrue(activity.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void eachTabSearchesItsKindAndSwitchingClearsTheResults() {
		MainActivity activity = MainScreenTest.startHome();
		View screen = openFromHome(activity);
		String[] tabs = { "资讯", "产品", "商家", "求购" };
		int[] buttons = { R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4 };
		// The same keyword matches 3 news items, 2 products, 1 shop and 1 buy request.
		int[] matches = { 3, 2, 1, 1 };
		String[] shown = { "华东机械发布新一代小型挖掘机", "小型履带挖掘机 XE60", "华东机械制造有限公司", "求购二手小型挖掘机" };
		for (int i = 0; i < 4; i++) {
			screen.findViewById(buttons[i]).performClick();
			assertEquals(tabs[i], ((TextView) screen.findViewById(buttons[i])).getText().toString());
			AbsListView list = shownList(screen);
			// Index 1, the products tab, shows its results in the grid.
			assertEquals(i == 1 ? R.id.gridview : R.id.listview, list.getId());
			// Switching tabs must empty both list and grid, so their counts add up to zero before
			// searching.
			assertEquals("old results cleared on " + tabs[i], 0, count((AbsListView) screen.findViewById(R.id.listview))
					+ count((AbsListView) screen.findViewById(R.id.gridview)));
			list = search(screen, "挖掘机", matches[i]);
			assertTrue(texts(list), texts(list).contains(shown[i]));
		}
		// A keyword that matches nothing still sets a new, empty adapter.
		search(screen, "没有这样的东西", 0);
	}

	@Test
	public void anEmptyKeywordAsksForOne() {
		MainActivity activity = MainScreenTest.startHome();
		View screen = openFromHome(activity);
		screen.findViewById(R.id.iv_search).performClick();
		assertEquals("请输入搜索内容!", ShadowToast.getTextOfLatestToast());
		// No adapter was ever set, so no search ran.
		assertEquals(null, ((AbsListView) screen.findViewById(R.id.listview)).getAdapter());
	}

	@Test
	public void aResultRowOpensItsDetailScreen() {
		MainActivity activity = MainScreenTest.startHome();
		View screen = openFromHome(activity);
		int[] buttons = { R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4 };
		String[] keywords = { "挖掘机液压", "XE215", "鑫达", "液压油缸" };
		Class<?>[] screens = { NewsDetailActivity.class, ProductDetailActivity.class, ShopDetailActivity.class,
				QiuGouDetailActivity.class };
		String[] ids = { "30", "2", "3", "15" };
		String[] titles = { "挖掘机液压系统保养要点", "中型挖掘机 XE215", "鑫达五金贸易行", "求购液压油缸" };
		for (int i = 0; i < 4; i++) {
			screen.findViewById(buttons[i]).performClick();
			AbsListView list = search(screen, keywords[i], 1);
			// Real touch events are dispatched instead of performItemClick, so the row's own touch
			// handling starts the detail screen.
			tap(list.getChildAt(0));
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			// The detail screen receives the item's id as a string extra.
			assertEquals(ids[i], started.getStringExtra("id"));
			Activity detail = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started).setup().get();
			View root = detail.getWindow().getDecorView();
			String title = titles[i];
			// The detail screen loads asynchronously; wait until its texts include the item's
			// title.
			waitFor(() -> texts(root).contains(title));
		}
	}
}
