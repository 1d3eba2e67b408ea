/*
 * Shows a paged grid of news items for the category id passed in the intent, with pull-down reload
 * and pull-up paging. init builds the first request URL and starts a DataRunnable worker thread,
 * which fetches and parses the list and posts the result or a failure to dataHandler. That handler
 * runs on the main thread, stores the bean and calls addData to fill or extend the adapter. The
 * pull callbacks and the workers share page, page_count and url_newslist: each callback rewrites
 * url_newslist before it starts a thread, and addData sets page_count from the server total.
 */
package pts.PhoneGap.namespace_2935;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import pts.PhoneGap.namespace_2935.adapter.NewsListAdapter;
import pts.PhoneGap.namespace_2935.control.GetDateFromHttp;
import pts.PhoneGap.namespace_2935.control.ParseData;
import pts.PhoneGap.namespace_2935.control.ToastUtil;
import pts.PhoneGap.namespace_2935.data.InterfaceValues;
import pts.PhoneGap.namespace_2935.data.NewsItemBean;
import pts.PhoneGap.namespace_2935.data.NewsListBean;
import pts.PhoneGap.namespace_2935.widget.PullToRefreshView;

/**
 * 新闻列表
 */
public class NewsListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Message codes handled by dataHandler.
	 */
	private static final int MSG_ADDDATA_LIST = 0x01;
	private static final int MSG_ADDMORE_LIST = 0x02;
	private static final int MSG_FOOTER_CANCEL = 0x03;
	private static final int MSG_HEADER_CANCEL = 0x04;
	private static final int MSG_ADDDATA_FAIL = 0x05;
	/**
	 * Public, unlike the other codes; in this class only onFooterRefresh sends it, when no further
	 * page may be loaded.
	 */
	public static final int MSG_TOTAL_PAGER = 0x0a;

	private GetDateFromHttp getDateFromHttp;

	private ImageView iv_left;
	private TextView tv_title;
	private TextView empty;
	private GridView gridView;
	private PullToRefreshView refreshView;

	private String title;
	private String url_newslist;
	private NewsListAdapter newsListAdapter;
	private NewsListBean newsListBean;
	private String id;
	/**
	 * page is the zero-based page last asked for. page_count is the page total the server reports
	 * and stays -1 until the first list arrives, so before then the test in onFooterRefresh (0 <
	 * -2) refuses to page.
	 */
	private int page = 0;
	private int page_count = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_list);
		init();
	}

	@Override
	public void init() {
		getDateFromHttp = new GetDateFromHttp(this);

		try {
			id = getIntent().getStringExtra("id");
		} catch (Exception e) {
			e.printStackTrace();
			id = null;
		}

		iv_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		empty = (TextView) findViewById(R.id.empty);
		empty.setTextColor(getResources().getColor(R.drawable.white));
		gridView = (GridView) findViewById(R.id.gridview);
		refreshView = (PullToRefreshView) findViewById(R.id.refreshview);

		iv_left.setOnClickListener(this);
		gridView.setOnItemClickListener(this);
		// Image loading keeps running during a normal scroll and pauses only while the grid is
		// flung; the two flags are pauseOnScroll and pauseOnFling.
		gridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);

		iv_left.setImageDrawable(getResources().getDrawable(R.drawable.back_button));

		// 加载标题名称
		title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			tv_title.setText(title);
		} else {
			tv_title.setText(getResources().getString(R.string.activity_news_list_title));
		}

		// 获取数据
		url_newslist = InterfaceValues.createURL("indexarticlec.php") + "&p=" + page + "&t=" + id;

		// Type 0 replaces the list. This first load waits 150 ms on the worker thread before it
		// shows progress, while the pull callbacks start with no delay.
		new Thread(new DataRunnable(0, 150)).start();
	}

	class DataRunnable implements Runnable {

		private int type;
		private int sleep = 0;

		public DataRunnable(int type, int sleep) {
			this.type = type;
			this.sleep = sleep;
		}

		@Override
		public void run() {
			// Looper.prepare lets this thread create handlers; the looper is quit before
			// Looper.loop at the end, so the thread ends after one load.
			Looper.prepare();

			if (sleep > 0) {
				try {
					Thread.sleep(sleep);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// pgHandler and its codes are inherited, since this class does not declare them; show
			// and dismiss bracket every request, failed ones included.
			pgHandler.sendEmptyMessage(MSG_PROGRESS_SHOW);

			String content;
			switch (type) {
			case 0:
				// fresh
				content = getDateFromHttp.obtainData(url_newslist, 10000, true);
				if (!TextUtils.isEmpty(content)) {
					NewsListBean bean = ParseData.parseNewsList(content);
					if (bean != null) {
						// The parsed bean travels in msg.obj, so newsListBean is only assigned on
						// the main thread.
						dataHandler.obtainMessage(MSG_ADDDATA_LIST, bean).sendToTarget();
					} else {
						dataHandler.sendEmptyMessage(MSG_ADDDATA_FAIL);
					}
				} else {
					dataHandler.sendEmptyMessage(MSG_ADDDATA_FAIL);
				}
				// Sent after both success and failure, so the header spinner always stops.
				dataHandler.sendEmptyMessage(MSG_HEADER_CANCEL);
				break;
			case 1:
				// more
				content = getDateFromHttp.obtainData(url_newslist, 10000, true);

				if (!TextUtils.isEmpty(content)) {
					NewsListBean bean = ParseData.parseNewsList(content);
					if (bean != null) {
						dataHandler.obtainMessage(MSG_ADDMORE_LIST, bean).sendToTarget();
					} else {
						page--;
					}
				} else {
					// Gives back the page that onFooterRefresh advanced, so the next pull asks for
					// it again, whether the request failed or its answer did not parse.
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
			// The list is read from newsListBean, which dataHandler sets from the message of
			// the response being shown.
			if (newsListBean != null && newsListBean.getList() != null && newsListBean.getList().size() > 0) {
				empty.setVisibility(View.GONE);
			} else {
				empty.setVisibility(View.VISIBLE);
			}
			// The total is read as a page count. A total of "3" gives page_count 3, so
			// onFooterRefresh allows pages 1 and 2 and then reports the last page. An empty total
			// gives 1, which allows no paging.
			if (!TextUtils.isEmpty(newsListBean.getTotal())) {
				page_count = Integer.valueOf(newsListBean.getTotal());
			} else {
				page_count = 1;
			}
			// The first successful load creates and attaches the adapter, and later reloads
			// replace its data; case 1 appends only when an adapter already exists.
			if (newsListAdapter == null) {
				newsListAdapter = new NewsListAdapter(this, newsListBean.getList());
				gridView.setAdapter(newsListAdapter);
			} else {
				newsListAdapter.update(newsListBean.getList());
			}
			break;
		case 1:
			if (newsListAdapter != null) {
				newsListAdapter.addMore(newsListBean.getList());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Built while the activity is constructed on the main thread, so its messages are handled
	 * there; the workers reach views only through it.
	 */
	private Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ADDDATA_LIST:
				newsListBean = (NewsListBean) msg.obj;
				addData(0);
				break;
			case MSG_ADDMORE_LIST:
				newsListBean = (NewsListBean) msg.obj;
				addData(1);
				break;
			case MSG_FOOTER_CANCEL:
				refreshView.onFooterRefreshComplete();
				break;
			case MSG_HEADER_CANCEL:
				refreshView.onHeaderRefreshComplete();
				break;
			case MSG_ADDDATA_FAIL:
				// A failed reload leaves the current list in the adapter and only makes the empty
				// text visible.
				empty.setVisibility(View.VISIBLE);
				break;
			case MSG_TOTAL_PAGER:
				ToastUtil.showToast("已经是最后一页", NewsListActivity.this);
				break;
			default:
				break;
			}
		};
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long row) {
		// Items come straight from the adapter, and the news id goes to NewsDetailActivity as the
		// "id" extra.
		NewsItemBean itemBean = (NewsItemBean) parent.getItemAtPosition(position);
		Intent i = new Intent(this, NewsDetailActivity.class);
		i.putExtra("id", itemBean.getId());
		startActivity(i);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (newsListAdapter != null && newsListAdapter.getCount() > 0) {
			// page counts from 0, so page_count - 1 is the last page that may be requested.
			if (page < page_count - 1) {
				page++;
				url_newslist = InterfaceValues.createURL("indexarticlec.php") + "&p=" + page + "&t=" + id;

				// Type 1 appends to the list; if the response is empty or does not parse, run()
				// lowers page again.
				new Thread(new DataRunnable(1, 0)).start();
			} else {
				dataHandler.sendEmptyMessage(MSG_FOOTER_CANCEL);
				dataHandler.sendEmptyMessage(MSG_TOTAL_PAGER);
			}
		} else {
			dataHandler.sendEmptyMessage(MSG_FOOTER_CANCEL);
			dataHandler.sendEmptyMessage(MSG_TOTAL_PAGER);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A pull-down restarts from page 0, and page_count is set again when the new list arrives.
		page = 0;
		url_newslist = InterfaceValues.createURL("indexarticlec.php") + "&p=" + page + "&t=" + id;
		new Thread(new DataRunnable(0, 0)).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (newsListAdapter != null) {
			// The adapter is null if no list ever loaded, so it is released only when one exists.
			newsListAdapter.release();
		}
	}
}
