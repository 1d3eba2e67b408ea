/*
 * Robolectric tests, run in native graphics mode so bitmaps hold real pixels for QR decoding,
 * covering the More screen and the screens it opens: login prompts, publishing rights by member
 * type, the about, contact and feedback pages, the QR code share, the certificate zoom, scanning,
 * and the update offer at start. Helpers at the bottom reach the More fragment through side-menu
 * row 7, click fragment views and then idle the main looper so posted work runs, and read the next
 * started activity's class name. progressEndsOffline stops the backend to check that a screen's
 * progress dialog closes, and restarts it in finally.
 */
package pts.PhoneGap.namespace_2935;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zijunlin.Zxing.Demo.CaptureActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import pts.PhoneGap.namespace_2935.control.SaveInfoService;
import pts.PhoneGap.namespace_2935.fragment.MoreFragment;
import pts.PhoneGap.namespace_2935.widget.ImageDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoreScreenTest extends AppHarness {

	@Test
	public void moreScreenLoadsItsBannerAndSendsTheLoggedOutToLogIn() {
		MainActivity activity = MainScreenTest.startHome();
		MoreFragment more = openMore(activity);
		ImageView banner = (ImageView) more.getView().findViewById(R.id.iv_1);
		// The banner counts as loaded once it holds a BitmapDrawable; the loaded bitmap is 320
		// pixels wide.
		waitFor(() -> banner.getDrawable() instanceof BitmapDrawable);
		assertEquals(320, ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth());

		// While logged out, btn_0 leads to the login fragment, and each publish button asks for a
		// login first.
		click(more, R.id.btn_0);
		waitFor(() -> isShown(activity, MainActivity.TAG_LOGIN));
		for (int publish : new int[] { R.id.btn_1, R.id.btn_2 }) {
			openMore(activity);
			click(more, publish);
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("请先登录会员!", shadowOf(ask).getMessage().toString());
			// The dialog's positive button leads to the login fragment and dismisses the dialog.
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(() -> isShown(activity, MainActivity.TAG_LOGIN));
			assertFalse(ask.isShowing());
		}
		// None of these steps started an activity; they only swapped fragments or showed dialogs.
		assertNull(nextStarted(activity));

		openMore(activity);
		int[] buttons = { R.id.btn_3, R.id.btn_4, R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8 };
		Class<?>[] screens = { CaptureActivity.class, AboutUsActivity.class, ContactUsActivity.class,
				FeedBackActivity.class, QRCodeActivity.class, RenZhengActivity.class };
		// The remaining buttons each start their own activity, in the same order as the screens
		// array.
		for (int i = 0; i < buttons.length; i++) {
			click(more, buttons[i]);
			assertEquals(screens[i].getName(), nextStarted(activity));
		}
	}

	@Test
	public void moreScreenLetsMembersPublishButRefusesSupplyToPersons() {
		MainActivity activity = MainScreenTest.startHome();
		MoreFragment more = openMore(activity);
		// A personal member may publish buy requests but is refused with a toast when trying to
		// publish supply.
		logIn(activity, more, "user@example.com");
		click(more, R.id.btn_0);
		waitFor(() -> isShown(activity, MainActivity.TAG_MEMBER));
		openMore(activity);
		click(more, R.id.btn_1);
		assertEquals("个人会员不能发布产品！", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(activity));
		click(more, R.id.btn_2);
		assertEquals(PublishBuyActivity.class.getName(), nextStarted(activity));

		// Clearing the saved info logs the user out, so the next logIn goes through the login
		// fragment again, this time with an account that may publish supply.
		new SaveInfoService(activity).clean();
		logIn(activity, more, "test@example.com");
		click(more, R.id.btn_1);
		assertEquals(PublishSupplyActivity.class.getName(), nextStarted(activity));
	}

	@Test
	public void aboutUsShowsTheServersPage() {
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		WebView web = (WebView) about.findViewById(R.id.webview);
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.startsWith("<h3>行业门户</h3>"));
	}

	@Test
	public void contactUsShowsTheCompanyAndDialsBrowsesAndNavigates() {
		ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
		waitFor(() -> ((TextView) contact.findViewById(R.id.tv_8)).length() > 0);
		// fields joins tv_1 to tv_8, each followed by a newline, so all eight values and their
		// order are checked at once.
		assertEquals("行业门户运营中心\n13800009999\n021-55559999\n021-55559998\n10009999\nservice@example.com\n"
				+ "http://www.example.com\n上海市黄浦区南京东路 100 号\n", fields(contact));
		// The first two rows dial and the third opens the website.
		String[] expected = { "tel:13800009999", "tel:021-55559999", "http://www.example.com" };
		int[] rows = { R.id.linear_2, R.id.linear_3, R.id.linear_7 };
		for (int i = 0; i < rows.length; i++) {
			contact.findViewById(rows[i]).performClick();
			Intent intent = shadowOf(contact).getNextStartedActivity();
			assertEquals(i < 2 ? Intent.ACTION_DIAL : Intent.ACTION_VIEW, intent.getAction());
			assertEquals(expected[i], intent.getDataString());
		}

		// Without the map app installed, the row shows an install prompt and starts nothing; after
		// installing the package it starts a route to the company, with the latitude checked
		// within 0.01.
		contact.findViewById(R.id.linear_8).performClick();
		assertEquals("你没有安装高德地图,是否安装?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(contact).getNextStartedActivity());
		PackageInfo amap = new PackageInfo();
		amap.packageName = "com.autonavi.minimap";
		shadowOf(contact.getPackageManager()).installPackage(amap);
		contact.findViewById(R.id.linear_8).performClick();
		Intent route = shadowOf(contact).getNextStartedActivity();
		assertEquals("com.autonavi.minimap", route.getPackage());
		assertEquals("androidamap", route.getScheme());
		assertEquals("上海市黄浦区南京东路 100 号", route.getData().getQueryParameter("dname"));
		assertEquals(31.2397, Double.parseDouble(route.getData().getQueryParameter("dlat")), 0.01);
	}

	@Test
	public void feedbackChecksTheFormThenSendsItAndCloses() {
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		// Each step fills the four fields and expects one toast: contact, phone, email and content
		// are checked in that order, and content of a single space counts as empty.
		String[][] steps = { { "", "", "", "", "联系人不能为空!" }, { "王五", "12345", "", "", "请输入正确格式的手机号!" },
				{ "王五", "13912345678", "wangwu", "", "请输入正确格式的邮箱!" },
				{ "王五", "13912345678", "wangwu@example.com", " ", "反馈内容不能为空!" } };
		int[] fields = { R.id.edit_1, R.id.edit_2, R.id.edit_3, R.id.edit_4 };
		for (String[] step : steps) {
			for (int i = 0; i < fields.length; i++) {
				typeIn(feedback, fields[i], step[i]);
			}
			feedback.findViewById(R.id.btn_1).performClick();
			assertEquals(step[4], ShadowToast.getTextOfLatestToast());
		}
		// Filling only the content on top of the last step's valid fields lets the form pass; the
		// backend must receive the text with its ampersand intact.
		typeIn(feedback, R.id.edit_4, "希望增加 & 收藏功能");
		feedback.findViewById(R.id.btn_1).performClick();
		waitFor(feedback::isFinishing);
		assertEquals("反馈成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("希望增加 & 收藏功能", backend.feedback().get(0));
	}

	@Test
	public void qrCodeShowsTheServersCodeAndSharesItOnceLoaded() throws Exception {
		// Marks external storage as mounted; the shared image is later read back from the file
		// named in EXTRA_STREAM.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<QRCodeActivity> controller = Robolectric.buildActivity(QRCodeActivity.class).create();
		QRCodeActivity qr = controller.get();
		// The first share click comes before any code image is shown, so it shows the failure
		// toast and starts nothing.
		qr.findViewById(R.id.btn_share).performClick();
		assertEquals("分享失败,没有要分享的图片!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(qr).getNextStartedActivity());

		controller.start().resume().visible();
		ImageView code = (ImageView) qr.findViewById(R.id.iv_1);
		waitFor(() -> code.getDrawable() instanceof BitmapDrawable);
		String download = backend.baseUrl() + "/download/app.apk";
		// The decoded code shown on screen must be the backend's download link.
		assertEquals(download, decodeQr(((BitmapDrawable) code.getDrawable()).getBitmap()));
		qr.findViewById(R.id.btn_share).performClick();
		Intent chooser = shadowOf(qr).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
		byte[] jpeg = Files.readAllBytes(new File(image.getPath()).toPath());
		// The shared JPEG file must decode to the same link.
		assertEquals(download, decodeQr(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length)));
		progressEndsOffline(QRCodeActivity.class);
	}

	/** With the server unreachable, the screen's progress box still ends. */
	private void progressEndsOffline(Class<? extends Activity> screen) {
		// The backend is restarted in finally, so tests that follow get a running server even if
		// an assertion fails here.
		backend.stop();
		try {
			Robolectric.buildActivity(screen).setup();
			// Waits for the harness's worker threads so the failed request has finished before the
			// dialog is checked.
			waitForWorkers();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			restartBackend();
		}
	}

	@Test
	public void certificationShowsTheCertificateAndZoomsItInADialog() {
		RenZhengActivity renzheng = Robolectric.buildActivity(RenZhengActivity.class).setup().get();
		ImageView certificate = (ImageView) renzheng.findViewById(R.id.iv_1);
		waitFor(() -> certificate.getDrawable() instanceof BitmapDrawable);
		certificate.performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ImageDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ImageView large = (ImageView) dialog.findViewById(R.id.image_dialog);
		assertTrue(large.getDrawable() instanceof BitmapDrawable);
		// The fitted scale is read before zooming; a double tap must double it and a later single
		// tap must close the dialog.
		float fitted = scale(large);
		long now = SystemClock.uptimeMillis();
		tap(large, now);
		tap(large, now + 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(2 * fitted, scale(large), 0.01f);
		tap(large, SystemClock.uptimeMillis());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(dialog.isShowing());
		progressEndsOffline(RenZhengActivity.class);
	}

	@Test
	public void scanFromTheSideMenuOrTheMoreScreenOpensWebAddressesOnly() {
		MainActivity activity = MainScreenTest.startHome();
		MoreFragment more = openMore(activity);
		// A web address scanned from the More screen is opened as it is.
		scan(activity, () -> click(more, R.id.btn_3), "http://www.qinghe.example/pdc/88");
		assertEquals("http://www.qinghe.example/pdc/88", shadowOf(activity).getNextStartedActivity().getDataString());
		Runnable sideMenu = () -> {
			activity.getSlidingMenu().showMenu();
			((LinearLayout) activity.findViewById(R.id.linear_content)).getChildAt(6).performClick();
		};
		scan(activity, sideMenu, "www.example.com");
		assertEquals("http://www.example.com", shadowOf(activity).getNextStartedActivity().getDataString());
		// Text that is not a link shows a toast and starts nothing.
		scan(activity, sideMenu, "6901234567892");
		assertEquals("不是正确的链接!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void startOffersANewerVersionAndInstallsItOnlyWhenConfirmed() throws Exception {
		// The backend is set to report version 2 with the message shown in the offer dialog.
		backend.setLatestVersion(2, "2", "发现新版本，修复了若干问题");
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本，修复了若干问题", shadowOf(offer).getMessage().toString());
		// Declining closes the offer without opening any other dialog, so the latest dialog is
		// still the offer.
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(offer.isShowing());
		assertEquals(offer, ShadowDialog.getLatestDialog());

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The second start shows a new offer, told apart from the first by identity.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != offer);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("正在更新", shadowOf(progress).getTitle().toString());
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer intent points at the downloaded file, whose content is checked byte for
		// byte.
		assertEquals("app package 2", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));
		assertFalse(progress.isShowing());
		// "app package 2" is 13 bytes, so the progress maximum and the final progress are both 13.
		assertEquals(13, progress.getMax());
		assertEquals(13, progress.getProgress());
	}

	private static void scan(MainActivity activity, Runnable openScanner, String text) {
		openScanner.run();
		// The scanner is started for a result with the QR request code; that intent is used to
		// build CaptureActivity.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MainActivity.REQUEST_CODE_QR_CODE, started.requestCode);
		// Clearing the queue leaves only what the result handler starts for the later
		// getNextStartedActivity checks.
		shadowOf(activity).clearNextStartedActivities();
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
		((EditText) capture.findViewById(CaptureActivity.ID_RESULT_TEXT)).setText(text);
		capture.findViewById(CaptureActivity.ID_CONFIRM).performClick();
		assertTrue(capture.isFinishing());
		// The capture screen's result code and intent are fed back to the main activity as its
		// activity result.
		shadowOf(activity).receiveResult(started.intent, shadowOf(capture).getResultCode(),
				shadowOf(capture).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String fields(Activity activity) {
		StringBuilder sb = new StringBuilder();
		for (int id : new int[] { R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6, R.id.tv_7,
				R.id.tv_8 }) {
			sb.append(((TextView) activity.findViewById(id)).getText()).append('\n');
		}
		return sb.toString();
	}

	private static float scale(ImageView view) {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private static String decodeQr(Bitmap bitmap) throws Exception {
		// Copies the ARGB pixels with a row stride of w, converts them to luminance, binarizes
		// them and decodes a QR code; decoding throws if no code is found.
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))))
				.getText();
	}

	private static MoreFragment openMore(MainActivity activity) {
		activity.getSlidingMenu().showMenu();
		((LinearLayout) activity.findViewById(R.id.linear_content)).getChildAt(7).performClick();
		// The fragment with the More tag must be visible before it is returned.
		waitFor(() -> isShown(activity, MainActivity.TAG_MORE));
		return (MoreFragment) activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_MORE);
	}

	private static boolean isShown(MainActivity activity, String tag) {
		Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
		return f != null && f.isVisible();
	}

	private static void click(Fragment fragment, int id) {
		fragment.getView().findViewById(id).performClick();
		// Idling after the click runs posted work, such as fragment transactions, before the test
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String nextStarted(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Returns null when nothing was started, otherwise the started class name.
		return next == null ? null : next.getComponent().getClassName();
	}

	private static void logIn(MainActivity activity, MoreFragment more, String mailbox) {
		// Goes from More to the login fragment, fills the mailbox and a fixed password, waits for
		// the member fragment, then goes back to More.
		click(more, R.id.btn_0);
		waitFor(() -> isShown(activity, MainActivity.TAG_LOGIN));
		Fragment login = activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_LOGIN);
		((EditText) login.getView().findViewById(R.id.edit_1)).setText(mailbox);
		((EditText) login.getView().findViewById(R.id.edit_2)).setText("123456");
		click(login, R.id.btn_1);
		waitFor(() -> isShown(activity, MainActivity.TAG_MEMBER));
		openMore(activity);
	}

	private static void typeIn(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void tap(View view, long at) {
		// The tap hits the view's centre, with the up event 30 ms after the down.
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(at, at + 30, MotionEvent.ACTION_UP, x, y, 0));
	}
}
