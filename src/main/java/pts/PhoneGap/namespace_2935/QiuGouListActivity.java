/*
 * Shows a pull-to-refresh list of purchase-request items, fetched page by page from a server in
 * one of three modes chosen by the "type" intent extra. init builds the base URL and, when an "id"
 * extra is present, starts a worker thread for the first page. Each request runs in a DataRunnable
 * that fetches and parses off the main thread, stores the result in qiuGouListBean and posts a
 * message code to dataHandler, which applies it to list_item and the adapter. The fields page,
 * page_count, url_qg, url_dele and qiuGouListBean are shared by the listeners, the workers and the
 * handler.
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

import java.util.ArrayList;
import java.util.List;

import pts.PhoneGap.namespace_2935.adapter.QiuGouListAdapter;
import pts.PhoneGap.namespace_2935.control.GetDateFromHttp;
import pts.PhoneGap.namespace_2935.control.ParseData;
import pts.PhoneGap.namespace_2935.control.SaveInfoService;
import pts.PhoneGap.namespace_2935.control.ToastUtil;
import pts.PhoneGap.namespace_2935.data.InterfaceValues;
import pts.PhoneGap.namespace_2935.data.QiuGouItemBean;
import pts.PhoneGap.namespace_2935.data.QiuGouListBean;
import pts.PhoneGap.namespace_2935.widget.PullToRefreshView;

/**
 * 求购页面
 */
public class QiuGouListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener {
	private ImageView iv_left;
	private TextView tv_title;
	private ListView listView;
	private TextView empty;
	private PullToRefreshView refreshView;

	private QiuGouListBean qiuGouListBean;
	private QiuGouListAdapter qiuGouListAdapter;
	private GetDateFromHttp getDateFromHttp;

	/**
	 * The single backing list given to the adapter; more and refresh change it in place and call
	 * notifyDataSetChanged instead of building a new adapter.
	 */
	private List<QiuGouItemBean> list_item = new ArrayList<QiuGouItemBean>();
	private String id;
	/**
	 * Zero-based page index, sent as the "&p=" parameter.
	 */
	private int page = 0;
	private int type = TYPE_QGTYPE;// 1；求购；2：店铺详情；3：我的发布
	/**
	 * Stays -1 until a first load with items sets it from getTotal, or to 1 when total is empty.
	 * Footer loads go on only while page < page_count - 1; for example, a total of "3" allows
	 * pages 1 and 2 after page 0.
	 */
	private int page_count = -1;
	private String url_qg_1, url_qg, url_dele;

	/**
	 * MSG_DELE_SUCCESS doubles as the request code that tells DataRunnable to run a delete.
	 */
	private static final int MSG_FOOTER_CANCEL = 3;
	private static final int MSG_HEADER_CANCEL = 4;
	private static final int MSG_DELE_SUCCESS = 5;
	private static final int MSG_DELE_FAILED = 6;
	public static final int MSG_LOAD = 7;
	public static final int MSG_MORE = 8;
	public static final int MSG_REFRESH = 9;
	public static final int MSG_TOTAL_PAGER = 10;
	public static final int TYPE_QGTYPE = 1;//1；求购；
	public static final int TYPE_SHOPDETAIL = 2;//2：店铺详情；
	public static final int TYPE_MEMBER = 3;//3：我的发布

	/**
	 * Created on the main thread with the activity, so handleMessage runs on the UI thread; every
	 * view and list_item change from a worker goes through here.
	 */
	private Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_FOOTER_CANCEL:
				refreshView.onFooterRefreshComplete();
				break;
			case MSG_HEADER_CANCEL:
				refreshView.onHeaderRefreshComplete();
				break;
			case MSG_DELE_SUCCESS:
				ToastUtil.showToast("删除成功！", QiuGouListActivity.this);
				// The clicked row position travels boxed as an Integer; unboxing it picks
				// List.remove(int), removing by index.
				int position = (Integer) msg.obj;
				list_item.remove(position);
				qiuGouListAdapter.notifyDataSetChanged();
				break;
			case MSG_DELE_FAILED:
				ToastUtil.showToast("删除失败\n您只能删除自己发布的求购信息！",
						QiuGouListActivity.this);
				break;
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
				ToastUtil.showToast("已经是最后一页", QiuGouListActivity.this);
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiugou_list);
		init();
	}

	// 初始化数据
	@Override
	public void init() {
		getDateFromHttp = new GetDateFromHttp(this);
		id = getIntent().getStringExtra("id");
		// A missing extra gives TYPE_QGTYPE; only types 1 to 3 set url_qg_1.
		type = getIntent().getIntExtra("type", TYPE_QGTYPE);
		if(type == TYPE_QGTYPE){
			url_qg_1 = InterfaceValues.createURL("indexbuy.php") + "&n=10";
		}else if(type == TYPE_SHOPDETAIL || type == TYPE_MEMBER){
			url_qg_1 = InterfaceValues.createURL("indexmember.php") + "&n=10";
		}
		
		String title = getIntent().getStringExtra("title");
		iv_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		empty = (TextView) findViewById(R.id.empty);
		listView = (ListView) findViewById(R.id.listview);
		refreshView = (PullToRefreshView) findViewById(R.id.refreshview);
		iv_left.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		refreshView.setOnFooterRefreshListener(this);
		refreshView.setOnHeaderRefreshListener(this);
		iv_left.setImageDrawable(getResources().getDrawable(
				R.drawable.back_button));

		if (!TextUtils.isEmpty(title)) {
			tv_title.setText(title);
		} else {
			tv_title.setText(getResources().getString(
					R.string.activity_qiugou_list_title));
		}

		// Only with an id is the first page requested; the 150 ms passed to DataRunnable delays
		// the request on the worker thread.
		if (!TextUtils.isEmpty(id)) {
			if(type == TYPE_QGTYPE){
				// Type 1 filters with "&t=", types 2 and 3 with "&d="; with page 0 and id "5" this
				// gives url_qg_1 + "&p=0&t=5".
				url_qg = url_qg_1 + "&p=" + page + "&t=" + id;
			}else if(type == TYPE_SHOPDETAIL || type == TYPE_MEMBER){
				url_qg = url_qg_1 + "&p=" + page + "&d=" + id;
			}
			
			new Thread(new DataRunnable(MSG_LOAD, 150))
					.start();
		}
	}

	// 刷新数据
	@Override
	public void addData(int flag_type) {
		// LOAD builds a new adapter over list_item, MORE appends, and REFRESH clears and replaces,
		// but only when the new list is non-empty, so an empty refresh result keeps the old rows.
		switch (flag_type) {
		case MSG_LOAD:
			if (qiuGouListBean != null) {
				if (qiuGouListBean.getList() == null
						|| qiuGouListBean.getList().size() <= 0) {
					empty.setVisibility(View.VISIBLE);
				} else {
					empty.setVisibility(View.GONE);
					if (!TextUtils.isEmpty(qiuGouListBean.getTotal())) {
						page_count = Integer.valueOf(qiuGouListBean.getTotal());
					} else {
						page_count = 1;
					}

					for (QiuGouItemBean item : qiuGouListBean.getList()) {
						list_item.add(item);
					}

					// Only TYPE_MEMBER passes true to the adapter; both branches attach the same
					// click callback that starts a delete.
					if (type == TYPE_MEMBER) {
						qiuGouListAdapter = new QiuGouListAdapter(this,
								list_item, true);
						qiuGouListAdapter
								.setClicklistener(clickListenerInterface);
						listView.setAdapter(qiuGouListAdapter);
					} else {
						qiuGouListAdapter = new QiuGouListAdapter(this,
								list_item, false);
						qiuGouListAdapter
								.setClicklistener(clickListenerInterface);
						listView.setAdapter(qiuGouListAdapter);
					}
				}
			} else {
				empty.setVisibility(View.VISIBLE);
			}
			break;
		case MSG_MORE:
			// MORE and REFRESH change nothing until a LOAD with items has created the adapter.
			if (qiuGouListBean != null && qiuGouListAdapter != null) {
				if (qiuGouListBean.getList() != null
						&& qiuGouListBean.getList().size() > 0) {
					empty.setVisibility(View.GONE);
					for (QiuGouItemBean item : qiuGouListBean.getList()) {
						list_item.add(item);
					}

					qiuGouListAdapter.notifyDataSetChanged();
				}
			}
			break;
		case MSG_REFRESH:
			if (qiuGouListBean != null && qiuGouListAdapter != null) {
				if (qiuGouListBean.getList() != null
						&& qiuGouListBean.getList().size() > 0) {
					empty.setVisibility(View.GONE);
					list_item.clear();
					for (QiuGouItemBean item : qiuGouListBean.getList()) {
						list_item.add(item);
					}

					qiuGouListAdapter.notifyDataSetChanged();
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item is read from the parent so that the position matches the adapter's data; its id
		// is passed on to the detail screen.
		QiuGouItemBean itemBean = (QiuGouItemBean) parent
				.getItemAtPosition(position);
		Intent intent = new Intent(this, QiuGouDetailActivity.class);
		intent.putExtra("id", itemBean.getId());
		startActivity(intent);
	}

	// 下拉刷新
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Pulling down resets to page 0 and reloads with no delay; page_count is left as is, since
		// the REFRESH case in addData does not read the total.
		page = 0;
		if(type == TYPE_QGTYPE){
			url_qg = url_qg_1 + "&p=" + page + "&t=" + id;
		}else if(type == TYPE_SHOPDETAIL || type == TYPE_MEMBER){
			url_qg = url_qg_1 + "&p=" + page + "&d=" + id;
		}
		
		new Thread(new DataRunnable(MSG_REFRESH, 0)).start();
	}

	// 上拉加载
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// With no adapter, no rows, or the last page reached, this only ends the footer animation
		// and shows the last-page toast.
		if (qiuGouListAdapter != null && qiuGouListAdapter.getCount() > 0) {
			if (page < page_count - 1) {
				// The page is advanced before the request; the worker subtracts one again if the
				// response is empty, so the next pull asks for the same page.
				page++;
				if(type == TYPE_QGTYPE){
					url_qg = url_qg_1 + "&p=" + page + "&t=" + id;
				}else if(type == TYPE_SHOPDETAIL || type == TYPE_MEMBER){
					url_qg = url_qg_1 + "&p=" + page + "&d=" + id;
				}
				new Thread(new DataRunnable(MSG_MORE, 0)).start();
			} else {
				dataHandler.sendEmptyMessage(MSG_FOOTER_CANCEL);
				dataHandler.sendEmptyMessage(MSG_TOTAL_PAGER);
			}
		} else {
			dataHandler.sendEmptyMessage(MSG_FOOTER_CANCEL);
			dataHandler.sendEmptyMessage(MSG_TOTAL_PAGER);
		}
	}

	// 后台请求数据
	class DataRunnable implements Runnable {
		/**
		 * Delay in milliseconds before the request.
		 */
		private int sleep = 0;
		private int which;
		/**
		 * Set only by the three-argument constructor used for deletes, and forwarded in the result
		 * message.
		 */
		private int position;

		public DataRunnable(int flag, int time) {
			which = flag;
			sleep = time;
		}

		public DataRunnable(int flag, int time, int position) {
			which = flag;
			sleep = time;
			this.position = position;
		}

		@Override
		public void run() {
			// Each worker thread prepares a Looper and quits it before Looper.loop(), so the
			// thread ends after its request.
			Looper.prepare();
			// Only a positive delay sleeps; on interruption the trace is printed and the request
			// still runs.
			if (sleep > 0) {
				try {
					Thread.sleep(sleep);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// The progress show and dismiss bracket the request on pgHandler and are sent even when
			// the response is empty, so whatever the show starts is always paired with the dismiss.
			pgHandler.sendEmptyMessage(MSG_PROGRESS_SHOW);
			// An empty response sends no data message; only the matching cancel message and the
			// progress dismiss follow.
			String content = "";
			switch (which) {
			case MSG_DELE_SUCCESS:
				content = getDateFromHttp.obtainData(url_dele,
						10000, true);
				if(!TextUtils.isEmpty(content)){
					Message msg = new Message();
					msg.obj = position;
					// Only the exact reply "ok" counts as success; any other non-empty reply is
					// reported as failure, and an empty reply sends nothing.
					if (content.equals("ok")) {
						msg.what = MSG_DELE_SUCCESS;
					} else {
						msg.what = MSG_DELE_FAILED;
					}
					dataHandler.sendMessage(msg);
				}
				break;
			case MSG_LOAD:
				content = getDateFromHttp.obtainData(url_qg,
						10000, true);
				if (!TextUtils.isEmpty(content)) {
					if(type == TYPE_QGTYPE){
						qiuGouListBean = ParseData.parseQiuGouList(content);
					}else if(type == TYPE_SHOPDETAIL || type == TYPE_MEMBER){
						qiuGouListBean = ParseData.parseQiuGouListFromShop(content);
					}
					dataHandler.sendEmptyMessage(MSG_LOAD);
				}
				// Sent whatever the outcome, so the header animation stops even when the load
				// fails.
				dataHandler.sendEmptyMessage(MSG_HEADER_CANCEL);
				break;
			case MSG_MORE:
				content = getDateFromHttp.obtainData(url_qg,
						10000, true);
				if (!TextUtils.isEmpty(content)) {
					if(type == TYPE_QGTYPE){
						qiuGouListBean = ParseData.parseQiuGouList(content);
					}else if(type == TYPE_SHOPDETAIL || type == TYPE_MEMBER){
						qiuGouListBean = ParseData.parseQiuGouListFromShop(content);
					}
					
					dataHandler.sendEmptyMessage(MSG_MORE);
				} else {
					// 加载下一页失败时将当前的页数恢复
					page -= 1;
				}
				// Sent after every footer request, whether or not a page arrived.
				dataHandler.sendEmptyMessage(MSG_FOOTER_CANCEL);
				break;
			case MSG_REFRESH:
				content = getDateFromHttp.obtainData(url_qg,
						10000, true);
				if (!TextUtils.isEmpty(content)) {
					if(type == TYPE_QGTYPE){
						qiuGouListBean = ParseData.parseQiuGouList(content);
					}else if(type == TYPE_SHOPDETAIL || type == TYPE_MEMBER){
						qiuGouListBean = ParseData.parseQiuGouListFromShop(content);
					}
					
					dataHandler.sendEmptyMessage(MSG_REFRESH);
				}
				dataHandler.sendEmptyMessage(MSG_HEADER_CANCEL);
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
	 * The adapter calls click with the row's position and item; the position is carried through
	 * the worker to the handler, so the row removed is the one clicked.
	 */
	private QiuGouListAdapter.AdapterInterface clickListenerInterface = new QiuGouListAdapter.AdapterInterface() {
		@Override
		public void click(int position, int type , QiuGouItemBean bean) {
			// The delete URL combines the stored "user_id" with the item's id; it is kept in the
			// shared url_dele field, which the worker reads when it runs.
			url_dele = InterfaceValues.createURL("indexbuy_del.php") + "&uid=" + new SaveInfoService(QiuGouListActivity.this).getData("user_id")
					+ "&id=" + bean.getId();
			
			new Thread(new DataRunnable(MSG_DELE_SUCCESS, 150, position)).start();
		}
	};

}
