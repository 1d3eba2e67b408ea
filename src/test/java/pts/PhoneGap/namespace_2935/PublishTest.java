/*
 * Drives the publishing screens through Robolectric against the test backend, checking the
 * validation toasts, the category picker, taking or picking a picture and uploading it, and that
 * the published item then appears in its category list. Tests log in either by calling the login
 * endpoint directly and storing its answer, or by going through the home screen's login fragment.
 * Helpers start activities through their full lifecycle, follow the intent an activity last
 * started, and poll with waitFor because server answers arrive asynchronously. The delete test
 * opens the same list twice so that one copy still shows an item the other has already deleted.
 */
package pts.PhoneGap.namespace_2935;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import pts.PhoneGap.namespace_2935.control.SaveInfoService;
import pts.PhoneGap.namespace_2935.data.InterfaceValues;
import pts.PhoneGap.namespace_2935.fragment.ProductFragment;

@RunWith(RobolectricTestRunner.class)
public class PublishTest extends AppHarness {

	/** Logs in through indexlogin.php and saves what LoginFragment saves. */
	private static void login(String mailbox) throws Exception {
		// The password is fixed, and the mailbox is percent-encoded so that characters such as '@'
		// reach the query string intact.
		String url = InterfaceValues.createURL("indexlogin.php") + "&mailbox=" + Uri.encode(mailbox) + "&password=123456";
		JSONObject answer;
		try (InputStream in = new URL(url).openStream()) {
			answer = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
		// Any answer other than "ok" fails the test here, before anything is saved, so no later
		// step runs with a half-written login.
		assertEquals("ok", answer.getString("returns"));
		SaveInfoService saved = new SaveInfoService(RuntimeEnvironment.getApplication());
		// The token comes from "message", the user id from "ptsid" and the user type from "iscom";
		// screens started after this read these saved keys.
		saved.saveData("name", mailbox);
		saved.saveData("token", answer.getString("message"));
		saved.saveData("user_id", answer.getString("ptsid"));
		saved.saveData("user_type", answer.getString("iscom"));
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() runs create, start, resume and makes the window visible, so views are laid out
		// and clickable when this returns.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the activity that the given one asked for last, checking its class. */
	private static <T extends Activity> T startNext(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent it returns, so each started activity can be
		// followed only once; if nothing was started, next is null and getComponent throws.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return start(type, next);
	}

	private static int count(AdapterView<?> list) {
		// Zero while no adapter is set, so polling can begin before the first answer has arrived.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/**
	 * Opens the category dialog, clicks the rows with these names in turn and checks that the last
	 * fills the type button; answers the rows the dialog first showed.
	 */
	private static String chooseCategory(Activity activity, String... path) {
		activity.findViewById(R.id.btn_1).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.listview);
		// The dialog's rows load asynchronously, so wait until at least one exists before reading
		// them.
		waitFor(() -> count(list) > 0);
		StringBuilder firstRows = new StringBuilder();
		for (int i = 0; i < count(list); i++) {
			// Each row's texts are joined with spaces, giving a string such as "+ 机械设备 + 电子电工
			// 五金工具" for three rows; the trailing space is trimmed on return.
			firstRows.append(texts(list.getAdapter().getView(i, null, list)).replace('\n', ' '));
		}
		for (String name : path) {
			// position keeps the last row whose name matches; a name that no row carries leaves it
			// at -1, and the lookup below then fails the test.
			int position = -1;
			for (int i = 0; i < count(list); i++) {
				View row = list.getAdapter().getView(i, null, list);
				if (name.equals(((TextView) row.findViewById(R.id.tv_tree_name)).getText().toString())) {
					position = i;
				}
			}
			// After each click the list is searched again, so a parent click must have replaced
			// the rows with its children before the next name is looked up; the last click must
			// close the dialog.
			list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		}
		assertTrue(!dialog.isShowing());
		assertEquals(path[path.length - 1], ((TextView) activity.findViewById(R.id.btn_1)).getText().toString());
		return firstRows.toString().trim();
	}

	/**
	 * Publishing an incomplete form shows one toast, and it is compared as the latest toast text.
	 */
	private static void publishExpecting(Activity activity, String toast) {
		activity.findViewById(R.id.btn_publish).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void publishedSupplyShowsInItsCategoryWithItsImage() throws Exception {
		// Each publish attempt reports only the first empty field, so fields are filled in the
		// order the form checks them: title, price, description, then category.
		login("test@example.com");
		PublishSupplyActivity form = start(PublishSupplyActivity.class, null);
		publishExpecting(form, "标题不能为空!");
		type(form, R.id.edit_1, "电动小型拖拉机");
		publishExpecting(form, "价格不能为空!");
		type(form, R.id.edit_2, "12800");
		publishExpecting(form, "简介不能为空!");
		type(form, R.id.edit_3, "<p>电动，续航八小时</p>");
		publishExpecting(form, "请选择分类!");
		// The top level shows three rows; the first one is opened and its child chosen.
		assertEquals("+ 机械设备 + 电子电工 五金工具", chooseCategory(form, "机械设备", "农业机械"));

		// a photo from the camera: asked whether to upload, the user declines
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers the MediaScanner provider under the MediaStore authority so the camera path
		// has a provider to talk to.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		form.findViewById(R.id.iv_upload).performClick();
		// Item 0 of the source chooser starts the camera and item 1 the album, as the intent
		// actions checked below show.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The app chooses where the camera should write; a seed picture is written to that file
		// before the result is delivered, so the result points at a real image.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shot.getParentFile().mkdirs();
		Files.write(shot.toPath(), readSeedImage("prod1.png"));
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否上传该图片？", shadowOf(ask).getMessage().toString());
		// Declining leaves no uploaded picture, so publishing still asks for one.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		publishExpecting(form, "请选择要上传的图片!");

		// a picture from the album: uploaded and shown
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tractor.png");
		byte[] bytes = readSeedImage("detail1.png");
		Files.write(picture.toPath(), bytes);
		form.findViewById(R.id.iv_upload).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent album = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		// The album answer carries the picked file's Uri as its data.
		shadowOf(form).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ImageView preview = (ImageView) form.findViewById(R.id.iv_upload);
		// The preview's tag becomes the uploaded picture's URL once the upload finishes;
		// downloading it and comparing bytes proves the server stored the same file.
		waitFor(() -> preview.getTag() != null);
		String photo = preview.getTag().toString();
		assertArrayEquals(bytes, read(photo));
		assertTrue(preview.getDrawable() instanceof BitmapDrawable);
		assertEquals(View.GONE, form.findViewById(R.id.tv_u1).getVisibility());

		form.findViewById(R.id.btn_publish).performClick();
		// On success the form finishes itself, and its toast is checked afterwards.
		waitFor(form::isFinishing);
		assertEquals("发布产品成功!", ShadowToast.getTextOfLatestToast());

		// The list is opened directly with a category id, type and title instead of through the
		// menus.
		Intent category = new Intent().putExtra("id", "112").putExtra("type", 1).putExtra("title", "农业机械");
		ProductListActivity list = start(ProductListActivity.class, category);
		AdapterView<?> grid = (AdapterView<?>) list.findViewById(R.id.gridview);
		// Both the adapter count and the laid-out children are awaited, so getChildAt(0) below is
		// a bound row.
		waitFor(() -> count(grid) == 3 && grid.getChildCount() == 3);
		View row = grid.getChildAt(0);
		// The new product is the first row, showing title and price.
		assertEquals("电动小型拖拉机\n￥12800\n", texts(row));
		ImageView image = (ImageView) row.findViewById(R.id.iv_1);
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
		// the uploaded 4:3 picture (the seed products' pictures are square)
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// This equality holds only for a 4:3 bitmap: 400x300 gives 1200 == 1200, while a square
		// 300x300 gives 900 against 1200.
		assertEquals(shown.getWidth() * 3, shown.getHeight() * 4);
		grid.performItemClick(row, 0, 0);
		ProductDetailActivity detail = startNext(list, ProductDetailActivity.class);
		// The detail screen loads asynchronously; its title must match the published one.
		waitFor(() -> "电动小型拖拉机".equals(((TextView) detail.findViewById(R.id.tv_1)).getText().toString()));
	}

	@Test
	public void publishedBuyRequestShowsInItsCategory() throws Exception {
		// The buy form has no price field, so the messages go title, description, category.
		login("user@example.com");
		PublishBuyActivity form = start(PublishBuyActivity.class, null);
		publishExpecting(form, "标题不能为空!");
		type(form, R.id.edit_1, "求购 STM32 芯片");
		publishExpecting(form, "简介不能为空!");
		type(form, R.id.edit_2, "长期求购 STM32F103，每月五千片");
		publishExpecting(form, "请选择分类!");
		// The category here is three levels deep: parent, child, then leaf.
		assertEquals("+ 原材料求购 + 设备求购 服务求购", chooseCategory(form, "设备求购", "电子元件", "芯片"));
		form.findViewById(R.id.btn_publish).performClick();
		waitFor(form::isFinishing);
		assertEquals("发布成功!", ShadowToast.getTextOfLatestToast());

		Intent category = new Intent().putExtra("id", "221").putExtra("type", 1).putExtra("title", "芯片");
		QiuGouListActivity list = start(QiuGouListActivity.class, category);
		ListView rows = (ListView) list.findViewById(R.id.listview);
		// The new request is listed first, ahead of an existing one.
		waitFor(() -> count(rows) == 2 && rows.getChildCount() == 2);
		assertTrue(texts(rows.getChildAt(0)).startsWith("求购 STM32 芯片\n"));
		assertTrue(texts(rows.getChildAt(1)).startsWith("求购单片机芯片\n"));
	}

	private static ProductFragment productsTab(MainActivity home) {
		// The menu is opened first; child 3 of its content layout is the products entry.
		home.getSlidingMenu().showMenu();
		((ViewGroup) home.findViewById(R.id.linear_content)).getChildAt(3).performClick();
		return (ProductFragment) shown(home, MainActivity.TAG_PRODUCT);
	}

	private static Fragment shown(MainActivity home, String tag) {
		// Fragment transactions run after the click returns, so wait until the fragment exists and
		// is visible.
		waitFor(() -> {
			Fragment f = home.getSupportFragmentManager().findFragmentByTag(tag);
			return f != null && f.isVisible();
		});
		return home.getSupportFragmentManager().findFragmentByTag(tag);
	}

	@Test
	public void onlyLoggedInMembersPublishAndCompaniesChooseWhat() {
		// No login here, so publishing must be refused.
		MainActivity home = MainScreenTest.startHome();
		productsTab(home).getView().findViewById(R.id.btn_3).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请选择发布类型", shadowOf(chooser).getTitle().toString());
		assertEquals("发布供应", chooser.getListView().getAdapter().getItem(0).toString());
		assertEquals("发布求购", chooser.getListView().getAdapter().getItem(1).toString());
		// Choosing the buy form while logged out shows a login prompt instead of starting
		// anything.
		shadowOf(chooser).clickOnItem(1);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请先登录会员!", shadowOf(ask).getMessage().toString());
		assertNull(shadowOf(home).getNextStartedActivity());
		// Confirming the prompt shows the login fragment inside the main activity.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Fragment loginScreen = shown(home, MainActivity.TAG_LOGIN);

		((EditText) loginScreen.getView().findViewById(R.id.edit_1)).setText("test@example.com");
		((EditText) loginScreen.getView().findViewById(R.id.edit_2)).setText("123456");
		loginScreen.getView().findViewById(R.id.btn_1).performClick();
		shown(home, MainActivity.TAG_MEMBER);
		productsTab(home).getView().findViewById(R.id.btn_3).performClick();
		// Once logged in, item 0 of the same chooser starts the supply form.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(PublishSupplyActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPersonGoesStraightToTheBuyForm() throws Exception {
		login("user@example.com");
		MainActivity home = MainScreenTest.startHome();
		// The latest dialog is remembered so the comparison below shows that no chooser appeared
		// for this account.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		productsTab(home).getView().findViewById(R.id.btn_3).performClick();
		assertEquals(PublishBuyActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void ownShopListsDeleteOnesOwnItems() throws Exception {
		login("test@example.com");
		MainActivity home = MainScreenTest.startHome();
		home.getSlidingMenu().showMenu();
		((ViewGroup) home.findViewById(R.id.linear_content)).getChildAt(5).performClick();
		View member = shown(home, MainActivity.TAG_MEMBER).getView();
		// Waits for the member data to load before opening the shop page.
		waitFor(() -> "华东机械制造有限公司".equals(((TextView) member.findViewById(R.id.tv_1)).getText().toString()));
		member.findViewById(R.id.relative_1).performClick();
		ShopDetailActivity shop = startNext(home, ShopDetailActivity.class);

		shop.findViewById(R.id.relative_3).performClick();
		Intent products = shadowOf(shop).getNextStartedActivity();
		// This account has 6 products and 7 buy requests in its own lists.
		String title = deleteFromOwnList(ProductListActivity.class, products, R.id.gridview, 6,
				"删除失败\n您只能删除自己发布的产品！", ProductDetailActivity.class);
		assertEquals("联合收割机 4LZ-6", title);

		shop.findViewById(R.id.relative_4).performClick();
		Intent buys = shadowOf(shop).getNextStartedActivity();
		title = deleteFromOwnList(QiuGouListActivity.class, buys, R.id.listview, 7,
				"删除失败\n您只能删除自己发布的求购信息！", QiuGouDetailActivity.class);
		assertEquals("求购液压油缸", title);
	}

	/**
	 * In one's own list of n items: every row has a delete mark; the first row opens its detail,
	 * which shows its title; deleting it removes it there and on the server, and deleting it again
	 * from a list opened before gives the failure message. Answers the deleted item's title.
	 */
	private static String deleteFromOwnList(Class<? extends Activity> type, Intent intent, int listId, int n,
			String failure, Class<? extends Activity> detailType) {
		// Two copies of the same list load while the first item still exists; "before" is never
		// refreshed, so after the delete its first row still refers to the deleted item.
		Activity own = start(type, intent);
		Activity before = start(type, intent);
		AdapterView<?> list = (AdapterView<?>) own.findViewById(listId);
		AdapterView<?> stale = (AdapterView<?>) before.findViewById(listId);
		// Counts and laid-out children of both copies are awaited so every row can be inspected.
		waitFor(() -> count(list) == n && count(stale) == n && list.getChildCount() > 0 && stale.getChildCount() > 0);
		for (int i = 0; i < list.getChildCount(); i++) {
			assertEquals(View.VISIBLE, list.getChildAt(i).findViewById(R.id.dele).getVisibility());
		}
		String title = ((TextView) list.getChildAt(0).findViewById(R.id.tv_1)).getText().toString();
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity detail = startNext(own, detailType);
		waitFor(() -> title.equals(((TextView) detail.findViewById(R.id.tv_1)).getText().toString()));

		// Deleting the first row reloads the list with one item fewer, so its first row must now
		// carry another title.
		list.getChildAt(0).findViewById(R.id.dele).performClick();
		waitFor(() -> count(list) == n - 1);
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(!title.equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_1)).getText().toString()));
		// Deleting the same item again from the stale copy must give the failure toast and leave
		// that copy's count at n.
		stale.getChildAt(0).findViewById(R.id.dele).performClick();
		waitFor(() -> failure.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(n, count(stale));
		// A freshly started copy shows that the server no longer has the item.
		AdapterView<?> reopened = (AdapterView<?>) start(type, intent).findViewById(listId);
		waitFor(() -> count(reopened) == n - 1);
		return title;
	}

	private static byte[] readSeedImage(String name) throws Exception {
		// Reads a seed picture from the classpath under /backend/img; a missing name gives a null
		// stream and the read throws.
		try (InputStream in = PublishTest.class.getResourceAsStream("/backend/img/" + name)) {
			return in.readAllBytes();
		}
	}

	private static byte[] read(String url) throws Exception {
		// Downloads the whole body at the URL, used to compare an uploaded picture with the file
		// it came from.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
