/*
 * Shows one product's details. init reads an id, an image URL and a type from the launching
 * Intent, picks the endpoint from the type and starts a DataRunnable thread. The thread parses the
 * response into pdcDetailBean and posts MSG_ADDDATA to dataHandler, whose addData fills the banner
 * pager, title, price, HTML body and phone number. The comment, shop and share buttons do nothing
 * until pdcDetailBean is set. The dial button acts only once addData has put a number into tv_tel.
 */
package pts.PhoneGap.namespace_2935;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import pts.PhoneGap.namespace_2935.control.BannerHelp;
import pts.PhoneGap.namespace_2935.control.GetDateFromHttp;
import pts.PhoneGap.namespace_2935.control.ParseData;
import pts.PhoneGap.namespace_2935.control.ShareUtils;
import pts.PhoneGap.namespace_2935.control.StringUtils;
import pts.PhoneGap.namespace_2935.data.Bean;
import pts.PhoneGap.namespace_2935.data.InterfaceValues;
import pts.PhoneGap.namespace_2935.data.PdcDetailBean;
import pts.PhoneGap.namespace_2935.imagezoom.PhotoViewAttacher;
import pts.PhoneGap.namespace_2935.widget.ChildViewPager;

/**
 * 程序名  ：			产品详情Activity
 */
public class ProductDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Type value for the indexproduct.php endpoint. It is also the default when the Intent carries
	 * no type.
	 */
	public static final int TYPE_PDCTYPE = 1;

	/**
	 * Type value that, like ProductListActivity.TYPE_MEMBER, selects the member_product.php
	 * endpoint. It is also sent to ShopDetailActivity.
	 */
	public static final int TYPE_SHOPDETAIL = 2;

	private static final int MSG_ADDDATA = 1;

	private DisplayMetrics displayMetrics;

	private ImageView iv_left;

	private ImageView iv_right;

	private TextView tv_top_title;

	private ChildViewPager viewPager;

	private Intent intent;

	private ImageView iv_company;

	private ImageView iv_comment;

	/**
	 * Set by the worker thread and read on the main thread. It stays null until a response has
	 * been fetched and parsed.
	 */
	private PdcDetailBean pdcDetailBean;

	private ImageLoader imageLoader;

	private GetDateFromHttp getDateFromHttp;

	private String id;

	/**
	 * Thumbnail URL handed over by the list screen. It is used only as the image when sharing.
	 */
	private String img;

	private List<ImageView> list_preview;

	private int type = TYPE_PDCTYPE;

	private TextView tv_pdc_title;

	private TextView tv_pdc_price;

	private WebView webView;

	private String url;

	private LinearLayout linearlayout_pointers;

	private PhotoViewAttacher mAttacher;

	private TextView tv_tel;

	private LinearLayout linear_phone;

	private ImageView iv_share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);

		init();
	}

	@Override
	public void init() {
		displayMetrics = getResources().getDisplayMetrics();
		imageLoader = ImageLoader.getInstance();
		getDateFromHttp = new GetDateFromHttp(this);

		iv_left = (ImageView) findViewById(R.id.iv_title_left);
		iv_right = (ImageView) findViewById(R.id.iv_title_right);
		tv_top_title = (TextView) findViewById(R.id.tv_title);
		viewPager = (ChildViewPager) findViewById(R.id.vPager);
		iv_company = (ImageView) findViewById(R.id.iv_3);
		iv_comment = (ImageView) findViewById(R.id.iv_2);
		iv_share = (ImageView) findViewById(R.id.iv_4);
		tv_pdc_title = (TextView) findViewById(R.id.tv_1);
		tv_pdc_price = (TextView) findViewById(R.id.tv_2);
		webView = (WebView) findViewById(R.id.webview);
		tv_tel = (TextView) findViewById(R.id.tv_phone);
		linear_phone = (LinearLayout) findViewById(R.id.linear_phone);
		
		
		WebSettings settings = webView.getSettings();

		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setDefaultFontSize(17);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		
		iv_left.setOnClickListener(this);
		iv_right.setOnClickListener(this);
		linear_phone.setOnClickListener(this);
		iv_company.setOnClickListener(this);
		iv_comment.setOnClickListener(this);
		iv_share.setOnClickListener(this);

		// Keeps the banner at a 640:500 ratio of the screen width. For example, 720 px wide gives
		// 720 * 500 / 640 = 562 px after integer division.
		viewPager.getLayoutParams().height = displayMetrics.widthPixels * 500 / 640;

		iv_left.setImageDrawable(getResources().getDrawable(R.drawable.back_button));
		tv_top_title.setText(getResources().getText(R.string.activity_product_detail_title));
		linearlayout_pointers = (LinearLayout) findViewById(R.id.linearlayout_pointers);
		// Missing extras come back as null. An exception resets id to "", so the fetch below is
		// skipped.
		try {
			id = getIntent().getStringExtra("id");
			img = getIntent().getStringExtra("img");
			type = getIntent().getIntExtra("type", TYPE_PDCTYPE);
		} catch (Exception e) {
			e.printStackTrace();
			id = "";
		}

		// Without an id nothing is fetched, and the buttons that depend on pdcDetailBean stay
		// inactive.
		if (!TextUtils.isEmpty(id)) {
			if (type == TYPE_PDCTYPE) {
				url = InterfaceValues.createURL("indexproduct.php") + "&d=" + id;
			} else if (type == TYPE_SHOPDETAIL || type == ProductListActivity.TYPE_MEMBER) {
				url = InterfaceValues.createURL("member_product.php") + "&product_id=" + id;
			}
			// Type 0 is the only case DataRunnable handles. The 150 is a delay in milliseconds
			// before the request.
			new Thread(new DataRunnable(0, 150)).start();
		}

	}

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and
	 * addData can update views.
	 */
	private Handler dataHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ADDDATA:
				addData(0);
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Only type 0 does anything. It needs a parsed pdcDetailBean and is driven by MSG_ADDDATA from
	 * the worker.
	 */
	@Override
	public void addData(int type) {
		switch (type) {
		case 0:
			if (pdcDetailBean != null) {
				List<Bean> list = new ArrayList<Bean>();
				// Each thumbnail URL becomes one Bean, so the banner shows one page per image and
				// advances every 4000 ms.
				String[] imgs = pdcDetailBean.getThumb();
				for (int i = 0; i < imgs.length; i++) {
					Bean bean = new Bean();
					bean.setImgUrl(imgs[i]);
					list.add(bean);
				}
				new BannerHelp(this, list, viewPager, linearlayout_pointers, 4000L);
				tv_pdc_title.setText(pdcDetailBean.getTitle());
				String price  = StringUtils.priceOrEmpty(pdcDetailBean.getPrice());   
				// An empty formatted price hides the price view instead of showing a blank line.
				if (StringUtils.isEmpty(price)) {
					tv_pdc_price.setVisibility(View.GONE);
				}else{
					tv_pdc_price.setVisibility(View.VISIBLE);
					tv_pdc_price.setText(price);
				}
				
				// The description arrives as an HTML fragment and is rendered with an empty base
				// URL.
				webView.loadDataWithBaseURL("", pdcDetailBean.getContent(), "text/html", "utf-8", "");
				tv_tel.setText(pdcDetailBean.getGstel());
				// The shop id is kept as a tag on the shop button only when the server sent one.
				if (!TextUtils.isEmpty(pdcDetailBean.getGs_id())) {
					iv_company.setTag(R.string.tag_id, pdcDetailBean.getGs_id());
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
		// The comment screen gets the product id, but it opens only when the product also has a
		// shop id.
		case R.id.iv_2:
			if (pdcDetailBean != null && !TextUtils.isEmpty(pdcDetailBean.getGs_id())) {						
																										
				intent = new Intent(this, ProductCommentActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);
			}
			break;
		case R.id.iv_3:
			if (pdcDetailBean != null && !TextUtils.isEmpty(pdcDetailBean.getGs_id())) {						
				intent = new Intent(this, ShopDetailActivity.class);
				intent.putExtra("type", TYPE_SHOPDETAIL);
				// CLEAR_TOP reuses an existing ShopDetailActivity in the back stack instead of
				// stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("id", pdcDetailBean.getGs_id());
				startActivity(intent);
			}
			break;
		case R.id.iv_4:
			shareInfo();
			break;
		case R.id.linear_phone:
			// Reads the number shown on screen, which stays empty until addData has run.
			if (!TextUtils.isEmpty(tv_tel.getText().toString())) {
				intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + tv_tel.getText().toString()));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	
	
	public void shareInfo(){
		// nothing to share until the detail has been loaded
		if (pdcDetailBean == null) {
			return;
		}
		String title = pdcDetailBean.getTitle();
		// Html.fromHtml turns the HTML body into plain text, which is placed after the price and a
		// newline.
		String content = pdcDetailBean.getPrice() + "\n" + Html.fromHtml(pdcDetailBean.getContent());
		String imgUrl = img;
		String shareUrl = InterfaceValues.createShareURL(
				"http://mobile.example/wap.php?r=wap/prodetail&aid=", id);
		ShareUtils shareUtils = new ShareUtils();
		shareUtils.showInfo(this,title,imgUrl, content, shareUrl);
		
	}

	/**
	 * Does the request off the main thread and hands the result back through dataHandler.
	 */
	class DataRunnable implements Runnable {

		private int type;

		private int sleep = 0;

		public DataRunnable(int type, int sleep) {
			this.type = type;
			this.sleep = sleep;
		}

		@Override
		public void run() {
			// The looper is quit before loop() is called, so loop() returns at once and the thread
			// ends.
			Looper.prepare();
			if (sleep > 0) {
				try {
					Thread.sleep(sleep);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The progress dialog shown here is dismissed at the end of run() on every path.
			pgHandler.sendEmptyMessage(MSG_PROGRESS_SHOW);
			switch (type) {
			case 0:
				String dataStr = getDateFromHttp.obtainData(url,
						10000, true);
				// An empty response or a failed parse posts no message, so the screen stays
				// unfilled.
				if (!TextUtils.isEmpty(dataStr)) {
					pdcDetailBean = ParseData.parsePdcDetail(dataStr);
					if (pdcDetailBean != null) {
						dataHandler.sendEmptyMessage(MSG_ADDDATA);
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
