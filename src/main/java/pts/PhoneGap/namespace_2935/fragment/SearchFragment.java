/*
 * Runs a keyword search over four kinds of content (news, products, shops and buy requests) and
 * shows the results in a list, or in a grid for products. A tab button sets searchType, restyles
 * the buttons, shows the list or the grid and empties earlier results. The search icon builds
 * url_search and starts a DataRunnable thread, which fetches and parses the JSON into the bean
 * field of its tab. On success it posts MSG_ADDDATA to dataHandler, which builds a fresh adapter
 * on that handler's thread. The product and buy-request adapters report delete clicks, which set
 * url_dele and run the delete branch of DataRunnable; dataHandler then removes the row or shows a
 * failure toast.
 */
package pts.PhoneGap.namespace_2935.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import pts.PhoneGap.namespace_2935.MainActivity;
import pts.PhoneGap.namespace_2935.NewsDetailActivity;
import pts.PhoneGap.namespace_2935.ProductDetailActivity;
import pts.PhoneGap.namespace_2935.QiuGouDetailActivity;
import pts.PhoneGap.namespace_2935.R;
import pts.PhoneGap.namespace_2935.ShopDetailActivity;
import pts.PhoneGap.namespace_2935.adapter.HomeNewsListAdapter;
import pts.PhoneGap.namespace_2935.adapter.ProductListAdapter;
import pts.PhoneGap.namespace_2935.adapter.QiuGouListAdapter;
import pts.PhoneGap.namespace_2935.adapter.ShopListAdapter;
import pts.PhoneGap.namespace_2935.control.GetDateFromHttp;
import pts.PhoneGap.namespace_2935.control.ParseData;
import pts.PhoneGap.namespace_2935.control.SaveInfoService;
import pts.PhoneGap.namespace_2935.control.StringUtils;
import pts.PhoneGap.namespace_2935.control.ToastUtil;
import pts.PhoneGap.namespace_2935.data.FragmentType;
import pts.PhoneGap.namespace_2935.data.InterfaceValues;
import pts.PhoneGap.namespace_2935.data.NewsItemBean;
import pts.PhoneGap.namespace_2935.data.NewsListBean;
import pts.PhoneGap.namespace_2935.data.PdcItemBean;
import pts.PhoneGap.namespace_2935.data.PdcListBean;
import pts.PhoneGap.namespace_2935.data.QiuGouItemBean;
import pts.PhoneGap.namespace_2935.data.QiuGouListBean;
import pts.PhoneGap.namespace_2935.data.ShopItemBean;
import pts.PhoneGap.namespace_2935.data.ShopListBean;

/**
 * The fragment is its own click listener for the buttons and icons, and its own item listener for
 * both the list and the grid, so onClick and onItemClick dispatch on the view id.
 */
public class SearchFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private int mCurPos = 0;
	/**
	 * Values of searchType; each one picks the URL in createSearchURL, the parser in
	 * parseJsonByType and the adapter in addDataByType.
	 */
	public static final int TYPE_NEWS = 1;
	public static final int TYPE_PDC = 2;
	public static final int TYPE_SHOP = 3;
	public static final int TYPE_QG = 4;
	/**
	 * These are the what codes handled by dataHandler; MSG_DELE_SUCCESS is also the DataRunnable
	 * type that selects the delete request.
	 */
	private static final int MSG_ADDDATA = 1;
	private static final int MSG_DELE_SUCCESS = 5;
	private static final int MSG_DELE_FAILED = 6;
	/**
	 * Sent as the p parameter of every search URL; nothing in this class assigns it, so each
	 * search asks for page 0.
	 */
	private int page = 0;
	/**
	 * Starts as TYPE_NEWS, and init sets it to TYPE_NEWS again through onClick(btn_1).
	 */
	private int searchType = 1;
	private ImageView iv_left;
	private ImageView iv_right;
	private TextView tv_title;
	private LinearLayout linear_type;
	private EditText edit_search;
	private ImageView iv_search;
	/**
	 * before holds the button last styled as selected, so setSelectedStyle can restore its
	 * unselected colours.
	 */
	private Button btn_1, btn_2, btn_3, btn_4, before;
	private GridView gridView;
	private ListView listView;
	/**
	 * Each bean is written by parseJsonByType on a worker thread; addDataByType copies its list
	 * reference into the matching list_ field and hands that to the adapter, and clean and
	 * dataHandler clear or remove from that list before calling notifyDataSetChanged.
	 */
	private NewsListBean newsListBean;
	private List<NewsItemBean> list_zx;
	private PdcListBean pdcListBean;
	private List<PdcItemBean> list_pdc;
	private ShopListBean shopListBean;
	private List<ShopItemBean> list_sp;
	private QiuGouListBean qiuGouListBean;
	private List<QiuGouItemBean> list_qg;
	private Intent intent = null;
	private GetDateFromHttp getDateFromHttp;
	private HomeNewsListAdapter newsListAdapter;
	private ProductListAdapter pdcListAdapter;
	private ShopListAdapter shopListAdapter;
	private QiuGouListAdapter qiuGouListAdapter;

	/**
	 * Built once in init; each asks for 50 results, and createSearchURL appends the page and
	 * keyword.
	 */
	private String url_news_1, url_pdc_1, url_qg_1, url_shop_1;
	/**
	 * Both are set on the UI thread just before a DataRunnable starts, and that thread reads them
	 * when it runs, so a later click overwrites the value an earlier thread has not yet used.
	 */
	private String url_search, url_dele;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search, null);
		return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init runs here rather than in onCreateView because it looks views up through getView(),
		// which returns null until onCreateView has returned.
		init();
	}

	@Override
	void init() {
		getDateFromHttp = new GetDateFromHttp(getActivity());
		url_pdc_1 = InterfaceValues.createURL("indexproduct.php") + "&n=50";
		url_news_1 = InterfaceValues.createURL("indexarticlec.php")
				+ "&n=50";
		url_qg_1 = InterfaceValues.createURL("indexbuy.php")
				+ "&n=50";
		url_shop_1 = InterfaceValues.createURL("indexmember.php") + "&n=50";

		iv_left = (ImageView) getView().findViewById(R.id.iv_title_left);
		iv_left.setImageDrawable(getResources().getDrawable(R.drawable.back_button));
		iv_right = (ImageView) getView().findViewById(R.id.iv_title_right);
		tv_title = (TextView) getView().findViewById(R.id.tv_title);
		linear_type = (LinearLayout) getView().findViewById(R.id.linear_1);
		edit_search = (EditText) getView().findViewById(R.id.edit_search);
		iv_search = (ImageView) getView().findViewById(R.id.iv_search);
		btn_1 = (Button) getView().findViewById(R.id.btn_1);
		btn_2 = (Button) getView().findViewById(R.id.btn_2);
		btn_3 = (Button) getView().findViewById(R.id.btn_3);
		btn_4 = (Button) getView().findViewById(R.id.btn_4);
		listView = (ListView) getView().findViewById(R.id.listview);
		gridView = (GridView) getView().findViewById(R.id.gridview);

		iv_right.setImageDrawable(getResources().getDrawable(R.drawable.home_bar_column_button));
		iv_right.setOnClickListener(this);
		iv_left.setOnClickListener(this);
		btn_1.setOnClickListener(this);
		btn_2.setOnClickListener(this);
		btn_3.setOnClickListener(this);
		btn_4.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		gridView.setOnItemClickListener(this);
		// Selects the news tab at start: it sets searchType, styles btn_1 as the first button and
		// shows the list view, so it must follow the findViewById calls above.
		onClick(btn_1);
		setTitle();
	}

	/**
	 * Uses the "title" argument when it is non-empty and the search_title string otherwise;
	 * without arguments setLeft is not called, so both title icons keep their layout visibility.
	 */
	public void setTitle() {
		if (null != getArguments()) {
			String title = getArguments().getString("title");
			int flag = getArguments().getInt("flag");
			setLeft(flag);
			if (StringUtils.isEmpty(title)) {
				tv_title.setText(getResources().getString(R.string.search_title));
			} else {
				tv_title.setText(title);
			}
		} else {
			tv_title.setText(getResources().getString(R.string.search_title));
		}
	}

	/**
	 * Flag 1 shows the back icon and makes the menu icon INVISIBLE, which keeps its space; any
	 * other value, including the 0 that Bundle.getInt returns for a missing "flag", removes the
	 * back icon with GONE and shows the menu icon.
	 */
	public void setLeft(int flag) {
		switch (flag) {
		case 1:
			iv_left.setVisibility(View.VISIBLE);
			iv_right.setVisibility(View.INVISIBLE);
			break;
		default:
			iv_left.setVisibility(View.GONE);
			iv_right.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	void addData(int type) {
		switch (type) {
		case 0:
			addDataByType();
			break;
		default:
			break;
		}
	}

	/**
	 * Reads searchType when the message is handled and builds a new adapter every time. If the
	 * bean is null, the list_ field keeps its earlier value, which may be null, and that is what
	 * the adapter receives.
	 */
	private void addDataByType() {
		switch (searchType) {
		case TYPE_NEWS:
			if (newsListBean != null) {
				list_zx = newsListBean.getList();
			}
			newsListAdapter = new HomeNewsListAdapter(getActivity(), list_zx);
			listView.setAdapter(newsListAdapter);
			break;
		case TYPE_PDC:
			if (pdcListBean != null) {
				list_pdc = pdcListBean.getList();
			}
			pdcListAdapter = new ProductListAdapter(getActivity(), list_pdc,
					false);
			// The product adapter's click listener is the delete callback, clickListenerInterface.
			pdcListAdapter.setClicklistener(clickListenerInterface);
			gridView.setAdapter(pdcListAdapter);
			break;
		case TYPE_SHOP:
			if (shopListBean != null) {
				list_sp = shopListBean.getList();
			}
			shopListAdapter = new ShopListAdapter(getActivity(), list_sp);
			listView.setAdapter(shopListAdapter);
			break;
		case TYPE_QG:
			if (qiuGouListBean != null) {
				list_qg = qiuGouListBean.getList();
			}
			qiuGouListAdapter = new QiuGouListAdapter(getActivity(),
					list_qg, false);
			qiuGouListAdapter.setClicklistener(clickListenerInterfaceQiuGou);
			listView.setAdapter(qiuGouListAdapter);
			break;
		default:
			break;
		}
	}

	/**
	 * Called on every tab switch, so it empties the results of all four tabs, not only the one
	 * being left. Each list is refreshed only if its adapter exists.
	 */
	public void clean() {
		if (null != list_zx) {
			list_zx.clear();
			if (null != newsListAdapter) {
				newsListAdapter.notifyDataSetChanged();
			}
		}
		if (null != list_pdc) {
			list_pdc.clear();
			if (null != pdcListAdapter) {
				pdcListAdapter.notifyDataSetChanged();
			}
		}
		if (null != list_sp) {
			list_sp.clear();
			if (null != shopListAdapter) {
				shopListAdapter.notifyDataSetChanged();
			}
		}
		if (null != list_qg) {
			list_qg.clear();
			if (null != qiuGouListAdapter) {
				qiuGouListAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_1:
			searchType = TYPE_NEWS;
			// The position, 0 to 3, decides which background shape setSelectedStyle gives the
			// button.
			setSelectedStyle(v, 0);
			gridView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			clean();
			break;
		case R.id.btn_2:
			searchType = TYPE_PDC;
			setSelectedStyle(v, 1);
			listView.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			clean();
			break;
		case R.id.btn_3:
			searchType = TYPE_SHOP;
			setSelectedStyle(v, 2);
			gridView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			clean();
			break;
		case R.id.btn_4:
			searchType = TYPE_QG;
			setSelectedStyle(v, 3);
			listView.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
			clean();
			break;
		case R.id.iv_search:
			// An empty keyword only shows a toast, and no thread is started.
			if (!TextUtils.isEmpty(edit_search.getText().toString())) {
				url_search = createSearchURL(searchType, edit_search.getText()
						.toString());
				 // Type 0 selects the search branch with no delay; the new DataRunnable captures
				 // the current searchType as its tab here.
				 new Thread(new DataRunnable(0, 0)).start();
			} else {
				ToastUtil.showToast("请输入搜索内容!", getActivity());
			}
			break;
		case R.id.iv_title_left:
			((MainActivity) getActivity()).switchContentFragment(FragmentType.TYPE_HOME, null);
			break;
		case R.id.iv_title_right:
			toggle();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the URL from the tab's base, "&p=" plus page and "&s=" plus the keyword URL-encoded
	 * as UTF-8. For example, the keyword "red shoe" on the news tab gives url_news_1 +
	 * "&p=0&s=red+shoe". An unknown type returns the empty string.
	 */
	private String createSearchURL(int type, String keyword) {
		String url = "";
		switch (type) {
		case TYPE_NEWS:
			try {
				url = url_news_1 + "&p=" + page + "&s="
						+ URLEncoder.encode(keyword, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case TYPE_PDC:
			try {
				url = url_pdc_1 + "&p=" + page + "&s="
						+ URLEncoder.encode(keyword, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case TYPE_SHOP:
			try {
				url = url_shop_1 + "&p=" + page + "&s="
						+ URLEncoder.encode(keyword, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case TYPE_QG:
			try {
				url = url_qg_1 + "&p=" + page + "&s="
						+ URLEncoder.encode(keyword, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		return url;
	}

	/**
	 * Returns true only when json is non-empty and the parser returns non-null. A parse that
	 * returns null still overwrites the bean field with null.
	 */
	public boolean parseJsonByType(int type, String json) {
		boolean success = false;
		if (!TextUtils.isEmpty(json)) {
			switch (type) {
			case TYPE_NEWS:
				newsListBean = ParseData.parseNewsList(json);
				if (null != newsListBean) {
					success = true;
				}
				break;
			case TYPE_PDC:
				pdcListBean = ParseData.parsePdcList(json);
				if (null != pdcListBean) {
					success = true;
				}
				break;
			case TYPE_SHOP:
				shopListBean = ParseData.parseShopList(json);
				if (null != shopListBean) {
					success = true;
				}
				break;
			case TYPE_QG:
				qiuGouListBean = ParseData.parseQiuGouList(json);
				if (null != qiuGouListBean) {
					success = true;
				}
				break;
			default:
				break;
			}
		} else {
			success = false;
		}
		return success;
	}

	/**
	 * Restores the previous button, then gives v white text. Position 0 gets the left shape, the
	 * position equal to linear_type's child count minus one gets the right shape, and any other
	 * position gets a plain colour.
	 */
	private void setSelectedStyle(View v, int position) {
		if (null != before) {
			before.setTextColor(getResources().getColor(
					R.drawable.tv_search_type));
			before.setBackgroundColor(getResources().getColor(
					R.drawable.transparent));
		}
		((Button) v)
				.setTextColor(getResources().getColor(R.drawable.white));
		if (position == 0) {
			v.setBackgroundResource(R.drawable.shape_search_type_left);
		} else if (position == linear_type.getChildCount() - 1) {
			v.setBackgroundResource(R.drawable.shape_search_type_right);
		} else {
			v.setBackgroundColor(getResources().getColor(
					R.drawable.btn_search_type));
		}
		// Stored last so that the next call can restore this button.
		before = (Button) v;
	}

	// Runs a search (type 0) or a delete request (type MSG_DELE_SUCCESS) off the UI thread.
	class DataRunnable implements Runnable {
		/**
		 * Either 0 for a search or MSG_DELE_SUCCESS for a delete; other values do nothing between
		 * the progress messages.
		 */
		private int type;
		/**
		 * The bean to delete; it is null for searches.
		 */
		private Object item;
		/**
		 * Delay in milliseconds before the request; 0 skips the sleep.
		 */
		private int sleep = 0;
		// the tab the search was made on
		private int tab = searchType;

		public DataRunnable(int type, int sleep) {
			this.type = type;
			this.sleep = sleep;
		}

		public DataRunnable(int type, int sleep, Object item) {
			this.type = type;
			this.sleep = sleep;
			this.item = item;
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
			// The progress show and dismiss are sent to pgHandler before and after every request,
			// including requests that fail or return nothing.
			pgHandler.sendEmptyMessage(MSG_PROGRESS_SHOW);
			String tempStr = "";
			switch (type) {
			case 0:
				tempStr = getDateFromHttp.obtainData(url_search, 10000, true);
				// The parser uses the tab the request was made on, so a tab changed in the
				// meantime never gets the JSON of another kind.
				if (parseJsonByType(tab, tempStr)) {
					// A failed fetch or parse posts nothing, so the shown results stay as they
					// are.
					dataHandler.sendEmptyMessage(MSG_ADDDATA);
				}
				break;
			case MSG_DELE_SUCCESS:
				tempStr = getDateFromHttp.obtainData(url_dele, 10000, true);
				// An empty response sends no message, so neither delete toast appears.
				if (!TextUtils.isEmpty(tempStr)) {
					Message msg = new Message();
					// The deleted item itself, not its position, so dataHandler removes that row
					// only while it is still shown.
					msg.obj = item;
					// Only a body exactly equal to "ok" counts as success; any other non-empty
					// body is reported as failure.
					if (tempStr.equals("ok")) {
						msg.what = MSG_DELE_SUCCESS;
					} else {
						msg.what = MSG_DELE_FAILED;
					}
					dataHandler.sendMessage(msg);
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// For the list view, searchType decides which bean type the clicked item is cast to and
		// which detail activity opens. Any grid click is treated as a product.
		if (parent.getId() == R.id.listview) {
			switch (searchType) {
			case TYPE_NEWS:
				NewsItemBean newsBean = (NewsItemBean) parent
						.getItemAtPosition(position);
				intent = new Intent(getActivity(), NewsDetailActivity.class);
				intent.putExtra("id", newsBean.getId());
				break;
			case TYPE_SHOP:
				ShopItemBean shopBean = (ShopItemBean) parent
						.getItemAtPosition(position);
				intent = new Intent(getActivity(), ShopDetailActivity.class);
				intent.putExtra("type", 2);
				intent.putExtra("id", shopBean.getId());
				break;
			case TYPE_QG:
				QiuGouItemBean qiuGouBean = (QiuGouItemBean) parent
						.getItemAtPosition(position);
				intent = new Intent(getActivity(), QiuGouDetailActivity.class);
				intent.putExtra("id", qiuGouBean.getId());
				break;
			default:
				break;
			}
			if (null != intent) {
				startActivity(intent);
			}
		} else if (parent.getId() == R.id.gridview) {
			PdcItemBean pdcBean = (PdcItemBean) parent
					.getItemAtPosition(position);
			intent = new Intent(getActivity(), ProductDetailActivity.class);
			intent.putExtra("id", pdcBean.getId());
			startActivity(intent);
		}
	}

	/**
	 * Builds the delete URL from the saved user_id and the product's id, then runs the request on
	 * a new thread.
	 */
	private ProductListAdapter.AdapterInterface clickListenerInterface = new ProductListAdapter.AdapterInterface() {

		@Override
		public void click(int position, int type, PdcItemBean bean) {
			url_dele = InterfaceValues
					.createURL("indexproduct_del.php")
					+ "&uid="
					+ new SaveInfoService(getActivity()).getData("user_id") + "&id=" + bean.getId();
			// MSG_DELE_SUCCESS selects DataRunnable's delete branch. The thread waits 150 ms before
			// it sends the request.
			new Thread(new DataRunnable(MSG_DELE_SUCCESS, 150, bean)).start();
		}
	};

	/**
	 * Same flow as the product callback, but it uses the buy-request delete endpoint and bean.
	 */
	private QiuGouListAdapter.AdapterInterface clickListenerInterfaceQiuGou = new QiuGouListAdapter.AdapterInterface() {

		@Override
		public void click(int position, int type, QiuGouItemBean bean) {
			url_dele = InterfaceValues.createURL("indexbuy_del.php") + "&uid="
					+ new SaveInfoService(getActivity()).getData("user_id") + "&id=" + bean.getId();
			new Thread(new DataRunnable(MSG_DELE_SUCCESS, 150, bean)).start();
		}
	};

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that constructs the fragment, and handleMessage runs there.
	 */
	private Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ADDDATA:
				addData(0);
				break;
			case MSG_DELE_SUCCESS:
				ToastUtil.showToast("删除成功！", getActivity());
				// The row is removed from whichever list matches the current searchType, if that
				// list still holds it. Only the product and buy-request tabs have delete actions.
				switch (searchType) {
				case TYPE_PDC:
					// List.remove(Object) matches by equals and removes the first match; the
					// adapter is refreshed only when something was removed.
					if (list_pdc != null && list_pdc.remove(msg.obj)) {
						pdcListAdapter.notifyDataSetChanged();
					}
					break;
				case TYPE_QG:
					if (list_qg != null && list_qg.remove(msg.obj)) {
						qiuGouListAdapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
				break;
			case MSG_DELE_FAILED:
				// The failure text depends on the current tab; on the news or shop tab nothing is
				// shown.
				switch (searchType) {
				case TYPE_PDC:
					ToastUtil.showToast("删除失败\n您只能删除自己发布的产品！",
							getActivity());
					break;
				case TYPE_QG:
					ToastUtil.showToast("删除失败\n您只能删除自己发布的求购信息！",
							getActivity());
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	};
}
