/*
 * Shows one shop's detail page, fetched from the server using the id passed in the intent. init
 * binds the views, builds the query URL and starts a DataRunnable on a background thread. That
 * thread parses the response into shopDetailBean and posts MSG_ADDDATA_SHOPDETAIL to dataHandler,
 * whose handleMessage calls addData(0) on the UI thread to fill the views. addData stores the
 * phone, website and score as button tags, and onClick reads those tags back to dial, browse or
 * open the rating screen. Until the message arrives, shopDetailBean is null and the tags are
 * unset, so clicks made before the load finishes find nothing to act on.
 */
package pts.PhoneGap.namespace_2935;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import pts.PhoneGap.namespace_2935.control.CheckApkIsInstall;
import pts.PhoneGap.namespace_2935.control.GetDateFromHttp;
import pts.PhoneGap.namespace_2935.control.ParseData;
import pts.PhoneGap.namespace_2935.control.ToastUtil;
import pts.PhoneGap.namespace_2935.data.InterfaceValues;
import pts.PhoneGap.namespace_2935.data.ShopDetailBean;

public class ShopDetailActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_left, iv_company, iv_vip;
	private TextView tv_title, tv_company_title;
	private Button btn_web, btn_phone, btn_star;
	private Intent intent;
	private RelativeLayout relative_add, relative_intro, relative_pdc,
			relative_pct;
	private GetDateFromHttp getDateFromHttp;
	private String url_shopdetail;
	private ShopDetailBean shopDetailBean;
	/**
	 * 通用
	 */
	private ImageLoader imageLoader;
	private DisplayMetrics displayMetrics;
	private int type;// 厂家1、企业2
	private CheckApkIsInstall checkApkIsInstall;
	/**
	 * Shop id from the "id" extra; when it is null or empty, no request is made and the product
	 * and purchase rows ignore clicks.
	 */
	private String id;
	/**
	 * Both stay 0 unless addData finds non-empty coordinate strings in the bean.
	 */
	private double longitude = 0, latitude = 0;

	/**
	 * handmsg
	 */
	private final static int MSG_ADDDATA_SHOPDETAIL = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_detail);
		init();
	}

	@Override
	public void init() {
		getDateFromHttp = new GetDateFromHttp(this);
		imageLoader = ImageLoader.getInstance();
		displayMetrics = getResources().getDisplayMetrics();
		checkApkIsInstall = new CheckApkIsInstall(this);
		iv_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_company = (ImageView) findViewById(R.id.iv_1);
		iv_vip = (ImageView) findViewById(R.id.iv_vip);
		btn_web = (Button) findViewById(R.id.btn_1);
		btn_phone = (Button) findViewById(R.id.btn_2);
		btn_star = (Button) findViewById(R.id.btn_3);
		relative_add = (RelativeLayout) findViewById(R.id.relative_1);
		relative_intro = (RelativeLayout) findViewById(R.id.relative_2);
		relative_pdc = (RelativeLayout) findViewById(R.id.relative_3);
		relative_pct = (RelativeLayout) findViewById(R.id.relative_4);
		tv_company_title = (TextView) findViewById(R.id.tv_1);
		iv_left.setImageDrawable(getResources().getDrawable(
				R.drawable.back_button));
		tv_title.setText(getResources().getString(
				R.string.activity_shop_detail_title));
		// Keeps the header image at a 640:482 ratio of the screen width; for example, 1080 px wide
		// gives 1080 * 482 / 640 = 813 px high after integer division.
		iv_company.getLayoutParams().height = displayMetrics.widthPixels * 482 / 640;
		iv_left.setOnClickListener(this);
		btn_phone.setOnClickListener(this);
		btn_star.setOnClickListener(this);
		btn_web.setOnClickListener(this);
		relative_add.setOnClickListener(this);
		relative_intro.setOnClickListener(this);
		relative_pdc.setOnClickListener(this);
		relative_pct.setOnClickListener(this);
		// Defaults to 1 when the caller passes no "type" extra; onClick forwards it unchanged to
		// the product and purchase list screens.
		type = getIntent().getIntExtra("type", 1);
		try {
			id = getIntent().getStringExtra("id");
		} catch (Exception e) {
			id = null;
		}
		if (!TextUtils.isEmpty(id)) {
			url_shopdetail = InterfaceValues.createURL("indexmember.php")
					+ "&d=" + id;
			// Type 0 selects the detail fetch in run(), after a 150 ms sleep.
			new Thread(new DataRunnable(0, 150)).start();
		}
	}

	@Override
	public void addData(int type) {
		switch (type) {
		case 0:
			if (shopDetailBean != null) {
				if (!TextUtils.isEmpty(shopDetailBean.getThumbnail())) {
					imageLoader.displayImage(shopDetailBean.getThumbnail(),
							iv_company);
				}
				// "0" hides the badge and "1" shows it; any other value, or an empty one, leaves
				// the layout's visibility as it is.
				if (!TextUtils.isEmpty(shopDetailBean.getAvip())) {
					if (shopDetailBean.getAvip().equals("0")) {
						iv_vip.setVisibility(View.INVISIBLE);
					} else if (shopDetailBean.getAvip().equals("1")) {
						iv_vip.setVisibility(View.VISIBLE);
					}
				}
				tv_company_title.setText(shopDetailBean.getCompany());
				// The tags carry the values to onClick, which reads them from the clicked view
				// instead of from the bean.
				btn_phone.setTag(shopDetailBean.getMobile());
				btn_web.setTag(shopDetailBean.getWebsite());
				btn_star.setTag(shopDetailBean.getScore());
				btn_star.setText(shopDetailBean.getScore() + "星");
				if (!TextUtils.isEmpty(shopDetailBean.getCoorlat())) {
					latitude = Double.parseDouble(shopDetailBean.getCoorlat());
				}
				if (!TextUtils.isEmpty(shopDetailBean.getCoorlng())) {
					longitude = Double.parseDouble(shopDetailBean.getCoorlng());
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.btn_1:
			if (v.getTag() != null) {
				String _web = String.valueOf(v.getTag());
				if (!TextUtils.isEmpty(_web)) {
					intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					if (_web.startsWith("http://") || _web.startsWith("https://")) {
						Uri content_url = Uri.parse(_web);
						intent.setData(content_url);
					} else {
						Uri content_url = Uri.parse("http://" + _web);
						intent.setData(content_url);
					}
					startActivity(intent);
				} else {
					ToastUtil.showToast("网址为空", this);
				}
			}
			break;
		case R.id.btn_2:
			if (v.getTag() != null) {
				String _phone = String.valueOf(v.getTag());
				if (!TextUtils.isEmpty(_phone)) {
					intent = new Intent();
					intent.setAction(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:" + _phone));
					// The dial intent only opens the dialer with the number filled in; it does not
					// place the call.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
			break;
		case R.id.btn_3:
			intent = new Intent(this, ShopStarActivity.class);
			intent.putExtra("id", getIntent().getStringExtra("id"));
			// If no detail has loaded yet, the tag is null and String.valueOf turns it into the
			// text "null".
			intent.putExtra("score", String.valueOf(v.getTag()));
			startActivity(intent);
			break;
		case R.id.relative_1:
			if (shopDetailBean != null) {
				intent = new Intent(this, ShopContactActivity.class);
				Bundle data = new Bundle();
				data.putString("address", shopDetailBean.getAddress());
				data.putString("company", shopDetailBean.getCompany());
				data.putString("contactor", shopDetailBean.getContact());
				data.putString("phone", shopDetailBean.getTel());
				data.putString("tel", shopDetailBean.getMobile());
				data.putString("web", shopDetailBean.getWebsite());
				data.putString("Coorlat", shopDetailBean.getCoorlat());
				data.putString("Coorlng", shopDetailBean.getCoorlng());
				intent.putExtra("data", data);
				startActivity(intent);
			}
			break;
		case R.id.relative_2:
			// The intro screen always opens; the "content" extra is added only when the bean has a
			// non-empty abstract.
			intent = new Intent(this, SingleWebActivity.class);
			intent.putExtra("title", "简介");
			if (shopDetailBean != null
					&& !TextUtils.isEmpty(shopDetailBean.getAbstracts())) {
				intent.putExtra("content", shopDetailBean.getAbstracts());
			}
			startActivity(intent);
			break;
		case R.id.relative_3:
			if (!TextUtils.isEmpty(id)) {
				intent = new Intent(this, ProductListActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("type", type);
				startActivity(intent);
			}
			break;
		case R.id.relative_4:
			if (!TextUtils.isEmpty(id)) {
				intent = new Intent(this, QiuGouListActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("type", type);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Created on the main thread during construction, so it runs its messages on the UI thread,
	 * where addData may touch views.
	 */
	private Handler dataHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ADDDATA_SHOPDETAIL:
				addData(0);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Worker that prepares a Looper so handlers can be created on this thread; the looper is
	 * quit before Looper.loop() at the end, so the thread ends.
	 */
	class DataRunnable implements Runnable {

		/**
		 * This type shadows the activity's field and only selects the branch in run(); sleep is in
		 * milliseconds, and 0 or less skips the pause.
		 */
		private int type, sleep = 0;

		public DataRunnable(int type, int sleep) {
			this.type = type;
			this.sleep = sleep;
		}

		@Override
		public void run() {
			Looper.prepare();
			if (sleep > 0) {
				try {
					Thread.sleep(sleep);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Show and dismiss bracket the fetch, so the progress indicator is closed whether or
			// not the request succeeds.
			pgHandler.sendEmptyMessage(MSG_PROGRESS_SHOW);
			String data_result;
			switch (type) {
			case 0:
				data_result = getDateFromHttp.obtainData(url_shopdetail, 10000,
						true);
				if (!TextUtils.isEmpty(data_result)) {
					// The field is assigned before the message is posted, so addData reads the new
					// bean when the message is handled.
					shopDetailBean = ParseData.parseShopDetail(data_result);
					if (shopDetailBean != null) {
						dataHandler.sendEmptyMessage(MSG_ADDDATA_SHOPDETAIL);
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
