/*
 * Shows a page of HTML content, fetched from the server, inside a WebView under a title bar whose
 * left icon closes the screen. init wires the views, builds the request URL and starts a
 * DataRunnable thread. That thread fetches and parses the reply into aboutUsBean, then posts to
 * dataHandler, which renders it on the main thread. The inherited pgHandler shows progress before
 * the fetch and dismisses it afterwards, whether or not any data arrived.
 */
package pts.PhoneGap.namespace_2935;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import pts.PhoneGap.namespace_2935.control.GetDateFromHttp;
import pts.PhoneGap.namespace_2935.control.ParseData;
import pts.PhoneGap.namespace_2935.data.AboutUsBean;
import pts.PhoneGap.namespace_2935.data.InterfaceValues;

/**
 * @Description: 关于我们
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_left;
	private TextView tv_top_title;

	private GetDateFromHttp getDateFromHttp;

	private AboutUsBean aboutUsBean;

	private static final int MSG_ADDDATA_ABOUTUS = 1;
	
	private WebView webView;
	
	/**
	 * Built once in init before the worker starts, then read by that worker thread, so it must be
	 * assigned before the thread is launched.
	 */
	private String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		init();
	}

	@Override
	public void init() {
		getDateFromHttp = new GetDateFromHttp(this);

		iv_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_top_title = (TextView) findViewById(R.id.tv_title);
		webView = (WebView) findViewById(R.id.webview);

		iv_left.setOnClickListener(this);

		iv_left.setImageDrawable(getResources().getDrawable(R.drawable.back_button));
		tv_top_title.setText(getResources().getString(R.string.activity_aboutus_title));
		
		WebSettings webSettings = webView.getSettings();
		// 设置支持javascript脚本
		webSettings.setJavaScriptEnabled(true);
		// Asks the WebView to lay the page out in one column, so content fits the screen width.
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		url = InterfaceValues.createURL("indexpage.php")+"&d=1";

		new Thread(new DataRunnable(0, 200)).start();
	}

	@Override
	public void addData(int type) {
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so messages run there and may
	 * touch the WebView; the worker thread only posts to it.
	 */
	private Handler dataHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_ADDDATA_ABOUTUS:
				if (aboutUsBean != null) {
					// Empty base and history URLs; the bean's content string is rendered as UTF-8
					// HTML.
					webView.loadDataWithBaseURL("", aboutUsBean.getContent(), "text/html", "utf-8", "");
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
		default:
			break;
		}

	}

	class DataRunnable implements Runnable {
		private int type;
		private int sleep = 0;

		public DataRunnable(int newType, int newSleep) {
			type = newType;
			sleep = newSleep;
		}

		@Override
		public void run() {
			// Looper.prepare is needed because code on this thread may post toasts or create
			// handlers. The looper is quit before Looper.loop, so this thread ends after one load.
			Looper.prepare();
			// init passes 200, so the thread waits 200 ms before showing progress; a sleep of 0
			// skips the wait entirely.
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
				// An empty or null reply skips parsing and leaves the WebView blank, but progress
				// is still dismissed below.
				if (!TextUtils.isEmpty(content)) {
					aboutUsBean = ParseData.parseAboutUs(content);
					if (aboutUsBean != null) {
						dataHandler.sendEmptyMessage(MSG_ADDDATA_ABOUTUS);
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
