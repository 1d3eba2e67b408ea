/*
 * Shows the details of one record whose id comes in the launching Intent's "id" extra. init wires
 * the views, enables JavaScript in the WebView, builds the request URL from "indexbuy.php" with
 * "&d=" and the id, and starts a DataRunnable worker. The worker shows progress, fetches and
 * parses the response into qiuGouDetailBean, and posts MSG_ADDDATA so that addData(0) fills the
 * title, time, HTML body and phone number on the main thread. Tapping the phone row opens the
 * dialer with the shown number.
 */
package pts.PhoneGap.namespace_2935;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pts.PhoneGap.namespace_2935.control.GetDateFromHttp;
import pts.PhoneGap.namespace_2935.control.ParseData;
import pts.PhoneGap.namespace_2935.data.InterfaceValues;
import pts.PhoneGap.namespace_2935.data.QiuGouDetailBean;

public class QiuGouDetailActivity extends BaseActivity implements View.OnClickListener {
	// 初始化handler消息
	private static final int MSG_ADDDATA = 1;

	// 左边按钮
	private ImageView iv_left;

	// 顶部文字
	private TextView tv_title;

	// 网络请求类
	private GetDateFromHttp getDateFromHttp;

	// 请求地址
	private String url;

	// 上个页面传递过来的ID
	private String id;

	// 求购详情Bean
	private QiuGouDetailBean qiuGouDetailBean;

	// 标题,时间,电话
	private TextView tv_qg_title, tv_qg_time, tv_tel;

	// 打电话按钮
	private LinearLayout linear_phone;

	// webview
	private WebView webView;

	/**
	 * Created on the thread that builds the activity, so addData changes the views there, not on
	 * the worker thread.
	 */
	private Handler dataHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ADDDATA: {
				// The worker sets qiuGouDetailBean before it sends this message and sends it only
				// when the bean is non-null.
				addData(0);
				break;
			}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiugou_detail);
		init();
	}

	@Override
	public void init() {
		getDateFromHttp = new GetDateFromHttp(this);

		// 获取传递过来的参数
		id = getIntent().getStringExtra("id");

		// 从页面中获得一些控件实例
		iv_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title = (TextView) findViewById(R.id.tv_title);

		tv_qg_title = (TextView) findViewById(R.id.tv_1);
		tv_qg_time = (TextView) findViewById(R.id.tv_2);
		webView = (WebView) findViewById(R.id.webview);

		tv_tel = (TextView) findViewById(R.id.tv_phone);
		linear_phone = (LinearLayout) findViewById(R.id.linear_phone);

		WebSettings webSettings = webView.getSettings();
		// The body loaded in addData is HTML from the server, so its scripts run.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		iv_left.setOnClickListener(this);

		linear_phone.setOnClickListener(this);

		// 初始化图片显示
		iv_left.setImageDrawable(getResources().getDrawable(R.drawable.back_button));

		tv_title.setText(getResources().getString(R.string.activity_qiugou_detail_title));

		// 请求网络
		url = InterfaceValues.createURL("indexbuy.php") + "&d=" + id;
		// 开启线程
		new Thread(new DataRunnable(0, 150)).start();

	}

	// 把数据填充到布局中
	@Override
	public void addData(int type) {
		switch (type) {
		// 正常加载
		case 0: {
			tv_qg_title.setText(qiuGouDetailBean.getTitle());
			tv_qg_time.setText(qiuGouDetailBean.getAddTime());
			// An empty base URL and history URL are passed; the body is rendered as UTF-8 HTML.
			webView.loadDataWithBaseURL("", qiuGouDetailBean.getContent(), "text/html", "utf-8", "");
			tv_tel.setText(qiuGouDetailBean.getTel());
			break;
		}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 左边按钮
		case R.id.iv_title_left: {
			finish();
			break;
		}

		// 打电话
		case R.id.linear_phone: {
			// Does nothing while the number is blank, for example before the data arrives or when
			// the server gave no phone.
			if (!TextUtils.isEmpty(tv_tel.getText().toString().trim())) {
				Intent intent = new Intent();
				// ACTION_DIAL only fills in the dialer; the user still places the call.
				intent.setAction(Intent.ACTION_DIAL);
				// The untrimmed text is used here, though the check above trims it.
				intent.setData(Uri.parse("tel:" + tv_tel.getText().toString()));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}

			break;
		}

		}

	}

	// 启动线程获取数据
	class DataRunnable implements Runnable {
		/**
		 * Picks the request in run; only 0 is handled.
		 */
		private int type;
		private int sleep = 0;

		public DataRunnable(int type, int sleep) {
			this.type = type;
			this.sleep = sleep;
		}

		@Override
		public void run() {
			Looper.prepare();

			if (sleep > 0) {
				try {
					// init passes 150, so the request and the progress start 150 ms after the
					// thread starts.
					Thread.sleep(sleep);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			pgHandler.sendEmptyMessage(MSG_PROGRESS_SHOW);

			switch (type) {
			// 获取详情
			case 0: {
				String responseData = getDateFromHttp.obtainData(url, 10000, true);

				if (!TextUtils.isEmpty(responseData)) {

					// A null result sends no MSG_ADDDATA, so the views keep their layout values.
					qiuGouDetailBean = ParseData.parseQiuGouDetail(responseData);

					if (qiuGouDetailBean != null) {
						dataHandler.sendEmptyMessage(MSG_ADDDATA);
						// This break only leaves the switch, so the progress dismiss is still sent on success as
						// well as on any failure.
						break;
					}
				}

				break;
			}

			}

			// This is reached on every path, including an empty response or a null parse, so the
			// progress it started always ends.
			pgHandler.sendEmptyMessage(MSG_PROGRESS_DISMISS);

			// The looper is quit first, so loop returns and the thread ends.
			Looper.myLooper().quit();
			Looper.loop();
		}

	}

}
