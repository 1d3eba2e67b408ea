/*
 * Shows two expandable category trees, one for products and one for purchase requests. Each tree
 * is fetched as JSON from its own URL on a worker thread and cached in its own database row.
 * DataRunnable fetches and parses the content, then messages dataHandler. On success, dataHandler
 * rebuilds the list through addData and saves the raw text through saveDataToNative. On an empty
 * or unparsable response, it falls back to readDataFromNative. The tab buttons share mCurBtn and
 * mBefBtn to track which one is highlighted. Tree clicks expand or collapse nodes, and a leaf
 * click opens the matching list activity.
 */
package pts.PhoneGap.namespace_2935.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pts.PhoneGap.namespace_2935.MainActivity;
import pts.PhoneGap.namespace_2935.ProductListActivity;
import pts.PhoneGap.namespace_2935.PublishBuyActivity;
import pts.PhoneGap.namespace_2935.PublishSupplyActivity;
import pts.PhoneGap.namespace_2935.QiuGouListActivity;
import pts.PhoneGap.namespace_2935.R;
import pts.PhoneGap.namespace_2935.control.ChangeTypeListToElementList;
import pts.PhoneGap.namespace_2935.control.GetDateFromHttp;
import pts.PhoneGap.namespace_2935.control.ParseData;
import pts.PhoneGap.namespace_2935.control.SaveInfoService;
import pts.PhoneGap.namespace_2935.control.StringUtils;
import pts.PhoneGap.namespace_2935.data.FragmentType;
import pts.PhoneGap.namespace_2935.data.InterfaceValues;
import pts.PhoneGap.namespace_2935.data.TypeItem;
import pts.PhoneGap.namespace_2935.database.DBAdapter;
import pts.PhoneGap.namespace_2935.treelist.Element;
import pts.PhoneGap.namespace_2935.treelist.TreeViewAdapter;

public class ProductFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * btn_pdc and btn_qg switch between the two lists; btn_fb starts publishing, either directly
	 * or through the choice dialog.
	 */
	private Button btn_pdc, btn_qg, btn_fb;
	private ListView list_pdc, list_qg;
	private ImageView iv_left, iv_right;
	private TextView tv_title;
	private LayoutInflater inflater;
	private GetDateFromHttp getDateFromHttp;
	private String url_pdc_type, url_qg_type;
	/**
	 * Assigned on worker threads (fetch or cache read) before the matching MSG_ADDDATA message is
	 * sent, and read later inside addData's posted runnable.
	 */
	private List<TypeItem> typeList_pdc, typeList_qg;
	/**
	 * Each pair feeds one TreeViewAdapter as its first and second constructor arguments, and they
	 * are replaced on every rebuild.
	 */
	private ArrayList<Element> elements_pdc = new ArrayList<Element>();
	private ArrayList<Element> element_total_pdc = new ArrayList<Element>();
	private ArrayList<Element> elements_qg = new ArrayList<Element>();
	private ArrayList<Element> element_total_qg = new ArrayList<Element>();
	/**
	 * A null adapter means that list has never been filled; onClick uses this to decide whether to
	 * start a fetch, and addData creates the adapter only once.
	 */
	private TreeViewAdapter treeViewAdapter_pdc, treeViewAdapter_qg;
	private DBAdapter dbAdapter;
	private Intent intent;
	private SaveInfoService saveInfoService;
	/**
	 * Message codes for dataHandler: 1 and 2 rebuild a list, 3 and 5 read a cache row, 4 and 6
	 * save the String carried in msg.obj.
	 */
	public static final int MSG_ADDDATA_PDC = 1;
	public static final int MSG_ADDDATA_QG = 2;
	public static final int MSG_GETDATA_NATIVE_PDC = 3;
	public static final int MSG_SAVEDATA_NATIVE_PDC = 4;
	public static final int MSG_GETDATA_NATIVE_QG = 5;
	public static final int MSG_SAVEDATA_NATIVE_QG = 6;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the view is attached by the fragment framework after it is
		// returned.
		View view = inflater.inflate(R.layout.fragment_product, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init runs here rather than in onCreateView because it calls getView(), which is only set
		// once onCreateView has returned.
		init();
	}

	@Override
	void init() {
		inflater = LayoutInflater.from(getActivity());
		getDateFromHttp = new GetDateFromHttp(getActivity());
		url_pdc_type = InterfaceValues.createURL("product_json.php");
		url_qg_type = InterfaceValues.createURL("buy_json.php");
		dbAdapter = new DBAdapter(getActivity());
		saveInfoService = new SaveInfoService(getActivity());
		iv_left = (ImageView) getView().findViewById(R.id.iv_title_left);
		iv_right = (ImageView) getView().findViewById(R.id.iv_title_right);
		tv_title = (TextView) getView().findViewById(R.id.tv_title);
		btn_pdc = (Button) getView().findViewById(R.id.btn_1);
		btn_qg = (Button) getView().findViewById(R.id.btn_2);
		btn_fb = (Button) getView().findViewById(R.id.btn_3);
		list_pdc = (ListView) getView().findViewById(R.id.listview_1);
		list_qg = (ListView) getView().findViewById(R.id.listview_2);

		// The left title icon is hidden; the right icon is repurposed to call toggle().
		iv_left.setVisibility(View.INVISIBLE);
		iv_right.setImageDrawable(getResources().getDrawable(
				R.drawable.home_bar_column_button));
		iv_right.setOnClickListener(this);
		btn_pdc.setOnClickListener(this);
		btn_qg.setOnClickListener(this);
		btn_fb.setOnClickListener(this);
		list_pdc.setOnItemClickListener(this);
		list_qg.setOnItemClickListener(this);
		// 默认显示产品列表
		onClick(btn_pdc);
		// Called after the default tab is selected, so the title text overrides whatever btn_pdc
		// showed before.
		setTitle();
	}

	/**
	 * A missing arguments Bundle and an empty "title" both fall back to product_title; the chosen
	 * text goes to both the header and the product tab button.
	 */
	public void setTitle() {
		if (getArguments() != null) {
			String title = getArguments().getString("title");
			if (StringUtils.isEmpty(title)) {
				tv_title.setText(getResources().getString(R.string.product_title));
				btn_pdc.setText(getResources().getString(R.string.product_title));
			} else {
				tv_title.setText(title);
				btn_pdc.setText(title);
			}
		} else {
			tv_title.setText(getResources().getString(R.string.product_title));
			btn_pdc.setText(getResources().getString(R.string.product_title));
		}
	}

	/**
	 * 填充数据
	 * */
	@Override
	void addData(int type) {
		// Type 0 targets the product list and 1 the purchase-request list; any other value does
		// nothing.
		switch (type) {
		case 0:
			// The list is rebuilt inside post() so the adapter is created or updated on the UI
			// thread. The first call creates the adapter; later calls refresh it through update.
			list_pdc.post(new Runnable() {

				@Override
				public void run() {
					// Parsing happens inside the runnable, so it uses whatever typeList_pdc holds
					// when the UI thread runs it, not when addData was called.
					elements_pdc = ChangeTypeListToElementList
							.parseTypeElementsList(typeList_pdc);
					element_total_pdc = ChangeTypeListToElementList
							.parseTypeTotalElementsList(typeList_pdc, null);
					if (treeViewAdapter_pdc == null) {
						treeViewAdapter_pdc = new TreeViewAdapter(
								elements_pdc, element_total_pdc, inflater);
						list_pdc.setAdapter(treeViewAdapter_pdc);
					} else {
						treeViewAdapter_pdc.update(elements_pdc,
								element_total_pdc);
					}
				}
			});
			break;
		case 1:
			list_qg.post(new Runnable() {

				@Override
				public void run() {
					elements_qg = ChangeTypeListToElementList
							.parseTypeElementsList(typeList_qg);
					element_total_qg = ChangeTypeListToElementList
							.parseTypeTotalElementsList(typeList_qg, null);
					if (treeViewAdapter_qg == null) {
						treeViewAdapter_qg = new TreeViewAdapter(
								elements_qg, element_total_qg, inflater);
						list_qg.setAdapter(treeViewAdapter_qg);
					} else {
						treeViewAdapter_qg.update(elements_qg,
								element_total_qg);
					}
				}
			});
			break;
		}
	}

	/**
	 * 用来接收handler消息
	 * */
	private Handler dataHandler = new Handler() {
		// The Handler is built with no Looper argument, so it runs on the thread that constructed
		// the fragment; saves and the cache-read launch therefore happen on that thread.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_ADDDATA_PDC:
				addData(0);
				break;

			case MSG_ADDDATA_QG:
				addData(1);
				break;

			// Each list reads and writes its own cache row.
			case MSG_GETDATA_NATIVE_PDC:// 从本地缓存读取数据
				readDataFromNative(DBAdapter.ROW_PDC);
				break;

			case MSG_GETDATA_NATIVE_QG:// 从本地缓存读取数据
				readDataFromNative(DBAdapter.ROW_QG);
				break;

			case MSG_SAVEDATA_NATIVE_PDC:// 保存数据到本地缓存
				// msg.obj carries the raw response text that was just parsed successfully.
				saveDataToNative(String.valueOf(msg.obj), DBAdapter.ROW_PDC);
				break;

			case MSG_SAVEDATA_NATIVE_QG:// 保存数据到本地缓存
				saveDataToNative(String.valueOf(msg.obj), DBAdapter.ROW_QG);
				break;
			}
		};
	};

	/**
	 * Fetches one list (type 0 products, 1 purchase requests) after an optional delay and reports
	 * the outcome only through dataHandler messages.
	 */
	class DataRunnable implements Runnable {

		private int type;
		private int sleep = 0;

		/**
		 * 获取数据，和本地缓存设置睡眠时间
		 * 
		 * @param sleepTime
		 *            毫秒
		 * */
		public DataRunnable(int runType, int sleepTime) {
			this.type = runType;
			sleep = sleepTime;
		}

		@Override
		public void run() {
			// The thread prepares a Looper and quits it before Looper.loop(), so it ends after the
			// fetch finishes.
			Looper.prepare();
			String content;
			// A non-positive delay skips sleeping; the product tab passes 250 ms, the purchase tab
			// 0.
			if (sleep > 0) {
				try {
					Thread.sleep(sleep);
				} catch (InterruptedException e) {
					// An interrupted sleep is only printed and the fetch still runs.
					e.printStackTrace();
				}
			}

			// Runs on a worker thread: the show is sent before the fetch and the dismiss after it, so
			// pgHandler sees a start/finish pair around the network call and the cache fallback it
			// triggers.
			pgHandler.sendEmptyMessage(MSG_PROGRESS_SHOW);
			switch (type) {
			case 0:
				content = getDateFromHttp.obtainData(url_pdc_type, 10000, true);
				// Empty content is treated as a network failure, and the cached row is used
				// instead.
				if (!TextUtils.isEmpty(content)) {
					typeList_pdc = ParseData.parseTypeList(content);
					if (null != typeList_pdc) {
						// The add message is queued before the save message on the same handler,
						// so the list is rebuilt before the cache row is written.
						dataHandler.sendEmptyMessage(MSG_ADDDATA_PDC);
						Message msg = dataHandler.obtainMessage();
						msg.what = MSG_SAVEDATA_NATIVE_PDC;
						msg.obj = content;
						dataHandler.sendMessage(msg);
					} else {
						// 服务器端数据有问题，读取本地缓存
						dataHandler.sendEmptyMessage(MSG_GETDATA_NATIVE_PDC);
					}
				} else {
					// 网络异常
					dataHandler.sendEmptyMessage(MSG_GETDATA_NATIVE_PDC);
				}
				break;
			case 1:
				content = getDateFromHttp.obtainData(url_qg_type, 10000, true);
				if (!TextUtils.isEmpty(content)) {
					typeList_qg = ParseData.parseTypeList(content);
					if (null != typeList_qg) {
						dataHandler.sendEmptyMessage(MSG_ADDDATA_QG);
						Message msg = dataHandler.obtainMessage();
						msg.what = MSG_SAVEDATA_NATIVE_QG;
						msg.obj = content;
						dataHandler.sendMessage(msg);
					} else {
						// 服务器端数据有问题，读取本地缓存
						dataHandler.sendEmptyMessage(MSG_GETDATA_NATIVE_QG);
					}
				} else {
					// 网络异常
					dataHandler.sendEmptyMessage(MSG_GETDATA_NATIVE_QG);
				}
				break;
			}
			pgHandler.sendEmptyMessage(MSG_PROGRESS_DISMISS);
			// Quitting before loop() makes loop() return at once, so the thread exits.
			Looper.myLooper().quit();
			Looper.loop();
		}
	}

	/**
	 * mCurBtn is the highlighted button and mBefBtn the one highlighted before it; the publish
	 * dialog's cancel listener swaps them back.
	 */
	private Button mCurBtn;
	private Button mBefBtn;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_1:// 产品
			mBefBtn = mCurBtn;
			mCurBtn = (Button) v;
			setBtnSelectedStyle(mCurBtn, mBefBtn);
		    list_pdc.setVisibility(View.VISIBLE);
		    list_qg.setVisibility(View.GONE);
			// The fetch starts only while the adapter is null. Once loaded, switching tabs just
			// toggles visibility. If both fetch and cache yield nothing, the next click tries
			// again.
			if(null == treeViewAdapter_pdc){
				new Thread(new DataRunnable(0, 250)).start();
			}
			break;

		case R.id.btn_2:// 供求
			mBefBtn = mCurBtn;
			mCurBtn = (Button) v;
			setBtnSelectedStyle(mCurBtn, mBefBtn);
			list_pdc.setVisibility(View.GONE);
			list_qg.setVisibility(View.VISIBLE);
			if(null == treeViewAdapter_qg){
				new Thread(new DataRunnable(1, 0)).start();
			}
			break;

		case R.id.btn_3:// 发布
			mBefBtn = mCurBtn;
			mCurBtn = (Button) v;
			setBtnSelectedStyle(mCurBtn, mBefBtn);
			// A stored user_type of "1" goes straight to the buy-publish screen and keeps the
			// publish button highlighted; any other value opens the choice dialog.
			if (saveInfoService.getData("user_type").equals("1")) {
				intent = new Intent(getActivity(), PublishBuyActivity.class);
				startActivity(intent);
			} else {
				createDialog();
			}
			break;

		case R.id.iv_title_right:
			toggle();
			break;
		}
	}

	/**
	 * Reads one cached row off the UI thread and reparses it. ROW_PDC fills the product list and
	 * ROW_QG the supply/demand list; any other row is read but ignored. The database is closed only
	 * when select returns a cursor.
	 */
	private void readDataFromNative(int row) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The database is opened on the new thread and closed there after the cursor has
				// been read.
				dbAdapter.open();
				Cursor cursor = dbAdapter.select(row);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						String content = cursor
								.getString(cursor.getColumnIndex("content"));
						// Only a non-empty cached string is parsed. If the row is missing or
						// empty, no add message is sent, so the list stays as it was.
						if (!TextUtils.isEmpty(content)) {
							if (row == DBAdapter.ROW_PDC) {
								typeList_pdc = ParseData.parseTypeList(content);
								dataHandler.sendEmptyMessage(MSG_ADDDATA_PDC);
							} else if (row == DBAdapter.ROW_QG) {
								typeList_qg = ParseData.parseTypeList(content);
								dataHandler.sendEmptyMessage(MSG_ADDDATA_QG);
							}
						}
					}
					cursor.close();
					dbAdapter.close();
				}
			}
		}).start();
	}

	/**
	 * Upserts one row: an existing row is updated with content, otherwise insert(content) adds
	 * one, and the database is always closed afterwards.
	 */
	private void saveDataToNative(String content, int row) {
		dbAdapter.open();
		Cursor cursor = dbAdapter.select(row);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				dbAdapter.update(content, row);
			} else {
				dbAdapter.insert(content);
			}
			cursor.close();
		}
		dbAdapter.close();
	}

	/**
	 * 设置点中按钮的样式
	 * 
	 * @param cur
	 *            当前选中的按钮
	 * @param bef
	 *            之前选中的按钮
	 * */
	private void setBtnSelectedStyle(Button cur, Button bef) {
		// Re-clicking the current button leaves it highlighted, because the old button is cleared
		// only when it differs.
		cur.setBackgroundColor(getResources().getColor(R.drawable.yellow));
		if (null != bef && bef != cur) {
			bef.setBackgroundColor(getResources().getColor(
					R.drawable.transparent));
		}
	}

	/**
	 * 信息列表项点击事件
	 * */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Dispatches by list id so each list expands against its own adapter.
		if(parent.getId() == R.id.listview_1){
			treeListItemClick(treeViewAdapter_pdc, position, parent);
		}else if(parent.getId() == R.id.listview_2){
			treeListItemClick(treeViewAdapter_qg, position, parent);
		}
	}

	/**
	 * treelist的点击事件
	 * */
	private void treeListItemClick(TreeViewAdapter treeViewAdapter,int position,AdapterView<?> listView){
		// Clicks arriving before the adapter exists are ignored.
		if(treeViewAdapter != null){
			Element element = (Element) treeViewAdapter.getItem(position);// 根据点击的那一项position，获得对应的treeview数据item
			ArrayList<Element> elements = treeViewAdapter.getElements();
			ArrayList<Element> elementsData = treeViewAdapter.getElementsData();
			if (element.isHasChildren()) {
				if (element.isExpanded()) {

					element.setExpanded(false);
					ArrayList<Element> elementsToDel = new ArrayList<Element>();
					// Collapse removes the contiguous following rows that are deeper than the
					// clicked node. Example: a level-0 node at position 2 followed by two level-1
					// rows and then a level-0 row loses the two level-1 rows only.
					for (int i = position + 1; i < elements.size(); i++) {
						if (element.getLevel() >= elements.get(i).getLevel()) {
							break;
						} else {
							elementsToDel.add(elements.get(i));
						}
					}
					elements.removeAll(elementsToDel);
					treeViewAdapter.notifyDataSetChanged();
				} else {
					ArrayList<Element> elementsToDel = new ArrayList<Element>();
					// Before expanding, every row deeper than the clicked node's level is removed
					// and its same-level siblings are marked collapsed, so only one branch stays
					// open per level.
					for (Element e : elements) {
						if (e.getLevel() > element.getLevel()) {
							elementsToDel.add(e);
						} else if (e.getLevel() == element.getLevel()) {
							e.setExpanded(false);
						}
					}
					elements.removeAll(elementsToDel);
					element.setExpanded(true);
					int i = 1;
					// The index is looked up after the removals because the clicked node's
					// position may have shifted.
					int index = elements.indexOf(element);
					// Children are found by parent id in the full data list and inserted right
					// after the parent in that list's order, each marked collapsed. Example:
					// parent at index 3 gets children at 4, 5 and so on.
					for (Element e : elementsData) {
						if (e.getParentId() == element.getId()) {
							e.setExpanded(false);
							elements.add(index + i, e);
							i++;
						}
					}
					treeViewAdapter.notifyDataSetChanged();
					listView.setSelected(true);
					// Scrolls so that the just-expanded node is at the top of the list.
					listView.setSelection(index);
				}
			} else {
				// 点击了子项，可以使用前缀+ 子项的id等进行分类跳转
				onItemClickLeaf(listView, position);
			}
		}
	}
	
	/**
	 * 信息列表的最后一项的点击事件
	 * */
	private void onItemClickLeaf(AdapterView<?> parent, int position) {
		// The leaf is read back from the list view's adapter at the clicked position.
		Element element = (Element) parent.getItemAtPosition(position);
		if(parent.getId() == R.id.listview_1){
			intent = new Intent(getActivity(),
					ProductListActivity.class);
			// The id is sent as a String and "type" is each list's category type.
			intent.putExtra("id", element.getId() + "");
			intent.putExtra("type", ProductListActivity.TYPE_PDCTYPE);
			intent.putExtra("title", element.getContentText());
			startActivity(intent);
		}else if(parent.getId() == R.id.listview_2){
			intent = new Intent(getActivity(),
					QiuGouListActivity.class);
			intent.putExtra("id", element.getId() + "");
			intent.putExtra("type", QiuGouListActivity.TYPE_QGTYPE);
			intent.putExtra("title", element.getContentText());
			startActivity(intent);
		}
	}

	/**
	 * 显示选择框
	 * */
	private void createDialog() {
		// Item 0 leads to the supply-publish screen and item 1 to the buy-publish screen.
		String[] items = { getResources().getString(R.string.member_hint_2),
				getResources().getString(R.string.member_hint_3) };
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.dialog_fb_title);
		// 第二个参数是被选中项的下标，没有项被选中就填写-1
		builder.setSingleChoiceItems(items, -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Publishing needs a non-empty stored token; without one, a prompt offers
						// to switch to the login fragment.
						if (!TextUtils.isEmpty(saveInfoService.getData("token"))) {
							if (which == 0) {
								intent = new Intent(getActivity(),
										PublishSupplyActivity.class);// 转换到供应页
								startActivity(intent);
							} else if (which == 1) {
								intent = new Intent(getActivity(),
										PublishBuyActivity.class);// 转换到求购页
								startActivity(intent);
							}
						}else{
							AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
							dialogBuilder.setTitle("提示");
							dialogBuilder.setMessage("请先登录会员!");
							dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Bundle bundle = new Bundle();
									bundle.putString("title", getResources().getString(R.string.login_title));
									// 用来区分登录后的跳转页面是哪一项
									bundle.putInt("flag", 1);
									((MainActivity)getActivity()).switchContentFragment(FragmentType.TYPE_LOGIN, bundle);
									// This cancels only the login prompt, which has no cancel
									// listener of its own.
									dialog.cancel();
								}
							});
							dialogBuilder.create().show();
						}
						// Cancelling the choice dialog here also fires its OnCancelListener, so
						// the previous tab highlight is restored after any choice as well as on
						// back-press.
						dialog.cancel();
					}
				});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Swaps current and previous so the earlier tab is highlighted again. Example:
				// with the product tab active, pressing publish sets mBef=product and
				// mCur=publish; cancelling makes the product tab yellow and the publish button
				// transparent.
				Button temp = mCurBtn;
				mCurBtn = mBefBtn;
				mBefBtn = temp;
				setBtnSelectedStyle(mCurBtn, mBefBtn);
			}
		});
		builder.create().show();
	}
}
