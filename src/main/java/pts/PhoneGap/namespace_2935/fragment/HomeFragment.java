/*
 * Builds the home screen: a news list whose header holds an image carousel, five tile buttons, a
 * row of news-category labels and a search bar, all filled from server responses. init() finds the
 * views and starts two worker threads. Each DataRunnable fetches and parses one response into a
 * shared field (homeBean, typeList_zixun or lists) and posts a message to dataHandler, which
 * updates the views on the main thread. Pull-down and pull-up refresh follow the same path, with
 * the page number carried in url_home. Taps on tiles, carousel images and labels read values
 * stored in view tags to choose which screen or web page to open.
 */
package pts.PhoneGap.namespace_2935.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import pts.PhoneGap.namespace_2935.MainActivity;
import pts.PhoneGap.namespace_2935.NewsDetailActivity;
import pts.PhoneGap.namespace_2935.NewsListActivity;
import pts.PhoneGap.namespace_2935.ProductListActivity;
import pts.PhoneGap.namespace_2935.R;
import pts.PhoneGap.namespace_2935.ShopDetailActivity;
import pts.PhoneGap.namespace_2935.ShopListActivity;
import pts.PhoneGap.namespace_2935.SortActivity;
import pts.PhoneGap.namespace_2935.adapter.HomeNewsListAdapter;
import pts.PhoneGap.namespace_2935.control.GetDateFromHttp;
import pts.PhoneGap.namespace_2935.control.ParseData;
import pts.PhoneGap.namespace_2935.control.SaveInfoService;
import pts.PhoneGap.namespace_2935.control.StringUtils;
import pts.PhoneGap.namespace_2935.control.ToastUtil;
import pts.PhoneGap.namespace_2935.data.BannerItemBean;
import pts.PhoneGap.namespace_2935.data.FragmentType;
import pts.PhoneGap.namespace_2935.data.HomeBean;
import pts.PhoneGap.namespace_2935.data.InterfaceValues;
import pts.PhoneGap.namespace_2935.data.NewsItemBean;
import pts.PhoneGap.namespace_2935.data.TypeItem;
import pts.PhoneGap.namespace_2935.widget.PullToRefreshView;
import pts.PhoneGap.namespace_2935.widget.ScrollImageView;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, ScrollImageView.CurrentItemClickListener,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	/**
	 * Message codes double as DataRunnable job types. The two dismiss codes are posted only when a
	 * refresh request yields nothing, to close the pull indicator.
	 */
	public static final int MSG_HEAD_DISMISS = 1;
	public static final int MSG_FOOT_DISMISS = 2;

	public static final int MSG_LOAD = 6;
	public static final int MSG_MORE = 7;
	public static final int MSG_REFRESH = 8;

	public static final int MSG_TOP = 5;
	public static final int MSG_LOAD_SORT = 9;

	private DisplayMetrics displayMetrics;
	private ImageView iv_left;
	private ImageView iv_right;
	private ImageView iv_title;
	private TextView tv_title;
	private ListView listView;

	private HomeNewsListAdapter mNewsListAdapter;
	private Intent intent = null;
	private Bundle bundle = null;
	/**
	 * Page number sent as p to index_xin.php. 0 is the first page; footer refresh raises it and
	 * header refresh resets it.
	 */
	private int page = 0;

	private GetDateFromHttp getDateFromHttp;
	private String url_type_zixun;

	/**
	 * Rebuilt whenever page changes. Worker threads read it when they run, so it must be set
	 * before the thread starts.
	 */
	private String url_home;
	/**
	 * Static, so it outlives this fragment. The MSG_TOP job writes it, and both the label builder
	 * and NewsTypeClickListener read it.
	 */
	public static List<TypeItem> typeList_zixun;
	/**
	 * Sub-categories from the last fenlei_product.php response, or null. The worker sets it and
	 * the handler reads it under MSG_LOAD_SORT.
	 */
	private List<TypeItem> lists = null;
	/**
	 * Backing list handed to HomeNewsListAdapter, so the adapter sees every add or clear made
	 * here. It changes only in handler code on the main thread, followed by notifyDataSetChanged.
	 */
	public static List<NewsItemBean> list = new ArrayList<NewsItemBean>();
	/**
	 * Most recent parsed home response. Each load, more and refresh job overwrites it, and the
	 * handler reads it when that job's message arrives.
	 */
	private HomeBean homeBean;
	private ScrollImageView mScrollImageView;
	private PullToRefreshView refreshView;
	private ImageLoader imageLoader;
	private SaveInfoService saveInfoService;

	/**
	 * Built in switchByView just before the MSG_LOAD_SORT thread starts, and read by that thread.
	 */
	private String sort_url;
	/**
	 * Name, id and link type of the tapped tile. The six-argument DataRunnable constructor writes
	 * them, and the handler reads them back when choosing the screen to open.
	 */
	private String title, id, type;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here rather than in onCreateView because init needs getView(), which returns the
		// inflated root only after onCreateView has returned.
		init();
	}

	@Override
	void init() {
		displayMetrics = getResources().getDisplayMetrics();
		getDateFromHttp = new GetDateFromHttp(getActivity());
		saveInfoService = new SaveInfoService(getActivity());
		url_type_zixun = InterfaceValues.createURL("article_json.php");
		url_home = InterfaceValues.createURL("index_xin.php")
				+ "&p=" + page;
		imageLoader = ImageLoader.getInstance();
		listView = (ListView) getView().findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		iv_left = (ImageView) getView().findViewById(R.id.iv_title_left);
		iv_right = (ImageView) getView().findViewById(R.id.iv_title_right);
		tv_title = (TextView) getView().findViewById(R.id.tv_title);
		iv_title = (ImageView) getView().findViewById(R.id.iv_title);
		// The header layout is inflated on its own and added as a ListView header, so the
		// carousel, tiles and labels scroll together with the news items.
		View top_view = LayoutInflater.from(getActivity()).inflate(
				R.layout.home_layout, null);
		mScrollImageView = (ScrollImageView) top_view
				.findViewById(R.id.scrollimage);
		linear_news_type = (LinearLayout) top_view
				.findViewById(R.id.linear_news_type);

		linear_search = (LinearLayout) top_view
				.findViewById(R.id.linear_search);
		relative_1 = (RelativeLayout) top_view.findViewById(R.id.relative_1);
		relative_2 = (RelativeLayout) top_view.findViewById(R.id.relative_2);
		relative_3 = (RelativeLayout) top_view.findViewById(R.id.relative_3);
		relative_4 = (RelativeLayout) top_view.findViewById(R.id.relative_4);
		relative_5 = (RelativeLayout) top_view.findViewById(R.id.relative_5);
		tv_b1 = (TextView) top_view.findViewById(R.id.tv_b1);
		tv_b2 = (TextView) top_view.findViewById(R.id.tv_b2);
		tv_b3 = (TextView) top_view.findViewById(R.id.tv_b3);
		tv_b4 = (TextView) top_view.findViewById(R.id.tv_b4);
		tv_b5 = (TextView) top_view.findViewById(R.id.tv_b5);
		tv_s1 = (TextView) top_view.findViewById(R.id.tv_s1);
		tv_s2 = (TextView) top_view.findViewById(R.id.tv_s2);
		tv_s3 = (TextView) top_view.findViewById(R.id.tv_s3);
		tv_s4 = (TextView) top_view.findViewById(R.id.tv_s4);
		tv_s5 = (TextView) top_view.findViewById(R.id.tv_s5);
		iv_1 = (ImageView) top_view.findViewById(R.id.iv_1);
		iv_2 = (ImageView) top_view.findViewById(R.id.iv_2);
		iv_3 = (ImageView) top_view.findViewById(R.id.iv_3);
		iv_4 = (ImageView) top_view.findViewById(R.id.iv_4);
		iv_5 = (ImageView) top_view.findViewById(R.id.iv_5);
		// Added before any adapter is set. Older ListView versions refuse addHeaderView after
		// setAdapter, and the adapter only arrives with the first MSG_LOAD.
		listView.addHeaderView(top_view);

		tv_title.setVisibility(View.GONE);
		iv_title.setImageResource(R.drawable.logo);
		iv_title.setVisibility(View.VISIBLE);
		iv_left.setImageDrawable(getResources().getDrawable(
				R.drawable.home_bar_member_button));
		iv_right.setImageDrawable(getResources().getDrawable(
				R.drawable.home_bar_column_button));

		// Keeps the carousel at a 640:310 ratio of the screen width. On a 1080-pixel-wide screen
		// that is 1080 * 310 / 640 = 523 pixels after integer division.
		mScrollImageView.getLayoutParams().height = displayMetrics.widthPixels
				* 310 / 640;
		mScrollImageView
				.setSelectedDrawableColor(getResources().getColor(R.drawable.yellow));
		mScrollImageView.setUnSelectDrawableColor(getResources().getColor(
				R.drawable.white));

		// Each tile is a third of the screen width plus 5 scaled pixels. The width is divided as
		// an int first, so 1080 pixels at scaledDensity 3.0 gives 360 + 15 = 375.
		relative_1.getLayoutParams().height = (int) (displayMetrics.widthPixels
				/ 3 + displayMetrics.scaledDensity * 5);
		relative_2.getLayoutParams().height = (int) (displayMetrics.widthPixels
				/ 3 + displayMetrics.scaledDensity * 5);
		relative_3.getLayoutParams().height = (int) (displayMetrics.widthPixels
				/ 3 + displayMetrics.scaledDensity * 5);
		relative_4.getLayoutParams().height = (int) (displayMetrics.widthPixels
				/ 3 + displayMetrics.scaledDensity * 5);
		relative_5.getLayoutParams().height = (int) (displayMetrics.widthPixels
				/ 3 + displayMetrics.scaledDensity * 5);
		mScrollImageView.setCurrentClickListener(this);
		iv_left.setOnClickListener(this);
		iv_right.setOnClickListener(this);
		linear_search.setOnClickListener(this);
		relative_1.setOnClickListener(this);
		relative_2.setOnClickListener(this);
		relative_3.setOnClickListener(this);
		relative_4.setOnClickListener(this);
		relative_5.setOnClickListener(this);

		refreshView = (PullToRefreshView) getView().findViewById(
				R.id.refreshview);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);

		// Home content and news categories load on separate threads, so their messages may reach
		// dataHandler in either order. Each case updates different views.
		new Thread(new DataRunnable(MSG_LOAD, 0, false)).start();
		new Thread(new DataRunnable(MSG_TOP, 0, false)).start();
	}

	@Override
	void addData(int type) {

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// page is advanced before the request and rolled back when the request fails, so the
		// next pull asks for the same page again.
		page++;
		url_home = InterfaceValues.createURL("index_xin.php")
				+ "&p=" + page;
		new Thread(new DataRunnable(MSG_MORE, 0, false)).start();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Back to the first page. The MSG_REFRESH result replaces the whole list rather than
		// appending to it.
		page = 0;
		url_home = InterfaceValues.createURL("index_xin.php")
				+ "&p=" + page;
		new Thread(new DataRunnable(MSG_REFRESH, 0, false)).start();
	}

	/**
	 * Receives every worker result on the main thread. Each case takes its data from the shared
	 * fields the worker filled.
	 */
	private Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_HEAD_DISMISS:
				refreshView.onHeaderRefreshComplete();
				break;
			case MSG_FOOT_DISMISS:
				refreshView.onFooterRefreshComplete();
				break;
			case MSG_TOP:
				addDataZiXunType(typeList_zixun);
				break;
			case MSG_LOAD:
				if (homeBean != null) {
					addDataBanner(homeBean.getList_banner());
					addDataButtons(homeBean.getList_banner2());
					addDataNewsList(msg.what, homeBean.getList_news());
					try {
						String color = homeBean.getBgcolor();
						// A background color may come from the server with or without a leading
						// '#'. Both "#ff0000" and "ff0000" give the same color. A malformed value
						// leaves the default background.
						if(!TextUtils.isEmpty(color)){
							if (color.trim().startsWith("#")) {
								linear_search.setBackgroundColor(Color.parseColor(color.trim()));
							} else {
								linear_search.setBackgroundColor(Color.parseColor("#"+color.trim()));
							}
						}
					} catch (NullPointerException e) {
					} catch (IllegalArgumentException e) {
					}
				}
				break;
			case MSG_MORE:
				// The indicator closes first, so it closes even when homeBean holds nothing to
				// add.
				refreshView.onFooterRefreshComplete();
				if (homeBean != null) {
					addDataNewsList(msg.what, homeBean.getList_news());
				}
				break;
			case MSG_REFRESH:
				refreshView.onHeaderRefreshComplete();
				if (homeBean != null) {
					addDataNewsList(msg.what, homeBean.getList_news());
				}
				break;
			case MSG_LOAD_SORT:
				// A tile with sub-categories opens SortActivity with them. The cast throws
				// ClassCastException if the parsed list is not Serializable.
				if (lists != null && lists.size() > 0) {
					intent = new Intent(getActivity(), SortActivity.class);
					intent.putExtra("title", title);
					intent.putExtra("list", (Serializable) lists);
					intent.putExtra("type", type);
					startActivity(intent);
				} else {
					// This path runs when no sub-categories came back. A type that matches none of
					// the three values has no list screen, so nothing is opened.
					if (type.equals("member_opt")) {
						intent = new Intent(getActivity(),
								ShopListActivity.class);
					} else if (type.equals("news_opt")) {
						intent = new Intent(getActivity(),
								NewsListActivity.class);
					} else if (type.equals("gongsi_opt")) {
						intent = new Intent(getActivity(),
								ProductListActivity.class);
						intent.putExtra("type", ProductListActivity.TYPE_PDCTYPE);
					} else {
						break;
					}
					// Example: type "news_opt" with id "12" and no sub-categories opens
					// NewsListActivity with id "12".
					intent.putExtra("id", id);
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds one clickable label per category. Each is a quarter of the screen wide (270 pixels at
	 * 1080) and is tagged with the category id and its index in the list.
	 */
	private void addDataZiXunType(List<TypeItem> list) {
		if (list != null && list.size() > 0) {
			TextView tView;
			TypeItem item;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					displayMetrics.widthPixels / 4, LinearLayout.LayoutParams.MATCH_PARENT);
			for (int i = 0; i < list.size(); i++) {
				item = list.get(i);
				tView = new TextView(getActivity());
				tView.setLayoutParams(params);
				tView.setTextColor(getResources().getColor(R.drawable.black));
				tView.setTextSize(12);
				tView.setText(item.getName());
				tView.setTag(R.string.tag_id, item.getPtsid());
				// The index lets NewsTypeClickListener find the category's sub-list in
				// typeList_zixun.
				tView.setTag(R.integer.tag_pos, i);
				tView.setGravity(Gravity.CENTER);
				tView.setBackgroundResource(R.drawable.selector_typelist_1);
				tView.setOnClickListener(new NewsTypeClickListener());
				linear_news_type.addView(tView);
			}
		}
	}

	/**
	 * 设置 轮播图的数据
	 * 
	 * @param list
	 */
	private void addDataBanner(List<BannerItemBean> list) {
		// A null list leaves the carousel unchanged; an empty one passes an empty image list to
		// it.
		if (list != null) {
			BannerItemBean itemBean;
			List<ImageView> list_imgs = new ArrayList<ImageView>();
			ImageView iv;
			ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			for (int i = 0; i < list.size(); i++) {
				itemBean = list.get(i);
				iv = new ImageView(getActivity());
				iv.setLayoutParams(params1);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				if (!TextUtils.isEmpty(itemBean.getThumbnail())) {
					imageLoader.displayImage(itemBean.getThumbnail(), iv);
				}
				// Link type "0" stores a screen name and id for switchByBanner, and "1" stores a
				// web address. Any other value leaves only the type tag, so a tap does nothing.
				iv.setTag(R.string.tag_type, itemBean.getLurl());
				if (itemBean.getLurl().contentEquals("0")) {
					iv.setTag(R.string.tag_url, itemBean.getUrl_name());
					iv.setTag(R.string.tag_id, itemBean.getUrl_id());
				} else if (itemBean.getLurl().contentEquals("1")) {
					iv.setTag(R.string.tag_url, itemBean.getUrl());
				}
				list_imgs.add(iv);
			}
			mScrollImageView.addData(list_imgs);
		}
	}

	/**
	 * Title and subtitle views of the five tiles, numbered in the order addDataButtons fills them.
	 */
	private TextView tv_b1;
	private TextView tv_b2;
	private TextView tv_b3;
	private TextView tv_b4;
	private TextView tv_b5;
	private TextView tv_s1;
	private TextView tv_s2;
	private TextView tv_s3;
	private TextView tv_s4;
	private TextView tv_s5;

	private ImageView iv_1;
	private ImageView iv_2;
	private ImageView iv_3;
	private ImageView iv_4;
	private ImageView iv_5;

	private LinearLayout linear_news_type;
	private LinearLayout linear_search;
	private RelativeLayout relative_1;
	private RelativeLayout relative_2;
	private RelativeLayout relative_3;
	private RelativeLayout relative_4;
	private RelativeLayout relative_5;

	/**
	 * 设置 首页按钮的数据
	 * 
	 * @param list
	 */
	private void addDataButtons(List<BannerItemBean> list) {
		if (list != null) {
			BannerItemBean itemBean;
			// Item i fills tile i+1 and items past the fifth are ignored. Tiles without an item
			// get no tags, so switchByView does nothing for them.
			for (int i = 0; i < list.size(); i++) {
				itemBean = list.get(i);
				switch (i) {
				case 0:
					addDataBtnItem(itemBean, tv_b1, tv_s1, iv_1, relative_1);
					break;
				case 1:
					addDataBtnItem(itemBean, tv_b2, tv_s2, iv_2, relative_2);
					break;
				case 2:
					addDataBtnItem(itemBean, tv_b3, tv_s3, iv_3, relative_3);
					break;
				case 3:
					addDataBtnItem(itemBean, tv_b4, tv_s4, iv_4, relative_4);
					break;
				case 4:
					addDataBtnItem(itemBean, tv_b5, tv_s5, iv_5, relative_5);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 设置 单个按钮
	 * 
	 * @param itemBean
	 * @param tv_title
	 * @param tv_digist
	 * @param iv_icon
	 * @param relative
	 */
	private void addDataBtnItem(final BannerItemBean itemBean,
			TextView tv_title, TextView tv_digist, ImageView iv_icon,
			RelativeLayout relative) {
		if (itemBean != null) {
			tv_title.setText(itemBean.getTitle());
			tv_digist.setText(itemBean.getInstructions());
			if (!TextUtils.isEmpty(itemBean.getThumbnail())) {
				imageLoader.displayImage(itemBean.getThumbnail(), iv_icon);
			}
			// Same '#' handling as the search bar color. An unparsable value is caught and the
			// tile keeps its layout background.
			String color = itemBean.getColor();
			try {
				if(!TextUtils.isEmpty(color)){
					if (color.trim().startsWith("#")) {
						relative.setBackgroundColor(Color.parseColor(color.trim()));
					} else {
						relative.setBackgroundColor(Color.parseColor("#"+color.trim()));
					}
				}
			} catch (IllegalArgumentException e) {
			}
			// Unlike banners, tiles also store the subtitle under tag_name. switchByView requires
			// it and passes it on as the title of the next screen.
			relative.setTag(R.string.tag_type, itemBean.getLurl());
			if (itemBean.getLurl().contentEquals("0")) {
				relative.setTag(R.string.tag_url, itemBean.getUrl_name());
				relative.setTag(R.string.tag_id, itemBean.getUrl_id());
				relative.setTag(R.string.tag_name, itemBean.getInstructions());
			} else if (itemBean.getLurl().contentEquals("1")) {
				relative.setTag(R.string.tag_url, itemBean.getUrl());
			}
		}
	}

	/**
	 * 设置 新闻列表数据
	 * 
	 * @param type
	 * @param lists
	 */
	private void addDataNewsList(int type, List<NewsItemBean> lists) {
		// The check is on the static field list, never the lists parameter; that field is
		// initialised at declaration and never reassigned, so this test is always true. Because
		// list is static, items from an earlier instance of this fragment stay in it until
		// MSG_LOAD clears them.
		if (list != null) {
			switch (type) {
			case MSG_LOAD:
				// The adapter is created only once per fragment. A re-created fragment starts the
				// static list afresh with the first page.
				if (mNewsListAdapter == null) {
					list.clear();
					if (lists != null && lists.size() > 0) {
						for (NewsItemBean newsItemBean : lists) {
							list.add(newsItemBean);
						}
					}
					mNewsListAdapter = new HomeNewsListAdapter(getActivity(),
							list);
					listView.setAdapter(mNewsListAdapter);
				}
				break;
			// Appends a page only after the first load has created the adapter. An empty page
			// shows a last-page toast instead, and page keeps its raised value.
			case MSG_MORE:
				if (mNewsListAdapter != null) {
					if (lists != null && lists.size() > 0) {
						for (NewsItemBean newsItemBean : lists) {
							list.add(newsItemBean);
						}
						mNewsListAdapter.notifyDataSetChanged();
					} else {
						ToastUtil.showToast("已经是最后一页", getActivity());
					}
				}
				break;
			case MSG_REFRESH:
				if (mNewsListAdapter != null) {
					// A pull-down refresh clears the old items before adding page 0, and the view
					// is told even when the new page is empty.
					list.clear();
					if (lists != null && lists.size() > 0) {
						for (NewsItemBean newsItemBean : lists) {
							list.add(newsItemBean);
						}
					}
					mNewsListAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			// A saved token decides whether the left button opens the member screen or the login
			// screen. Both pass flag 1.
			if (!TextUtils.isEmpty(saveInfoService.getData("token"))) {
				bundle = new Bundle();
				bundle.putString("title",
						getResources().getString(R.string.member_title));
				bundle.putInt("flag", 1);
				((MainActivity) getActivity()).switchContentFragment(
						FragmentType.TYPE_MEMBER, bundle);
			} else {
				bundle = new Bundle();
				bundle.putString("title",
						getResources().getString(R.string.login_title));
				bundle.putInt("flag", 1);
				((MainActivity) getActivity()).switchContentFragment(
						FragmentType.TYPE_LOGIN, bundle);
			}
			break;
		case R.id.iv_title_right:
			toggle();
			break;
		case R.id.linear_search:
			bundle = new Bundle();
			bundle.putString("title",
					getResources().getString(R.string.search_title));
			bundle.putInt("flag", 1);
			((MainActivity) getActivity()).switchContentFragment(
					FragmentType.TYPE_SEARCH, bundle);
			break;
		case R.id.relative_1:
		// All five tiles share one path; what they open depends only on their tags.
		case R.id.relative_2:
		case R.id.relative_3:
		case R.id.relative_4:
		case R.id.relative_5:
			switchByView(v);
			break;
		default:
			break;
		}
	}

	/**
	 * Handles carousel taps. For link type "0", only the name "gongsi_opt" opens a screen:
	 * ShopDetailActivity with the id and type 2, skipped when the id is "0".
	 */
	public void switchByBanner(View v) {
		if (v.getTag(R.string.tag_type) != null) {
			if (String.valueOf(v.getTag(R.string.tag_type)).contentEquals("0")) {
				if (v.getTag(R.string.tag_url) != null) {
					String type = String.valueOf(v.getTag(R.string.tag_url));
					if (v.getTag(R.string.tag_id) != null) {
						Intent intent = null;
						if (type.equals("gongsi_opt")) {
							intent = new Intent(getActivity(),
									ShopDetailActivity.class);
						}
						if (intent != null) {
							if (v.getTag(R.string.tag_id) != null) {
								String id = String.valueOf(v
										.getTag(R.string.tag_id));
								if (!id.equals("0")) {
									intent.putExtra("id", id);
									intent.putExtra("type", 2);
									startActivity(intent);
								}
							}
						}
					}
				}
			} else if (String.valueOf(v.getTag(R.string.tag_type)).contentEquals(
					"1")) {
				try {
					String url = String.valueOf(v.getTag(R.string.tag_url));
					if (!TextUtils.isEmpty(url) && StringUtils.isWebURL(url)) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						if (url.startsWith("www.")) {
							url = "http://" + url;
						}
						Uri content_url = Uri.parse(url);
						intent.setData(content_url);
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Handles tile taps. Type "0" loads sub-categories before opening anything: for id "7" and
	 * name "member_opt" the request ends in "&ptsid=7&name=member_opt", and the handler later
	 * picks SortActivity or a list screen.
	 */
	public void switchByView(View v) {
		if (v.getTag(R.string.tag_type) != null) {
			if (String.valueOf(v.getTag(R.string.tag_type)).contentEquals("0")) {
				if (v.getTag(R.string.tag_id) != null
						&& v.getTag(R.string.tag_name) != null) {
					if (v.getTag(R.string.tag_url) != null) {
						String type = String.valueOf(v
								.getTag(R.string.tag_url));
						String id = String.valueOf(v.getTag(R.string.tag_id));
						String title = String.valueOf(v
								.getTag(R.string.tag_name));
						sort_url = InterfaceValues
								.createURL("fenlei_product.php");
						sort_url = sort_url + "&ptsid=" + id + "&name=" + type;
						// The constructor stores title, id and type on this fragment right away,
						// on the main thread, before the worker starts.
						new Thread(new DataRunnable(MSG_LOAD_SORT, 0, false,
								title, id, type)).start();
					}
				}
			} else if (String.valueOf(v.getTag(R.string.tag_type)).contentEquals(
					"1")) {
				try {
					String url = String.valueOf(v.getTag(R.string.tag_url));
					if (!TextUtils.isEmpty(url) && StringUtils.isWebURL(url)) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						if (url.startsWith("www.")) {
							url = "http://" + url;
						}
						Uri content_url = Uri.parse(url);
						intent.setData(content_url);
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onCurrentClick(View currentView) {
		switchByBanner(currentView);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NewsItemBean itemBean = (NewsItemBean) parent.getItemAtPosition(position);
		// the header view has no news item behind it
		if (itemBean == null) {
			return;
		}
		Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
		intent.putExtra("id", itemBean.getId());
		startActivity(intent);
	}

	/**
	 * One background job per instance, chosen by types. sleep delays the start in milliseconds,
	 * and ishow asks for the progress indicator.
	 */
	private class DataRunnable implements Runnable {
		private int sleep = 0;
		private int types;
		private boolean ishow = true;

		public DataRunnable(int type, int sleep, boolean ishow) {
			this.types = type;
			this.sleep = sleep;
			this.ishow = ishow;
		}

		public DataRunnable(int type, int sleep, boolean ishow, String title,
				String id, String type2) {
			this.types = type;
			this.sleep = sleep;
			this.ishow = ishow;
			// Written to the outer fragment, not the runnable, because dataHandler reads them from
			// there.
			HomeFragment.this.title = title;
			HomeFragment.this.id = id;
			HomeFragment.this.type = type2;
		}

		@Override
		public void run() {
			// Each worker thread gets its own Looper before any work, and quits it before
			// Looper.loop() at the end, so every load's thread ends with it.
			// The data itself is delivered through dataHandler, which was created on the main
			// thread, so UI updates still run there.
			Looper.prepare();
			if (sleep > 0) {
				try {
					Thread.sleep(sleep);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (ishow) {
				pgHandler.sendEmptyMessage(MSG_PROGRESS_SHOW);
			}
			Message msg;
			String content = null;
			switch (types) {
			// Initial load. An empty or unparsable response posts nothing, and the header and list
			// stay as inflated.
			case MSG_LOAD:
				content = getDateFromHttp.obtainData(url_home,
						10000, true);
				if (!TextUtils.isEmpty(content)) {
					homeBean = ParseData.parseHomeBean(content);
					if (homeBean != null) {
						msg = dataHandler.obtainMessage();
						msg.what = MSG_LOAD;
						msg.obj = content;
						dataHandler.sendMessage(msg);
					}
				}
				break;
			case MSG_TOP:
				content = getDateFromHttp.obtainData(url_type_zixun,
						10000, false);
				if (!TextUtils.isEmpty(content)) {
					typeList_zixun = ParseData.parseTypeList(content);
					if (typeList_zixun != null) {
						msg = dataHandler.obtainMessage();
						msg.what = MSG_TOP;
						msg.obj = content;
						dataHandler.sendMessage(msg);
					}
				}
				break;
			case MSG_MORE:
				content = getDateFromHttp.obtainData(url_home,
						10000, true);
				if (!TextUtils.isEmpty(content)) {
					homeBean = ParseData.parseHomeBean(content);
					if (homeBean != null) {
						msg = dataHandler.obtainMessage();
						msg.what = MSG_MORE;
						msg.obj = content;
						dataHandler.sendMessage(msg);
						break;
					}
				}
				// Reached only when the response was empty or unparsable; a success breaks out
				// above.
				page--;
				dataHandler.sendEmptyMessage(MSG_FOOT_DISMISS);
				break;
			case MSG_REFRESH:
				content = getDateFromHttp.obtainData(url_home,
						10000, true);
				if (!TextUtils.isEmpty(content)) {
					homeBean = ParseData.parseHomeBean(content);
					if (homeBean != null) {
						msg = dataHandler.obtainMessage();
						msg.what = MSG_REFRESH;
						msg.obj = content;
						dataHandler.sendMessage(msg);
						break;
					}
				}
				// Without this, a failed refresh would leave the header indicator open, since
				// MSG_REFRESH closes it only on success.
				dataHandler.sendEmptyMessage(MSG_HEAD_DISMISS);
				break;
			case MSG_LOAD_SORT:
				content = getDateFromHttp.obtainData(sort_url,
						10000, false);
				// lists is reset first, so an empty or failed response never opens SortActivity
				// with the sub-list from an earlier tap.
				lists = null;
				if (!TextUtils.isEmpty(content)) {
					lists = ParseData.parseTypeList(content);
				}
				// Posted even on failure, so the handler can still fall back to a list screen for
				// the tapped tile.
				msg = dataHandler.obtainMessage();
				msg.what = MSG_LOAD_SORT;
				msg.obj = content;
				dataHandler.sendMessage(msg);
				break;
			default:
				break;
			}
			// Sent on every path, including those that skipped the show step.
			pgHandler.sendEmptyMessage(MSG_PROGRESS_DISMISS);
			Looper.myLooper().quit();
			Looper.loop();
		}
	}

	/**
	 * 资讯类别点击事件
	 */
	private class NewsTypeClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// pos indexes typeList_zixun, so it relies on that static list still being the one the
			// labels were built from.
			int pos = (Integer) v.getTag(R.integer.tag_pos);
			String id = String.valueOf(v.getTag(R.string.tag_id));
			if (typeList_zixun != null && typeList_zixun.size() > 0) {
				TypeItem item = typeList_zixun.get(pos);
				// A category with sub-categories opens SortActivity as "news_opt"; one without
				// opens NewsListActivity for its id. Nothing opens while typeList_zixun is null or
				// empty.
				if (item.getList() != null && item.getList().size() > 0) {
					intent = new Intent(getActivity(), SortActivity.class);
					intent.putExtra("title", ((TextView)v).getText());
					intent.putExtra("list", (Serializable) typeList_zixun.get(pos).getList());
					intent.putExtra("type", "news_opt");
					startActivity(intent);
				} else {
					intent = new Intent(getActivity(), NewsListActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("title", ((TextView)v).getText());
					startActivity(intent);
				}
			}
		}
	}
}
