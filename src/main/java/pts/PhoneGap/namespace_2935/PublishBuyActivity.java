/*
 * Lets a signed-in user post a purchase request made of a title, a description and a category
 * picked from a collapsible tree shown in a dialog. At startup a worker thread fetches and parses
 * the category list, then a main-thread Handler fills the dialog's list through a TreeViewAdapter.
 * Picking a leaf stores its text and id on the category button. Publishing checks the fields and
 * the saved token, builds the request URL, and sends it on another worker thread; an "ok" reply
 * closes the screen. The url and typeList_qg fields are written on one thread and read on another.
 */
package pts.PhoneGap.namespace_2935;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import pts.PhoneGap.namespace_2935.control.ChangeTypeListToElementList;
import pts.PhoneGap.namespace_2935.control.GetDateFromHttp;
import pts.PhoneGap.namespace_2935.control.ParseData;
import pts.PhoneGap.namespace_2935.control.SaveInfoService;
import pts.PhoneGap.namespace_2935.control.StringUtils;
import pts.PhoneGap.namespace_2935.control.ToastUtil;
import pts.PhoneGap.namespace_2935.data.InterfaceValues;
import pts.PhoneGap.namespace_2935.data.TypeItem;
import pts.PhoneGap.namespace_2935.treelist.Element;
import pts.PhoneGap.namespace_2935.treelist.TreeViewAdapter;

/**
 * 采购
 * ClassName : PublishBuyActivity 
 *
 */
public class PublishBuyActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView tv_title;
	private ImageView iv_left;
	private Button btn_type, btn_publish;
	private EditText edit_title, edit_introduce;
	private Dialog dialog;
	private ListView listView;
	private TreeViewAdapter treeViewAdapter;
	/**
	 * Both lists are replaced each time category data arrives and are then handed to the adapter.
	 */
	private ArrayList<Element> elements = new ArrayList<Element>();
	private ArrayList<Element> element_total = new ArrayList<Element>();

	private DisplayMetrics displayMetrics;
	/**
	 * Set by the worker thread after parsing and read on the UI thread; stays null if the fetch or
	 * the parse fails.
	 */
	private List<TypeItem> typeList_qg;
	// 访问数据接口
	private GetDateFromHttp getDateFromHttp;
	// 保存服务
	private SaveInfoService saveInfoService;

	private String url_buy_type;
	/**
	 * Built in onClick just before the publish thread starts, so the type 1 worker always reads
	 * the value for the current click.
	 */
	private String url;

	/**
	 * Message codes sent from DataRunnable and handled by dataHandler.
	 */
	private static final int MSG_ADDDATA_TYPE = 0X0001;
	private static final int MSG_PUBLISH_SUCCESS = 0X0002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_buy);
		init();
	}

	@Override
	public void init() {
		getDateFromHttp = new GetDateFromHttp(this);
		saveInfoService = new SaveInfoService(this);
		url_buy_type = InterfaceValues.createURL("buy_json.php");
		// Must be read before createTypeDialog, which sizes the dialog from it.
		displayMetrics = getResources().getDisplayMetrics();

		iv_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_type = (Button) findViewById(R.id.btn_1);
		edit_title = (EditText) findViewById(R.id.edit_1);
		edit_introduce = (EditText) findViewById(R.id.edit_2);
		btn_publish = (Button) findViewById(R.id.btn_publish);

		iv_left.setOnClickListener(this);
		btn_type.setOnClickListener(this);
		btn_publish.setOnClickListener(this);

		iv_left.setImageDrawable(getResources().getDrawable(
				R.drawable.back_button));
		tv_title.setText(getResources().getString(R.string.member_hint_3));
		// The dialog is created before the fetch thread starts, because the fetch result is drawn
		// into listView, which only exists inside this dialog.
		createTypeDialog();
		// 请求分类数据
		new Thread(new DataRunnable(0, 150)).start();
	}

	@Override
	public void addData(int type) {
		// Only type 0 is handled; any other value does nothing.
		switch (type) {
		// 采购分类数据
		case 0:
			addDataProductType();
			break;
		}
	}

	/**
	 * 显示产品分类
	 */
	private void addDataProductType() {
		// The list is rebuilt from the whole category list each time; the first arrival creates
		// and attaches the adapter, and later arrivals only update it.
		if (typeList_qg != null) {
			listView.post(new Runnable() {

				@Override
				public void run() {
					elements = ChangeTypeListToElementList
							.parseTypeElementsList(typeList_qg);
					element_total = ChangeTypeListToElementList
							.parseTypeTotalElementsList(typeList_qg, null);
					if (treeViewAdapter == null) {
						treeViewAdapter = new TreeViewAdapter(elements,
								element_total, LayoutInflater
										.from(PublishBuyActivity.this));
						listView.setAdapter(treeViewAdapter);
					} else {
						treeViewAdapter.update(elements, element_total);
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.btn_1:
			// Stops a second tap from reopening a dialog that is already showing.
			if (dialog != null && !dialog.isShowing()) {

				dialog.show();
			}
			break;
		case R.id.btn_publish:
			// The title is trimmed before the empty check, while the description is checked as
			// typed.
			String title = edit_title.getText().toString().trim();
			String info = edit_introduce.getText().toString();
			String type = btn_type.getText().toString();
			if (StringUtils.isEmpty(title)) {
				ToastUtil.showToast("标题不能为空!", this);
			} else if (StringUtils.isEmpty(info)) {
				ToastUtil.showToast("简介不能为空!", this);
			} else if (StringUtils.isEmpty(type)) {
				ToastUtil.showToast("请选择分类!", this);
			} else {
				// 发布
				if (!TextUtils.isEmpty(saveInfoService.getData("token"))) {
					try {
						// Title and content are URL-encoded as UTF-8; the token and the typeId
						// tag, set when a leaf category is picked, are appended as they are.
						url = InterfaceValues.createURL("indexbuy_add.php") + "&we="
								+ saveInfoService.getData("token")
								+ "&title=" + URLEncoder.encode(title, "utf-8")
								+ "&typeId=" + btn_type.getTag(R.string.tag_id)
								+ "&content=" + URLEncoder.encode(info, "utf-8");
						new Thread(new DataRunnable(1, 0)).start();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil.showToast("请登录账号!", this);
				}
			}
			break;
		}

	}

	private void createTypeDialog() {
		dialog = new Dialog(this, R.style.RegisterTypeDialogStyle);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.listview);
		// Takes six sevenths of the screen width and five sevenths of the height, using integer
		// division: a 1080×1920 screen gives 925×1371.
		dialog.getWindow().getAttributes().width = displayMetrics.widthPixels * 6 / 7;
		dialog.getWindow().getAttributes().height = displayMetrics.heightPixels * 5 / 7;
		dialog.setTitle("选择分类");
		listView = (ListView) dialog.findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicks are ignored until category data has produced an adapter.
		if (treeViewAdapter != null) {

			Element element = (Element) treeViewAdapter.getItem(position);

			ArrayList<Element> elements = treeViewAdapter.getElements();
			ArrayList<Element> elementsData = treeViewAdapter
					.getElementsData();

			if (element.isHasChildren()) {
				if (element.isExpanded()) {
					element.setExpanded(false);
					ArrayList<Element> elementsToDel = new ArrayList<Element>();
					// Removes the rows after the clicked one until a row at the same or a
					// shallower level is reached. For example, with A (level 0) at position 2,
					// level 1 rows at 3 and 4, and level 0 at 5, rows 3 and 4 are removed.
					for (int i = position + 1; i < elements.size(); i++) {
						if (element.getLevel() >= elements.get(i).getLevel())
							break;
						elementsToDel.add(elements.get(i));
					}
					elements.removeAll(elementsToDel);
					treeViewAdapter.notifyDataSetChanged();
					return;
				}

				// Before expanding, every row deeper than the clicked level is removed and its
				// siblings are marked collapsed, so only one branch stays open at that level.
				ArrayList<Element> elementsToDel = new ArrayList<Element>();
				for (Element e : elements) {
					if (e.getLevel() > element.getLevel())
						elementsToDel.add(e);
					else if (e.getLevel() == element.getLevel())
						e.setExpanded(false);
				}
				elements.removeAll(elementsToDel);

				element.setExpanded(true);
				int i = 1;
				// The index is looked up again because the removals above may have moved the
				// clicked row. Its children are then inserted right after it, collapsed, in the
				// order they have in the full data.
				int index = elements.indexOf(element);
				for (Element e : elementsData) {
					if (e.getParentId() == element.getId()) {
						e.setExpanded(false);
						elements.add(index + i++, e);
					}
				}
				treeViewAdapter.notifyDataSetChanged();
				listView.setSelected(true);
				listView.setSelection(index);
			} else {
				// A leaf ends the choice: its id is stored as a tag and read back when the publish
				// URL is built.
				btn_type.setText(element.getContentText());
				btn_type.setTag(R.string.tag_id, element.getId());
				dialog.cancel();
			}
		}
	}

	/**
	 * Created on the UI thread when the activity is built, so messages sent from workers are
	 * handled on the UI thread.
	 */
	private Handler dataHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ADDDATA_TYPE:
				addData(0);
				break;
			case MSG_PUBLISH_SUCCESS:
				finish();
				break;
			}
		}
	};

	/**
	 * Runs one request off the UI thread: type 0 loads the categories and type 1 publishes. A
	 * positive sleep, in milliseconds, is waited first.
	 */
	class DataRunnable implements Runnable {

		@Override
		public void run() {
			// Prepares a Looper on this worker thread; the toasts shown below go to the main
			// thread. The looper is quit before the loop() call at the end, so the thread ends.
			Looper.prepare();
			if (sleep > 0) {
				try {
					Thread.sleep(sleep);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Progress is shown before the request and dismissed after it, whatever the outcome.
			pgHandler.sendEmptyMessage(MSG_PROGRESS_SHOW);

			String content = null;
			switch (type) {
			case 0:
				content = getDateFromHttp.obtainData(url_buy_type, 10000, true);
				// An empty reply leaves the list unchanged and shows no message.
				if (!TextUtils.isEmpty(content)) {
					typeList_qg = ParseData.parseTypeList(content);
					if (typeList_qg != null) {
						dataHandler.sendEmptyMessage(MSG_ADDDATA_TYPE);
					}
				}
				break;
			case 1:
				content = getDateFromHttp.obtainData(url, 10000, true);
				if (!TextUtils.isEmpty(content)) {
					// The reply is matched exactly: "ok" means success, "we" means the login has
					// expired, and anything else counts as a failure; an empty reply shows
					// nothing.
					if (content.equals("ok")) {
						ToastUtil.showToast("发布成功!", PublishBuyActivity.this);
						dataHandler.sendEmptyMessage(MSG_PUBLISH_SUCCESS);
					} else if (content.equals("we")) {
						ToastUtil
								.showToast("登录过期!", PublishBuyActivity.this);
					} else {
						ToastUtil.showToast("发布失败!", PublishBuyActivity.this);
					}
				}
				break;
			}
			pgHandler.sendEmptyMessage(MSG_PROGRESS_DISMISS);
			Looper.myLooper().quit();
			Looper.loop();
		}

		/**
		 * Set once by the constructor and only read in run.
		 */
		private int type;
		private int sleep = 0;

		public DataRunnable(int type, int sleep) {
			this.type = type;
			this.sleep = sleep;
		}
	}
}
