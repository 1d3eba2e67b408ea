/*
 * Robolectric tests that drive the account screens through MainActivity's side menu. They cover
 * login checks, registering a company or a person, resetting a password with a texted code, the
 * member centre and logout, a member removed on the server, portrait upload, and profile changes.
 * Activities started for a result are built by hand from the recorded intent, and their result is
 * handed back with receiveResult. Server answers are awaited with waitFor conditions. The
 * backend's recorded query strings and direct calls to the app's URLs check what reached the
 * server.
 */
package pts.PhoneGap.namespace_2935;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import pts.PhoneGap.namespace_2935.control.ParseData;
import pts.PhoneGap.namespace_2935.control.SaveInfoService;
import pts.PhoneGap.namespace_2935.data.InterfaceValues;
import pts.PhoneGap.namespace_2935.fragment.MemberFragment;
import pts.PhoneGap.namespace_2935.treelist.Element;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppHarness {
	/**
	 * Company name shown for the account with user id 1; seeing it in the member centre marks a
	 * finished login.
	 */
	private static final String SHOP1 = "华东机械制造有限公司";

	@Test
	public void loginChecksTheFieldsAndSavesTheLogin() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View login = openAccount(main, MainActivity.TAG_LOGIN);
		login.findViewById(R.id.btn_1).performClick();
		// Empty-field complaints appear at once on click. The wrong-password one comes from the
		// server, hence waitFor on it.
		assertEquals("账号不能为空!", ShadowToast.getTextOfLatestToast());
		setText(login, R.id.edit_1, "test@example.com");
		login.findViewById(R.id.btn_1).performClick();
		assertEquals("密码不能为空!", ShadowToast.getTextOfLatestToast());
		setText(login, R.id.edit_2, "654321");
		login.findViewById(R.id.btn_1).performClick();
		waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));

		setText(login, R.id.edit_2, "123456");
		login.findViewById(R.id.btn_1).performClick();
		member(main, SHOP1);
		SaveInfoService saved = new SaveInfoService(main);
		assertEquals("test@example.com", saved.getData("name"));
		assertNotInAnyUrl("123456");
		String answer = get(InterfaceValues.createURL("indexlogin.php") + "&mailbox=test@example.com&password=123456");
		// The saved token must equal the message of a second, direct login, so the test needs the
		// backend to give the same token on each login of this account.
		assertEquals(ParseData.parseLoginResult(answer).getMessage(), saved.getData("token"));
		assertEquals("1", saved.getData("user_id"));
		assertEquals("0", saved.getData("user_type"));
	}

	@Test
	public void registerACompanyFromTheLoginScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		openAccount(main, MainActivity.TAG_LOGIN).findViewById(R.id.regist_company).performClick();
		// Robolectric records started activities without launching them, so the register screen is
		// built from the recorded intent.
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, request).setup().get();
		View save = register.findViewById(R.id.btn_2);
		save.performClick();
		assertEquals("请选择分类!", ShadowToast.getTextOfLatestToast());

		register.findViewById(R.id.btn_1).performClick();
		Dialog dialog = ShadowAlertDialog.getLatestDialog();
		ListView types = (ListView) dialog.findViewById(R.id.listview);
		waitFor(() -> types.getAdapter() != null);
		// The category dialog lists only the top level at first. Tapping row 0, which has
		// children, inserts its two children right after it. Row 2 is then the second child, a
		// leaf: choosing it closes the dialog and puts its name on the button.
		assertEquals("生产厂家 贸易商 服务商", names(types));
		types.performItemClick(null, 0, 0);
		assertEquals("生产厂家 机械制造 电子制造 贸易商 服务商", names(types));
		types.performItemClick(null, 2, 0);
		assertFalse(dialog.isShowing());
		assertEquals("电子制造", ((TextView) register.findViewById(R.id.btn_1)).getText().toString());

		// Each row gives the complaint expected on the next save, the field number for edit(), and
		// the text typed afterwards. The first account and password values are invalid on purpose,
		// so each field meets both its empty check and its format check. The rows follow the
		// form's check order: an empty mobile number already gets the format message, and field 8
		// is checked before field 7.
		String[][] form = { { "账号不能为空!", "1", "new co" }, { "账号仅限英文或数字!", "1", "newco" },
				{ "密码不能为空!", "2", "pa#ss" }, { "密码仅限英文或数字!", "2", "pass1" }, { "公司名称不能为空!", "3", "新星电子" },
				{ "联系人不能为空!", "4", "陈先生" }, { "请输入正确格式的手机号!", "5", "13700000005" },
				{ "固话不能为空!", "6", "020-12345678" }, { "地址不能为空!", "8", "广州天河路1号" },
				{ "简介不能为空!", "7", "电子元件生产" } };
		for (String[] row : form) {
			save.performClick();
			assertEquals(row[0], ShadowToast.getTextOfLatestToast());
			setText(register.getWindow().getDecorView(), edit(row[1]), row[2]);
		}
		save.performClick();
		waitFor(register::isFinishing);
		assertEquals("注册成功!", ShadowToast.getTextOfLatestToast());
		// Registration's result is handed back so MainActivity logs the new company in.
		shadowOf(main).receiveResult(request, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
		MemberFragment member = member(main, "新星电子");
		// Company members show the relative_2 row; the person test checks it is gone for persons.
		assertEquals(View.VISIBLE, member.getView().findViewById(R.id.relative_2).getVisibility());
		assertEquals("5", new SaveInfoService(main).getData("user_id"));
		assertTrue(get(InterfaceValues.createURL("indexmember.php") + "&d=5").contains("\"sheng\":\"312\""));
		assertNotInAnyUrl("pass1");
	}

	@Test
	public void registerAPersonAndMeetATakenAccount() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		openAccount(main, MainActivity.TAG_LOGIN).findViewById(R.id.regist_person).performClick();
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, request).setup().get();
		View form = register.getWindow().getDecorView();
		// A person form shows a different label and hides the category button and the company-only
		// rows.
		assertEquals("昵称", ((TextView) form.findViewById(R.id.text_company)).getText().toString());
		for (int id : new int[] { R.id.linea_name, R.id.linea_pwd, R.id.linea_company, R.id.linea_phone }) {
			assertEquals(View.VISIBLE, form.findViewById(id).getVisibility());
		}
		for (int id : new int[] { R.id.btn_1, R.id.linea_person, R.id.linea_tel, R.id.linea_add, R.id.linea_info }) {
			assertEquals(View.GONE, form.findViewById(id).getVisibility());
		}
		fillPerson(form);
		form.findViewById(R.id.btn_2).performClick();
		waitFor(register::isFinishing);
		shadowOf(main).receiveResult(request, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
		MemberFragment member = member(main, "小李");
		assertEquals(View.VISIBLE, member.getView().findViewById(R.id.relative_31).getVisibility());
		// Persons are saved with user type 1; the login test expects 0 for a company.
		assertEquals("1", new SaveInfoService(main).getData("user_type"));

		// Registering the same account again must fail on the server's answer and leave the screen
		// open.
		RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class, request).setup().get();
		fillPerson(again.getWindow().getDecorView());
		again.findViewById(R.id.btn_2).performClick();
		waitFor(() -> "该账号已被注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
	}

	/**
	 * Fills only the four fields the person form shows.
	 */
	private static void fillPerson(View form) {
		setText(form, R.id.edit_1, "xiaoli");
		setText(form, R.id.edit_2, "abc123");
		setText(form, R.id.edit_3, "小李");
		setText(form, R.id.edit_5, "13600000006");
	}

	@Test
	public void forgottenPasswordIsResetWithTheTextedCode() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		openAccount(main, MainActivity.TAG_LOGIN).findViewById(R.id.forget_pwd).performClick();
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class, request).setup().get();
		View form = forget.getWindow().getDecorView();
		TextView send = (TextView) forget.findViewById(R.id.btn_1);
		setText(form, R.id.edit_1, "test@example.com");
		setText(form, R.id.edit_2, "1380000000");
		// A ten-digit number is rejected before anything is sent.
		send.performClick();
		assertEquals("请输入正确格式的手机号!", ShadowToast.getTextOfLatestToast());
		setText(form, R.id.edit_2, "13800000001");
		send.performClick();
		waitFor(() -> "发送成功！".equals(ShadowToast.getTextOfLatestToast()));
		// After sending, the button shows a countdown number and cannot be tapped. Idling the main
		// looper 60 s runs the countdown out, and the button becomes a resend button again.
		assertTrue(Integer.parseInt(send.getText().toString()) > 50);
		assertFalse(send.isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("重新发送", send.getText().toString());
		assertTrue(send.isClickable());
		String code = backend.lastSmsCode("13800000001");

		// Picks a code sure to differ from the real one, so the server must reject it.
		setText(form, R.id.edit_3, code.equals("123456") ? "654321" : "123456");
		setText(form, R.id.edit_4, "newpass1");
		setText(form, R.id.edit_5, "newpass1");
		forget.findViewById(R.id.btn_2).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		setText(form, R.id.edit_3, code);
		forget.findViewById(R.id.btn_2).performClick();
		waitFor(forget::isFinishing);
		assertEquals("成功!", ShadowToast.getTextOfLatestToast());
		// After a reset, MainActivity lands in the member centre with user id 1, so the reset also
		// logs the member in.
		shadowOf(main).receiveResult(request, shadowOf(forget).getResultCode(), shadowOf(forget).getResultIntent());
		member(main, SHOP1);
		assertEquals("1", new SaveInfoService(main).getData("user_id"));
		assertNotInAnyUrl("newpass1");
		assertTrue(get(InterfaceValues.createURL("indexlogin.php") + "&mailbox=test@example.com&password=newpass1")
				.contains("\"returns\":\"ok\""));
	}

	@Test
	public void memberCentreShowsTheMemberAndOpensItsScreens() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View view = login(main, "test@example.com", SHOP1).getView();
		// The portrait arrives from the network, so waitFor runs until it is a bitmap.
		waitFor(() -> ((ImageView) view.findViewById(R.id.iv_1)).getDrawable() instanceof BitmapDrawable);
		assertEquals(View.INVISIBLE, view.findViewById(R.id.tv_u1).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.relative_31).getVisibility());
		view.findViewById(R.id.relative_1).performClick();
		Intent shop = shadowOf(main).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("1", shop.getStringExtra("id"));
		// Shop detail is opened with the member's id and type 3.
		assertEquals(3, shop.getIntExtra("type", 0));
		int[] rows = { R.id.relative_2, R.id.relative_3, R.id.relative_4 };
		Class<?>[] screens = { PublishSupplyActivity.class, PublishBuyActivity.class, MemberChangeActivity.class };
		for (int i = 0; i < rows.length; i++) {
			view.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}

		view.findViewById(R.id.btn_1).performClick();
		View login = shown(main, MainActivity.TAG_LOGIN).getView();
		SaveInfoService saved = new SaveInfoService(main);
		// The concatenation is empty only if all three saved values are empty strings.
		assertEquals("", saved.getData("token") + saved.getData("user_id") + saved.getData("user_type"));
		// Logout keeps the account name in the login field.
		assertEquals("test@example.com", ((TextView) login.findViewById(R.id.edit_1)).getText().toString());

		View person = login(main, "user@example.com", "张三").getView();
		assertEquals(View.GONE, person.findViewById(R.id.relative_2).getVisibility());
		person.findViewById(R.id.relative_31).performClick();
		Intent buys = shadowOf(main).getNextStartedActivity();
		assertEquals(QiuGouListActivity.class.getName(), buys.getComponent().getClassName());
		assertEquals("4", buys.getStringExtra("id"));
		assertEquals(3, buys.getIntExtra("type", 0));

		// tapped before the member's data has come: the row still opens the member's own list
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A fresh MainActivity still finds the saved person login, so the member tag opens without
		// logging in again.
		openAccount(again, MainActivity.TAG_MEMBER).findViewById(R.id.relative_31).performClick();
		assertEquals("4", shadowOf(again).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void leavingBeforeTheLoginIsAnsweredKeepsTheLogin() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		View login = openAccount(controller.get(), MainActivity.TAG_LOGIN);
		setText(login, R.id.edit_1, "test@example.com");
		setText(login, R.id.edit_2, "123456");
		login.findViewById(R.id.btn_1).performClick();
		// The activity is destroyed before the answer comes; the login must still be saved.
		controller.pause().stop().destroy();
		waitFor(() -> "1".equals(new SaveInfoService(controller.get()).getData("user_id")));
	}

	@Test
	public void theAuthCheckLogsOutAMemberWhoNoLongerExists() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		login(main, "shop2@example.com", "南方电子科技有限公司");
		main.getSlidingMenu().showMenu();
		((ViewGroup) main.findViewById(R.id.linear_content)).getChildAt(2).performClick();
		shown(main, MainActivity.TAG_HOME);
		// The member is removed on the server while the app still holds its login; reopening the
		// account screen must notice this.
		backend.deleteMember("2");
		openAccount(main, MainActivity.TAG_LOGIN);
		assertEquals("该会员不存在，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals("", new SaveInfoService(main).getData("token"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void portraitFromTheCameraOrTheAlbumIsUploaded() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The media store authority is served by MediaScanner for the picture-picking flow.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ImageView portrait = (ImageView) login(main, "test@example.com", SHOP1).getView().findViewById(R.id.iv_1);
		waitFor(() -> portrait.getDrawable() instanceof BitmapDrawable);

		portrait.performClick();
		// Item 0 of the portrait dialog asks the camera for a picture; item 1 asks for content.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera flow writes to the file named in EXTRA_OUTPUT, so the test puts the picture
		// there. The album flow gets its picture from the result's data Uri.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		upload(main, portrait, camera, new Intent(), photo, 40, 30);

		portrait.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent album = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/holiday.png");
		upload(main, portrait, album, new Intent().setData(Uri.fromFile(picture)), picture, 24, 36);
	}

	/** "Takes" a w x h picture into file, hands the result to MainActivity and checks the upload. */
	private void upload(MainActivity main, ImageView portrait, Intent request, Intent result, File file, int w, int h)
			throws Exception {
		file.getParentFile().mkdirs();
		// The picture is a plain PNG of w x h pixels.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", file);
		// Reset so a success toast from an earlier upload cannot satisfy the wait.
		ShadowToast.reset();
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
		waitFor(() -> "图片上传成功!".equals(ShadowToast.getTextOfLatestToast()));
		BitmapDrawable shown = (BitmapDrawable) portrait.getDrawable();
		// The portrait shown must keep the picture's exact size.
		assertEquals(w, shown.getBitmap().getWidth());
		assertEquals(h, shown.getBitmap().getHeight());
		String thumbnail = ParseData.parseShopDetail(get(InterfaceValues.createURL("indexmember.php") + "&d=1"))
				.getThumbnail();
		// The file behind the member's thumbnail URL must be byte for byte the picture written.
		assertArrayEquals(Files.readAllBytes(file.toPath()), bytes(thumbnail));
	}

	@Test
	public void changeProfileChecksTheOldPasswordAndSaves() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		login(main, "test@example.com", SHOP1).getView().findViewById(R.id.relative_4).performClick();
		MemberChangeActivity change = Robolectric
				.buildActivity(MemberChangeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		View form = change.getWindow().getDecorView();
		TextView type = (TextView) form.findViewById(R.id.btn_1);
		// The form fills in from the server, so the category name is awaited first.
		waitFor(() -> "机械制造".equals(type.getText().toString()));
		assertEquals("test@example.com", ((TextView) form.findViewById(R.id.edit_1)).getText().toString());
		assertEquals("王经理", ((TextView) form.findViewById(R.id.edit_4)).getText().toString());
		assertEquals("13800000001", ((TextView) form.findViewById(R.id.edit_5)).getText().toString());
		View save = form.findViewById(R.id.btn_2);
		save.performClick();
		// Checks run in order: an old password must be given, then the new password and its
		// confirmation must match. Only after that is the old password checked by the server.
		assertEquals("旧密码不能为空!", ShadowToast.getTextOfLatestToast());
		setText(form, R.id.edit_2, "999999");
		setText(form, R.id.edit_21, "abc123");
		save.performClick();
		assertEquals("密码不一致!", ShadowToast.getTextOfLatestToast());
		setText(form, R.id.edit_22, "abc123");
		save.performClick();
		waitFor(() -> "旧密码错误".equals(ShadowToast.getTextOfLatestToast()));

		setText(form, R.id.edit_2, "123456");
		setText(form, R.id.edit_3, "华东重工有限公司");
		save.performClick();
		waitFor(change::isFinishing);
		assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
		member(main, "华东重工有限公司");
		String partner = get(InterfaceValues.createURL("update.php") + "&type=0&id=1");
		// The server record must keep the unchanged sheng value and contact after the save.
		assertTrue(partner, partner.contains("\"sheng\":\"311\"") && partner.contains("\"contact\":\"王经理\""));
		assertNotInAnyUrl("123456");
		assertNotInAnyUrl("abc123");
		assertTrue(get(InterfaceValues.createURL("indexlogin.php") + "&mailbox=test@example.com&password=abc123")
				.contains("\"returns\":\"ok\""));
	}

	/**
	 * Maps a field number from the form table to its text field; index 0 is unused, so "1" gives
	 * edit_1.
	 */
	private static int edit(String n) {
		return new int[] { 0, R.id.edit_1, R.id.edit_2, R.id.edit_3, R.id.edit_4, R.id.edit_5, R.id.edit_6,
				R.id.edit_7, R.id.edit_8 }[Integer.parseInt(n)];
	}

	// ---- helpers ----

	/** Passwords go in a request's body, never in its URL. */
	private void assertNotInAnyUrl(String password) {
		// Checked against every query string the backend has recorded.
		assertTrue(backend.queries().stream().noneMatch(query -> query.contains(password)));
	}

	/** Taps the side menu's member row and waits for the centre screen with this tag; returns its view. */
	private static View openAccount(MainActivity main, String tag) {
		main.getSlidingMenu().showMenu();
		((ViewGroup) main.findViewById(R.id.linear_content)).getChildAt(5).performClick();
		return shown(main, tag).getView();
	}

	private static Fragment shown(MainActivity main, String tag) {
		waitFor(() -> {
			Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
			// Shown means the fragment with this tag is visible and the side menu has closed.
			return f != null && f.isVisible() && !main.getSlidingMenu().isMenuShowing();
		});
		return main.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** Logs in from the side menu's member row and waits for the member centre. */
	private static MemberFragment login(MainActivity main, String account, String company) {
		View login = openAccount(main, MainActivity.TAG_LOGIN);
		setText(login, R.id.edit_1, account);
		setText(login, R.id.edit_2, "123456");
		login.findViewById(R.id.btn_1).performClick();
		return member(main, company);
	}

	/** Waits for the member centre to show the member's company. */
	private static MemberFragment member(MainActivity main, String company) {
		MemberFragment member = (MemberFragment) shown(main, MainActivity.TAG_MEMBER);
		waitFor(() -> company.equals(((TextView) member.getView().findViewById(R.id.tv_1)).getText().toString()));
		return member;
	}

	private static void setText(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	private static String names(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Joins the dialog's rows with single spaces: with three top-level rows this gives
			// their three names.
			sb.append(i == 0 ? "" : " ").append(((Element) list.getAdapter().getItem(i)).getContentText());
		}
		return sb.toString();
	}

	private static byte[] bytes(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	private static String get(String url) {
		try {
			return new String(bytes(url), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// Network failures become assertion errors, so callers need no throws clause.
			throw new AssertionError(e);
		}
	}
}
