/*
 * Implements the account registration screen, in two forms picked by the launching intent's flags:
 * 5 shows the full company form and 6 shows a short personal form. For companies, a category tree
 * is loaded, either from the static cache in ShopFragment or over HTTP, into a dialog list that
 * expands and collapses branches. Pressing register checks the fields in a fixed order, builds a
 * form-encoded body and starts a worker thread. That thread posts the registration, then logs in
 * with the same account and password. The outcome is sent to a main-thread Handler, which saves
 * the login data and finishes with an isLoginSuccess extra.
 */
package pts.PhoneGap.namespace_2935;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import android.widget.LinearLayout;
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
import pts.PhoneGap.namespace_2935.data.LoginResultBean;
import pts.PhoneGap.namespace_2935.data.ResultBean;
import pts.PhoneGap.namespace_2935.data.TypeItem;
import pts.PhoneGap.namespace_2935.fragment.ShopFragment;
import pts.PhoneGap.namespace_2935.treelist.Element;
import pts.PhoneGap.namespace_2935.treelist.TreeViewAdapter;

/**
 * @description 注册页面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private LayoutInflater inflater;
	private DisplayMetrics displayMetrics;
	private Dialog dialog;
	private ImageView iv_left;
	private TextView tv_top_title;
	private ListView listView;
	private TreeViewAdapter treeViewAdapter;
	private Button btn_type;
	private Button btn_register;
	private EditText edit_name;
	private EditText edit_password;
	private EditText edit_company;
	private EditText edit_contact;
	private EditText edit_phone;
	private EditText edit_tel;
	private EditText edit_intro;
	private EditText edit_addr;
	private LinearLayout linea_name;
	private LinearLayout linea_pwd;
	private LinearLayout linea_company;
	private LinearLayout linea_person;
	private LinearLayout linea_phone;
	private LinearLayout linea_tel;
	private LinearLayout linea_add;
	private LinearLayout linea_info;
	private TextView text_company;
	private ArrayList<Element> elements = new ArrayList<Element>();
	private ArrayList<Element> element_total = new ArrayList<Element>();
	private GetDateFromHttp getDateFromHttp;
	/**
	 * Category data shared between threads: the worker thread parses it, and the main thread
	 * copies it into ShopFragment's static cache and into the tree list.
	 */
	private List<TypeItem> typeList_shop;
	private String url_shop_type;
	/**
	 * Written on the main thread in onClick just before a type 1 DataRunnable starts, and read by
	 * that thread as the request body.
	 */
	private String register_params;
	private String url_register;
	private String login_params;
	private ResultBean resultBean;
	private LoginResultBean loginResultBean;
	private SaveInfoService saveInfoService;
	/**
	 * Holds the launching intent while init reads its flags, then is replaced by the result intent
	 * handed to setResult.
	 */
	private Intent intent;
	// handler处理
	private static final int MSG_ADDDATA_SHOP = 1;
	private static final int MSG_REGISTER_SUCCESS = 2;
	private static final int MSG_LOGIN_SUCCESS = 3;
	private static final int MSG_LOGIN_FAIL = 4;

	// 接收当前为哪一种类型：5为企业，6为个人
	public static final int REGIST_COMPANY = 5;
	public static final int REGIST_PERSON = 6;

	private int flag;

	/**
	 * Created with no Looper argument during activity construction, so it is bound to the main
	 * thread and can touch views and call finish. DataRunnable reports to it.
	 */
	private Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ADDDATA_SHOP:
				// Caching the list statically lets a later company registration skip the network
				// fetch in init.
				ShopFragment.typeList_shop = typeList_shop;
				addData(0);
				break;
			case MSG_REGISTER_SUCCESS:

				break;
			case MSG_LOGIN_FAIL:
				// A failed login still returns RESULT_OK, so the caller has to read the
				// isLoginSuccess extra to tell the two cases apart.
				intent = new Intent();
				intent.putExtra("isLoginSuccess", false);
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;
			case MSG_LOGIN_SUCCESS:
				// The account name is read back from the edit field, and the three login values
				// come from the parsed login response, so later screens can reuse them.
				saveInfoService.saveData("name", edit_name.getText().toString());
				saveInfoService.saveData("token",
						loginResultBean.getMessage());
				saveInfoService.saveData("user_id",
						loginResultBean.getPtsid());
				saveInfoService.saveData("user_type",
						loginResultBean.getType());
				intent = new Intent();
				intent.putExtra("isLoginSuccess", true);
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		init();
	}

	@Override
	public void init() {
		// Must be set before createTypeDialog, which sizes the dialog from these metrics.
		displayMetrics = getResources().getDisplayMetrics();
		getDateFromHttp = new GetDateFromHttp(this);
		inflater = LayoutInflater.from(this);
		url_shop_type = InterfaceValues
				.createURL("member_json.php");
		url_register = InterfaceValues
				.createURL("indexregister.php");
		saveInfoService=new SaveInfoService(this);

		iv_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_top_title = (TextView) findViewById(R.id.tv_title);
		btn_type = (Button) findViewById(R.id.btn_1);
		btn_register = (Button) findViewById(R.id.btn_2);
		edit_name = (EditText) findViewById(R.id.edit_1);
		edit_password = (EditText) findViewById(R.id.edit_2);
		edit_company = (EditText) findViewById(R.id.edit_3);
		edit_contact = (EditText) findViewById(R.id.edit_4);
		edit_phone = (EditText) findViewById(R.id.edit_5);
		edit_tel = (EditText) findViewById(R.id.edit_6);
		edit_intro = (EditText) findViewById(R.id.edit_7);
		edit_addr = (EditText) findViewById(R.id.edit_8);
		linea_name = (LinearLayout) findViewById(R.id.linea_name);
		linea_pwd = (LinearLayout) findViewById(R.id.linea_pwd);
		linea_company = (LinearLayout) findViewById(R.id.linea_company);
		linea_person = (LinearLayout) findViewById(R.id.linea_person);
		linea_phone = (LinearLayout) findViewById(R.id.linea_phone);
		linea_tel = (LinearLayout) findViewById(R.id.linea_tel);
		linea_add = (LinearLayout) findViewById(R.id.linea_add);
		linea_info = (LinearLayout) findViewById(R.id.linea_info);
		text_company = (TextView) findViewById(R.id.text_company);

		// 创建分类对话框
		createTypeDialog();

		iv_left.setOnClickListener(this);
		iv_left.setImageDrawable(getResources().getDrawable(
				R.drawable.back_button));
		tv_top_title.setText(getResources().getString(
				R.string.activity_register_title));

		btn_type.setOnClickListener(this);
		btn_register.setOnClickListener(this);

		// Runs after createTypeDialog so that listView already exists when addData(0) posts to it.
		// A flag other than 5 or 6 leaves the layout's default visibility, and the register button
		// then does nothing.
		intent = getIntent();
		// The form type travels as the raw intent flags rather than an extra. For example, a
		// caller that uses setFlags(REGIST_COMPANY) gets the company form.
		flag = intent.getFlags();
		switch (flag) {
		case REGIST_COMPANY:
			btn_type.setVisibility(View.VISIBLE);
			linea_name.setVisibility(View.VISIBLE);
			linea_pwd.setVisibility(View.VISIBLE);
			linea_company.setVisibility(View.VISIBLE);
			linea_person.setVisibility(View.VISIBLE);
			linea_phone.setVisibility(View.VISIBLE);
			linea_tel.setVisibility(View.VISIBLE);
			linea_add.setVisibility(View.VISIBLE);
			linea_info.setVisibility(View.VISIBLE);
			text_company.setText("公司名称");
			// On a cache hit the tree fills at once. Otherwise a type 0 worker waits 150 ms and
			// then fetches the categories.
			if (ShopFragment.typeList_shop != null) {
				typeList_shop = ShopFragment.typeList_shop;
				addData(0);
			} else {
				new Thread(new DataRunnable(0, 150)).start();
			}

			break;
		case REGIST_PERSON:
			linea_name.setVisibility(View.VISIBLE);
			linea_pwd.setVisibility(View.VISIBLE);
			linea_company.setVisibility(View.VISIBLE);
			linea_phone.setVisibility(View.VISIBLE);
			text_company.setText("昵称");
			break;
		}
	}

	@Override
	public void addData(int type) {
		switch (type) {
		case 0:
			// Posted to the list's message queue so the adapter change runs on the main thread.
			// The adapter is created on first use and refreshed through update afterwards.
			listView.post(new Runnable() {

				@Override
				public void run() {
					// elements holds the rows currently shown, and element_total holds every node
					// of the tree. onItemClick expands a branch by copying children from the full
					// set into the shown list.
					elements = ChangeTypeListToElementList
							.parseTypeElementsList(typeList_shop);
					element_total = ChangeTypeListToElementList
							.parseTypeTotalElementsList(typeList_shop, null);
					if (treeViewAdapter == null) {
						treeViewAdapter = new TreeViewAdapter(elements,
								element_total, inflater);
						listView.setAdapter(treeViewAdapter);
					} else {
						treeViewAdapter.update(elements, element_total);
					}
				}
			});
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_1:
			// The category button opens the dialog, or cancels it if it is already showing.
			if (dialog != null) {
				if (!dialog.isShowing()) {
					dialog.show();
				} else {
					dialog.cancel();
				}
			}
			break;
		case R.id.btn_2:
			// The button's text serves as the "category chosen" check. A leaf click in onItemClick
			// sets this text, together with the id tag sent as sheng.
			String type = btn_type.getText().toString().trim();
			String name = edit_name.getText().toString().trim();
			String pwd = edit_password.getText().toString().trim();
			String company = edit_company.getText().toString().trim();
			String person = edit_contact.getText().toString().trim();
			String phone = edit_phone.getText().toString().trim();
			String tel = edit_tel.getText().toString().trim();
			String add = edit_addr.getText().toString().trim();
			String info = edit_intro.getText().toString().trim();
			switch (flag) {
			case REGIST_COMPANY:
				// The first failing check shows one toast and stops, so the user sees one problem
				// at a time, in form order.
				if (TextUtils.isEmpty(type)) {
					ToastUtil.showToast("请选择分类!", RegisterActivity.this);
				} else if (TextUtils.isEmpty(name)) {
					ToastUtil.showToast("账号不能为空!", RegisterActivity.this);
				} else if (!StringUtils.isContainEnOrNum(name)) {
					ToastUtil.showToast("账号仅限英文或数字!", RegisterActivity.this);
				} else if (TextUtils.isEmpty(pwd)) {
					ToastUtil.showToast("密码不能为空!", RegisterActivity.this);
				} else if (!StringUtils.isContainEnOrNum(pwd)) {
					ToastUtil.showToast("密码仅限英文或数字!", RegisterActivity.this);
				} else if (TextUtils.isEmpty(company)) {
					ToastUtil.showToast("公司名称不能为空!", RegisterActivity.this);
				} else if (TextUtils.isEmpty(person)) {
					ToastUtil.showToast("联系人不能为空!", RegisterActivity.this);
				} else if (!StringUtils.isPhone(phone)) {
					ToastUtil.showToast("请输入正确格式的手机号!", RegisterActivity.this);
				} else if (TextUtils.isEmpty(tel)) {
					ToastUtil.showToast("固话不能为空!", RegisterActivity.this);
				} else if (TextUtils.isEmpty(add)) {
					ToastUtil.showToast("地址不能为空!", RegisterActivity.this);
				} else if (TextUtils.isEmpty(info)) {
					ToastUtil.showToast("简介不能为空!", RegisterActivity.this);
				} else {
					try {
						// The chosen category id comes from the button tag. Free-text fields are
						// URL-encoded as UTF-8, and iscom=0 marks a company account.
						register_params = "sheng="
								+ btn_type.getTag(R.string.tag_id) + "&mailbox="
								+ name + "&password=" + pwd
								+ "&&company="
								+ URLEncoder.encode(company, "utf-8")
								+ "&contact="
								+ URLEncoder.encode(person, "utf-8")
								+ "&mobile=" + URLEncoder.encode(phone, "utf-8")
								+ "&tel=" + URLEncoder.encode(tel, "utf-8")
								+ "&abstract="
								+ URLEncoder.encode(info, "utf-8")
								+ "&address="
								+ URLEncoder.encode(add, "utf-8") + "&iscom=0";
						// Registration starts without the startup delay used for the category
						// fetch.
						new Thread(new DataRunnable(1, 0)).start();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				break;
			case REGIST_PERSON:
				if (TextUtils.isEmpty(name)) {
					ToastUtil.showToast("账号不能为空!", RegisterActivity.this);
				} else if (!StringUtils.isContainEnOrNum(name)) {
					ToastUtil.showToast("账号仅限英文或数字!", RegisterActivity.this);
				} else if (TextUtils.isEmpty(pwd)) {
					ToastUtil.showToast("密码不能为空!", RegisterActivity.this);
				} else if (!StringUtils.isContainEnOrNum(pwd)) {
					ToastUtil.showToast("密码仅限英文或数字!", RegisterActivity.this);
				} else if (TextUtils.isEmpty(company)) {
					ToastUtil.showToast("昵称不能为空!", RegisterActivity.this);
				} else if (!StringUtils.isPhone(phone)) {
					ToastUtil.showToast("请输入正确格式的手机号!", RegisterActivity.this);
				} else {
					try {
						// The personal form sends only account, password, nickname (in the company
						// field) and mobile, with iscom=1.
						register_params = "mailbox=" + name
								+ "&password=" + pwd + "&company="
								+ URLEncoder.encode(company, "utf-8")
								+ "&mobile=" + phone + "&iscom=1";
						new Thread(new DataRunnable(1, 0)).start();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				break;
			}
			break;
		case R.id.iv_title_left:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 这里只对非叶子结点响应
		if (treeViewAdapter != null) {
			final Element element = (Element) treeViewAdapter.getItem(position);
			ArrayList<Element> elements = treeViewAdapter.getElements();
			// 获取所有节点的集合
			final ArrayList<Element> elementsData = treeViewAdapter
					.getElementsData();
			// 确认选中的是父节点
			if (element.isHasChildren()) {
				// 如果是展开的点
				if (element.isExpanded()) {
					// 更改图标状态
					element.setExpanded(false);
					// 删除当前位置下面所有level比当前level大的Element
					ArrayList<Element> elementsToDel = new ArrayList<Element>();
					// Collapsing removes only the run of deeper rows directly below the clicked
					// one. Example: clicking a level 0 row at position 2, with rows 3 and 4 at
					// levels 1 and 2 and row 5 at level 0, removes rows 3 and 4.
					for (int i = position + 1; i < elements.size(); i++) {
						if (element.getLevel() < elements.get(i).getLevel()) {
							elementsToDel.add(elements.get(i));
						} else {
							break;
						}
					}
					elements.removeAll(elementsToDel);
					treeViewAdapter.notifyDataSetChanged();
				}
				// 如果点击的是没有展开的元素
				else {
					// 所有比当前level大的都删除，同级别其他元素如果不是父元素就不展开子树，保留所有父元素的展开状态
					ArrayList<Element> elementsToDel = new ArrayList<Element>();
					// Expanding first removes every deeper row anywhere in the list and marks
					// same-level rows as collapsed, so only one branch at this depth stays open.
					// Shallower ancestors keep their state.
					for (Element e : elements) {
						if (e.getLevel() > element.getLevel()) {
							elementsToDel.add(e);
						} else if (e.getLevel() == element.getLevel()) {
							e.setExpanded(false);
						}

					}
					elements.removeAll(elementsToDel);
					// 展开当前节点
					element.setExpanded(true);
					// 找到当前点击节点的位置
					int index = elements.indexOf(element);
					// 添加子节点（index+i）有一个规律就是每添加一个元素就向后挪一个index;
					int i = 1;
					// Children are inserted right after the parent, in the order of the full node
					// set. Example: with the parent at index 3, its children land at 4, 5, 6 and
					// so on.
					for (Element e : elementsData) {
						if (e.getParentId() == element.getId()) {
							e.setExpanded(false);
							elements.add(index + i, e);
							i++;
						}
					}
					// 添加完毕了，更新adapter，根据要求，点击之后要显示在屏幕的第一行
					treeViewAdapter.notifyDataSetChanged();
					listView.setSelected(true);
					// Scrolls so the expanded parent becomes the first visible row.
					listView.setSelection(index);
				}
			} else {
				// A leaf is a final choice: its text and id go to the category button, and the
				// dialog closes.
				btn_type.setText(element.getContentText());
				btn_type.setTag(R.string.tag_id, element.getId());
				dialog.cancel();
			}
		}
	}

	/**
	 * @description: 创建分类对话框
	 */
	private void createTypeDialog() {
		dialog = new Dialog(RegisterActivity.this,
				R.style.RegisterTypeDialogStyle);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.listview);
		// Both sizes use integer math. A 1080×1920 screen gives 1080*6/7 = 925 wide and 1920*6/7 =
		// 1645 high.
		dialog.getWindow().getAttributes().width = displayMetrics.widthPixels * 6 / 7;
		dialog.getWindow().getAttributes().height = displayMetrics.heightPixels * 6 / 7;
		dialog.setTitle("选择分类");
		// The list lives inside the dialog's content, and addData and onItemClick both depend on
		// this field being set here.
		listView = (ListView) dialog.findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
	}

	/**
	 * A background job. Type 0 fetches and parses the category list, and type 1 registers and then
	 * logs in. The sleep value is a delay in milliseconds before work starts.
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
			// Gives this worker thread its own Looper and message queue.
			Looper.prepare();
			if (sleep > 0) {
				try {
					Thread.sleep(sleep);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The progress indicator is shown before the request and dismissed after the switch,
			// on every path that ends normally.
			pgHandler.sendEmptyMessage(MSG_PROGRESS_SHOW);
			String content = "";
			switch (type) {
			case 0:
				content = getDateFromHttp.obtainData(url_shop_type, 10000, true);
				if (!TextUtils.isEmpty(content)) {
					// MSG_ADDDATA_SHOP is sent only when parsing gives a list. An empty or
					// unparseable response leaves the dialog empty with no message.
					typeList_shop = ParseData.parseTypeList(content);
					if (typeList_shop != null) {
						dataHandler.sendEmptyMessage(MSG_ADDDATA_SHOP);
					}
				}
				break;
			case 1:
				content = getDateFromHttp.obtainData(url_register, register_params, 10000, true);
				if (!TextUtils.isEmpty(content)) {
					resultBean = ParseData.parseResult(content);
					if (resultBean != null) {
						// Only "ok" and "false" are acted on. Any other return value simply ends
						// the job with the form left open.
						if (resultBean.getReturns().equals("ok")) {
							ToastUtil.showToast("注册成功!", RegisterActivity.this);
							// 使用与注册时相同（去除首尾空格）的账号密码登录
							login_params = "mailbox="
									+ edit_name.getText().toString().trim()
									+ "&password="
									+ edit_password.getText().toString().trim();
							// An empty login response sends no message, so the activity stays open
							// without a result.
							content = getDateFromHttp.obtainData(InterfaceValues.createURL("indexlogin.php"),
									login_params, 10000, true);
							if (!TextUtils.isEmpty(content)) {
								loginResultBean = ParseData
										.parseLoginResult(content);
								if (loginResultBean != null) {
									if (loginResultBean.getReturns().equals(
											"ok")) {
										dataHandler
												.sendEmptyMessage(MSG_LOGIN_SUCCESS);
									} else if (loginResultBean.getReturns()
											.equals("false")) {
										ToastUtil.showToast(
												loginResultBean.getMessage(),
												RegisterActivity.this);
										dataHandler
												.sendEmptyMessage(MSG_LOGIN_FAIL);
									}
								} else {
									// An unparseable login response counts as a failure, which
									// closes the screen with isLoginSuccess false.
									dataHandler.sendEmptyMessage(MSG_LOGIN_FAIL);
								}
							}
						} else if (resultBean.getReturns().equals("false")) {
							ToastUtil.showToast(resultBean.getMessage(),
									RegisterActivity.this);
						}
					}
				}
				break;
			}
			pgHandler.sendEmptyMessage(MSG_PROGRESS_DISMISS);
			// The Looper is quit before loop() starts, so loop() returns at once and the thread
			// ends.
			Looper.myLooper().quit();
			Looper.loop();
		}

	}
}
