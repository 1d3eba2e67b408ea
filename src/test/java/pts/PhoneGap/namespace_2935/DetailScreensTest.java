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
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Opens the activity that the given one started last, checking its class. */
	private static <T extends Activity> T openNext(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	private static Intent detail(Class<?> cls, String id, int type) {
		return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("id", id).putExtra("type", type);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String html(Activity a) {
		WebView web = (WebView) a.findViewById(R.id.webview);
		return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	private static Intent clickAndGet(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	private static void assertDials(Intent intent, String number) {
		assertEquals(Intent.ACTION_DIAL, intent.getAction());
		assertEquals(Uri.parse("tel:" + number), intent.getData());
	}

	/** Lets the clock run on (timers, gestures, animations). */
	private static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void tap(View v, long t, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static boolean drawn(ImageView v) {
		return v.getDrawable() != null && v.getDrawable().getIntrinsicWidth() > 1;
	}

	/** What LoginFragment saves after a real indexlogin.php answer. */
	private static void logIn(String mailbox) {
		String answer = new GetDateFromHttp().obtainData(InterfaceValues.createURL("indexlogin.php") + "&mailbox="
				+ mailbox + "&password=123456", 10000, false);
		LoginResultBean result = ParseData.parseLoginResult(answer);
		assertEquals("ok", result.getReturns());
		SaveInfoService save = new SaveInfoService(RuntimeEnvironment.getApplication());
		save.saveData("name", mailbox);
		save.saveData("token", result.getMessage());
		save.saveData("user_id", result.getPtsid());
		save.saveData("user_type", result.getType());
	}

	private static int selectedDot(ViewGroup dots) {
		int selected = -1;
		for (int i = 0; i < dots.getChildCount(); i++) {
			if (shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.shape_pointer_selected) {
				assertEquals("one selected dot", -1, selected);
				selected = i;
			}
		}
		return selected;
	}

	private static Intent sent(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	@Test
	public void productDetailShowsPagesImagesDialsAndLeadsOn() {
		ProductDetailActivity a = open(ProductDetailActivity.class, detail(ProductDetailActivity.class, "1", 1));
		waitFor(() -> text(a, R.id.tv_1).length() > 0);
		assertEquals("小型履带挖掘机 XE60", text(a, R.id.tv_1));
		assertEquals("168000", text(a, R.id.tv_2));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_2).getVisibility());
		assertTrue(html(a).contains("整机重量 6 吨"));
		assertEquals("021-55550001", text(a, R.id.tv_phone));

		ViewPager pager = (ViewPager) a.findViewById(R.id.vPager);
		ViewGroup dots = (ViewGroup) a.findViewById(R.id.linearlayout_pointers);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		assertEquals(0, selectedDot(dots));
		idleFor(4100);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, selectedDot(dots));

		tap(pager, SystemClock.uptimeMillis(), pager.getWidth() / 2f, pager.getHeight() / 2f);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ImageDialog && dialog.isShowing());
		ImageView image = (ImageView) dialog.findViewById(R.id.image_dialog);
		waitFor(() -> drawn(image));
		float[] m = new float[9];
		image.getImageMatrix().getValues(m);
		float fitted = m[Matrix.MSCALE_X];
		long t = SystemClock.uptimeMillis();
		tap(image, t, 100, 100);
		tap(image, t + 100, 100, 100);
		idleFor(500);
		image.getImageMatrix().getValues(m);
		assertEquals(2 * fitted, m[Matrix.MSCALE_X], 0.01f);
		tap(image, SystemClock.uptimeMillis(), 100, 100);
		idleFor(500);
		assertFalse(dialog.isShowing());

		assertDials(clickAndGet(a, R.id.linear_phone), "021-55550001");
		Intent shop = clickAndGet(a, R.id.iv_3);
		assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("1", shop.getStringExtra("id"));
		Intent comments = clickAndGet(a, R.id.iv_2);
		assertEquals(ProductCommentActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("1", comments.getStringExtra("id"));
		Intent send = sent(clickAndGet(a, R.id.iv_4));
		assertEquals("小型履带挖掘机 XE60", send.getStringExtra(Intent.EXTRA_SUBJECT));
		String shared = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared, shared.startsWith("168000\n整机重量 6 吨"));
		assertTrue(shared, shared.endsWith("wap.php?r=wap/prodetail&aid=2935&id=1"));
	}

	@Test
	public void productWithoutPriceHidesThePrice() {
		logIn("shop3@example.com");
		String token = new SaveInfoService(RuntimeEnvironment.getApplication()).getData("token");
		assertEquals("{\"returns\":\"ok\"}", new GetDateFromHttp().obtainData(InterfaceValues.createURL("indexproductadd.php")
				+ "&we=" + token + "&title=" + Uri.encode("样品") + "&tid=103&price=null&content=x&photo="
				+ Uri.encode(backend.baseUrl() + "/img/prod1.png"), 10000, false));
		ProductDetailActivity a = open(ProductDetailActivity.class, detail(ProductDetailActivity.class, "24", 1));
		waitFor(() -> text(a, R.id.tv_1).length() > 0);
		assertEquals(View.GONE, a.findViewById(R.id.tv_2).getVisibility());
	}

	private static int rows(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.listview);
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	private static String comment(Activity a, int row) {
		ListView list = (ListView) a.findViewById(R.id.listview);
		return ((CommentItemBean) list.getAdapter().getItem(row)).getContent();
	}

	private static void pullUp(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.listview);
		list.setSelection(list.getCount() - 1);
		waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		drag(a.findViewById(R.id.refreshview), -600);
	}

	private static void send(Activity a, String comment) {
		((EditText) a.findViewById(R.id.edit_comment)).setText(comment);
		a.findViewById(R.id.btn_send).performClick();
	}

	@Test
	public void articleCommentsPageAndAskForTextAndLogin() {
		NewsCommentActivity a = open(NewsCommentActivity.class, detail(NewsCommentActivity.class, "37", 0));
		waitFor(() -> rows(a) == 10);
		assertEquals("谢谢分享。", comment(a, 0));
		assertTrue(texts(a.findViewById(R.id.listview)).startsWith("shop3@example.com\n2024-05-21 10:00\n谢谢分享。\n"));
		pullUp(a);
		waitFor(() -> rows(a) == 12);
		assertEquals("写得很好，受益匪浅。", comment(a, 11));

		send(a, "好文章");
		assertEquals("请登录账号!", ShadowToast.getTextOfLatestToast());
		logIn("user@example.com");
		send(a, "");
		assertEquals("请输入评论内容!", ShadowToast.getTextOfLatestToast());
		send(a, "好文章");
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
			final int expected = 3 + i;
			waitFor(() -> rows(a) == expected);
			assertEquals("评论" + i, comment(a, 0));
		}
		ProductCommentActivity again = open(ProductCommentActivity.class, detail(ProductCommentActivity.class, "1", 0));
		waitFor(() -> rows(again) == 8);
		assertEquals("评论6", comment(again, 0));
		pullUp(again);
		waitFor(() -> rows(again) == 9);
		assertEquals("价格还能优惠吗？", comment(again, 8));
	}
}
