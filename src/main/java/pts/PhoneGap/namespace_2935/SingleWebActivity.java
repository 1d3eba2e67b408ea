package pts.PhoneGap.namespace_2935;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * @Description: 单页网页: shows the "title" extra in the title bar and the HTML of the "content"
 * extra below it.
 */
public class SingleWebActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_left;
	private TextView tv_top_title;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_web);
		init();
	}

	@Override
	public void init() {
		iv_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_top_title = (TextView) findViewById(R.id.tv_title);
		webView = (WebView) findViewById(R.id.webview);

		iv_left.setOnClickListener(this);
		iv_left.setImageDrawable(getResources().getDrawable(R.drawable.back_button));

		WebSettings webSettings = webView.getSettings();
		// SINGLE_COLUMN lays the HTML out in one column so the page fits the screen width.
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		tv_top_title.setText(getIntent().getStringExtra("title"));
		String content = getIntent().getStringExtra("content");
		// Opened before the page's data came, there is no content and the page stays empty.
		if (!TextUtils.isEmpty(content)) {
			// The base URL and history URL are both empty, so relative links and image paths
			// inside the content have no site to resolve against. The content is read as HTML in
			// UTF-8.
			webView.loadDataWithBaseURL("", content, "text/html", "utf-8", "");
		}
	}

	@Override
	public void addData(int type) {
	}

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
}
