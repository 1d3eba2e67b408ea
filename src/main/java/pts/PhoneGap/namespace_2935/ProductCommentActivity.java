/*
 * Shows the comments for the product whose id comes in the intent, loads them page by page with
 * pull-down and pull-up, and posts new comments. Each request runs on a new DataRunnable thread
 * picked by type, and the results reach the main thread through dataHandler, which calls addData
 * or updates the pull view. The worker writes the parsed commentListBean field itself and then
 * sends an empty message, so addData reads whatever bean was stored last. Posting needs a saved
 * token. After a successful post, the typed text is added to the list locally rather than by
 * reloading.
 */
package pts.PhoneGap.namespace_2935;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import pts.PhoneGap.namespace_2935.adapter.NewsCommentListAdapter;
import pts.PhoneGap.namespace_2935.control.GetDateFromHttp;
import pts.PhoneGap.namespace_2935.control.ParseData;
import pts.PhoneGap.namespace_2935.control.SaveInfoService;
import pts.PhoneGap.namespace_2935.control.ToastUtil;
import pts.PhoneGap.namespace_2935.data.CommentItemBean;
import pts.PhoneGap.namespace_2935.data.CommentListBean;
import pts.PhoneGap.namespace_2935.data.InterfaceValues;
import pts.PhoneGap.namespace_2935.widget.PullToRefreshView;

/**
 * 商品评论列表及发布评论
 */
public class ProductCommentActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	
	private ImageView iv_left;
	private TextView tv_top_title;
	private EditText edit_comment;
	private Button btn_send;
	private ListView listView;
	private PullToRefreshView refreshView;
	
	private NewsCommentListAdapter newsCommentListAdapter;
	private CommentListBean commentListBean;
	private GetDateFromHttp getDateFromHttp;
	private SaveInfoService saveInfoService;
	/**
	 * page is zero-based. page_count is set by addData from the server's total and stays -1 until
	 * the first list loads.
	 */
	private int page = 0;
	private int page_count = -1;
	private String id;
	private String url;
	/**
	 * url serves list requests and url_comment serves the post request. Each is rewritten just
	 * before its thread starts, and the thread reads it when it runs.
	 */
	private String url_comment;
	
	private static final int MSG_COMMENT_SUCCESS = 0x01;
	private static final int MSG_ADDDATA = 0x02;
	private static final int MSG_ADDMORE = 0x03;
	private static final int MSG_FOOTER_CANCEL = 0x04;
	private static final int MSG_HEADER_CANCEL = 0x05;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_comment);
		init();
	}

	@Override
	public void init() {
		getDateFromHttp = new GetDateFromHttp(ProductCommentActivity.this);
		saveInfoService = new SaveInfoService(ProductCommentActivity.this);
		
		iv_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_top_title = (TextView) findViewById(R.id.tv_title);
		edit_comment = (EditText) findViewById(R.id.edit_comment);
		btn_send = (Button) findViewById(R.id.btn_send);
		listView = (ListView) findViewById(R.id.listview);
		refreshView = (PullToRefreshView) findViewById(R.id.refreshview);
		
		iv_left.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		
		iv_left.setImageDrawable(getResources().getDrawable(R.drawable.back_button));
		tv_top_title.setText(getResources().getString(R.string.activity_news_comment_title));
		
		refreshView.setOnFooterRefreshListener(this);
		refreshView.setOnHeaderRefreshListener(this);
		
		try {
			id = getIntent().getStringExtra("id");
		} catch (Exception e) {
			e.printStackTrace();
			id = "";
		}
		
		// With no id nothing loads and no adapter is created, so a pull-up only closes the footer
		// and a successful post adds nothing to the list.
		if (!TextUtils.isEmpty(id)) {
			// n=8 goes with every list request, here and in both pull callbacks.
			url = InterfaceValues.createURL("indexproduct.php") + "&n=8" + "&p=" + page + "&d=" + id;
			new Thread(new DataRunnable(1, 150)).start();
		}
	}
	
	/**
	 * type 0 posts a comment, type 1 reloads page 0, and type 2 appends the next page. Each run
	 * quits its looper at the end, so its thread ends.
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
			// ToastUtil.showToast is called from this worker thread in case 0; it hands the toast
			// to the main thread.
			Looper.prepare();

			if (sleep > 0) {
				try {
					Thread.sleep(sleep);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			pgHandler.sendEmptyMessage(MSG_PROGRESS_SHOW);
			
			String results = "";

			switch (type) {
			case 0:
				//评论
				results = getDateFromHttp.obtainData(url_comment, 10000, true);
				if (!TextUtils.isEmpty(results)) {
					// Only a response of exactly "ok" counts as success; an empty response shows
					// no toast at all.
					if (results.equals("ok")) {
						ToastUtil.showToast("评论成功!", ProductCommentActivity.this);
						dataHandler.sendEmptyMessage(MSG_COMMENT_SUCCESS);
					} else {
						ToastUtil.showToast("评论失败!", ProductCommentActivity.this);
					}
				}
				break;
			case 1:
				//刷新数据
				results = getDateFromHttp.obtainData(url, 10000, true);
				if (!TextUtils.isEmpty(results)) {
					// Assigned from this worker thread; MSG_ADDDATA carries no object, so the
					// handler reads this field.
					commentListBean = ParseData.parseCommentList(results);
					if (commentListBean != null) {
						dataHandler.sendEmptyMessage(MSG_ADDDATA);
					}
				}
				// Sent even when nothing loaded, so the header spinner always stops.
				dataHandler.sendEmptyMessage(MSG_HEADER_CANCEL);
				break;
			case 2:
				//加载更多
				results = getDateFromHttp.obtainData(url, 10000, true);

				if (!TextUtils.isEmpty(results)) {
					commentListBean = ParseData.parseCommentList(results);
					if (commentListBean != null) {
						dataHandler.sendEmptyMessage(MSG_ADDMORE);
					}
				} else {
					// An empty response gives back the page that onFooterRefresh advanced, so the
					// next pull asks for it again.
					page--;
				}
				// Sent whatever the outcome, so the footer spinner always stops.
				dataHandler.sendEmptyMessage(MSG_FOOTER_CANCEL);
				break;
			default:
				break;
			}

			pgHandler.sendEmptyMessage(MSG_PROGRESS_DISMISS);

			Looper.myLooper().quit();
			Looper.loop();
		}

	}
	
	
	@Override
	public void addData(int type) {
		switch (type) {
		case 0:
			// A total of "3" gives page_count 3, which lets onFooterRefresh load pages 1 and 2; an
			// empty total gives 1 and no paging.
			if (!TextUtils.isEmpty(commentListBean.getTotalnumbercomments())) {
				page_count = Integer.valueOf(commentListBean.getTotalnumbercomments());
			} else {
				page_count = 1;
			}
			// The first list creates and attaches the adapter, and later reloads replace its data.
			if (newsCommentListAdapter == null) {
				newsCommentListAdapter = new NewsCommentListAdapter(this, commentListBean.getList());
				listView.setAdapter(newsCommentListAdapter);
			} else {
				newsCommentListAdapter.update(commentListBean.getList());
			}
			break;
		case 1:
			if (newsCommentListAdapter != null) {
				newsCommentListAdapter.addMore(commentListBean.getList());
			}
			break;

		default:
			break;
		}
	}
	
	private Handler dataHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_COMMENT_SUCCESS:
				// 评论成功后添加评论内容到列表
				CommentItemBean commentItemBean = new CommentItemBean();
				// The new item shows the stored "name" and the text still in the edit box when
				// this message runs. The box is cleared only afterwards, so the text has to be
				// read first.
				commentItemBean.setMailbox(saveInfoService.getData("name"));
				commentItemBean.setContent(edit_comment.getText().toString());
				
				// Until a list has loaded there is no adapter, and the posted comment is not
				// shown.
				if (newsCommentListAdapter != null) {
					newsCommentListAdapter.addOne(commentItemBean);
				}
				edit_comment.setText("");
				break;
			case MSG_ADDDATA:
				addData(0);
				break;
				
			case MSG_ADDMORE:
				addData(1);
				break;
				
			case MSG_FOOTER_CANCEL:
				refreshView.onFooterRefreshComplete();
				break;
				
			case MSG_HEADER_CANCEL:
				refreshView.onHeaderRefreshComplete();
				break;
			}
		};
	};
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		//发布评论
		case R.id.btn_send:
			// The post URL is built only when a token is saved and the comment text is not empty.
			if (!TextUtils.isEmpty(saveInfoService.getData("token"))) {
				if (!TextUtils.isEmpty(edit_comment.getText().toString())) {
					try {
						// The text is URL-encoded as UTF-8. tid is fixed at 2, and zptsid carries
						// the product id from the intent.
						url_comment = InterfaceValues.createURL("indexcomments.php") 
								+ "&we=" + saveInfoService.getData("token") 
								+ "&tid=2" + "&zptsid=" + id
								+ "&content=" + URLEncoder.encode(edit_comment.getText().toString(),"utf-8");
						
						new Thread(new DataRunnable(0, 0)).start();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil.showToast("请输入评论内容!", this);
				}
			} else {
				ToastUtil.showToast("请登录账号!", this);
			}
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A pull-down restarts at page 0 and replaces the list through type 1.
		page = 0;
		url = InterfaceValues.createURL("indexproduct.php") + "&n=8" + "&p=" + page + "&d=" + id;
		new Thread(new DataRunnable(1, 0)).start();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (newsCommentListAdapter != null && newsCommentListAdapter.getCount() > 0) {
			// The last page that may be requested is page_count - 1. Past it only the footer is
			// closed, and no toast is shown.
			if (page < page_count - 1) {
				page++;
				url = InterfaceValues.createURL("indexproduct.php") + "&n=8" + "&p=" + page + "&d=" + id;
				
				new Thread(new DataRunnable(2, 0)).start();
			} else {
				dataHandler.sendEmptyMessage(MSG_FOOTER_CANCEL);
			}
		} else {
			dataHandler.sendEmptyMessage(MSG_FOOTER_CANCEL);
		}
	}

}
