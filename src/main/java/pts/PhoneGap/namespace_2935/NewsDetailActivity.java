/*
 * Loads one news article by the id passed in the Intent and shows its thumbnail, title, time and
 * HTML body. A worker DataRunnable fetches and parses the article into the shared newsDetailBean
 * field after a short delay. It then signals dataHandler, which fills the views on the main
 * thread. The title-bar buttons go back or open NewsCommentActivity with the loaded article's id.
 * The share icon passes the title, digest, plain-text body, image and a share link to ShareUtils.
 */
package pts.PhoneGap.namespace_2935;

import android.content.Intent;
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import pts.PhoneGap.namespace_2935.control.GetDateFromHttp;
import pts.PhoneGap.namespace_2935.control.ParseData;
import pts.PhoneGap.namespace_2935.control.ShareUtils;
import pts.PhoneGap.namespace_2935.data.InterfaceValues;
import pts.PhoneGap.namespace_2935.data.NewsDetailBean;

public class NewsDetailActivity extends BaseActivity implements View.OnClickListener{
	private GetDateFromHttp getDateFromHttp;
	private ImageLoader imageLoader;
	private DisplayMetrics displayMetrics;
	private String url;
	private String id;
	private NewsDetailBean newsDetailBean;
	private TextView tv_top_title,tv_news_title,tv_time;
	private ImageView iv_left,iv_right,iv_news,iv_share;
	private WebView webView;
	
	private final static int MSG_ADDDATA_DETAIL=1;
 protected void onCreate(Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);
     this.setContentView(R.layout.activity_news_detail);
     init();
 }

 @Override
public void init() {
	getDateFromHttp=new GetDateFromHttp(this);
	imageLoader=ImageLoader.getInstance();
	displayMetrics=getResources().getDisplayMetrics();
	iv_left=(ImageView)this.findViewById(R.id.iv_title_left);
	iv_right=(ImageView)this.findViewById(R.id.iv_title_right);
	iv_news=(ImageView)this.findViewById(R.id.iv_1);
	iv_share=(ImageView)this.findViewById(R.id.iv_4);
	tv_top_title=(TextView)this.findViewById(R.id.tv_title);
	tv_news_title=(TextView)this.findViewById(R.id.tv_1);
	tv_time=(TextView)this.findViewById(R.id.tv_2);
	webView=(WebView)this.findViewById(R.id.webview);
	
	iv_share.setOnClickListener(this);
	iv_left.setOnClickListener(this);
	iv_right.setOnClickListener(this);
	WebSettings wSet=webView.getSettings();
	// Scripts in the article HTML are allowed to run and to open windows without a user gesture.
	wSet.setJavaScriptEnabled(true);
	wSet.setJavaScriptCanOpenWindowsAutomatically(true);
	wSet.setDefaultFontSize(17);
	// Single-column layout reflows the article body to the screen width.
	wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	
	iv_left.setImageDrawable(getResources().getDrawable(R.drawable.back_button));
	iv_right.setImageDrawable(getResources().getDrawable(R.drawable.comment_button));
	tv_top_title.setText(getResources().getText(R.string.activity_news_detail_title));
	
	// keep the news image at a 640:458 aspect ratio across the screen width
	iv_news.getLayoutParams().height=displayMetrics.widthPixels*458/640;
	
	// A missing extra leaves id empty, so no request is made and the page stays blank.
	try {
		id=getIntent().getStringExtra("id");
	} catch (Exception e) {
		id="";
	}
	if(!TextUtils.isEmpty(id)){
		url=InterfaceValues.createURL("indexarticlec.php")+"&d="+id;
		// Fetches the detail on a worker thread after a 150 ms delay.
		new Thread(new DataRunnable(0,150)).start();
	}
	}
  @Override
 public void addData(int type) {
	  switch (type) {
	case 0:
		// The thumbnail is shown only when it is non-empty and does not end with the placeholder
		// image path. Otherwise the view is set to GONE, so it takes no space.
		if(!TextUtils.isEmpty(newsDetailBean.getThumbnail())&&!newsDetailBean.getThumbnail().endsWith("images/no-aic.jpg")){
			imageLoader.displayImage(newsDetailBean.getThumbnail(), iv_news);
		}else{
			iv_news.setVisibility(View.GONE);
		}
		tv_news_title.setText(newsDetailBean.getTitle());
		tv_time.setText(newsDetailBean.getAddTime());
		// Renders the article body string as UTF-8 HTML.
		webView.loadDataWithBaseURL("", newsDetailBean.getContent(), "text/html", "utf-8", "");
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
 	case R.id.iv_title_right:
 		// Comments open only once the article has loaded with an id. Before that, tapping does
 		// nothing. The bean's id is passed, not the Intent's.
 		if(newsDetailBean!=null&&!TextUtils.isEmpty(newsDetailBean.getId())){
 			Intent intent=new Intent(this, NewsCommentActivity.class);
 			intent.putExtra("id", newsDetailBean.getId());
 			startActivity(intent);
 		}
 		break;
 	case R.id.iv_4:
 		shareInfo();
 		break;
 	default:
 		break;
 	}

 }
/**
 * Bound to the main thread because it is created with the activity, so addData touches views
 * safely.
 */
private Handler dataHandler=new Handler(){
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_ADDDATA_DETAIL:
			addData(0);
			break;
		default:
			break;
		}
	}
};
public void shareInfo() {
	if(newsDetailBean==null)return;
	String title=newsDetailBean.getTitle();
	// Share text is the digest, a newline, and then the body with HTML markup turned into plain
	// text by Html.fromHtml, converted to a string through concatenation.
	String txt=newsDetailBean.getDigest()+"\n"+Html.fromHtml(newsDetailBean.getContent());
	String imgUrl=newsDetailBean.getThumbnail();
	// The share link uses the id from the Intent.
	String shareUrl=InterfaceValues.createShareURL(InterfaceValues.SHARE_NEWS, id);
	ShareUtils shareUtils=new ShareUtils();
	shareUtils.showInfo(this, title, imgUrl, txt, shareUrl);
}
	class DataRunnable implements Runnable
	{
		private int type;
		private int sleep=0;
		public DataRunnable(int type,int sleep){
			this.type=type;
			this.sleep=sleep;
		}
		@Override
		public void run() {
			Looper.prepare();
			String content;
			if(sleep>0){
				try {
					Thread.sleep(sleep);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			pgHandler.sendEmptyMessage(MSG_PROGRESS_SHOW);
			switch (type) {
			case 0:
				content=getDateFromHttp.obtainData(url,10000, true);
				if(!TextUtils.isEmpty(content)){
					newsDetailBean=ParseData.parseNewsDetail(content);
					// The view update is triggered only when parsing returns a bean. A failed or
					// empty fetch leaves the page blank.
					if(newsDetailBean!=null)dataHandler.sendEmptyMessage(MSG_ADDDATA_DETAIL);
				}
				break;
			default:
				break;
			}
			// The progress indicator is dismissed even when the fetch fails.
			pgHandler.sendEmptyMessage(MSG_PROGRESS_DISMISS);
			// quit comes before loop, so loop returns immediately and the worker thread ends.
			Looper.myLooper().quit();
			Looper.loop();
		}

	}
}
