/*
 * Lets a logged-in member edit their profile and password. At start it reads the stored user type
 * to choose which form rows to show, then loads the current profile on a worker thread and fills
 * the fields. After that it loads a category tree that the user browses in a dialog. Worker
 * threads are DataRunnable instances that post Message codes to dataHandler, which does the UI
 * work on the main thread. The fields typeList_shop, url_change and loginResultBean carry data
 * between these threads. Submitting checks the passwords and posts a form body to update.php. On
 * success it logs in again with the old or new password, stores the returned token and ids,
 * refreshes MemberFragment and closes.
 */
package pts.PhoneGap.namespace_2935;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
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

import org.json.JSONException;
import org.json.JSONObject;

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
import pts.PhoneGap.namespace_2935.fragment.MemberFragment;
import pts.PhoneGap.namespace_2935.fragment.ShopFragment;
import pts.PhoneGap.namespace_2935.treelist.Element;
import pts.PhoneGap.namespace_2935.treelist.TreeViewAdapter;

/**
 * 修改会员信息
 */
public class MemberChangeActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/** 个人注册 */
	public static final int REGIST_PERSON = 1;
	/** 公司注册 */
	public static final int REGIST_COMPANY = 0;
	private DisplayMetrics displayMetrics;
	private LayoutInflater inflater;
	private Button btn_type; 
	private Button btn_register;
	private ImageView iv_left;
	private TextView tv_top_title;
	private Dialog dialog;
	private GetDateFromHttp getDateFromHttp;
	private EditText edit_company;
	private TextView edit_name;
	private EditText edit_phone;
	private EditText edit_password;
	private EditText edit_new_pwd;  
	private EditText edit_confirm_pwd; 
	private EditText edit_contact;
	private EditText edit_addr;
	private EditText edit_tel;
	private EditText edit_intro;
	private LinearLayout linea_name;
	private LinearLayout linea_pwd;
	private LinearLayout linea_new_pwd;
	private LinearLayout linea_confirm_pwd;
	private LinearLayout linea_company;
	private LinearLayout linea_person;
	private LinearLayout linea_phone;
	private LinearLayout linea_tel;
	private LinearLayout linea_add;
	private LinearLayout linea_info;
	private Intent intent;
	private int flag; // 注册类型flag 公司或者个人
	private TextView text_company;
	/**
	 * Assigned to the live activity in init so other classes can reach this screen.
	 */
	public static MemberChangeActivity instance = null;
	private String url_shop_type; 
	private ListView listView; 
	private LoginResultBean loginResultBean;
	private SaveInfoService saveInfoService;
	private ResultBean resultBean;
	private List<TypeItem> typeList_shop;

	/**
	 * Rows currently shown in the tree list; onItemClick shrinks and grows this list as branches
	 * close and open.
	 */
	private ArrayList<Element> elements = new ArrayList<Element>();
	/**
	 * Every node of the flattened category tree; when a row is expanded, its children are copied
	 * from here into elements.
	 */
	private ArrayList<Element> element_total = new ArrayList<Element>();
	private TreeViewAdapter treeViewAdapter; 
	private static final int MSG_ADDDATA_SHOP = 5;
	private static final int MSG_LOGIN_SUCCESS = 3;
	/**
	 * Also used as the DataRunnable type that loads the profile; types 0 and 1 are passed as bare
	 * numbers for the category load and the update post.
	 */
	private static final int MSG_REGISTER_SUCCESS = 2;
 
	private static final int MSG_LOGIN_FAIL = 4;
	private static final int MSG_LOAD_INFO = 6;
	/**
	 * Shared with the worker threads: it holds the profile-load URL during the initial load, then
	 * the update form body after a submit.
	 */
	private String url_change;
	private String login_params;
	/**
	 * Category id from the profile's "sheng" field, kept as a string; addData matches it against
	 * tree ids to label btn_type.
	 */
	private String typeId;
	/**
	 * Created on the main thread, so every case here runs on the UI thread with results that
	 * DataRunnable posted.
	 */
	private Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ADDDATA_SHOP:
				// Publishes the parsed list to ShopFragment's static field before the tree is
				// built.
				ShopFragment.typeList_shop = typeList_shop;
				addData(0);
				break;
			case MSG_LOGIN_SUCCESS:
				// The name comes from the form field, while token, id and type come from the fresh
				// login response; all are saved before the screen closes.
				saveInfoService.saveData("name", edit_name.getText().toString());
				saveInfoService.saveData("token", loginResultBean.getMessage());
				saveInfoService.saveData("user_id", loginResultBean.getPtsid());
				saveInfoService.saveData("user_type", loginResultBean.getType());
				finish();
				// Only when a MemberFragment instance exists is it flagged and told to refresh the
				// member view.
				if(MemberFragment.instance!=null)
				{
					MemberFragment.isUpdate=true;
					MemberFragment.instance.updateMember();
				}
				break; 
			case MSG_LOAD_INFO:
				try {  
					// msg.obj is the raw response text from the profile load; the profile fields
					// sit under the "partner" object.
					String content = (String) msg.obj;
					JSONObject json = new JSONObject(content)
							.optJSONObject("partner"); 
					edit_name.setText(ParseData.getStringFromJsonObject(json,
							"mailbox"));
					edit_company.setText(ParseData.getStringFromJsonObject(
							json, "company"));
					edit_contact.setText(ParseData.getStringFromJsonObject(
							json, "contact"));
					edit_tel.setText(ParseData
							.getStringFromJsonObject(json, "tel"));
					edit_phone.setText(ParseData.getStringFromJsonObject(json,
							"mobile"));
					edit_intro.setText(ParseData.getStringFromJsonObject(json,
							"abstract")); 
					edit_addr.setText(ParseData.getStringFromJsonObject(json,
							"address")); 
					typeId=ParseData.getStringFromJsonObject(json,
							"sheng");
					// The tag holds the id that the submit body sends; the button text is set
					// later, in addData, once the tree is known.
					btn_type.setTag(R.string.tag_id, typeId);
					// The category load starts only after typeId is set, so addData can find the
					// matching label; the worker waits 150 ms first.
					new Thread(new DataRunnable(0, 150)).start();// 加载分类
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case MSG_LOGIN_FAIL:
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change);
		init();
	}

	@Override
	public void init() {
		instance = this;
		// Needed before createTypeDialog runs below, because the dialog size is derived from the
		// screen size.
		displayMetrics = getResources().getDisplayMetrics();
		getDateFromHttp = new GetDateFromHttp(this); 
		inflater =   LayoutInflater.from(this);   
		url_shop_type = InterfaceValues
				.createURL("member_json.php"); 
		saveInfoService = new SaveInfoService(this);
		iv_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_top_title = (TextView) findViewById(R.id.tv_title);
		btn_type = (Button) findViewById(R.id.btn_1);
		btn_register = (Button) findViewById(R.id.btn_2);
		edit_name = (TextView) findViewById(R.id.edit_1);
		edit_password = (EditText) findViewById(R.id.edit_2);
		edit_new_pwd = (EditText) findViewById(R.id.edit_21);
		edit_confirm_pwd = (EditText) findViewById(R.id.edit_22);
		edit_company = (EditText) findViewById(R.id.edit_3);
		edit_contact = (EditText) findViewById(R.id.edit_4);
		edit_phone = (EditText) findViewById(R.id.edit_5);
		edit_tel = (EditText) findViewById(R.id.edit_6);
		edit_intro = (EditText) findViewById(R.id.edit_7);
		edit_addr = (EditText) findViewById(R.id.edit_8);
		
		linea_name = (LinearLayout) findViewById(R.id.linea_name);
		linea_pwd = (LinearLayout) findViewById(R.id.linea_pwd);
		linea_new_pwd = (LinearLayout) findViewById(R.id.linea_new_pwd);
		linea_confirm_pwd = (LinearLayout) findViewById(R.id.linea_confirm_pwd);
		linea_company = (LinearLayout) findViewById(R.id.linea_company);
		linea_person = (LinearLayout) findViewById(R.id.linea_person);
		linea_phone = (LinearLayout) findViewById(R.id.linea_phone);
		linea_tel = (LinearLayout) findViewById(R.id.linea_tel);
		linea_add = (LinearLayout) findViewById(R.id.linea_add);
		linea_info = (LinearLayout) findViewById(R.id.linea_info);
		text_company = (TextView) findViewById(R.id.text_company);

		// The dialog and its listView must exist before any category data arrives, since addData
		// attaches the adapter to listView.
		createTypeDialog();
		iv_left.setOnClickListener(this);
		iv_left.setImageDrawable(getResources().getDrawable(
				R.drawable.back_button));
		tv_top_title.setText(getResources().getString(
				R.string.activity_change_title));
		btn_type.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		intent = getIntent(); 
		// A stored value that is not a decimal integer makes parseInt throw here.
		flag = Integer.parseInt(saveInfoService.getData("user_type"));
		// Company accounts show every row, including the category button. Person accounts show a
		// subset and relabel the company row as a nickname. Any other value leaves the layout
		// defaults.
		switch (flag) { 
		case REGIST_COMPANY:
			btn_type.setVisibility(View.VISIBLE); 
			linea_name.setVisibility(View.VISIBLE);
			linea_pwd.setVisibility(View.VISIBLE);
			linea_new_pwd.setVisibility(View.VISIBLE);
			linea_confirm_pwd.setVisibility(View.VISIBLE);
			linea_company.setVisibility(View.VISIBLE);
			linea_person.setVisibility(View.VISIBLE);
			linea_phone.setVisibility(View.VISIBLE);
			linea_tel.setVisibility(View.VISIBLE);
			linea_add.setVisibility(View.VISIBLE);
			linea_info.setVisibility(View.VISIBLE);
			text_company.setText("公司名称");
			break;
		case REGIST_PERSON:  
			linea_name.setVisibility(View.VISIBLE);
			linea_pwd.setVisibility(View.VISIBLE);
			linea_company.setVisibility(View.VISIBLE);
			linea_phone.setVisibility(View.VISIBLE);
			linea_new_pwd.setVisibility(View.VISIBLE);
			linea_confirm_pwd.setVisibility(View.VISIBLE);
			text_company.setText("昵称"); 
			break;
		}
		new Thread(new DataRunnable(MSG_REGISTER_SUCCESS, 0)).start();// 加载个人信息
	}

	/*
	 * 填充数据
	 */
	@Override
	public void addData(int flag) {
		// Only flag 0, the category tree, is handled.
		switch (flag) {
		case 0: 
			runOnUiThread(new Runnable() {
				@Override
				public void run() {  
					elements = ChangeTypeListToElementList
							.parseTypeElementsList(typeList_shop); 
					element_total = ChangeTypeListToElementList
							.parseTypeTotalElementsList(typeList_shop, null);
					// Scans every node; when typeId is empty the label is left unchanged. Each
					// node whose id equals typeId sets the button text, so the last match wins.
					for(int i=0;i<element_total.size();i++)
					{
						int id=element_total.get(i).getId();
						if(!StringUtils.isEmpty(typeId))
						{  
							int typeIds=Integer.parseInt(typeId);
							if(typeIds==id)
							btn_type.setText(element_total.get(i).getContentText());
						}
					}
					// The adapter is built once; later loads only swap its lists.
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
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.btn_1: 
			// btn_1 toggles the category dialog open or shut.
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.cancel();
				} else {
					dialog.show();
				}
			}
			break;
		case R.id.btn_2: 
			// All fields are read and trimmed even when their rows are hidden; the person branch
			// simply leaves some of them out of the body.
			String name=edit_name.getText().toString().trim();
			String pwd=edit_password.getText().toString().trim();
			String new_pwd=edit_new_pwd.getText().toString().trim();
			String confirm_pwd=edit_confirm_pwd.getText().toString().trim();
			String company=edit_company.getText().toString().trim();
			String person=edit_contact.getText().toString().trim();
			String phone=edit_phone.getText().toString().trim();
			String tel=edit_tel.getText().toString().trim();
			String add=edit_addr.getText().toString().trim();
			String info=edit_intro.getText().toString().trim();
			// Checks run in order and stop at the first failure. The old password is required and
			// limited to English letters or digits. A confirm value without a new password is
			// rejected. Finally new and confirm must match, so leaving both empty passes and sends
			// an empty newpassword.
			switch (flag) {
			case REGIST_COMPANY: 
				if (TextUtils.isEmpty(pwd)) {
					ToastUtil.showToast("旧密码不能为空!", this);
				} else if (!StringUtils.isContainEnOrNum(pwd)) {
					ToastUtil.showToast("密码仅限英文或数字!", this);
				} else if (TextUtils.isEmpty(new_pwd)
						&& !TextUtils.isEmpty(confirm_pwd)) {
					ToastUtil.showToast("新密码不能为空!", this);
				} else if (!TextUtils.isEmpty(new_pwd)
						&& !StringUtils.isContainEnOrNum(new_pwd)) {
					ToastUtil.showToast("密码仅限英文或数字!", this);
				} else if (!new_pwd.equals(confirm_pwd)) {
					ToastUtil.showToast("密码不一致!", this);
				} else {
					try {
						// Form body for the company account: text fields are URL-encoded as UTF-8,
						// sheng comes from btn_type's tag, and iscom=0 marks the company form.
						url_change = "id=" + saveInfoService.getData("user_id")
								+ "&type=1"
								+ "&mailbox=" + URLEncoder.encode(name, "utf-8")
								+"&sheng="+btn_type.getTag(R.string.tag_id)
								+ "&password=" + pwd
								+"&newpassword="+new_pwd
								+ "&&company="
								+ URLEncoder.encode(company, "utf-8")
								+ "&contact="
								+ URLEncoder.encode(person, "utf-8")
								+ "&mobile="
								+ URLEncoder.encode(phone, "utf-8")
								+ "&tel="
								+ URLEncoder.encode(tel, "utf-8")
								+ "&abstract="
								+ URLEncoder.encode(info, "utf-8")
								+ "&address="
								+ URLEncoder.encode(add, "utf-8")
								+"&iscom=0";  
						// Type 1 posts this body to update.php and then logs in again.
						new Thread(new DataRunnable(1, 0)).start();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				break;

			case REGIST_PERSON: 
				if (TextUtils.isEmpty(pwd)) {
					ToastUtil.showToast("旧密码不能为空!", this);
				} else if (!StringUtils.isContainEnOrNum(pwd)) {
					ToastUtil.showToast("密码仅限英文或数字!", this);
				} else if (TextUtils.isEmpty(new_pwd)
						&& !TextUtils.isEmpty(confirm_pwd)) {
					ToastUtil.showToast("新密码不能为空!", this);
				} else if (!TextUtils.isEmpty(new_pwd)
						&& !StringUtils.isContainEnOrNum(new_pwd)) {
					ToastUtil.showToast("密码仅限英文或数字!", this);
				} else if (!new_pwd.equals(confirm_pwd)) {
					ToastUtil.showToast("密码不一致!", this);
				} else {
					try {
						// The person body carries only mailbox, passwords, nickname and mobile,
						// with iscom=1.
						url_change  = "id="
								+ saveInfoService.getData("user_id")
								+ "&type=1"
								+ "&mailbox="
								+ URLEncoder.encode(name, "utf-8")
								+ "&password="
								+ pwd 
								+"&newpassword="+new_pwd
								+ "&company=" 
								+ URLEncoder.encode(company, "utf-8") 
								+"&mobile="
								+ URLEncoder.encode(phone, "utf-8")
								+ "&iscom=1";  
						new Thread(new DataRunnable(1, 0)).start();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				break;
			} 
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (treeViewAdapter != null) {
			// position indexes the visible elements list, not the full tree.
			Element ele = (Element) treeViewAdapter.getItem(position);
			ArrayList<Element> elements = treeViewAdapter.getElements();
			ArrayList<Element> elementsData = treeViewAdapter
					.getElementsData();

			// Branch rows toggle open or closed; leaf rows choose the category.
			if (ele.isHasChildren()) {// 不是叶节点
				if (ele.isExpanded()) {// 已经展开的，关闭
					ele.setExpanded(false);

					ArrayList<Element> elementsToDel = new ArrayList<Element>();
					// Removes only the contiguous run of deeper rows after ele. Example: ele at
					// level 0 at position 2, rows 3 and 4 at levels 1 and 2, row 5 at level 0:
					// rows 3 and 4 are removed and the loop stops at 5.
					for (int i = position + 1; i < elements.size(); i++) {
						if (ele.getLevel() < elements.get(i).getLevel()) {
							elementsToDel.add(elements.get(i));
						} else {
							break;
						}
					}
					elements.removeAll(elementsToDel);
					treeViewAdapter.notifyDataSetChanged();
				} else { // 打开展开

					ArrayList<Element> elementsToDel = new ArrayList<Element>();
					// 先将元素收起
					for (Element e : elements) {
						if (e.getLevel() > ele.getLevel()) {// 比这个等级高就删除
							elementsToDel.add(e);
						} else if (e.getLevel() == ele.getLevel()) {// 若是同等级，则设置是未展开
							e.setExpanded(false);
						}
					}
					elements.removeAll(elementsToDel);

					// 再展开
					ele.setExpanded(true);// 设置该状态为展开
					/**
					 * 开始查找当前节点的子节点
					 */
					int index = elements.indexOf(ele);
					int i = 1;
					// Inserts only direct children, closed, right after ele, in the order they
					// appear in the full list.
					for (Element e : elementsData) {
						if (e.getParentId() == ele.getId()) {
							e.setExpanded(false);
							elements.add(index + i, e);
							i++;
						}
					}
					treeViewAdapter.notifyDataSetChanged();
					listView.setSelected(true);
					// Scrolls the list so the opened row is at the top.
					listView.setSelection(index);
				}
			} else {// 是末端节点则移除对话框
				// A leaf sets the button label and an int id tag; the profile load stores a String
				// tag, and both concatenate into the body the same way.
				btn_type.setText(ele.getContentText());
				btn_type.setTag(R.string.tag_id, ele.getId()); 
				dialog.cancel();
			}
		} 
	}
 
 

	/**
	 * 创建对话框
	 */
	private void createTypeDialog() {
		// The dialog is 6/7 of the screen in each direction, truncated by integer division:
		// 1080x1920 gives 925x1645.
		dialog = new Dialog(this, R.style.RegisterTypeDialogStyle);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.listview);// 设置布局
		dialog.getWindow().getAttributes().width = displayMetrics.widthPixels * 6 / 7;
		dialog.getWindow().getAttributes().height = displayMetrics.heightPixels * 6 / 7;
		dialog.setTitle("选择分类"); 
		listView = (ListView) dialog.findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
	}

	/***
	 * 线程，用于获取服务器数据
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
			Looper.prepare();
			if (sleep > 0) {
				try {
					Thread.sleep(sleep);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			// The progress indicator from BaseActivity is shown here and dismissed after the
			// switch for every type, whether or not the request returned data.
			pgHandler.sendEmptyMessage(MSG_PROGRESS_SHOW);
			String content;
			switch (type) {
			case 0:// 获取分类数据
				content = getDateFromHttp
						.obtainData(url_shop_type, 10000, true);
				if (!TextUtils.isEmpty(content)) {
					// A null parse result posts nothing, so the dialog stays empty.
					typeList_shop = ParseData.parseTypeList(content);
					if (typeList_shop != null) {
						dataHandler.sendEmptyMessage(MSG_ADDDATA_SHOP);
					}
				}
				break; 
		 
			case MSG_REGISTER_SUCCESS:// 加载个人信息
				// type=0 asks update.php for the current profile; the submit body sends type=1
				// instead.
				url_change  = InterfaceValues.createURL("update.php") 
							+"&type=0" 
							    + "&id="
								+ saveInfoService.getData("user_id");
				content = getDateFromHttp.obtainData( url_change,  
						10000, true);
				if (!TextUtils.isEmpty(content)) { 
					Message msg = new Message();
					msg.obj = content;
					msg.what = MSG_LOAD_INFO;
					dataHandler.sendMessage(msg);
				}
				break;
			case 1:
				// Posts the body built in onClick to update.php.
				content = getDateFromHttp.obtainData(InterfaceValues.createURL("update.php"), url_change,
						10000, true);
				if (!TextUtils.isEmpty(content)) {
					resultBean = ParseData.parseResult(content);
					if (resultBean != null) {
						// "1" means the update succeeded and "0" shows the server's message; any
						// other value is silently ignored.
						if (resultBean.getReturns().equals("1")) {
							ToastUtil.showToast("修改成功!", MemberChangeActivity.this);

							//登录
							String old_pwd=edit_password.getText().toString();
							String new_pwd=edit_new_pwd.getText().toString();
							String new_confirm_pwd=edit_confirm_pwd.getText().toString();
							String pwd=old_pwd; 
							if(!StringUtils.isEmpty(new_pwd)&&!StringUtils.isEmpty(new_confirm_pwd))
							{ 
								pwd=new_pwd;
							} 
							// The login parameters are percent-encoded with Uri.encode.
							login_params = "mailbox=" + Uri.encode(edit_name.getText().toString())
									+ "&password=" + Uri.encode(pwd); 
							
							content = getDateFromHttp.obtainData(InterfaceValues.createURL("indexlogin.php"), login_params,
									10000, true);
							if (!TextUtils.isEmpty(content)) {
								loginResultBean = ParseData.parseLoginResult(content);
								if (loginResultBean != null) {
									// "ok" triggers saving and closing; "false" shows the message
									// and closes; an unparseable result also closes; an empty
									// response or any other value leaves the screen open.
									if (loginResultBean.getReturns().equals("ok")) {
										dataHandler.sendEmptyMessage(MSG_LOGIN_SUCCESS);
									} else if (loginResultBean.getReturns().equals("false")) {
										ToastUtil.showToast(loginResultBean.getMessage(),
												MemberChangeActivity.this);
										dataHandler.sendEmptyMessage(MSG_LOGIN_FAIL);
									}
								} else {
									dataHandler.sendEmptyMessage(MSG_LOGIN_FAIL);
								}
							}
						} else if (resultBean.getReturns().equals("0")) {
							ToastUtil.showToast(resultBean.getMessage(),
									MemberChangeActivity.this);
						}
					}
				}
				break;
			}
			pgHandler.sendEmptyMessage(MSG_PROGRESS_DISMISS);
			// quit runs before loop, so loop returns at once and the worker thread ends.
			Looper.myLooper().quit();
			Looper.loop();
		}

	}
}
