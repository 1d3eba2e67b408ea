/*
 * Hosts the app's main screen: a center frame that shows one content fragment at a time, and a
 * right-side sliding menu that holds RightTypeListFragment. Every screen change goes through
 * switchContentFragment, which stores the bundle in a shared field and posts a message to
 * dataHandler. The handler hides the current fragment, creates or shows the target, updates the
 * menu selection and commits; commit then posts a message that closes the menu. Network work runs
 * on DataRunnable threads, which hand their response text back to the handler: a version check at
 * startup and a login check before the member screen is shown.
 */
package pts.PhoneGap.namespace_2935;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;

import pts.PhoneGap.namespace_2935.control.GetDateFromHttp;
import pts.PhoneGap.namespace_2935.control.GetImageFromNative;
import pts.PhoneGap.namespace_2935.control.ParseData;
import pts.PhoneGap.namespace_2935.control.SaveInfoService;
import pts.PhoneGap.namespace_2935.control.StringUtils;
import pts.PhoneGap.namespace_2935.control.SystemUtils;
import pts.PhoneGap.namespace_2935.control.ToastUtil;
import pts.PhoneGap.namespace_2935.control.UILApplication;
import pts.PhoneGap.namespace_2935.control.VersionUpdateAsyn;
import pts.PhoneGap.namespace_2935.data.FragmentType;
import pts.PhoneGap.namespace_2935.data.InterfaceValues;
import pts.PhoneGap.namespace_2935.database.DBAdapter;
import pts.PhoneGap.namespace_2935.fragment.HomeFragment;
import pts.PhoneGap.namespace_2935.fragment.LoginFragment;
import pts.PhoneGap.namespace_2935.fragment.MemberFragment;
import pts.PhoneGap.namespace_2935.fragment.MoreFragment;
import pts.PhoneGap.namespace_2935.fragment.ProductFragment;
import pts.PhoneGap.namespace_2935.fragment.RightTypeListFragment;
import pts.PhoneGap.namespace_2935.fragment.SearchFragment;
import pts.PhoneGap.namespace_2935.fragment.ShopFragment;

public class MainActivity extends SlidingFragmentActivity {

	/**
	 * The fragment now visible in the center frame; each switch hides it before showing the next,
	 * and onBackPressed checks it to choose between exiting and going home.
	 */
	private Fragment mCurrent;
	/**
	 * Each screen fragment is created on first use and added with its tag, and afterwards is only
	 * shown or hidden, so its state survives switches.
	 */
	private HomeFragment mHomeFragment;
	private LoginFragment mLoginFragment;
	private MemberFragment mMemberFragment;
	private SearchFragment mSearchFragment;
	private MoreFragment mMoreFragment;
	private ProductFragment mProductFragment;
	private ShopFragment mShopFragment;
	private RightTypeListFragment typeListFragment;
	/**
	 * Arguments for the next switch, written by switchContentFragment and DataRunnable and read by
	 * dataHandler; onBackPressed passes null for home, a case that never reads it.
	 */
	private Bundle bundle;
	private GetDateFromHttp getDateFromHttp;
	/**
	 * Login-check URL, built in the member case just before a DataRunnable with flag 2 reads it on
	 * its own thread.
	 */
	private String url;
	private String url_version;
	private SaveInfoService saveInfoService = null;
	private DBAdapter dbAdapter;
	/**
	 * Tags under which the fragments are added to the center frame.
	 */
	public static final String TAG_PRODUCT = "product";
	public static final String TAG_MEMBER = "member";
	public static final String TAG_SHOP = "shop";
	public static final String TAG_SEARCH = "search";
	public static final String TAG_LOGIN = "login";
	public static final String TAG_MORE = "more";
	public static final String TAG_NEWS = "news";
	public static final String TAG_HOME = "home";

	/**
	 * Request codes matched in onActivityResult; results other than RESULT_OK are ignored for all
	 * of them.
	 */
	public static final int REQUEST_CODE_PORTRAIT_CAMERA = 100;
	public static final int REQUEST_CODE_PORTRAIT_ALBUM = 101;
	public static final int REQUEST_CODE_QR_CODE = 102;
	public static final int REQUEST_CODE_REGISTER = 105;

	// 升级信息
	private String update_url = "";
	private String update_info = "";
	private String update_version = "";

	private static final int MSG_CHANGE_LOGIN_TO_MEMBER = 10;

	/**
	 * Created while the activity is constructed on the main thread, so it binds to the main looper
	 * and every fragment change runs on the UI thread even when posted from a DataRunnable.
	 */
	protected Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String contents;
			FragmentTransaction ft = null;
			switch (msg.what) {
			// When the search fragment already exists, "flag" is read from the shared bundle, so
			// callers must pass a non-null bundle.
			case FragmentType.TYPE_SEARCH:
				ft = getSupportFragmentManager().beginTransaction();

				if (mCurrent != null) {
					ft.hide(mCurrent);
				}
				if (typeListFragment != null) {
					// Menu positions used across cases: 1 search, 2 home, 3 product, 4 shop, 5
					// member and login, 7 more.
					typeListFragment.setSelected(1);
				}
				if (mSearchFragment == null) {
					mSearchFragment = new SearchFragment();
					mSearchFragment.setArguments(bundle);
					ft.add(R.id.center_frame, mSearchFragment, TAG_SEARCH);
				} else {
					ft.show(mSearchFragment);
					mSearchFragment.setLeft(bundle.getInt("flag"));
				}
				mCurrent = mSearchFragment;
				commit(ft);
				break;
			// Result of the auth.php check; obj holds the response text, or is null when the
			// response was empty, in which case no screen is switched.
			case FragmentType.MSG_IS_HASUSER:
				ft = getSupportFragmentManager().beginTransaction();
				if (mCurrent != null) {
					ft.hide(mCurrent);
				}
				contents = (String) msg.obj;
				if (!TextUtils.isEmpty(contents)) {
					String result = ParseData.getStringFromStr(contents, "return");
					// A "return" of "0" means the stored user was rejected: the message is
					// toasted, login is requested with flag 0 and the saved info is cleared; any
					// other value, including none, shows the member screen.
					if (!TextUtils.isEmpty(result) && result.equals("0")) {
						ToastUtil.showToast(ParseData.getStringFromStr(contents, "message"), MainActivity.this);
						bundle = new Bundle();
						bundle.putString("title", getResources().getString(R.string.login_title));
						bundle.putInt("flag", 0);
						switchContentFragment(FragmentType.TYPE_LOGIN, bundle);
						saveInfoService.clean();
					} else {
						if (typeListFragment != null) {
							typeListFragment.setSelected(5);
						}
						if (mMemberFragment == null) {
							mMemberFragment = new MemberFragment();
							mMemberFragment.setArguments(bundle);
							ft.add(R.id.center_frame, mMemberFragment, TAG_MEMBER);
						} else {
							ft.show(mMemberFragment);
							mMemberFragment.setLeft(bundle.getInt("flag"));
							// isUpdate is set by the login-to-member case below, so an existing
							// member fragment reloads its data instead of keeping the old content.
							if (MemberFragment.isUpdate) {
								mMemberFragment.updateMember();
							}
						}
						mCurrent = mMemberFragment;
						commit(ft);
					}
				}
				break;
			case FragmentType.TYPE_MEMBER:
				ft = getSupportFragmentManager().beginTransaction();
				if (mCurrent != null) {
					ft.hide(mCurrent);
				}
				// With a stored user_id the member screen is not shown at once: the id is checked
				// on a background thread and the switch happens in the MSG_IS_HASUSER case;
				// without one the member fragment is shown directly.
				String result = saveInfoService.getData("user_id");
				if (!StringUtils.isEmpty(result)) {
					url = InterfaceValues.createURL("auth.php") + "&tid=" + result;
					new Thread(new DataRunnable(bundle, 2)).start();
				} else {
					if (typeListFragment != null) {
						typeListFragment.setSelected(5);
					}
					if (mMemberFragment == null) {
						mMemberFragment = new MemberFragment();
						mMemberFragment.setArguments(bundle);
						ft.add(R.id.center_frame, mMemberFragment, TAG_MEMBER);
					} else {
						ft.show(mMemberFragment);
						mMemberFragment.setLeft(bundle.getInt("flag"));
						if (MemberFragment.isUpdate) {
							mMemberFragment.updateMember();
						}
					}
					mCurrent = mMemberFragment;
					commit(ft);
				}
				break;
			case FragmentType.TYPE_HOME:
				ft = getSupportFragmentManager().beginTransaction();
				if (mCurrent != null) {
					ft.hide(mCurrent);
				}
				if (typeListFragment != null) {
					typeListFragment.setSelected(2);
				}
				if (mHomeFragment == null) {
					mHomeFragment = new HomeFragment();
					ft.add(R.id.center_frame, mHomeFragment, TAG_HOME);
				} else
					ft.show(mHomeFragment);
				mCurrent = mHomeFragment;
				commit(ft);
				break;
			case FragmentType.TYPE_PRODUCT:
				ft = getSupportFragmentManager().beginTransaction();
				if (mCurrent != null) {
					ft.hide(mCurrent);
				}
				if (typeListFragment != null) {
					typeListFragment.setSelected(3);
				}
				if (mProductFragment == null) {
					mProductFragment = new ProductFragment();
					mProductFragment.setArguments(bundle);
					ft.add(R.id.center_frame, mProductFragment, TAG_PRODUCT);
				} else
					ft.show(mProductFragment);
				mCurrent = mProductFragment;
				commit(ft);
				break;
			case FragmentType.TYPE_SHOP:
				ft = getSupportFragmentManager().beginTransaction();
				if (mCurrent != null) {
					ft.hide(mCurrent);
				}
				if (typeListFragment != null) {
					typeListFragment.setSelected(4);
				}
				if (mShopFragment == null) {
					mShopFragment = new ShopFragment();
					mShopFragment.setArguments(bundle);
					ft.add(R.id.center_frame, mShopFragment, TAG_SHOP);
				} else
					ft.show(mShopFragment);
				mCurrent = mShopFragment;
				commit(ft);
				break;
			case FragmentType.TYPE_MORE:
				ft = getSupportFragmentManager().beginTransaction();
				if (mCurrent != null) {
					ft.hide(mCurrent);
				}
				if (typeListFragment != null) {
					typeListFragment.setSelected(7);
				}
				if (mMoreFragment == null) {
					mMoreFragment = new MoreFragment();
					mMoreFragment.setArguments(bundle);
					ft.add(R.id.center_frame, mMoreFragment, TAG_MORE);
				} else
					ft.show(mMoreFragment);
				mCurrent = mMoreFragment;
				commit(ft);
				break;
			case FragmentType.TYPE_LOGIN:
				ft = getSupportFragmentManager().beginTransaction();
				if (mCurrent != null) {
					ft.hide(mCurrent);
				}
				if (typeListFragment != null) {
					typeListFragment.setSelected(5);
				}
				if (mLoginFragment == null) {
					mLoginFragment = new LoginFragment();
					mLoginFragment.setArguments(bundle);
					ft.add(R.id.center_frame, mLoginFragment, TAG_LOGIN);
				} else {
					// An existing login fragment is refreshed and given the new flag before it is
					// shown.
					mLoginFragment.setData();
					mLoginFragment.setLeft(bundle.getInt("flag"));
					ft.show(mLoginFragment);
				}
				mCurrent = mLoginFragment;
				commit(ft);
				break;
			// Posted by commit after each switch, so the right menu closes and the new content is
			// visible.
			case FragmentType.MSG_SHOW_S:
				getSlidingMenu().showContent();
				break;
			case MSG_CHANGE_LOGIN_TO_MEMBER:
				// Reached after a successful registration; the flag makes an existing member
				// fragment reload, then member is requested with flag 1.
				MemberFragment.isUpdate = true;
				bundle = new Bundle();
				bundle.putString("title", getResources().getString(R.string.member_title));
				bundle.putInt("flag", 1);
				switchContentFragment(FragmentType.TYPE_MEMBER, bundle);
				break;

			case FragmentType.HOME_UPDATE:
				contents = (String) msg.obj;
				// An update is offered only when "returns" is "1" and the server's versionCode is
				// greater than the app's version name read as an integer.
				if (!TextUtils.isEmpty(contents)) {
					String result2 = ParseData.getStringFromStr(contents, "returns");
					if (!StringUtils.isEmpty(result2) && result2.equals("1")) {
						update_info = ParseData.getStringFromStr(contents, "upinfo");
						update_url = ParseData.getStringFromStr(contents, "android_app_url");

						VersionUpdateAsyn versionUpdate = new VersionUpdateAsyn(MainActivity.this, update_info, update_url);
						int curr_version_code = Integer.parseInt(SystemUtils.getVersionName(MainActivity.this));
						String new_version_code_str = ParseData.getStringFromStr(contents, "versionCode");
						// Without a versionCode the default 1 is used; for example, server "5"
						// against local "3" gives 5 > 3 and the dialog is shown.
						int new_version_code = 1;
						if (!StringUtils.isEmpty(new_version_code_str)) {
							new_version_code = Integer.parseInt(new_version_code_str);
						}
						if (new_version_code > curr_version_code) {
							versionUpdate.showUpdateDialog(MainActivity.this);
						}
					}
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getDateFromHttp = new GetDateFromHttp(this);
		saveInfoService = new SaveInfoService(this);
		dbAdapter = new DBAdapter(this);
		dbAdapter.open();
		// Seeds the table with five rows when the ROW_HOME query finds none; later starts find a
		// row and only close the cursor, and the adapter is closed before the UI is built.
		Cursor cursor = dbAdapter.select(DBAdapter.ROW_HOME);
		if (cursor != null && cursor.moveToFirst()) {
			cursor.close();
		} else {
			if (cursor != null) {
				cursor.close();
			}
			dbAdapter.insert(" 1");
			dbAdapter.insert(" 2");
			dbAdapter.insert(" 3");
			dbAdapter.insert(" 4");
			dbAdapter.insert(" 5");
		}

		dbAdapter.close();

		setContentView(R.layout.frame_center);

		setBehindContentView(R.layout.frame_right);

		// Empties the support FragmentManager's private mActive list through reflection before the
		// first fragments are added; any failure is printed and ignored, so startup continues.
		Class c1 = getSupportFragmentManager().getClass();
		// 得到list
		try {
			Field field = c1.getDeclaredField("mActive");
			field.setAccessible(true);
			// 得到list的值
			java.lang.reflect.Method clear = ArrayList.class.getMethod("clear");
			clear.invoke(field.get(getSupportFragmentManager()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		mHomeFragment = new HomeFragment();
		mCurrent = mHomeFragment;

		// Home is added here directly, not through the handler, so the first screen appears
		// without a message round trip.
		getSupportFragmentManager().beginTransaction().add(R.id.center_frame, mCurrent, TAG_HOME).commit();

		typeListFragment = new RightTypeListFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.right_frame, typeListFragment).commit();
		SlidingMenu sm = getSlidingMenu();
		// The menu sits on the right and swiping the content does not open it; at scaledDensity
		// 2.0 the content keeps 55 × 2.0 = 110 px visible while the menu is open.
		sm.setMode(SlidingMenu.RIGHT);
		sm.setShadowWidth(15);
		sm.setShadowDrawable(R.drawable.shadowright);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int offsetDp = (int) (55 * dm.scaledDensity);
		sm.setBehindOffset(offsetDp);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

		// The version URL carries the current version name; the thread started below fetches it
		// and posts HOME_UPDATE.
		url_version = InterfaceValues.createURL("app_upload.php") + "&version=" + SystemUtils.getVersionName(this);

		// 加载一次，看是否有版本更新
		new Thread(new DataRunnable(1)).start();
	}

	/**
	 * Background fetch on a new thread: flag 1 fetches url_version and posts HOME_UPDATE, flag 2
	 * fetches url and posts MSG_IS_HASUSER, and other flags post nothing.
	 */
	private class DataRunnable implements Runnable {
		private int flags;

		/**
		 * Also replaces the activity's shared bundle, so the member case sees these arguments when
		 * the result arrives.
		 */
		public DataRunnable(Bundle bundle, int flag) {
			MainActivity.this.bundle = bundle;
			flags = flag;
		}

		public DataRunnable(int flag) {
			flags = flag;
		}

		@Override
		public void run() {
			String content;
			Looper.prepare();
			switch (flags) {
			case 1:
				String contents = getDateFromHttp.obtainData(url_version, 10000, true);
				sendMessage(FragmentType.HOME_UPDATE, contents);
				break;
			case 2:
				content = getDateFromHttp.obtainData(url, 10000, true);
				sendMessage(FragmentType.MSG_IS_HASUSER, content);
				break;
			}
			Looper.myLooper().quit();
			Looper.loop();
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the menu's selected position under "current"; typeListFragment is always set in
		// onCreate before this can run.
		outState.putInt("current", typeListFragment.getSelectedPos());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			String pathdata;
			switch (requestCode) {
			case REQUEST_CODE_REGISTER:
				boolean isLoginSuccess = data.getBooleanExtra("isLoginSuccess", false);
				if (isLoginSuccess) {
					dataHandler.sendEmptyMessage(MSG_CHANGE_LOGIN_TO_MEMBER);
				}
				break;
			// The camera writes to a fixed file under external storage; its resolved path is
			// uploaded through the member fragment when that fragment exists.
			case REQUEST_CODE_PORTRAIT_CAMERA:
				pathdata = GetImageFromNative.getImageFromCamera(this, Environment.getExternalStorageDirectory()
						+ UILApplication.HEAD_FILE);
				if (!TextUtils.isEmpty(pathdata)) {
					if (mMemberFragment != null) {
						mMemberFragment.uploadImage(pathdata);
					}
				} else
					ToastUtil.showToast("该图片路径获取失败！", this);
				break;
			case REQUEST_CODE_PORTRAIT_ALBUM:
				Uri uri = data.getData();
				pathdata = GetImageFromNative.getRealPathFromURI(this, uri);
				// Unlike the camera case, the failure toast here appears only when the member
				// fragment exists.
				if (mMemberFragment != null) {
					if (!StringUtils.isEmpty(pathdata)) {
						mMemberFragment.uploadImage(pathdata);
					} else
						ToastUtil.showToast("该图片路径获取失败！", this);
				}
				break;
			case REQUEST_CODE_QR_CODE:
				String s = data.getStringExtra("result");
				if (s != null && (s.startsWith("http://") || s.startsWith("www."))) {
					Intent i = new Intent();
					i.setAction(Intent.ACTION_VIEW);
					if (s.startsWith("http://")) {
						Uri uri2 = Uri.parse(s);
						i.setData(uri2);
					} else if (s.startsWith("www.")) {
						Uri uri2 = Uri.parse("http://" + s);
						i.setData(uri2);
					}
					startActivity(i);
				} else
					ToastUtil.showToast("不是正确的链接!", MainActivity.this);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// On home, back asks before finishing and exiting the process; on any other screen it
		// returns to home with a null bundle.
		if (mCurrent instanceof HomeFragment) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage("确认退出吗？");
			dialog.setTitle(getApplicationInfo().loadLabel(getPackageManager()).toString());
			dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					MainActivity.this.finish();
					System.exit(0);
				}
			});
			dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.create().show();
		} else {
			switchContentFragment(FragmentType.TYPE_HOME, null);
		}
	}

	public void sendMessage(int flag) {
		sendMessage(flag, "");
	}

	/**
	 * Empty or null content leaves obj null, which the handler's isEmpty checks treat as no
	 * response.
	 */
	public void sendMessage(int flag, String content) {
		Message msg = dataHandler.obtainMessage();
		msg.what = flag;
		if (!StringUtils.isEmpty(content)) {
			msg.obj = content;
		}
		dataHandler.sendMessage(msg);
	}

	/**
	 * The message carries only the screen type, so the bundle is kept in the shared field for the
	 * handler to read.
	 */
	public void switchContentFragment(int flag, Bundle bundle) {
		this.bundle = bundle;
		sendMessage(flag);
	}

	// =============滑动菜单的关闭===========

	public void commit(FragmentTransaction ft) {
		ft.commit();
		sendMessage(FragmentType.MSG_SHOW_S);
	}

}
