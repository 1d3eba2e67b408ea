/*
 * Lists shops for the id passed in the intent, one page at a time, with pull-to-refresh at both
 * ends. init and onHeaderRefresh build the URL for page 0 and start DataRunnable type 0, whose
 * result replaces the list contents. onFooterRefresh advances page and starts type 1, which
 * appends the results. Worker threads write shopListBean and post codes to dataHandler, which
 * calls addData or ends the refresh animations on the UI thread. page and page_count are shared
 * between the UI and the workers: page_count comes from the response's total and limits how far
 * the footer can advance.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import pts.PhoneGap.namespace_2935.adapter.ShopListAdapter;
import pts.PhoneGap.namespace_2935.control.GetDateFromHttp;
import pts.PhoneGap.namespace_2935.control.ParseData;
import pts.PhoneGap.namespace_2935.control.ToastUtil;
import pts.PhoneGap.namespace_2935.data.InterfaceValues;
import pts.PhoneGap.namespace_2935.data.ShopItemBean;
import pts.PhoneGap.namespace_2935.data.ShopListBean;
import pts.PhoneGap.namespace_2935.widget.PullToRefreshView;

public class ShopListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private ImageView iv_left;
	private TextView tv_title, empty;
	private ListView listView;
	private PullToRefreshView refreshView;
	private ShopListAdapter shopListAdapter;
	private GetDateFromHttp getDateFromHttp;
	private ShopListBean shopListBean;
	private String url_shoplist;
	private String id = "";
	/**
	 * page is zero-based; page_count stays -1 until the first response sets it.
	 */
	private int page = 0, page_count = -1;

	/**
	 * handmsg
	 */
	private final static int MSG_ADDDATA = 1;
	/**
	 * The codes chain upward from 1 to 5, so each is distinct and none collides with
	 * MSG_TOTAL_PAGER at 10.
	 */
	private final static int MSG_ADDMORE = MSG_ADDDATA + 1;
	private final static int MSG_FOOTER_CANCEL = MSG_ADDMORE + 1;
	private final static int MSG_HEADER_CANCEL = MSG_FOOTER_CANCEL + 1;
	private final static int MSG_GETDATA_FAIL = MSG_HEADER_CANCEL + 1;
	public static final int MSG_TOTAL_PAGER = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_list);
		init();
	}

	@Override
	public void init() {
		getDateFromHttp = new GetDateFromHttp(this);
		id = getIntent().getStringExtra("id");
		iv_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		empty = (TextView) findViewById(R.id.empty);
		listView = (ListView) findViewById(R.id.listview);
		refreshView = (PullToRefreshView) findViewById(R.id.refreshview);
		iv_left.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), false, true));
		refreshView.setOnFooterRefreshListener(this);
		refreshView.setOnHeaderRefreshListener(this);
		iv_left.setImageDrawable(getResources().getDrawable(
				R.drawable.back_button));
		// A non-empty "title" extra overrides the default title string.
		String _title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(_title)) {
			tv_title.setText(_title);
		} else {
			tv_title.setText(getResources().getString(
					R.string.activity_shop_list_title));
		}
		// The same URL is rebuilt on each refresh, with p set to the current page and t set to the
		// id extra.
		url_shoplist = InterfaceValues.createURL("indexmember.php")
				+ "&n=10&ct=1" + "&p=" + page + "&t=" + id;
		new Thread(new DataRunnable(0, 150)).start();
	}

	@Override
	public void addData(int type) {
		switch (type) {
		case 0:
			if (shopListBean != null && shopListBean.getList() != null
					&& shopListBean.getList().size() > 0) {
				empty.setVisibility(View.GONE);
			} else {
				empty.setVisibility(View.VISIBLE);
			}

			// Total is read as a page count; an empty value means a single page, so the footer
			// never advances.
			if (!TextUtils.isEmpty(shopListBean.getTotal())) {
				page_count = Integer.valueOf(shopListBean.getTotal());
			} else {
				page_count = 1;
			}
			// The adapter is created on the first load; later header refreshes hand it the new
			// list through update instead.
			if (shopListAdapter == null) {
				shopListAdapter = new ShopListAdapter(this, shopListBean
						.getList());
				listView.setAdapter(shopListAdapter);
			} else {
				shopListAdapter.update(shopListBean.getList());
			}
			break;
		// The footer path appends the newly fetched page to the rows already shown.
		case 1:
			if (shopListAdapter != null && shopListBean != null) {
				shopListAdapter.addMore(shopListBean.getList());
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
		default:
			break;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// With page_count 3, pages 0, 1 and 2 load; on page 2 the test 2 < 2 fails, so the footer
		// just stops and the last-page toast appears.
		if (shopListAdapter != null && shopListAdapter.getCount() > 0) {
			if (page < page_count - 1) {
				page++;
				url_shoplist = InterfaceValues.createURL("indexmember.php")
						+ "&n=10&ct=1" + "&p=" + page + "&t=" + id;
				new Thread(new DataRunnable(1, 0)).start();
			} else {
				dataHandler.sendEmptyMessage(MSG_FOOTER_CANCEL);
				dataHandler.sendEmptyMessage(MSG_TOTAL_PAGER);
			}
		} else {
			// An empty or missing list has nothing to extend, so the footer animation is closed at
			// once.
			dataHandler.sendEmptyMessage(MSG_FOOTER_CANCEL);
			dataHandler.sendEmptyMessage(MSG_TOTAL_PAGER);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Restarting at page 0 lets a later footer pull page forward again from the first page.
		page = 0;
		url_shoplist = InterfaceValues.createURL("indexmember.php")
				+ "&n=10&ct=1" + "&p=" + page + "&t=" + id;
		new Thread(new DataRunnable(0, 0)).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Opens the detail screen with the tapped item's id and type 2.
		ShopItemBean _itemBean = (ShopItemBean) parent
				.getItemAtPosition(position);
		Intent intent = new Intent(this, ShopDetailActivity.class);
		intent.putExtra("id", _itemBean.getId());
		intent.putExtra("type", 2);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets the adapter free its resources when the screen goes away.
		if (shopListAdapter != null) {
			shopListAdapter.release();
		}
	}

	/**
	 * Messages run on the UI thread in the order they were sent, so the data update is handled
	 * before the matching refresh-complete code.
	 */
	private Handler dataHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ADDDATA:
				addData(0);
				break;
			case MSG_GETDATA_FAIL:
				empty.setVisibility(View.VISIBLE);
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
			case MSG_TOTAL_PAGER:
				ToastUtil.showToast("已经是最后一页", ShopListActivity.this);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * The same worker pattern as the detail page: the looper is quit before it loops, so each
	 * refresh's thread ends after the fetch.
	 */
	class DataRunnable implements Runnable {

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
			pgHandler.sendEmptyMessage(MSG_PROGRESS_SHOW);
			String data_result;
			switch (type) {
			case 0:
				data_result = getDateFromHttp.obtainData(url_shoplist, 10000,
						true);
				if (!TextUtils.isEmpty(data_result)) {
					shopListBean = ParseData.parseShopList(data_result);
					if (shopListBean != null) {
						dataHandler.sendEmptyMessage(MSG_ADDDATA);
					} else {
						dataHandler.sendEmptyMessage(MSG_GETDATA_FAIL);
					}
				} else {
					dataHandler.sendEmptyMessage(MSG_GETDATA_FAIL);
				}
				// Sent on both success and failure, so a pull from the header never leaves its
				// animation running.
				dataHandler.sendEmptyMessage(MSG_HEADER_CANCEL);
				break;
			case 1:
				data_result = getDateFromHttp.obtainData(url_shoplist, 10000,
						true);
				if (!TextUtils.isEmpty(data_result)) {
					shopListBean = ParseData.parseShopList(data_result);
					if (shopListBean != null) {
						dataHandler.sendEmptyMessage(MSG_ADDMORE);
					}
				} else {
					// An empty response rolls page back, so the next footer pull asks for the same
					// page again.
					page--;
				}
				// The footer animation is closed whatever the fetch returned.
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

}
