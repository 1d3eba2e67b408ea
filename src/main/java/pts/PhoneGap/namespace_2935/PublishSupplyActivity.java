/*
 * Lets a signed-in user publish a product listing with a title, price, description, a category
 * picked from a tree-list dialog, and an uploaded image, all sent to the publish endpoint as query
 * parameters. Background DataRunnable threads do the network calls: type 0 loads the category list
 * into typeList_pdc, and type 1 sends the listing. Both hand results back through dataHandler,
 * which either fills the dialog's adapter or finishes the activity. An image comes from the camera
 * or gallery, is confirmed in a dialog and uploaded with HttpMultipartPost. Its server result is
 * stored as iv_upload's tag, and publishing is refused until that tag and the category id tag on
 * btn_type are set.
 */
package pts.PhoneGap.namespace_2935;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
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
import android.widget.Toast;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import pts.PhoneGap.namespace_2935.control.ChangeTypeListToElementList;
import pts.PhoneGap.namespace_2935.control.GetDateFromHttp;
import pts.PhoneGap.namespace_2935.control.GetImageFromNative;
import pts.PhoneGap.namespace_2935.control.HttpMultipartPost;
import pts.PhoneGap.namespace_2935.control.ParseData;
import pts.PhoneGap.namespace_2935.control.SaveInfoService;
import pts.PhoneGap.namespace_2935.control.StringUtils;
import pts.PhoneGap.namespace_2935.control.ToastUtil;
import pts.PhoneGap.namespace_2935.control.UILApplication;
import pts.PhoneGap.namespace_2935.data.InterfaceValues;
import pts.PhoneGap.namespace_2935.data.ResultBean;
import pts.PhoneGap.namespace_2935.data.TypeItem;
import pts.PhoneGap.namespace_2935.treelist.Element;
import pts.PhoneGap.namespace_2935.treelist.TreeViewAdapter;

public class PublishSupplyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, HttpMultipartPost.UploadCompleteListener{

	private ImageView iv_left, iv_upload;
	private TextView tv_title, tv_upload_hint;
	private Button btn_publish, btn_type;
	private EditText edit_title, edit_price, edit_introduce;
	
	private GetDateFromHttp getDateFromHttp;
	/**
	 * url_publish is rebuilt on each valid publish click and read later by the type 1 DataRunnable
	 * worker, so it must be assigned before that thread starts.
	 */
	private String url_pdc_type, url_publish, url_publish_base, url_upload;
	private SaveInfoService saveInfoService;
	private TreeViewAdapter treeViewAdapter;
	/**
	 * elements holds only the rows currently shown in the tree list, while element_total holds
	 * every category node; expanding copies children from the full list into the visible one.
	 */
	private ArrayList<Element> elements = new ArrayList<Element>();
	private ArrayList<Element> element_total = new ArrayList<Element>();
	private ListView listView;
	private Dialog dialog;
	private DisplayMetrics displayMetrics;
	
	//加载类型
	private static final int MSG_ADDDATA_TYPE = 1;
	//发布成功
	private static final int MSG_PUBLISH_SUCCESS = 2;
	
	//产品分类数据
	private List<TypeItem> typeList_pdc; 
	
	//拍照、相册的请求码
	public static final int REQUEST_CODE_IMG_CAMERA = 100, REQUEST_CODE_IMG_ALBUM = 101;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_supply);
		init();
	}
	/** 初始化数据 */
	@Override
	public void init() {
		getDateFromHttp = new GetDateFromHttp(this);
		saveInfoService = new SaveInfoService(this);
		
		displayMetrics = getResources().getDisplayMetrics();
		url_publish_base = InterfaceValues.createURL("indexproductadd.php");
		url_pdc_type = InterfaceValues.createURL("product_json.php");
		url_upload = InterfaceValues.createURL("upload_cniyv.php") + "&image=1&middle=500-390&thumb=150-117&t=product";
		
		iv_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		
		btn_type = (Button) findViewById(R.id.btn_1);
		edit_title = (EditText) findViewById(R.id.edit_1);
		edit_price = (EditText) findViewById(R.id.edit_2);
		edit_introduce = (EditText) findViewById(R.id.edit_3);
		iv_upload = (ImageView) findViewById(R.id.iv_upload);
		tv_upload_hint = (TextView) findViewById(R.id.tv_u1);
		btn_publish = (Button) findViewById(R.id.btn_publish);
		
		// Must run before the loader thread starts, because addDataProductType posts to listView,
		// which only exists once the dialog is built; it also needs displayMetrics from above.
		createTypeDialog();
		
		iv_left.setOnClickListener(this);
		btn_type.setOnClickListener(this);
		btn_publish.setOnClickListener(this);
		iv_upload.setOnClickListener(this);
		
		iv_left.setImageDrawable(getResources().getDrawable(R.drawable.back_button));
		tv_title.setText(getResources().getString(R.string.member_hint_2));
		// The upload thumbnail is 70 scaled units square; with scaledDensity 2.0 that is 140 by
		// 140 pixels.
		iv_upload.getLayoutParams().width = (int) (displayMetrics.scaledDensity*70.0F);
		iv_upload.getLayoutParams().height = (int) (displayMetrics.scaledDensity*70.0F);

		// Type 0 loads the categories after a 150 ms pause.
		new Thread(new DataRunnable(0, 150)).start();
	}
	/**
	 * 数据处理后显示在界面上
	 */
	@Override
	public void addData(int type) {
		// Only type 0 is handled; any other type does nothing.
		switch(type){
		case 0:
			addDataProductType(typeList_pdc);
			break;
		}
	}
	//加载产品分类
	private void addDataProductType(final List<TypeItem> list){
		// A null list leaves the dialog empty; the post hands the adapter work to the list view's
		// UI thread.
		if(list != null){
			listView.post(new Runnable() {
				
				@Override
				public void run() {
					// Reads the field rather than the parameter; addData passes that same field,
					// so both refer to the list the worker stored.
					elements = ChangeTypeListToElementList.parseTypeElementsList(typeList_pdc);
					element_total = ChangeTypeListToElementList.parseTypeTotalElementsList(typeList_pdc, null);
					// The first load creates and attaches the adapter; later loads reuse it and
					// only swap its data.
					if(treeViewAdapter == null){
						treeViewAdapter = new TreeViewAdapter(elements, element_total, LayoutInflater.from(PublishSupplyActivity.this));
						listView.setAdapter(treeViewAdapter);
					}else{
						treeViewAdapter.update(elements, element_total);
					}
				}
			});
		}
	}
	//创建分类对话框
	private void createTypeDialog(){
		dialog = new Dialog(this, R.style.RegisterTypeDialogStyle);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.listview);
		// The dialog takes 6/7 of the screen width and 5/7 of the height; a 1080 by 1920 screen
		// gives 925 by 1371 pixels after integer division.
		dialog.getWindow().getAttributes().width = displayMetrics.widthPixels*6/7;
		dialog.getWindow().getAttributes().height = displayMetrics.heightPixels*5/7;
		dialog.setTitle("选择分类");
		
		listView = (ListView) dialog.findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
	}
	/** 分类对话框，条目点击事件 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicks before the categories have loaded are ignored.
		if(treeViewAdapter != null){
            final Element element = (Element) treeViewAdapter.getItem(position);
            ArrayList<Element> elements = treeViewAdapter.getElements();
            ArrayList<Element> elementsData = treeViewAdapter.getElementsData();
            if (element.isHasChildren()) {
	            if (element.isExpanded()) {
	            	element.setExpanded(false);
	            	ArrayList<Element> elementsToDel = new ArrayList<Element>();
	            	// Collapsing removes the run of deeper rows directly below the node and stops
	            	// at the first row at the same or a shallower level; a level 0 node at
	            	// position 2 with level 1 rows at 3 and 4 and a level 0 row at 5 loses rows 3
	            	// and 4.
	            	for (int i = position + 1; i < elements.size() && element.getLevel() < elements.get(i).getLevel(); i++) {
	            		elementsToDel.add(elements.get(i));
	            	}
            		elements.removeAll(elementsToDel);
            		treeViewAdapter.notifyDataSetChanged();
            		return;
	            }else{
	            	// Expanding works as an accordion: every visible row deeper than the clicked
	            	// node is removed and every node at its level is marked collapsed, so only one
	            	// branch per level stays open.
	            	ArrayList<Element> elementsToDel = new ArrayList<Element>();	              
	              for (Element e : elements) {
	            	  if(e.getLevel() > element.getLevel()){
	            		  elementsToDel.add(e);
	            	  }else if(e.getLevel() == element.getLevel()){
	            		  e.setExpanded(false);
	            	  }
				}
	              elements.removeAll(elementsToDel);
	              element.setExpanded(true);
	              int i = 1;
	              // The index is looked up after the removal because removing rows can shift the
	              // clicked node's position.
	              int index = elements.indexOf(element);
	              // Only direct children, matched by parent id, are inserted right after the node
	              // in elementsData order; i is the offset, so the first child goes to index + 1.
	              for (Element e : elementsData) {
					if(e.getParentId() == element.getId()){
						e.setExpanded(false);
						elements.add(index + i, e);
						i++;
					}
				}
	              treeViewAdapter.notifyDataSetChanged();
		          listView.setSelected(true);
		          // Scrolls so the expanded node is at the top of the list.
		          listView.setSelection(index);
	              return;
	            }
	        } else {
	        	 // A leaf is a final choice: its text becomes the button label and its id goes in
	        	 // the tag that publishing sends as tid.
	        	 btn_type.setText(element.getContentText());
	        	//获取产品类型ID
	        	 btn_type.setTag(R.string.tag_id, element.getId());
	             dialog.cancel();
	        }
		}
	}
	/* 
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.btn_1:
			// Showing is skipped while the dialog is already open.
			if(dialog != null&&!dialog.isShowing()){
				dialog.show();
			}
			break;
		case R.id.btn_publish:
			String string_title = edit_title.getText().toString().trim();
			String string_price = edit_price.getText().toString().trim();
			String string_introduce = edit_introduce.getText().toString();
			String string_type = btn_type.getText().toString();
			// Checks run in order and only the first failure is reported; title and price are
			// trimmed, while the description and category text are checked as they are.
			if(StringUtils.isEmpty(string_title)){
				ToastUtil.showToast("标题不能为空!", this);
			}else if(StringUtils.isEmpty(string_price)){
				ToastUtil.showToast("价格不能为空!", this);
			}else if(StringUtils.isEmpty(string_introduce)){
				ToastUtil.showToast("简介不能为空!", this);
			}else if(StringUtils.isEmpty(string_type)){
				ToastUtil.showToast("请选择分类!", this);
			}else if(iv_upload.getTag() == null){
				ToastUtil.showToast("请选择要上传的图片!", this);
			}else{
				if(!TextUtils.isEmpty(saveInfoService.getData("token"))){
					try {
						// Title, content and the photo tag are URL-encoded; the token, category id
						// and price are appended unchanged.
						url_publish = url_publish_base+"&we="+saveInfoService.getData("token")+"&title="+URLEncoder.encode(string_title, "utf-8")+"&tid="+btn_type.getTag(R.string.tag_id)+"&price="+string_price+"&content="+URLEncoder.encode(string_introduce, "utf-8")+"&photo="+URLEncoder.encode(iv_upload.getTag()+"", "utf-8");
						new Thread(new DataRunnable(1, 0)).start();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}else{
					ToastUtil.showToast("请登录账号!", this);
				}
			}
			break;
		case R.id.iv_upload:	
			createImageDialog();
			break;
		}
	}

	private void createImageDialog(){
		String[] values= {"拍照", "相册"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择种类");
		// With -1 nothing is preselected; tapping an option starts the camera or gallery at once
		// and closes the chooser.
		builder.setSingleChoiceItems(values, -1, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which){
				case 0:
					camera();
					break;
				case 1:
					openFile();
					break;
				}
				dialog.cancel();
			}
		});
		builder.create().show();
	}
	/**
	 * 拍照
	 */
	private void camera() {

		// 判断外部存储器是否存在
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				File f0 = new File(Environment.getExternalStorageDirectory()
						+ UILApplication.FILE_PATH);
				if (!f0.exists()) {
					f0.mkdirs();
				}
				Intent cameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the photo to product.jpeg in the FILE_PATH directory;
				// onActivityResult then gets a path through GetImageFromNative using
				// UILApplication.IMG_FILE.
				File f = new File(f0, "product.jpeg");
				Uri u = Uri.fromFile(f);
				cameraIntent.putExtra("orientation", 0);
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				startActivityForResult(cameraIntent, REQUEST_CODE_IMG_CAMERA);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(PublishSupplyActivity.this, "没有找到储存目录", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(PublishSupplyActivity.this, "没有储存卡", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * 开启相册
	 */
	public void openFile() {

		File f0 = new File(Environment.getExternalStorageDirectory()
				+ UILApplication.FILE_PATH);
		if (!f0.exists()) {
			f0.mkdirs();
		}
		Intent intentimageupload = new Intent();
		// 设置文件类型
		intentimageupload.setType("image/*");
		// The picked image comes back as a content Uri in onActivityResult under
		// REQUEST_CODE_IMG_ALBUM.
		intentimageupload.setAction(Intent.ACTION_GET_CONTENT);
		// 只选择可打开的文件
		intentimageupload.addCategory(Intent.CATEGORY_OPENABLE);
		// 开启Activity
		startActivityForResult(intentimageupload, REQUEST_CODE_IMG_ALBUM);
	}
	/**
	 * 是否上传该图片
	 */
	public void createIsUploadDialog(final String path) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否上传该图片？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// This activity is passed as the listener, so the upload result arrives in
				// onUploadComplete.
				HttpMultipartPost post = new HttpMultipartPost(
						PublishSupplyActivity.this, path, PublishSupplyActivity.this);
				post.execute(url_upload);
				dialog.cancel();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}
	/**
	 * 文件上传完成回调
	 */
	@Override
	public void onUploadComplete(String result, String filePath) {
		// An empty result leaves the previous image and tag unchanged, so a failed upload still
		// blocks publishing if none succeeded before.
		if (!TextUtils.isEmpty(result)) {
			tv_upload_hint.setVisibility(View.GONE);
			iv_upload.setImageBitmap(BitmapFactory.decodeFile(filePath));
			// The server response string itself becomes the photo value sent when publishing.
			iv_upload.setTag(result);
		}
	}
	/**
	 * 获取拍照或者获取相册返回的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled capture or picking is ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_IMG_CAMERA:
				String imgpath_0 = GetImageFromNative
						.getImageFromCamera(
								PublishSupplyActivity.this,
								Environment.getExternalStorageDirectory()
										+ UILApplication.IMG_FILE);
				if (!TextUtils.isEmpty(imgpath_0)) {
					createIsUploadDialog(imgpath_0);
				} else {
					ToastUtil.showToast("该图片路径获取失败！", PublishSupplyActivity.this);
				}

				break;
			case REQUEST_CODE_IMG_ALBUM:
				// The content Uri is resolved to a file path because the upload takes a path, not
				// a Uri.
				Uri uri = data.getData();
				String imgpath_1 = GetImageFromNative.getRealPathFromURI(PublishSupplyActivity.this, uri);
				if (!TextUtils.isEmpty(imgpath_1)) {
					createIsUploadDialog(imgpath_1);
				} else {
					ToastUtil.showToast("该图片路径获取失败！", PublishSupplyActivity.this);
				}
				break;
			}
		}
	}
	//后台结果的处理
	private Handler dataHandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
				case MSG_ADDDATA_TYPE:
					addData(0);
					break;
				case MSG_PUBLISH_SUCCESS:
					finish();
					break;
			}
		}
	};
	/* 
	 * 后台请求的处理
	 */
	class DataRunnable implements Runnable{
		/**
		 * type 0 loads categories and type 1 publishes; sleep is a delay in milliseconds before
		 * the request, and 0 skips it.
		 */
		private int type;
		private int sleep = 0;
		
		public DataRunnable(int type, int sleep) {
			super();
			this.type = type;
			this.sleep = sleep;
		}

		@Override
		public void run() {
			// Looper.prepare gives this worker thread its own message queue; ToastUtil hands its
			// toasts to the main thread, and the looper is quit at the end, so each DataRunnable
			// thread ends after its request finishes.
			Looper.prepare();
			String data;
			
			if(sleep > 0){
				try {
					Thread.sleep(sleep);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The progress message is matched by the dismiss after the switch, which is sent on
			// every path, even when the request or parsing fails.
			pgHandler.sendEmptyMessage(MSG_PROGRESS_SHOW);
			switch(type){
			case 0:
				data = getDateFromHttp.obtainData(url_pdc_type, 10000, true);
				if(!TextUtils.isEmpty(data)){
					typeList_pdc = ParseData.parseTypeList(data);
					// The UI is told to refresh only when parsing produced a list.
					if(typeList_pdc != null){
						dataHandler.sendEmptyMessage(MSG_ADDDATA_TYPE);
					}
				}
				break;
			case 1:
				data = getDateFromHttp.obtainData(url_publish, 10000, true);
				if (!TextUtils.isEmpty(data)) {
					ResultBean resultBean = ParseData.parseResult(data);
					if (resultBean != null) {
						// The reply's returns field picks the outcome: ok toasts success and
						// finishes the activity, false shows the server's message, we reports an
						// expired login, and anything else shows a generic failure; empty or
						// unparsable replies show nothing.
						if (resultBean.getReturns().equals("ok")) {
							ToastUtil.showToast("发布产品成功!", PublishSupplyActivity.this);
							dataHandler.sendEmptyMessage(MSG_PUBLISH_SUCCESS);
						} else if (resultBean.getReturns().equals("false")) {
							ToastUtil.showToast(resultBean.getMessage(), PublishSupplyActivity.this);
						} else if (resultBean.getReturns().equals("we")) {
							ToastUtil.showToast("登录过期!", PublishSupplyActivity.this);
						}else{
							ToastUtil.showToast("发布失败!", PublishSupplyActivity.this);
						}
					}
				}
				break;
			}
			pgHandler.sendEmptyMessage(MSG_PROGRESS_DISMISS);
			Looper.myLooper().quit();
			Looper.loop();
		}
		
	}

}
