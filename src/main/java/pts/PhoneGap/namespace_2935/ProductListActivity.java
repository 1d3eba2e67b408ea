/*
 * Shows a grid of products for a category, shop or member, with pull-down refresh and pull-up
 * paging. Each request runs on a DataRunnable thread that stores its parse in pdcListBean and
 * posts an MSG_* code to dataHandler. On the main thread, addData then creates, appends to or
 * replaces list_item and the adapter. page and page_count drive paging: a footer pull moves to the
 * next page until the server's total, and a header pull goes back to page 0. The adapter's click
 * callback sends a delete request and removes the item when the reply is "ok".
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

import java.util.ArrayList;
import java.util.List;

import pts.PhoneGap.namespace_2935.adapter.ProductListAdapter;
import pts.PhoneGap.namespace_2935.control.GetDateFromHttp;
import pts.PhoneGap.namespace_2935.control.ParseData;
import pts.PhoneGap.namespace_2935.control.SaveInfoService;
import pts.PhoneGap.namespace_2935.control.StringUtils;
import pts.PhoneGap.namespace_2935.control.ToastUtil;
import pts.PhoneGap.namespace_2935.data.InterfaceValues;
import pts.PhoneGap.namespace_2935.data.PdcItemBean;
import pts.PhoneGap.namespace_2935.data.PdcListBean;
import pts.PhoneGap.namespace_2935.widget.PullToRefreshView;

/**
 * 程序名 ： 产品列表Activity
 */
public class ProductListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private static final String TAG = ProductListActivity.class.getSimpleName();

	/**
	 * Handler codes from here to MSG_DELE_FAILED are private. The MSG_LOAD, MSG_MORE and
	 * MSG_REFRESH codes below also select the request inside DataRunnable.
	 */
	private static final int MSG_FOOTER_CANCEL = 3;

	private static final int MSG_HEADER_CANCEL = 4;

	private static final int MSG_DELE_SUCCESS = 5;

	private static final int MSG_DELE_FAILED = 6;

	public static final int MSG_LOAD = 7;

	public static final int MSG_MORE = 8;

	public static final int MSG_REFRESH = 9;

	/**
	 * Tells the handler to show the last-page toast.
	 */
	public static final int MSG_TOTAL_PAGER = 10;

	private ImageView iv_left;

	private TextView tv_title;

	private GridView gridView;

	private TextView empty;

	private String id = "";

	private ImageLoader imageLoader;

	private GetDateFromHttp getDateFromHttp;

	private PdcListBean pdcListBean;

	private ProductListAdapter productListAdapter;

	private PullToRefreshView refreshView;

	private String url;

	private String url_dele;

	/**
	 * Zero-based page of the most recent request. It is raised before a load-more request and
	 * lowered again if that request returns nothing.
	 */
	private int page = 0;

	private int type = ProductDetailActivity.TYPE_PDCTYPE;
	
	public static final int TYPE_PDCTYPE = 1;

	public static final int TYPE_SHOPDETAIL = 2;
	
	/**
	 * Member mode builds the adapter with its flag set to true. Its request URLs are the same as
	 * shop mode's.
	 */
	public static final int TYPE_MEMBER = 3;

	/**
	 * Number of pages from the server's total. While it is -1, page < page_count - 1 is false, so
	 * no extra page is requested.
	 */
	private int page_count = -1;

	/**
	 * Backing list for the adapter. It changes only in addData and dataHandler, both on the main
	 * thread.
	 */
	private List<PdcItemBean> list_item = new ArrayList<PdcItemBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_list);
		init();
	}

	@Override
	public void init() {

		getDateFromHttp = new GetDateFromHttp(this);

		// A missing id skips the first fetch, and the empty view stays as the layout defines it.
		id = getIntent().getStringExtra("id");
		type = getIntent().getIntExtra("type", ProductDetailActivity.TYPE_PDCTYPE);
		String title = getIntent().getStringExtra("title");
		if (StringUtils.isEmpty(title)) {
			title = "产品列表";
		}
		iv_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		empty = (TextView) findViewById(R.id.empty);
		empty.setTextColor(getResources().getColor(R.drawable.white));
		gridView = (GridView) findViewById(R.id.gridview);
		refreshView = (PullToRefreshView) findViewById(R.id.refreshview);

		iv_left.setOnClickListener(this);
		gridView.setOnItemClickListener(this);
		// Pauses image loading while the grid is flung, but not during a normal scroll.
		gridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));

		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		iv_left.setImageDrawable(getResources().getDrawable(R.drawable.back_button));
		if (!TextUtils.isEmpty(title)) {
			tv_title.setText(title);
		} else {
			tv_title.setText(getResources().getString(R.string.activity_product_list_title));
		}

		if (!TextUtils.isEmpty(id)) {
			if (type == ProductDetailActivity.TYPE_PDCTYPE) {
				// Only this first request adds n=10. The URLs built by the refresh callbacks send
				// only the page and id.
				url = InterfaceValues.createURL("indexproduct.php") + "&n=10" + "&p=" + page + "&c=" + id;
			} else if (type == ProductDetailActivity.TYPE_SHOPDETAIL || type == TYPE_MEMBER) {
				url = InterfaceValues.createURL("indexmember.php") + "&n=10" + "&p=" + page + "&d=" + id;
			}
			// Loads page 0 after a 200 ms delay.
			new Thread(new DataRunnable(MSG_LOAD, 200)).start();
		}
	}

	private Handler dataHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD:
				addData(MSG_LOAD);
				break;
			case MSG_MORE:
				addData(MSG_MORE);
				break;
			case MSG_REFRESH:
				addData(MSG_REFRESH);
				break;
			case MSG_TOTAL_PAGER:
				ToastUtil.showToast("已经是最后一页", ProductListActivity.this);
				break;
			case MSG_FOOTER_CANCEL:
				refreshView.onFooterRefreshComplete();
				break;
			case MSG_HEADER_CANCEL:
				refreshView.onHeaderRefreshComplete();
				break;
			case MSG_DELE_SUCCESS:
				ToastUtil.showToast("删除成功！", ProductListActivity.this);
				// msg.obj holds the adapter position captured when the delete was clicked. That
				// item is removed from list_item and the grid is redrawn.
				int pos = (Integer) msg.obj;
				list_item.remove(pos);
				productListAdapter.notifyDataSetChanged();
				break;
			case MSG_DELE_FAILED:
				ToastUtil.showToast("删除失败\n您只能删除自己发布的产品！", ProductListActivity.this);
				break;

			}
		}

	};

	/**
	 * type_flag is one of MSG_LOAD, MSG_MORE or MSG_REFRESH. Each one reads the most recently
	 * parsed pdcListBean.
	 */
	@Override
	public void addData(int type_flag) {
		switch (type_flag) {
		case MSG_LOAD:
			if (pdcListBean != null) {
				if (pdcListBean.getList() != null && pdcListBean.getList().size() > 0) {
					empty.setVisibility(View.GONE);
					if (!TextUtils.isEmpty(pdcListBean.getTotal())) {
						// The server's total sets the page count, and an empty total means one
						// page. For example, "3" allows pages 0, 1 and 2.
						page_count = Integer.valueOf(pdcListBean.getTotal());
					} else {
						page_count = 1;
					}
					for (PdcItemBean i : pdcListBean.getList()) {
						list_item.add(i);
					}
					// Builds a new adapter over list_item. Its flag is true only in member mode.
					if (type==TYPE_MEMBER) {
						productListAdapter = new ProductListAdapter(this, list_item,true);
						productListAdapter.setClicklistener(clickListenerInterface);
						gridView.setAdapter(productListAdapter);
					}
					else {
						productListAdapter = new ProductListAdapter(this, list_item,false);
						productListAdapter.setClicklistener(clickListenerInterface);
						gridView.setAdapter(productListAdapter);
					}
				} else {
					empty.setVisibility(View.VISIBLE);
				}
			} else {
				empty.setVisibility(View.VISIBLE);
			}
			break;
		case MSG_MORE:
			// Appending needs an adapter from a first load. A page with no items changes nothing.
			if (pdcListBean != null && productListAdapter != null) {
				if (pdcListBean.getList() != null && pdcListBean.getList().size() > 0) {
					empty.setVisibility(View.GONE);
					for (PdcItemBean i : pdcListBean.getList()) {
						list_item.add(i);
					}
					productListAdapter.notifyDataSetChanged();
				}
			}
			break;
		case MSG_REFRESH:
			// no list shown yet (the first load failed or was empty): fill it as a first load
			if (productListAdapter == null) {
				addData(MSG_LOAD);
				break;
			}
			if (pdcListBean != null && productListAdapter != null) {
				// Replaces the items with page 0. If that page is empty, the old items stay on
				// screen.
				if (pdcListBean.getList() != null && pdcListBean.getList().size() > 0) {
					empty.setVisibility(View.GONE);
					list_item.clear();
					for (PdcItemBean i : pdcListBean.getList()) {
						list_item.add(i);
					}
					productListAdapter.notifyDataSetChanged();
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

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Opens the detail screen with this item's id and thumbnail. The list type is passed on so
		// the detail picks the matching endpoint.
		PdcItemBean itemBean = (PdcItemBean) parent.getItemAtPosition(position);
		Intent intent = new Intent(this, ProductDetailActivity.class);
		intent.putExtra("id", itemBean.getId());
		intent.putExtra("img", itemBean.getThumbnail());
		intent.putExtra("type", type);
		startActivity(intent);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (productListAdapter != null && productListAdapter.getCount() > 0) {
			// For example, with page_count 3: a pull on page 0 loads page 1, a pull on page 1
			// loads page 2, and a pull on page 2 only shows the last-page toast.
			if (page < page_count - 1) {
				page = page + 1;
				if (type == ProductDetailActivity.TYPE_PDCTYPE) {
					url = InterfaceValues.createURL("indexproduct.php") + "&p=" + page + "&c=" + id;
				} else if (type == ProductDetailActivity.TYPE_SHOPDETAIL || type == TYPE_MEMBER) {
					url = InterfaceValues.createURL("indexmember.php") + "&p=" + page + "&d=" + id;
				}
				new Thread(new DataRunnable(MSG_MORE, 0)).start();

			} else {
				// Both messages are posted so the footer spinner stops and the user sees why.
				dataHandler.sendEmptyMessage(MSG_FOOTER_CANCEL);
				dataHandler.sendEmptyMessage(MSG_TOTAL_PAGER);
			}
		} else {
			dataHandler.sendEmptyMessage(MSG_TOTAL_PAGER);
			dataHandler.sendEmptyMessage(MSG_FOOTER_CANCEL);
		}

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header pull always starts again from page 0. addData(MSG_REFRESH) then replaces the
		// list.
		page = 0;
		if (type == ProductDetailActivity.TYPE_PDCTYPE) {
			url = InterfaceValues.createURL("indexproduct.php") + "&p=" + page + "&c=" + id;
		} else if (type == ProductDetailActivity.TYPE_SHOPDETAIL || type == TYPE_MEMBER) {
			url = InterfaceValues.createURL("indexmember.php") + "&p=" + page + "&d=" + id;
		}
		new Thread(new DataRunnable(MSG_REFRESH, 0)).start();
	}

	/**
	 * which selects the request. position is used only by the delete request, to name the item to
	 * remove.
	 */
	class DataRunnable implements Runnable {

		private int which;

		private int sleep = 0;
		private int position;

		public DataRunnable(int which, int sleep) {
			this.which = which;
			this.sleep = sleep;
		}

		public DataRunnable(int which, int sleep, int position) {
			this.which = which;
			this.sleep = sleep;
			this.position = position;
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
			String dataStr;
			switch (which) {
			case MSG_LOAD:
				dataStr = getDateFromHttp.obtainData(url, 10000, true);
				if (!TextUtils.isEmpty(dataStr)) {
					if (type == ProductDetailActivity.TYPE_PDCTYPE) {
						pdcListBean = ParseData.parsePdcList(dataStr);
					} else if (type == ProductDetailActivity.TYPE_SHOPDETAIL || type == TYPE_MEMBER) {
						pdcListBean = ParseData.parsePdcListFromShop(dataStr);
					}
					dataHandler.sendEmptyMessage(MSG_LOAD);
				}
				// Sent even when the response is empty, so the header spinner always stops.
				dataHandler.sendEmptyMessage(MSG_HEADER_CANCEL);
				break;
			case MSG_MORE:
				dataStr = getDateFromHttp.obtainData(url, 10000, true);
				if (!TextUtils.isEmpty(dataStr)) {
					if (type == ProductDetailActivity.TYPE_PDCTYPE) {
						pdcListBean = ParseData.parsePdcList(dataStr);
					} else if (type == ProductDetailActivity.TYPE_SHOPDETAIL || type == TYPE_MEMBER) {
						pdcListBean = ParseData.parsePdcListFromShop(dataStr);
					}
					dataHandler.sendEmptyMessage(MSG_MORE);
				} else {
					// Undoes the increment from onFooterRefresh, so the next pull asks for the
					// same page again.
					page--;
				}
				dataHandler.sendEmptyMessage(MSG_FOOTER_CANCEL);
				break;
			case MSG_REFRESH:
				dataStr = getDateFromHttp.obtainData(url, 10000, true);
				if (!TextUtils.isEmpty(dataStr)) {
					if (type == ProductDetailActivity.TYPE_PDCTYPE) {
						pdcListBean = ParseData.parsePdcList(dataStr);
					} else if (type == ProductDetailActivity.TYPE_SHOPDETAIL || type == TYPE_MEMBER) {
						pdcListBean = ParseData.parsePdcListFromShop(dataStr);
					}
					dataHandler.sendEmptyMessage(MSG_REFRESH);
				}
				dataHandler.sendEmptyMessage(MSG_HEADER_CANCEL);
				break;

			// MSG_DELE_SUCCESS here stands for "send the delete request". Only an exact "ok" reply
			// counts as success, and an empty reply posts nothing.
			case MSG_DELE_SUCCESS:
				dataStr = getDateFromHttp.obtainData(url_dele, 10000, true);
				if (!TextUtils.isEmpty(dataStr)) {
					Message message = new Message();
					message.obj = position;
					if (dataStr.equals("ok")) {
						message.what = MSG_DELE_SUCCESS;
					} else {
						message.what = MSG_DELE_FAILED;
					}
					dataHandler.sendMessage(message);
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

	/**
	 * Called by the adapter for an item button. It builds the delete URL from the stored user_id
	 * and the item id, ignores buttonNum and starts the request after 150 ms.
	 */
	private ProductListAdapter.AdapterInterface clickListenerInterface = new ProductListAdapter.AdapterInterface() {

		@Override
		public void click(int position, int buttonNum, PdcItemBean bean) {
			url_dele = InterfaceValues.createURL("indexproduct_del.php") + "&uid="
					+ new SaveInfoService(ProductListActivity.this).getData("user_id") + "&id=" + bean.getId();
			new Thread(new DataRunnable(MSG_DELE_SUCCESS, 150, position)).start();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter exists only after a successful first load, hence the null check.
		if (productListAdapter != null) {
			productListAdapter.release();
		}
	}

}
