/*
 * Loads the shop category tree on a worker thread and shows it as an expandable list. The worker
 * parses the response into the shared static typeList_shop and posts message codes to dataHandler.
 * On success, dataHandler rebuilds the list and writes the raw text to database row ROW_SHOP;
 * otherwise it reads that row back. addData turns typeList_shop into rows for TreeViewAdapter.
 * onItemClick expands or collapses those rows in place, or opens ShopListActivity for a leaf.
 */
package pts.PhoneGap.namespace_2935.fragment;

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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pts.PhoneGap.namespace_2935.R;
import pts.PhoneGap.namespace_2935.ShopListActivity;
import pts.PhoneGap.namespace_2935.control.ChangeTypeListToElementList;
import pts.PhoneGap.namespace_2935.control.GetDateFromHttp;
import pts.PhoneGap.namespace_2935.control.ParseData;
import pts.PhoneGap.namespace_2935.control.StringUtils;
import pts.PhoneGap.namespace_2935.data.InterfaceValues;
import pts.PhoneGap.namespace_2935.data.TypeItem;
import pts.PhoneGap.namespace_2935.database.DBAdapter;
import pts.PhoneGap.namespace_2935.treelist.Element;
import pts.PhoneGap.namespace_2935.treelist.TreeViewAdapter;

/**
 * Shows the shop category tree; fetches it over HTTP and falls back to the copy cached in row
 * ROW_SHOP of the local database when the fetch gives nothing usable.
 */
public class ShopFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Written by the fetch worker and by the database reader thread, and read on the UI thread in
	 * addData; being static, it outlives any one fragment instance.
	 */
	public static List<TypeItem> typeList_shop;
	private ArrayList<Element> elements = new ArrayList<Element>();
	private ArrayList<Element> element_total = new ArrayList<Element>();
	private GetDateFromHttp getDateFromHttp;
	private String url_shop_type;
	private LayoutInflater inflater;
	private DBAdapter dbAdapter;
	private ImageView iv_left, iv_right;
	private TextView tv_title;
	private ListView listView;
	private TreeViewAdapter treeViewAdapter;
	/**
	 * Message codes for dataHandler: rebuild the list, load the cached row, and save the fetched
	 * text carried in obj.
	 */
	private static final int MSG_ADDDATA_SHOP = 1;
	private static final int MSG_GETDATA_NATIVE_SHOP = 2;
	private static final int MSG_SAVEDATA_NATIVE_SHOP = 3;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shop, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init runs here rather than in onCreateView because it looks views up through getView(),
		// which is set only after onCreateView has returned.
		init();
	}

	@Override
	void init() {
		inflater = LayoutInflater.from(getActivity());
		getDateFromHttp = new GetDateFromHttp(getActivity());
		url_shop_type = InterfaceValues.createURL("member_json.php");

		dbAdapter = new DBAdapter(getActivity());
		iv_left = (ImageView) getView().findViewById(R.id.iv_title_left);
		iv_right = (ImageView) getView().findViewById(R.id.iv_title_right);
		tv_title = (TextView) getView().findViewById(R.id.tv_title);
		listView = (ListView) getView().findViewById(R.id.listview);

		iv_left.setVisibility(View.INVISIBLE);
		iv_right.setImageDrawable(getResources().getDrawable(R.drawable.home_bar_column_button));
		iv_right.setOnClickListener(this);
		listView.setOnItemClickListener(this);

		// Views and listeners are set up before the worker starts, because its messages end up
		// touching listView; the 250 ms delay runs before the progress indicator and the fetch.
		new Thread(new DataRunnable(0, 250)).start();
		setTitle();
	}

	/**
	 * Uses the "title" argument when it is non-empty, and R.string.shop_title otherwise, including
	 * when there are no arguments at all.
	 */
	public void setTitle() {
		if (getArguments() != null) {
			String title = getArguments().getString("title");
			if (StringUtils.isEmpty(title)) {
				tv_title.setText(getResources().getString(R.string.shop_title));
			} else {
				tv_title.setText(title);
			}
		} else {
			tv_title.setText(getResources().getString(R.string.shop_title));
		}
	}

	@Override
	void addData(int type) {
		switch (type) {
		case 0:
			// Posting to listView runs the rebuild on the UI thread whatever thread called
			// addData; type 0 is the only type that does anything.
			listView.post(new Runnable() {
				public void run() {
					elements = ChangeTypeListToElementList.parseTypeElementsList(typeList_shop);
					element_total = ChangeTypeListToElementList.parseTypeTotalElementsList(typeList_shop, null);
					// The adapter is created once; later loads only replace its two lists through
					// update.
					if (treeViewAdapter == null) {
						treeViewAdapter = new TreeViewAdapter(elements, element_total, inflater);
						listView.setAdapter(treeViewAdapter);
					} else {
						treeViewAdapter.update(elements, element_total);
					}
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Worker results arrive here, so list rebuilds, cache reads and cache writes are started from
	 * this handler's thread rather than from the worker.
	 */
	private Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ADDDATA_SHOP:
				addData(0);
				break;
			case MSG_GETDATA_NATIVE_SHOP:
				readDataFromNative(DBAdapter.ROW_SHOP);
				break;
			case MSG_SAVEDATA_NATIVE_SHOP:
				saveDataToNative(String.valueOf(msg.obj), DBAdapter.ROW_SHOP);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Only ROW_SHOP is parsed into typeList_shop; for any other row the content is read and dropped.
	 */
	private void readDataFromNative(final int row) {
		// The query runs on its own thread; a successful parse posts MSG_ADDDATA_SHOP, while an
		// empty row or empty content leaves the list unchanged.
		new Thread(new Runnable() {
			public void run() {
				dbAdapter.open();
				Cursor cursor = dbAdapter.select(row);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						String content = cursor.getString(cursor.getColumnIndex("content"));
						if (!TextUtils.isEmpty(content) && row == DBAdapter.ROW_SHOP) {
							typeList_shop = ParseData.parseTypeList(content);
							dataHandler.sendEmptyMessage(MSG_ADDDATA_SHOP);
						}
					}
					cursor.close();
					dbAdapter.close();
				}
			}
		}).start();
	}

	/**
	 * Runs on dataHandler's thread; it updates the row when the query finds a record, and
	 * otherwise inserts content as a new record.
	 */
	private void saveDataToNative(final String content, final int row) {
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_right:
			toggle();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (treeViewAdapter != null) {
			Element element = (Element) treeViewAdapter.getItem(position);
			ArrayList<Element> elements = treeViewAdapter.getElements();
			ArrayList<Element> elementsData = treeViewAdapter.getElementsData();
			if (element.isHasChildren()) {
				// Collapsing drops the rows after the clicked one while they are deeper: for a
				// level-0 row at position 2, level-1 rows at 3 and 4 and a level-0 row at 5, rows
				// 3 and 4 are removed.
				if (element.isExpanded()) {
					element.setExpanded(false);
					ArrayList<Element> elementsToDel = new ArrayList<Element>();
					for (int i = position + 1; i < elements.size(); i++) {
						if (element.getLevel() < elements.get(i).getLevel()) {
							elementsToDel.add(elements.get(i));
						} else {
							break;
						}
					}
					elements.removeAll(elementsToDel);
					treeViewAdapter.notifyDataSetChanged();
				} else {
					// Expanding first removes every visible row deeper than the clicked one and
					// marks all same-level rows collapsed, so only one branch per level stays
					// open; shallower rows are left as they are.
					ArrayList<Element> elementsToDel = new ArrayList<Element>();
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
					// The position is looked up again because the removal above may have shifted
					// the clicked row.
					int index = elements.indexOf(element);
					// Children follow their order in elementsData and are inserted right after the
					// parent, each collapsed; with the parent at index 1, the first child goes to
					// 2 and the next to 3.
					for (Element e : elementsData) {
						if (e.getParentId() == element.getId()) {
							e.setExpanded(false);
							elements.add(index + i, e);
							i++;
						}
					}
					treeViewAdapter.notifyDataSetChanged();
					listView.setSelected(true);
					// Scrolls the list to bring the expanded parent into view.
					listView.setSelection(index);
				}
			} else {
				// A row without children is a leaf; its id is sent as a string extra and its text
				// as the title.
				Intent intent = new Intent(getActivity(), ShopListActivity.class);
				intent.putExtra("id", "" + element.getId());
				intent.putExtra("title", element.getContentText());
				startActivity(intent);
			}
		}
	}

	/**
	 * Background task whose type picks the work (only 0, the shop fetch, is handled) and whose
	 * sleep gives a delay in milliseconds before it.
	 */
	class DataRunnable implements Runnable {
		private int type;
		private int sleep = 0;

		public DataRunnable(int taskType, int sleep) {
			this.type = taskType;
			this.sleep = sleep;
		}

		/**
		 * Looper.prepare lets handlers be created on this worker thread. The looper is quit
		 * before Looper.loop at the end, so the thread finishes after the task.
		 */
		public void run() {
			Looper.prepare();
			if (sleep > 0) {
				try {
					Thread.sleep(sleep);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The progress show and dismiss bracket the work: they are sent before and after the task
			// on pgHandler.
			pgHandler.sendEmptyMessage(MSG_PROGRESS_SHOW);

			switch (type) {
			case 0:
				String content = getDateFromHttp.obtainData(url_shop_type, 10000, true);
				if (!TextUtils.isEmpty(content)) {
					typeList_shop = ParseData.parseTypeList(content);
					// A null parse result is handled like an empty fetch and falls back to the
					// cached row. On success the list is rebuilt first, then the raw response
					// text, not the parsed list, is sent for saving.
					if (typeList_shop != null) {
						dataHandler.sendEmptyMessage(MSG_ADDDATA_SHOP);

						Message msg = dataHandler.obtainMessage();
						msg.what = MSG_SAVEDATA_NATIVE_SHOP;
						msg.obj = content;
						dataHandler.sendMessage(msg);
					} else {
						dataHandler.sendEmptyMessage(MSG_GETDATA_NATIVE_SHOP);
					}
				} else {
					dataHandler.sendEmptyMessage(MSG_GETDATA_NATIVE_SHOP);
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
}
