/*
 * Robolectric tests that open the detail screens for products, buy requests, articles and shops,
 * wait for each screen's data to arrive from the harness backend, and check the shown fields, the
 * web view's HTML and the intents its buttons start. The static helpers at the top build detail
 * intents with "id" and "type" extras, read views, and follow the next started activity, so one
 * test can walk from screen to screen. Tests that post comments, products or ratings first call
 * logIn, which performs a real login request and saves the token and user fields that the screens
 * read later. Timed behaviour, such as the pager's auto-advance and the image dialog's zoom, is
 * driven by advancing the main looper's clock with idleFor.
 */
package pts.PhoneGap.namespace_2935;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pts.PhoneGap.namespace_2935.control.GetDateFromHttp;
import pts.PhoneGap.namespace_2935.control.ParseData;
import pts.PhoneGap.namespace_2935.control.SaveInfoService;
import pts.PhoneGap.namespace_2935.control.UILApplication;
import pts.PhoneGap.namespace_2935.data.CommentItemBean;
import pts.PhoneGap.namespace_2935.data.InterfaceValues;
import pts.PhoneGap.namespace_2935.data.LoginResultBean;
import pts.PhoneGap.namespace_2935.widget.ImageDialog;

@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest extends AppHarness {

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start, resume and visible, so its views exist
		// on return, but the network data it requests may not have arrived yet; callers wait on a
		// view before asserting.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Opens the activity that the given one started last, checking its class. */
	private static <T extends Activity> T openNext(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent from the shadow's queue, so a second call
		// returns the one started after it, or null if there is none.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	private static Intent detail(Class<?> cls, String id, int type) {
		// The id travels as a String and the type as an int; the tests pass 1 for products, 2 for
		// shops and 0 for the other screens.
		return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("id", id).putExtra("type", type);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String html(Activity a) {
		WebView web = (WebView) a.findViewById(R.id.webview);
		// A web view that was never loaded through loadDataWithBaseURL yields "", so a contains()
		// or startsWith() check on it fails instead of throwing.
		return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	private static Intent clickAndGet(Activity a, int id) {
		a.findViewById(id).performClick();
		// A click that starts no activity gives null here, which callers use to assert that
		// nothing was opened.
		return shadowOf(a).getNextStartedActivity();
	}

	private static void assertDials(Intent intent, String number) {
		assertEquals(Intent.ACTION_DIAL, intent.getAction());
		// The whole tel: Uri is compared, so the number has to match including any dashes.
		assertEquals(Uri.parse("tel:" + number), intent.getData());
	}

	/** Lets the clock run on (timers, gestures, animations). */
	private static void idleFor(long ms) {
		// Runs every task posted to the main looper whose due time falls inside the window,
		// advancing the clock by the full amount.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void tap(View v, long t, float x, float y) {
		// Down and up 50 ms apart at the same point form one tap; the tests send two such taps 100
		// ms apart to make a double tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static boolean drawn(ImageView v) {
		// getIntrinsicWidth is -1 for a drawable with no size, so requiring more than 1 also
		// rejects single-pixel drawables as not yet loaded.
		return v.getDrawable() != null && v.getDrawable().getIntrinsicWidth() > 1;
	}

	/** What LoginFragment saves after a real indexlogin.php answer. */
	private static void logIn(String mailbox) {
		// The request uses a fixed password and a 10000 timeout; the answer is parsed by ParseData
		// exactly as the app parses it.
		String answer = new GetDateFromHttp().obtainData(InterfaceValues.createURL("indexlogin.php") + "&mailbox="
				+ mailbox + "&password=123456", 10000, false);
		LoginResultBean result = ParseData.parseLoginResult(answer);
		// Asserting "ok" before saving means a failed login stops the test here instead of leaving
		// half-written credentials behind.
		assertEquals("ok", result.getReturns());
		SaveInfoService save = new SaveInfoService(RuntimeEnvironment.getApplication());
		save.saveData("name", mailbox);
		// The login result's message field is what gets stored as the token; other requests in
		// these tests append it as "we".
		save.saveData("token", result.getMessage());
		save.saveData("user_id", result.getPtsid());
		save.saveData("user_type", result.getType());
	}

	private static int selectedDot(ViewGroup dots) {
		// Starts at -1 so an indicator with no selected dot is reported as -1; the assertion
		// inside the loop fails if a second selected dot is found.
		int selected = -1;
		for (int i = 0; i < dots.getChildCount(); i++) {
			// The selected dot is recognised by the drawable resource its background was created
			// from, not by any view state.
			if (shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.shape_pointer_selected) {
				assertEquals("one selected dot", -1, selected);
				selected = i;
			}
		}
		return selected;
	}

	private static Intent sent(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real share intent in EXTRA_INTENT; it is unwrapped and checked to
		// be ACTION_SEND.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	@Test
	public void productDetailShowsPagesImagesDialsAndLeadsOn() {
		ProductDetailActivity a = open(ProductDetailActivity.class, detail(ProductDetailActivity.class, "1", 1));
		// The title is filled only once the detail answer has been applied, so an empty title
		// means the data has not arrived yet.
		waitFor(() -> text(a, R.id.tv_1).length() > 0);
		assertEquals("小型履带挖掘机 XE60", text(a, R.id.tv_1));
		assertEquals("168000", text(a, R.id.tv_2));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_2).getVisibility());
		assertTrue(html(a).contains("整机重量 6 吨"));
		assertEquals("021-55550001", text(a, R.id.tv_phone));

		ViewPager pager = (ViewPager) a.findViewById(R.id.vPager);
		ViewGroup dots = (ViewGroup) a.findViewById(R.id.linearlayout_pointers);
		// Three product images give three pager pages and three indicator dots, with the first dot
		// selected at start.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		assertEquals(0, selectedDot(dots));
		// Exactly one advance has to happen within 4100 ms of looper time, so the pager moves to
		// page 1 and the selected dot follows it.
		idleFor(4100);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, selectedDot(dots));

		// A tap at the pager's centre opens the clicked image in an ImageDialog.
		tap(pager, SystemClock.uptimeMillis(), pager.getWidth() / 2f, pager.getHeight() / 2f);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ImageDialog && dialog.isShowing());
		ImageView image = (ImageView) dialog.findViewById(R.id.image_dialog);
		waitFor(() -> drawn(image));
		// The x-scale of the image matrix before any zoom is kept as the fitted scale against
		// which the double-tap result is compared.
		float[] m = new float[9];
		image.getImageMatrix().getValues(m);
		float fitted = m[Matrix.MSCALE_X];
		long t = SystemClock.uptimeMillis();
		tap(image, t, 100, 100);
		tap(image, t + 100, 100, 100);
		// 500 ms lets the zoom finish before the matrix is read again; the scale must be twice the
		// fitted one, within 0.01.
		idleFor(500);
		image.getImageMatrix().getValues(m);
		assertEquals(2 * fitted, m[Matrix.MSCALE_X], 0.01f);
		// A later single tap, once 500 ms have run, closes the dialog.
		tap(image, SystemClock.uptimeMillis(), 100, 100);
		idleFor(500);
		assertFalse(dialog.isShowing());

		assertDials(clickAndGet(a, R.id.linear_phone), "021-55550001");
		// The detail screen's icons open other screens: iv_3 the shop, iv_2 the comment list and
		// iv_4 the share chooser.
		a.findViewById(R.id.iv_3).performClick();
		ShopDetailActivity shop = openNext(a, ShopDetailActivity.class);
		waitFor(() -> text(shop, R.id.tv_1).equals("华东机械制造有限公司"));
		a.findViewById(R.id.iv_2).performClick();
		ProductCommentActivity comments = openNext(a, ProductCommentActivity.class);
		waitFor(() -> rows(comments) == 3);
		assertEquals("已经下单了。", comment(comments, 0));
		Intent send = sent(clickAndGet(a, R.id.iv_4));
		assertEquals("小型履带挖掘机 XE60", send.getStringExtra(Intent.EXTRA_SUBJECT));
		String shared = send.getStringExtra(Intent.EXTRA_TEXT);
		// The shared text starts with the price, then a newline and the description, and ends with
		// the mobile page link carrying aid 2935 and the product id.
		assertTrue(shared, shared.startsWith("168000\n整机重量 6 吨"));
		assertTrue(shared, shared.endsWith("wap.php?r=wap/prodetail&aid=2935&id=1"));
	}

	@Test
	public void productWithoutPriceHidesThePrice() {
		// Adding a product needs a logged-in shop account, whose saved token is sent with the
		// request.
		logIn("shop3@example.com");
		String token = new SaveInfoService(RuntimeEnvironment.getApplication()).getData("token");
		// The price is sent as the literal text "null"; the test then opens id 24 as the product
		// just added and expects its price view to be GONE.
		assertEquals("{\"returns\":\"ok\"}", new GetDateFromHttp().obtainData(InterfaceValues.createURL("indexproductadd.php")
				+ "&we=" + token + "&title=" + Uri.encode("样品") + "&tid=103&price=null&content=x&photo="
				+ Uri.encode(backend.baseUrl() + "/img/prod1.png"), 10000, false));
		ProductDetailActivity a = open(ProductDetailActivity.class, detail(ProductDetailActivity.class, "24", 1));
		waitFor(() -> text(a, R.id.tv_1).length() > 0);
		assertEquals(View.GONE, a.findViewById(R.id.tv_2).getVisibility());
	}

	private static int rows(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.listview);
		// Returns 0 while the list has no adapter; unlike the home news list, no header rows are
		// subtracted.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	private static String comment(Activity a, int row) {
		ListView list = (ListView) a.findViewById(R.id.listview);
		return ((CommentItemBean) list.getAdapter().getItem(row)).getContent();
	}

	/**
	 * Scrolls to the last row and waits for it to be visible before dragging, so the upward drag
	 * (negative distance) asks for the next page instead of a refresh.
	 */
	private static void pullUp(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.listview);
		list.setSelection(list.getCount() - 1);
		waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		drag(a.findViewById(R.id.refreshview), -600);
	}

	private static void send(Activity a, String comment) {
		((EditText) a.findViewById(R.id.edit_comment)).setText(comment);
		// Only the text field is set; login and empty-text checks are left to the screen's send
		// handler.
		a.findViewById(R.id.btn_send).performClick();
	}

	@Test
	public void articleCommentsPageAndAskForTextAndLogin() {
		NewsCommentActivity a = open(NewsCommentActivity.class, detail(NewsCommentActivity.class, "37", 0));
		// The first page of article 37 holds 10 comments, shown newest first.
		waitFor(() -> rows(a) == 10);
		assertEquals("谢谢分享。", comment(a, 0));
		// a reply longer than one read keeps characters that straddle the reads
		assertEquals("数据很详实。", comment(a, 9));
		// The row's texts read in order: poster, time, then comment, each followed by a newline.
		assertTrue(texts(a.findViewById(R.id.listview)).startsWith("shop3@example.com\n2024-05-21 10:00\n谢谢分享。\n"));
		// Pulling up loads the remaining two comments, bringing the list to 12.
		pullUp(a);
		waitFor(() -> rows(a) == 12);
		assertEquals("写得很好，受益匪浅。", comment(a, 11));

		// Sending while logged out is refused with a toast; after logging in, an empty comment is
		// refused with another toast.
		send(a, "好文章");
		assertEquals("请登录账号!", ShadowToast.getTextOfLatestToast());
		logIn("user@example.com");
		send(a, "");
		assertEquals("请输入评论内容!", ShadowToast.getTextOfLatestToast());
		send(a, "好文章");
		// A successful post adds one row, 12 to 13, puts the new comment at the top and clears the
		// input field.
		waitFor(() -> rows(a) == 13);
		assertEquals("评论成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("好文章", comment(a, 0));
		assertEquals("", ((EditText) a.findViewById(R.id.edit_comment)).getText().toString());
	}

	@Test
	public void productCommentsArePostedKeptAndPagedByEight() {
		logIn("user@example.com");
		ProductCommentActivity a = open(ProductCommentActivity.class, detail(ProductCommentActivity.class, "1", 0));
		waitFor(() -> rows(a) == 3);
		for (int i = 1; i <= 6; i++) {
			send(a, "评论" + i);
			// The loop counter changes, so the expected count is copied into a final local that
			// the lambda can capture; after post i the list holds 3 + i rows, from 4 up to 9.
			final int expected = 3 + i;
			waitFor(() -> rows(a) == expected);
			assertEquals("评论" + i, comment(a, 0));
		}
		// A fresh screen loads only the first 8 of the 9 comments, newest first, so the last one
		// posted is at row 0.
		ProductCommentActivity again = open(ProductCommentActivity.class, detail(ProductCommentActivity.class, "1", 0));
		waitFor(() -> rows(again) == 8);
		assertEquals("评论6", comment(again, 0));
		// Pulling up fetches the one remaining, oldest comment as row 8, bringing the count to 9.
		pullUp(again);
		waitFor(() -> rows(again) == 9);
		assertEquals("价格还能优惠吗？", comment(again, 8));
	}

	@Test
	public void buyRequestDetailShowsItsContactAndDials() {
		QiuGouDetailActivity a = open(QiuGouDetailActivity.class, detail(QiuGouDetailActivity.class, "1", 0));
		waitFor(() -> text(a, R.id.tv_1).length() > 0);
		assertEquals("求购Q235 热轧卷板", text(a, R.id.tv_1));
		assertEquals("2024-03-04 12:00", text(a, R.id.tv_2));
		assertTrue(html(a).contains("有货源的请尽快联系。"));
		assertEquals("13800000001", text(a, R.id.tv_phone));
		assertDials(clickAndGet(a, R.id.linear_phone), "13800000001");
	}

	@Test
	public void articleDetailShowsItsImageOrNoneAndLeadsToCommentsAndShare() {
		// Article 1 has an image, so iv_1 becomes visible with a loaded drawable; article 7 has
		// none, and iv_1 is GONE.
		NewsDetailActivity a = open(NewsDetailActivity.class, detail(NewsDetailActivity.class, "1", 0));
		waitFor(() -> text(a, R.id.tv_1).length() > 0);
		assertEquals("工程机械行业上半年销量同比增长", text(a, R.id.tv_1));
		assertEquals("2024-04-01 10:00", text(a, R.id.tv_2));
		assertTrue(html(a).contains("相关企业正在积极应对"));
		ImageView image = (ImageView) a.findViewById(R.id.iv_1);
		waitFor(() -> drawn(image));
		assertEquals(View.VISIBLE, image.getVisibility());

		// The title bar's right icon starts the comment screen for the same article id.
		Intent comments = clickAndGet(a, R.id.iv_title_right);
		assertEquals(NewsCommentActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("1", comments.getStringExtra("id"));
		Intent send = sent(clickAndGet(a, R.id.iv_4));
		assertEquals("工程机械行业上半年销量同比增长", send.getStringExtra(Intent.EXTRA_SUBJECT));
		String shared = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared, shared.startsWith("工程机械行业上半年销量同比增长。本文介绍相关背景、最新进展与业内观点。\n工程机械"));
		assertTrue(shared, shared.endsWith("wap.php?r=wap/newsdetail&aid=2935&id=1"));

		NewsDetailActivity none = open(NewsDetailActivity.class, detail(NewsDetailActivity.class, "7", 0));
		waitFor(() -> text(none, R.id.tv_1).length() > 0);
		assertEquals(View.GONE, none.findViewById(R.id.iv_1).getVisibility());
	}

	private static void clickRow(Activity a, int listId, int position) {
		AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
		// Waits until the adapter holds more than position items, then clicks a row view freshly
		// made by getView, using the position as the row id.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void shopDetailShowsTheShopAndOpensItsPagesAndLists() {
		// as the shop list opens it
		ShopDetailActivity a = open(ShopDetailActivity.class, detail(ShopDetailActivity.class, "1", 2));
		waitFor(() -> text(a, R.id.tv_1).length() > 0);
		assertEquals("华东机械制造有限公司", text(a, R.id.tv_1));
		// btn_3 shows the shop's star count, 4 for shop 1.
		assertEquals("4星", text(a, R.id.btn_3));
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_vip).getVisibility());
		waitFor(() -> drawn((ImageView) a.findViewById(R.id.iv_1)));
		Intent web = clickAndGet(a, R.id.btn_1);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(Uri.parse("http://www.example.com/huadong"), web.getData());
		// Changing the button's tag changes the address the click opens, so the click reads the
		// web address from that tag.
		a.findViewById(R.id.btn_1).setTag("https://www.example.com/huadong");
		assertEquals(Uri.parse("https://www.example.com/huadong"), clickAndGet(a, R.id.btn_1).getData());
		assertDials(clickAndGet(a, R.id.btn_2), "13800000001");

		// relative_1 to relative_4 open, in order, the contact screen, the intro page, the product
		// grid (6 items) and the buy-request list (7 items).
		Intent contact = clickAndGet(a, R.id.relative_1);
		assertEquals(ShopContactActivity.class.getName(), contact.getComponent().getClassName());
		a.findViewById(R.id.relative_2).performClick();
		SingleWebActivity intro = openNext(a, SingleWebActivity.class);
		assertEquals("简介", text(intro, R.id.tv_title));
		assertTrue(html(intro).startsWith("华东机械制造有限公司专业生产挖掘机"));

		a.findViewById(R.id.relative_3).performClick();
		ProductListActivity products = openNext(a, ProductListActivity.class);
		waitFor(() -> ((AdapterView<?>) products.findViewById(R.id.gridview)).getCount() == 6);
		clickRow(products, R.id.gridview, 0);
		ProductDetailActivity product = openNext(products, ProductDetailActivity.class);
		waitFor(() -> text(product, R.id.tv_1).length() > 0);
		assertEquals("联合收割机 4LZ-6", text(product, R.id.tv_1));

		a.findViewById(R.id.relative_4).performClick();
		QiuGouListActivity buys = openNext(a, QiuGouListActivity.class);
		waitFor(() -> ((AdapterView<?>) buys.findViewById(R.id.listview)).getCount() == 7);
		clickRow(buys, R.id.listview, 0);
		QiuGouDetailActivity buy = openNext(buys, QiuGouDetailActivity.class);
		waitFor(() -> text(buy, R.id.tv_1).length() > 0);
		assertEquals("求购液压油缸", text(buy, R.id.tv_1));
	}

	@Test
	public void shopRatingNeedsALoginAndChangesTheScore() {
		ShopDetailActivity shop = open(ShopDetailActivity.class, detail(ShopDetailActivity.class, "3", 2));
		waitFor(() -> text(shop, R.id.tv_1).length() > 0);
		// A non-VIP shop leaves iv_vip INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, shop.findViewById(R.id.iv_vip).getVisibility());
		assertEquals("3星", text(shop, R.id.btn_3));
		shop.findViewById(R.id.btn_3).performClick();
		ShopStarActivity a = openNext(shop, ShopStarActivity.class);
		RatingBar bar = (RatingBar) a.findViewById(R.id.ratingbar);
		// The rating screen starts at the shop's current score of 3.
		assertEquals(3f, bar.getRating(), 0f);

		// Submitting while logged out only shows the login toast.
		a.findViewById(R.id.btn_1).performClick();
		assertEquals("请登录账号!", ShadowToast.getTextOfLatestToast());
		logIn("user@example.com");
		bar.setRating(5);
		a.findViewById(R.id.btn_1).performClick();
		// The wait requires the dialog to contain tv_1, so only the result dialog with its confirm
		// view is accepted.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_1) != null);
		Dialog success = ShadowDialog.getLatestDialog();
		assertTrue(texts(success.getWindow().getDecorView()).contains("评分成功！"));
		success.findViewById(R.id.tv_1).performClick();
		// Confirming the result dialog finishes the rating screen.
		assertTrue(a.isFinishing());

		ShopDetailActivity again = open(ShopDetailActivity.class, detail(ShopDetailActivity.class, "3", 2));
		// After a rating of 5, the shop's score shown on reopening rises from 3 to 4.
		waitFor(() -> text(again, R.id.btn_3).equals("4星"));
	}

	@Test
	public void shopContactShowsTheFieldsDialsBrowsesAndNavigates() {
		UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(30.5);
		fix.setLongitude(114.25);
		// The simulated network fix reaches UILApplication.lat and lon, which the contact screen
		// uses as the route origin.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		waitFor(() -> UILApplication.lat == 30.5 && UILApplication.lon == 114.25);

		ShopDetailActivity shop = open(ShopDetailActivity.class, detail(ShopDetailActivity.class, "2", 2));
		waitFor(() -> text(shop, R.id.tv_1).length() > 0);
		shop.findViewById(R.id.relative_1).performClick();
		ShopContactActivity a = openNext(shop, ShopContactActivity.class);
		assertEquals("南方电子科技有限公司", text(a, R.id.tv_1));
		assertEquals("李小姐", text(a, R.id.tv_2));
		assertEquals("020-66660001", text(a, R.id.tv_3));
		assertEquals("13800000002", text(a, R.id.tv_4));
		assertEquals("http://www.example.com/nanfang", text(a, R.id.tv_5));
		assertEquals("广州市天河区电子街 18 号", text(a, R.id.tv_6));
		assertDials(clickAndGet(a, R.id.linear_3), "020-66660001");
		assertDials(clickAndGet(a, R.id.linear_4), "13800000002");
		Intent web = clickAndGet(a, R.id.linear_5);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(Uri.parse("http://www.example.com/nanfang"), web.getData());

		// With no map app installed, navigation opens a web route from the current position to the
		// shop's coordinates.
		Intent navi = clickAndGet(a, R.id.linear_6);
		assertEquals(Intent.ACTION_VIEW, navi.getAction());
		String route = navi.getData().toString();
		assertTrue(route, route.startsWith("http://api.map.baidu.com/direction?origin=latlng:30.5,114.25|"));
		assertTrue(route, route.contains("destination=latlng:23.1291,113.2644|"));
		// a website without scheme or www. still opens; without coordinates there is no route
		Bundle data = new Bundle(a.getIntent().getBundleExtra("data"));
		// A copy of the screen's "data" bundle gets a website with no scheme and an empty
		// latitude, then a second contact screen is opened with it.
		data.putString("web", "example.com/nanfang");
		data.putString("Coorlat", "");
		ShopContactActivity bare = open(ShopContactActivity.class, new Intent(a.getIntent()).putExtra("data", data));
		assertEquals(Uri.parse("http://example.com/nanfang"), clickAndGet(bare, R.id.linear_5).getData());
		// With no latitude, nothing is started and the screen shows a toast about the missing
		// coordinates.
		assertNull(clickAndGet(bare, R.id.linear_6));
		assertEquals("获取该地点经纬度失败,不能正常规划导航路径！", ShadowToast.getTextOfLatestToast());

		// Once the map package is installed, navigation on the first screen targets that package
		// with a bdapp Uri whose destination is the shop's address.
		PackageInfo baiduMap = new PackageInfo();
		baiduMap.packageName = "com.baidu.BaiduMap";
		shadowOf(app.getPackageManager()).installPackage(baiduMap);
		Intent map = clickAndGet(a, R.id.linear_6);
		assertEquals("com.baidu.BaiduMap", map.getPackage());
		assertEquals("bdapp", map.getData().getScheme());
		assertTrue(map.getData().toString(), map.getData().toString().contains("destination=广州市天河区电子街 18 号"));
	}
}
