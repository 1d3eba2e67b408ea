/*
 * Robolectric tests for the main screen: start-up wiring (URL building, the background service,
 * location updates, cached database rows), the home screen's banners, buttons, news list and tabs,
 * paging by pull gestures, and the sliding side menu that swaps the centre fragment. startHome and
 * newsCount are static and package-visible so MoreScreenTest can reuse them. The paging test stops
 * and restarts the harness backend to check that failed loads end their indicators and that paging
 * starts over at page 1.
 */
package pts.PhoneGap.namespace_2935;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pts.PhoneGap.namespace_2935.control.MyService;
import pts.PhoneGap.namespace_2935.control.UILApplication;
import pts.PhoneGap.namespace_2935.data.InterfaceValues;
import pts.PhoneGap.namespace_2935.database.DBAdapter;
import pts.PhoneGap.namespace_2935.fragment.HomeFragment;
import pts.PhoneGap.namespace_2935.fragment.MoreFragment;
import pts.PhoneGap.namespace_2935.fragment.ProductFragment;
import pts.PhoneGap.namespace_2935.fragment.RightTypeListFragment;
import pts.PhoneGap.namespace_2935.fragment.SearchFragment;
import pts.PhoneGap.namespace_2935.fragment.ShopFragment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppHarness {

	static MainActivity startHome() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Returns only once the news list shows at least one item, so every caller starts from a
		// loaded home screen.
		waitFor(() -> newsCount(activity) > 0);
		return activity;
	}

	static int newsCount(MainActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.listview);
		// The header views come before the news rows in the adapter, so they are subtracted; the
		// result is 0 while no adapter is set.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	@Test
	public void startSetsUpTheAppAndShowsHomeWithTheMenuBehind() {
		UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();
		String domain = app.getString(R.string.app_domain);
		// createURL joins the app_domain string, a fixed path, the file name and the "w=2935"
		// query.
		assertEquals("http://" + domain + "/hangye/androidapi/x.php?w=2935", InterfaceValues.createURL("x.php"));
		// Starting the application alone has already started MyService.
		assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.2);
		fix.setLongitude(121.5);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		waitFor(() -> UILApplication.lat == 31.2 && UILApplication.lon == 121.5);

		MainActivity activity = startHome();
		DBAdapter db = new DBAdapter(activity).open();
		// After home has loaded, each row id from ROW_HOME up to ROW_QG has a stored record; the
		// loop relies on those ids being consecutive ints.
		for (int row = DBAdapter.ROW_HOME; row <= DBAdapter.ROW_QG; row++) {
			Cursor cursor = db.select(row);
			assertTrue(cursor.moveToFirst());
			cursor.close();
		}
		db.close();
		// At start, home is the visible centre fragment, the right frame holds the type list, and
		// the sliding menu is closed.
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_HOME).isVisible());
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.right_frame) instanceof RightTypeListFragment);
		assertFalse(activity.getSlidingMenu().isMenuShowing());
		// app_upload.php knows no newer version
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void homeShowsBannersButtonsNewsAndArticleTabs() {
		MainActivity activity = startHome();
		// The article tabs load separately from the news list, so the test waits for them as well.
		waitFor(() -> ((ViewGroup) activity.findViewById(R.id.linear_news_type)).getChildCount() > 0);
		ViewGroup banner = (ViewGroup) activity.findViewById(R.id.scrollimage);
		// The banner holds two groups of three children each.
		assertEquals(3, ((ViewGroup) banner.getChildAt(0)).getChildCount());
		assertEquals(3, ((ViewGroup) banner.getChildAt(1)).getChildCount());
		assertEquals("找商家", ((TextView) activity.findViewById(R.id.tv_b1)).getText().toString());
		assertEquals("生产厂家", ((TextView) activity.findViewById(R.id.tv_s1)).getText().toString());
		assertEquals("官方网站", ((TextView) activity.findViewById(R.id.tv_b5)).getText().toString());
		assertEquals(Color.parseColor("#e85c5c"),
				((ColorDrawable) activity.findViewById(R.id.relative_1).getBackground()).getColor());
		// The first page holds 10 news items.
		assertEquals(10, newsCount(activity));
		LinearLayout tabs = (LinearLayout) activity.findViewById(R.id.linear_news_type);
		assertEquals(4, tabs.getChildCount());
		assertEquals("行业新闻", ((TextView) tabs.getChildAt(0)).getText().toString());
		// a second home screen in the same process shows the first page once
		assertEquals(10, newsCount(startHome()));
	}

	@Test
	public void pullingUpAppendsPagesUntilTheLastAndPullingDownReloads() {
		MainActivity activity = startHome();
		View refresh = activity.findViewById(R.id.refreshview);
		ListView list = (ListView) activity.findViewById(R.id.listview);
		// Each pull-up appends one page: 20 after page 2, 30 after page 3, and 37 after page 4,
		// since the last page holds only 7 items.
		for (int pages = 2; pages <= 4; pages++) {
			list.setSelection(list.getCount() - 1);
			waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
			drag(refresh, -600);
			final int expected = pages == 4 ? 37 : pages * 10;
			waitFor(() -> newsCount(activity) == expected);
		}
		list.setSelection(list.getCount() - 1);
		waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		drag(refresh, -600);
		// A further pull-up brings the last-page toast and no change to the 37 rows.
		waitFor(() -> "已经是最后一页".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(37, newsCount(activity));
		list.setSelection(0);
		waitFor(() -> list.getFirstVisiblePosition() == 0);
		// A pull-down at the top reloads from the first page, dropping the list back to 10 rows.
		drag(refresh, 600);
		waitFor(() -> newsCount(activity) == 10);
		// a refresh or a pull-up that fails still ends, and the next pull-up asks for page 1
		backend.stop();
		try {
			drag(refresh, 600);
			// The refresh label shows right after the drag and has to go away again even though
			// the request fails.
			assertTrue(texts(refresh).contains("正在刷新..."));
			waitFor(() -> !texts(refresh).contains("正在刷新..."));
			list.setSelection(list.getCount() - 1);
			waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
			drag(refresh, -600);
			assertTrue(texts(refresh).contains("正在加载..."));
			waitFor(() -> !texts(refresh).contains("正在加载..."));
		} finally {
			restartBackend();
		}
		// With the backend back, the pull-up appends one page, growing the list from 10 to 20, and
		// the recorded queries include one for page 1.
		drag(refresh, -600);
		waitFor(() -> newsCount(activity) == 20);
		assertTrue(backend.queries().stream().anyMatch(query -> query.endsWith("&p=1")));
	}

	@Test
	public void sideMenuOpensClosesAndSwitchesTheCentre() {
		MainActivity activity = startHome();
		View menuButton = activity.findViewById(R.id.iv_title_right);
		// The title bar's right button toggles the side menu open and shut.
		menuButton.performClick();
		assertTrue(activity.getSlidingMenu().isMenuShowing());
		menuButton.performClick();
		assertFalse(activity.getSlidingMenu().isMenuShowing());

		LinearLayout rows = (LinearLayout) activity.findViewById(R.id.linear_content);
		// Side-menu rows 1 to 4 select these screens in order, and row 7 selects the More screen.
		Class<?>[] screens = { SearchFragment.class, HomeFragment.class, ProductFragment.class, ShopFragment.class };
		for (int row = 1; row <= 4; row++) {
			assertCentreAfterRow(activity, rows, row, screens[row - 1]);
		}
		assertCentreAfterRow(activity, rows, 7, MoreFragment.class);
	}

	private static void assertCentreAfterRow(MainActivity activity, LinearLayout rows, int row, Class<?> screen) {
		activity.getSlidingMenu().showMenu();
		rows.getChildAt(row).performClick();
		// The menu closes after a row is picked, and the wait covers that before the centre is
		// checked.
		waitFor(() -> !activity.getSlidingMenu().isMenuShowing());
		Fragment shown = null;
		// Checks each tagged centre fragment; the assertion inside the loop fails if more than one
		// is visible.
		for (String tag : new String[] { MainActivity.TAG_SEARCH, MainActivity.TAG_HOME, MainActivity.TAG_PRODUCT,
				MainActivity.TAG_SHOP, MainActivity.TAG_MORE }) {
			Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
			if (f != null && f.isVisible()) {
				assertNull("one centre screen at a time", shown);
				shown = f;
			}
		}
		assertEquals(screen, shown.getClass());
		// Only the clicked row may have a ColorDrawable background with the yellow colour; every
		// other row must lack it.
		int yellow = activity.getResources().getColor(R.drawable.yellow);
		for (int i = 0; i < rows.getChildCount(); i++) {
			View child = rows.getChildAt(i);
			boolean highlighted = child.getBackground() instanceof ColorDrawable
					&& ((ColorDrawable) child.getBackground()).getColor() == yellow;
			assertEquals("row " + i, i == row, highlighted);
		}
	}
}
