/*
 * Drives the catalogue screens end to end under Robolectric, against the backend that AppHarness
 * starts on the app_domain port before each test. Each test starts MainActivity, reaches a screen
 * through the side menu, a home button, a tab or a built intent, and then acts on it with clicks,
 * item clicks and synthetic drags. Since data arrives on worker threads, every check goes through
 * waitFor, which idles the main looper until the condition holds. Trees are compared as flattened
 * strings from tree, and lists by adapter counts and shown texts. Tests that stop the backend to
 * reach offline paths restart it before going on.
 */
package pts.PhoneGap.namespace_2935;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/** Issue 4: the category trees, the sort screen and the four list screens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest extends AppHarness {

	/**
	 * setup() runs create, start and resume. The home list adapter and the tab strip children only
	 * appear once the home data has loaded asynchronously, and later steps click those tabs by
	 * index.
	 */
	private static MainActivity startHome() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> ((ListView) activity.findViewById(R.id.listview)).getAdapter() != null
				&& ((LinearLayout) activity.findViewById(R.id.linear_news_type)).getChildCount() > 0);
		return activity;
	}

	/** Opens a centre screen from the side menu, as the user does. */
	private static View openFromMenu(MainActivity activity, int row, String tag) {
		// The menu is opened first so the row click goes through it as a user's tap would. row is
		// the child index in linear_content; these tests use 3 for products and 4 for shops.
		activity.getSlidingMenu().showMenu();
		((LinearLayout) activity.findViewById(R.id.linear_content)).getChildAt(row).performClick();
		// The wait needs the fragment shown and the menu closed, so the view returned below
		// belongs to the screen the user now sees.
		waitFor(() -> {
			Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
			return f != null && f.isVisible() && !activity.getSlidingMenu().isMenuShowing();
		});
		// The fragment is looked up again because the lambda's result is not kept; the wait above
		// guarantees it is not null here.
		return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	/** The rows of a shown tree as the user reads them: "+name" closed parent, "-name" open, "name" leaf. */
	private static String tree(AbsListView list) {
		// Only rows currently laid out as children are read. For example, a closed parent A with
		// its mark shown and a leaf B with its mark hidden give "+A B", once the trailing space is
		// trimmed.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView mark = (TextView) row.findViewById(R.id.tv_tree_mark);
			sb.append(mark.getVisibility() == View.VISIBLE ? mark.getText() : "")
					.append(((TextView) row.findViewById(R.id.tv_tree_name)).getText()).append(' ');
		}
		return sb.toString().trim();
	}

	private static void waitForTree(AbsListView list, String expected) {
		try {
			// The string must match exactly, so a row that is still loading or a stale expansion
			// keeps the wait going.
			waitFor(() -> list.getAdapter() != null && tree(list).equals(expected));
		} catch (AssertionError e) {
			// On timeout this rethrows as a comparison of expected and actual trees, so a failure
			// shows the difference instead of a bare "timed out waiting".
			assertEquals(expected, tree(list));
		}
	}

	/** Taps the shown row whose text (tree name or first TextView) is the given one. */
	private static void tap(AbsListView list, String name) {
		// The row may not exist yet while the list is still loading, so its appearance is waited
		// for before it is looked up.
		waitFor(() -> row(list, name) != null);
		View row = row(list, name);
		// indexOfChild is relative to the first visible row. For example, a first visible position
		// of 2 and child 1 give adapter position 3.
		int position = list.getFirstVisiblePosition() + list.indexOfChild(row);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
	}

	private static View row(AbsListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			// texts ends every TextView text with a newline, so this matches a row containing a
			// text that ends with name. In tree rows the +/- mark is a separate TextView and does
			// not get in the way.
			if (texts(list.getChildAt(i)).contains(name + "\n")) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** The intent of the screen started last, checked to be of the given class. */
	private static Intent started(Activity from, Class<?> screen) {
		// getNextStartedActivity removes the intent from the shadow's queue, so successive calls
		// check successive starts. Only peekNextStartedActivity leaves it queued.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * The product tab holds two trees, listview_1 and listview_2, switched by btn_2. A leaf sends
	 * its id and title as extras to the matching list screen.
	 */
	@Test
	public void productTabTreesExpandCollapseAndLeavesOpenTheirLists() {
		MainActivity home = startHome();
		View tab = openFromMenu(home, 3, MainActivity.TAG_PRODUCT);
		ListView products = (ListView) tab.findViewById(R.id.listview_1);
		waitForTree(products, "+机械设备 +电子电工 五金工具");
		tap(products, "机械设备");
		waitForTree(products, "-机械设备 +工程机械 农业机械 +电子电工 五金工具");
		tap(products, "工程机械");
		waitForTree(products, "-机械设备 -工程机械 挖掘机 起重机 农业机械 +电子电工 五金工具");
		// accordion: opening a sibling closes the open branch
		tap(products, "电子电工");
		waitForTree(products, "+机械设备 -电子电工 电线电缆 开关插座 五金工具");
		tap(products, "电子电工");
		waitForTree(products, "+机械设备 +电子电工 五金工具");
		tap(products, "五金工具");
		Intent list = started(home, ProductListActivity.class);
		assertEquals("103", list.getStringExtra("id"));
		assertEquals("五金工具", list.getStringExtra("title"));

		// Switching to the second tree hides the first, as asserted after the buy tree loads.
		tab.findViewById(R.id.btn_2).performClick();
		ListView buys = (ListView) tab.findViewById(R.id.listview_2);
		waitForTree(buys, "+原材料求购 +设备求购 服务求购");
		assertEquals(View.GONE, products.getVisibility());
		tap(buys, "设备求购");
		// 电子元件 is a child of the open 设备求购, so opening it keeps its parent open and both show "-".
		tap(buys, "电子元件");
		waitForTree(buys, "-设备求购 二手设备 配件 -电子元件 芯片 传感器 服务求购");
		tap(buys, "传感器");
		list = started(home, QiuGouListActivity.class);
		assertEquals("222", list.getStringExtra("id"));
		assertEquals("传感器", list.getStringExtra("title"));
		// The captured intent is replayed into the list screen, which must take its title from the
		// extras and its rows from the backend.
		QiuGouListActivity screen = open(QiuGouListActivity.class, list);
		assertEquals("传感器", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
		waitFor(() -> texts(screen.findViewById(R.id.listview)).contains("求购温度传感器"));
	}

	/**
	 * Loading all three trees online first fills the local cache that the offline half reads.
	 */
	@Test
	public void treesComeFromTheLocalCacheWhenTheServerCannotBeReached() {
		MainActivity first = startHome();
		View products = openFromMenu(first, 3, MainActivity.TAG_PRODUCT);
		waitForTree((ListView) products.findViewById(R.id.listview_1), "+机械设备 +电子电工 五金工具");
		products.findViewById(R.id.btn_2).performClick();
		waitForTree((ListView) products.findViewById(R.id.listview_2), "+原材料求购 +设备求购 服务求购");
		View shops = openFromMenu(first, 4, MainActivity.TAG_SHOP);
		waitForTree((ListView) shops.findViewById(R.id.listview), "+生产厂家 +贸易商 服务商");

		backend.stop();
		try {
			// A new MainActivity stands for a fresh launch with the server gone, so the trees can
			// only come from the cache.
			MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
			products = openFromMenu(again, 3, MainActivity.TAG_PRODUCT);
			waitForTree((ListView) products.findViewById(R.id.listview_1), "+机械设备 +电子电工 五金工具");
			products.findViewById(R.id.btn_2).performClick();
			waitForTree((ListView) products.findViewById(R.id.listview_2), "+原材料求购 +设备求购 服务求购");
			ListView shopTree = (ListView) openFromMenu(again, 4, MainActivity.TAG_SHOP).findViewById(R.id.listview);
			waitForTree(shopTree, "+生产厂家 +贸易商 服务商");
			// Expanding a parent offline works too, so children are cached as well as top-level
			// rows.
			tap(shopTree, "贸易商");
			waitForTree(shopTree, "+生产厂家 -贸易商 +国内贸易 进出口 服务商");
		} finally {
			// Done in finally so that a failed assertion still leaves a backend running for the
			// After hook.
			restartBackend();
		}
	}

	@Test
	public void shopTabTreeLeafOpensTheShopList() {
		MainActivity home = startHome();
		View tab = openFromMenu(home, 4, MainActivity.TAG_SHOP);
		assertEquals("商家分类", ((TextView) tab.findViewById(R.id.tv_title)).getText().toString());
		ListView tree = (ListView) tab.findViewById(R.id.listview);
		waitForTree(tree, "+生产厂家 +贸易商 服务商");
		tap(tree, "贸易商");
		tap(tree, "国内贸易");
		waitForTree(tree, "+生产厂家 -贸易商 -国内贸易 批发 零售 进出口 服务商");
		// A second tap on the open branch closes it, and the third tap reopens it, because 批发 is
		// only a shown row while its parent is open.
		tap(tree, "国内贸易");
		waitForTree(tree, "+生产厂家 -贸易商 +国内贸易 进出口 服务商");
		tap(tree, "国内贸易");
		tap(tree, "批发");
		Intent intent = started(home, ShopListActivity.class);
		assertEquals("321", intent.getStringExtra("id"));
		ShopListActivity list = open(ShopListActivity.class, intent);
		assertEquals("批发", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
		waitFor(() -> texts(list.findViewById(R.id.listview)).contains("鑫达五金贸易行"));
	}

	@Test
	public void homeButtonsTabsAndBannersOpenTheirScreens() {
		MainActivity home = startHome();
		// button 1: member category 301 has sub-categories
		home.findViewById(R.id.relative_1).performClick();
		// The click starts its screen only after a fetch, so the wait peeks without taking the
		// intent that started() then checks.
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent sort = started(home, SortActivity.class);
		assertEquals("生产厂家", sort.getStringExtra("title"));
		assertEquals("member_opt", sort.getStringExtra("type"));
		assertEquals(2, ((List<?>) sort.getSerializableExtra("list")).size());
		// button 2: article category 401 has none
		home.findViewById(R.id.relative_2).performClick();
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals("401", started(home, NewsListActivity.class).getStringExtra("id"));
		// button 5: a web address
		home.findViewById(R.id.relative_5).performClick();
		// No wait is needed here: the web button must start its ACTION_VIEW intent directly from
		// the click.
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.example.com", web.getDataString());

		LinearLayout tabs = (LinearLayout) home.findViewById(R.id.linear_news_type);
		tabs.getChildAt(0).performClick();
		Intent news = started(home, NewsListActivity.class);
		assertEquals("401", news.getStringExtra("id"));
		assertEquals("行业新闻", news.getStringExtra("title"));
		tabs.getChildAt(1).performClick();
		sort = started(home, SortActivity.class);
		assertEquals("企业动态", sort.getStringExtra("title"));
		assertEquals("news_opt", sort.getStringExtra("type"));
		assertEquals(2, ((List<?>) sort.getSerializableExtra("list")).size());

		// the banner: swipe to the second picture (a shop) and tap it
		View flipper = ((android.view.ViewGroup) home.findViewById(R.id.scrollimage)).getChildAt(0);
		// Swiping leftward from x 200 to 100 moves the banner to its second picture. The next
		// touch goes down and up at the same x, which acts as a tap.
		touch(flipper, 200, 100);
		touch(flipper, 100, 100);
		Intent shop = started(home, ShopDetailActivity.class);
		assertEquals("1", shop.getStringExtra("id"));
		// Type 2 marks the banner target as a shop in ShopDetailActivity's extras.
		assertEquals(2, shop.getIntExtra("type", 0));

		// the server unreachable: button 1 opens its plain list, not the sub-list of its last tap
		home.findViewById(R.id.relative_1).performClick();
		// This online click is consumed first, so the offline click below is checked apart from
		// its result.
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		started(home, SortActivity.class);
		backend.stop();
		try {
			home.findViewById(R.id.relative_1).performClick();
			waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
			// Offline, the button falls back to the list screen of its own category id, 301.
			assertEquals("301", started(home, ShopListActivity.class).getStringExtra("id"));
		} finally {
			restartBackend();
		}
		// a button of a kind that has no list screen opens nothing
		home.findViewById(R.id.relative_1).setTag(R.string.tag_url, "video_opt");
		home.findViewById(R.id.relative_1).performClick();
		// The backend's recorded query shows the request went out. waitForWorkers then lets its
		// answer be handled before checking that nothing was started.
		waitFor(() -> backend.queries().stream().anyMatch(query -> query.contains("name=video_opt")));
		waitForWorkers();
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	/**
	 * There is one down and one up 50 ms apart at y 50 with no move events, so the distance
	 * between fromX and toX decides swipe or tap.
	 */
	private static void touch(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 50, 0));
	}

	@Test
	public void sortScreenTreeOpensTheListOfItsKind() {
		MainActivity home = startHome();
		// relative_3 is a product category with sub-categories, so it opens SortActivity rather
		// than a list.
		home.findViewById(R.id.relative_3).performClick();
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		SortActivity sort = open(SortActivity.class, started(home, SortActivity.class));
		assertEquals("机械设备", ((TextView) sort.findViewById(R.id.tv_title)).getText().toString());
		ListView tree = (ListView) sort.findViewById(R.id.listview);
		waitForTree(tree, "+工程机械 农业机械");
		tap(tree, "工程机械");
		waitForTree(tree, "-工程机械 挖掘机 起重机 农业机械");
		tap(tree, "工程机械");
		waitForTree(tree, "+工程机械 农业机械");
		tap(tree, "工程机械");
		tap(tree, "起重机");
		Intent intent = started(sort, ProductListActivity.class);
		assertEquals("122", intent.getStringExtra("id"));
		// Type 1 is the kind that reaches ProductListActivity from the sort screen.
		assertEquals(1, intent.getIntExtra("type", 0));
		ProductListActivity list = open(ProductListActivity.class, intent);
		assertEquals("起重机", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
		waitFor(() -> texts(list.findViewById(R.id.gridview)).contains("25吨汽车起重机"));

		// given shops (button 1) or articles (the second article tab), leaves open those lists
		home.findViewById(R.id.relative_1).performClick();
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		sort = open(SortActivity.class, started(home, SortActivity.class));
		tap((ListView) sort.findViewById(R.id.listview), "电子制造");
		assertEquals("312", started(sort, ShopListActivity.class).getStringExtra("id"));
		((LinearLayout) home.findViewById(R.id.linear_news_type)).getChildAt(1).performClick();
		sort = open(SortActivity.class, started(home, SortActivity.class));
		tap((ListView) sort.findViewById(R.id.listview), "展会信息");
		intent = started(sort, NewsListActivity.class);
		assertEquals("412", intent.getStringExtra("id"));
		assertEquals("展会信息", intent.getStringExtra("title"));
	}

	private static int count(AbsListView list) {
		// This returns 0 until an adapter is set, so waits can poll the count before the first
		// load lands.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** A refresh that fails keeps the page: the next pull-up brings page 1, not page 0 again. */
	private void failedRefreshKeepsThePage(Activity screen, AbsListView list, int rows) {
		// With the server down the pull-down refresh fails. waitForWorkers makes sure that failure
		// is handled before the restart, so it cannot be answered by the new server.
		backend.stop();
		list.setSelection(0);
		waitFor(() -> list.getFirstVisiblePosition() == 0);
		drag(screen.findViewById(R.id.refreshview), 600);
		waitForWorkers();
		restartBackend();
		pullUp(screen, list);
		// 11 means page 1 was appended to the 10 rows of page 0, showing the failed refresh left
		// the page counter as it was.
		waitFor(() -> count(list) == rows);
	}

	private static void pullUp(Activity screen, AbsListView list) {
		// setSelection only takes effect on the next layout, so the drag waits until the last row
		// is really shown. A negative dy is a pull-up.
		list.setSelection(count(list) - 1);
		waitFor(() -> list.getLastVisiblePosition() == count(list) - 1);
		drag(screen.findViewById(R.id.refreshview), -600);
	}

	/**
	 * On a list screen: the first page shows, each pull-up appends the next page until the last,
	 * one more says so, pull-down reloads page 0, and a row opens its detail screen.
	 */
	private static void pageThrough(Activity screen, AbsListView list, String firstRow, Class<?> detail,
			String detailId, int... pages) {
		// pages holds the cumulative row counts after each load. For example, 10, 20, 24 means
		// three pages, with 24 rows once all are loaded.
		waitFor(() -> count(list) == pages[0]);
		assertEquals(View.GONE, screen.findViewById(R.id.empty).getVisibility());
		for (int i = 1; i < pages.length; i++) {
			final int expected = pages[i];
			pullUp(screen, list);
			waitFor(() -> count(list) == expected);
		}
		// One pull-up past the last page must raise the last-page toast and add no rows.
		pullUp(screen, list);
		waitFor(() -> "已经是最后一页".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(pages[pages.length - 1], count(list));
		list.setSelection(0);
		waitFor(() -> list.getFirstVisiblePosition() == 0);
		drag(screen.findViewById(R.id.refreshview), 600);
		// The first text under refreshview is the pull header's label. Its return to "下拉刷新" shows
		// the refresh finished, not just that the count matched.
		waitFor(() -> count(list) == pages[0] && "下拉刷新".equals(texts(screen.findViewById(R.id.refreshview)).split("\n")[0]));
		tap(list, firstRow);
		assertEquals(detailId, started(screen, detail).getStringExtra("id"));
	}

	@Test
	public void productListPagesReloadsAndOpensAProduct() {
		MainActivity home = startHome();
		View tab = openFromMenu(home, 3, MainActivity.TAG_PRODUCT);
		ListView tree = (ListView) tab.findViewById(R.id.listview_1);
		tap(tree, "电子电工");
		tap(tree, "电线电缆");
		ProductListActivity screen = open(ProductListActivity.class, started(home, ProductListActivity.class));
		AbsListView grid = (AbsListView) screen.findViewById(R.id.gridview);
		// Here a full page of 10 is followed by a last page with one row.
		pageThrough(screen, grid, "同轴电缆 SYV-75", ProductDetailActivity.class, "17", 10, 11);

		backend.stop();
		// This screen is opened while the server is down, so its first load fails. Its workers are
		// drained before the restart so they cannot reach the new server.
		ProductListActivity offline = open(ProductListActivity.class, screen.getIntent());
		waitForWorkers();
		restartBackend();
		failedRefreshKeepsThePage(screen, grid, 11);
		// a list whose first load failed is filled by a pull-down
		drag(offline.findViewById(R.id.refreshview), 600);
		waitFor(() -> count((AbsListView) offline.findViewById(R.id.gridview)) == 10);
	}

	@Test
	public void buyListPagesReloadsAndOpensARequest() {
		MainActivity home = startHome();
		View tab = openFromMenu(home, 3, MainActivity.TAG_PRODUCT);
		tab.findViewById(R.id.btn_2).performClick();
		ListView tree = (ListView) tab.findViewById(R.id.listview_2);
		tap(tree, "原材料求购");
		tap(tree, "钢材");
		QiuGouListActivity screen = open(QiuGouListActivity.class, started(home, QiuGouListActivity.class));
		AbsListView list = (AbsListView) screen.findViewById(R.id.listview);
		pageThrough(screen, list, "求购圆钢 45#", QiuGouDetailActivity.class, "11", 10, 11);
		// Row texts must show the request's description with its HTML tags stripped.
		String rows = texts(screen.findViewById(R.id.listview));
		assertTrue(rows.contains("长期大量求购圆钢 45#，要求质量稳定，可开票。有货源的请尽快联系。"));
		assertFalse(rows.contains("<p>"));
		failedRefreshKeepsThePage(screen, list, 11);
	}

	@Test
	public void newsListPagesReloadsAndOpensAnArticle() {
		MainActivity home = startHome();
		((LinearLayout) home.findViewById(R.id.linear_news_type)).getChildAt(0).performClick();
		NewsListActivity screen = open(NewsListActivity.class, started(home, NewsListActivity.class));
		assertEquals("行业新闻", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
		pageThrough(screen, (AbsListView) screen.findViewById(R.id.gridview), "中小企业数字化转型案例分享",
				NewsDetailActivity.class, "35", 10, 20, 24);
	}

	@Test
	public void shopListShowsItsOnePageReloadsAndOpensAShop() {
		MainActivity home = startHome();
		ListView tree = (ListView) openFromMenu(home, 4, MainActivity.TAG_SHOP).findViewById(R.id.listview);
		tap(tree, "生产厂家");
		tap(tree, "机械制造");
		ShopListActivity screen = open(ShopListActivity.class, started(home, ShopListActivity.class));
		// The shop list has a single page of one row, so the first pull-up already raises the
		// last-page toast.
		pageThrough(screen, (AbsListView) screen.findViewById(R.id.listview), "华东机械制造有限公司",
				ShopDetailActivity.class, "1", 1);
	}

	@Test
	public void anEmptyCategoryShowsTheEmptyText() {
		MainActivity home = startHome();
		ListView tree = (ListView) openFromMenu(home, 4, MainActivity.TAG_SHOP).findViewById(R.id.listview);
		tap(tree, "服务商");
		assertEmpty(open(ShopListActivity.class, started(home, ShopListActivity.class)));
		// a category nothing has been published in yet
		Intent none = new Intent().putExtra("id", "999").putExtra("type", 1);
		assertEmpty(open(ProductListActivity.class, new Intent(none).setClass(home, ProductListActivity.class)));
		assertEmpty(open(QiuGouListActivity.class, new Intent(none).setClass(home, QiuGouListActivity.class)));
		assertEmpty(open(NewsListActivity.class, new Intent(none).setClass(home, NewsListActivity.class)));
	}

	private static void assertEmpty(Activity screen) {
		View empty = screen.findViewById(R.id.empty);
		// The empty view is only shown after the load finishes with no rows, so its visibility is
		// waited for before its text is checked.
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals("暂无数据", ((TextView) empty).getText().toString());
	}
}
