/*
 * Shows contact details loaded from the server and turns taps into actions: dialing, opening a
 * website, or routing to the address in an external map app. init wires the views, builds the URL
 * and starts a DataRunnable thread. That thread parses the reply into contactUsBean and posts to
 * dataHandler, which fills the text views and the coordinates. onClick reads those filled values,
 * so navigation and dialing only do something once the load has finished.
 */
package pts.PhoneGap.namespace_2935;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pts.PhoneGap.namespace_2935.control.CheckApkIsInstall;
import pts.PhoneGap.namespace_2935.control.GetDateFromHttp;
import pts.PhoneGap.namespace_2935.control.ParseData;
import pts.PhoneGap.namespace_2935.data.ContactUsBean;
import pts.PhoneGap.namespace_2935.data.InterfaceValues;

/**
 * @Description: 联系我们
 */
public class ContactUsActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_left;
	private TextView tv_top_title;

	private GetDateFromHttp getDateFromHttp;

	private ImageView iv_location;
	private TextView tv_name;
	private TextView tv_tel;
	private TextView tv_phone;
	private TextView tv_fax;
	private TextView tv_qq;
	private TextView tv_mail;
	private TextView tv_web;
	private TextView tv_add;

	private static final int MSG_ADDDATA_CONTACTUS = 1;

	private ContactUsBean contactUsBean;

	/**
	 * Zero means "not loaded"; onClick navigates only when both are non-zero, so a coordinate of
	 * exactly 0 counts as missing.
	 */
	private double longitude = 0;
	private double latitude = 0;
	/**
	 * Written by bd_decrypt and read immediately afterwards when the navigation intent string is
	 * built.
	 */
	private double gg_lon;
	private double gg_lat;

	private LinearLayout linear_name;
	private LinearLayout linear_tel;
	private LinearLayout linear_phone;
	private LinearLayout linear_web;
	private LinearLayout linear_addr;

	private DisplayMetrics displayMetrics;
	private CheckApkIsInstall checkApkIsInstall;

	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactus);
		init();
	}

	@Override
	public void init() {
		displayMetrics = getResources().getDisplayMetrics();
		getDateFromHttp = new GetDateFromHttp(this);
		checkApkIsInstall = new CheckApkIsInstall(this);

		iv_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_top_title = (TextView) findViewById(R.id.tv_title);
		iv_location = (ImageView) findViewById(R.id.iv_1);

		linear_name = (LinearLayout) findViewById(R.id.linear_1);
		linear_tel = (LinearLayout) findViewById(R.id.linear_2);
		linear_phone = (LinearLayout) findViewById(R.id.linear_3);
		linear_web = (LinearLayout) findViewById(R.id.linear_7);
		linear_addr = (LinearLayout) findViewById(R.id.linear_8);

		tv_name = (TextView) findViewById(R.id.tv_1);
		tv_tel = (TextView) findViewById(R.id.tv_2);
		tv_phone = (TextView) findViewById(R.id.tv_3);
		tv_fax = (TextView) findViewById(R.id.tv_4);
		tv_qq = (TextView) findViewById(R.id.tv_5);
		tv_mail = (TextView) findViewById(R.id.tv_6);
		tv_web = (TextView) findViewById(R.id.tv_7);
		tv_add = (TextView) findViewById(R.id.tv_8);

		// Integer arithmetic: a screen 1080 px wide gives 1080*214/640 = 361 px of image height,
		// so the height scales with the width.
		iv_location.getLayoutParams().height = displayMetrics.widthPixels * 214 / 640;

		iv_left.setOnClickListener(this);

		iv_left.setImageDrawable(getResources().getDrawable(R.drawable.back_button));
		tv_top_title.setText(getResources().getString(R.string.activity_contactus_title));
		iv_location.setOnClickListener(this);
		linear_tel.setOnClickListener(this);
		linear_phone.setOnClickListener(this);
		linear_web.setOnClickListener(this);
		linear_addr.setOnClickListener(this);
		
		url = InterfaceValues.createURL("indexpage.php")+"&d=2";

		new Thread(new DataRunnable(0, 200)).start();
	}

	@Override
	public void addData(int type) {
	}

	private Handler dataHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_ADDDATA_CONTACTUS:
				if (contactUsBean != null) {
					tv_add.setText(contactUsBean.getAddress());
					tv_name.setText(contactUsBean.getCompname());
					tv_tel.setText(contactUsBean.getMobile());
					tv_phone.setText(contactUsBean.getTel());
					tv_fax.setText(contactUsBean.getFax());
					tv_qq.setText(contactUsBean.getQq());
					tv_mail.setText(contactUsBean.getMail());
					tv_web.setText(contactUsBean.getWebsite());
					// Each coordinate is parsed only when present; otherwise it keeps its previous
					// value, which is 0 on the first load.
					if (!TextUtils.isEmpty(contactUsBean.getCoorlat())) {
						latitude = Double.parseDouble(contactUsBean.getCoorlat());
					}
					if (!TextUtils.isEmpty(contactUsBean.getCoorlng())) {
						longitude = Double.parseDouble(contactUsBean.getCoorlng());
					}
					
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.iv_1:
		// Both the image and the address row start navigation.
		case R.id.linear_8:
			// 导航到公司地址
			if (contactUsBean != null && !TextUtils.isEmpty(contactUsBean.getAddress()) && longitude != 0
					&& latitude != 0) {
				// Navigation launches the map app only if its package is installed; otherwise the
				// user is offered a download.
				if (checkApkIsInstall.isApkInstalled("com.autonavi.minimap")) {
					// Fills gg_lat and gg_lon, which the intent string uses on the next lines.
					bd_decrypt(latitude, longitude);

					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					// Leaves the start coordinates empty, labelled with a fixed name; the
					// destination is the converted coordinates plus the address text.
					String data = "androidamap://route?sourceApplication=" + getResources().getString(R.string.app_name)
							+ "&slat=&slon=&sname=我的位置&dlat=" + gg_lat + "&dlon=" + gg_lon + "&dname="
							+ contactUsBean.getAddress() + "&dev=0&m=0&t=2&showType=1";
					intent.setData(Uri.parse(data));
					// Restricts the intent to that one package, so no other app can answer it.
					intent.setPackage("com.autonavi.minimap");
					startActivity(intent);
				} else {
					installDialog();
				}
			}
			break;
		case R.id.linear_2:
			// 拨打电话
			String tel = tv_tel.getText().toString();
			if (!TextUtils.isEmpty(tel)) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + tel));
				startActivity(intent);
			}
			break;
		case R.id.linear_3:
			// 拨打电话
			String phone = tv_phone.getText().toString();
			if (!TextUtils.isEmpty(phone)) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + phone));
				startActivity(intent);
			}
			break;
		case R.id.linear_7:
			// 网址
			String web = tv_web.getText().toString();
			if (!TextUtils.isEmpty(web)) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				if (web.startsWith("http://") || web.startsWith("https://")) {
					intent.setData(Uri.parse(web));
				} else if (web.startsWith("www.")) {
					intent.setData(Uri.parse("http://" + web));
				}
				if (intent.getData() != null) {
					startActivity(intent);
				}
			}
			break;
		default:
			break;
		}

	}

	// 百度 转 高德
	public void bd_decrypt(double bd_lat, double bd_lon) {
		// Subtracts fixed offsets, converts to polar form (radius z, angle theta), applies small
		// sine and cosine corrections, then converts back into the fields. Trace: lat 0.006, lon
		// 0.0065 gives x = y = 0, so z = 0 and both outputs are 0.
		double x = bd_lon - 0.0065;
		double y = bd_lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI);
		gg_lon = z * Math.cos(theta);
		gg_lat = z * Math.sin(theta);
	}

	// 首先要判断本地有没有安装高德地图客户端
	// 如果有调起高德地图客户端
	// 如果没有安装下载高德地图客户端
	public void installDialog() {
		// The positive button hands the download link to whatever app handles ACTION_VIEW; the
		// negative button only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("你没有安装高德地图,是否安装?");
		builder.setPositiveButton("安装", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse("http://mapdownload.autonavi.com/mobileapk/amap_android.apk");
				intent.setData(content_url);
				startActivity(intent);
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	/**
	 * Background loader, structured the same way as the one in AboutUsActivity. Its looper is quit
	 * at the end, so the thread ends after the load.
	 */
	class DataRunnable implements Runnable {
		private int type;
		private int sleep = 0;

		public DataRunnable(int newType, int newSleep) {
			type = newType;
			sleep = newSleep;
		}

		@Override
		public void run() {
			// The looper is quit before Looper.loop runs, so loop returns at once and the thread
			// ends after this single load.
			Looper.prepare();
			if (sleep > 0) {
				try {
					Thread.sleep(sleep);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			pgHandler.sendEmptyMessage(MSG_PROGRESS_SHOW);
			switch (type) {
			case 0:
				String content = getDateFromHttp.obtainData(url, 10000, true);
				if (!TextUtils.isEmpty(content)) {
					// A null parse result sends no message, so the views stay empty and the
					// coordinates stay 0.
					contactUsBean = ParseData.parseContactUs(content);
					if (contactUsBean != null) {
						dataHandler.sendEmptyMessage(MSG_ADDDATA_CONTACTUS);
					}
				}
				break;
			default:
				break;
			}
			pgHandler.sendEmptyMessage(MSG_PROGRESS_DISMISS);
			Looper.myLooper().quit();
			Looper.loop();
		}
	}
}
