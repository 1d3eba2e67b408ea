/*
 * Shows the logged-in member's profile screen: it reads the stored user_id and user_type, fetches
 * the member's details on a worker thread and fills in the name, picture and type-dependent rows
 * on the main thread. init runs from onActivityCreated, builds the profile and upload URLs from
 * the stored user_id, and starts a DataRunnable that stores the parsed result in the shared
 * shopDetailBean field before dataHandler calls addData(0). updateMember repeats that fetch when
 * the static isUpdate flag is set. Tapping the picture opens a camera-or-gallery dialog whose
 * result goes to the host activity; uploadImage posts a file to url_upload_img and
 * onUploadComplete shows it when the server answers ok. Other taps open related activities, toggle
 * the side menu, go home, or log out by blanking the stored credentials.
 */
package pts.PhoneGap.namespace_2935.fragment;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import pts.PhoneGap.namespace_2935.MainActivity;
import pts.PhoneGap.namespace_2935.MemberChangeActivity;
import pts.PhoneGap.namespace_2935.PublishBuyActivity;
import pts.PhoneGap.namespace_2935.PublishSupplyActivity;
import pts.PhoneGap.namespace_2935.QiuGouListActivity;
import pts.PhoneGap.namespace_2935.R;
import pts.PhoneGap.namespace_2935.ShopDetailActivity;
import pts.PhoneGap.namespace_2935.control.GetDateFromHttp;
import pts.PhoneGap.namespace_2935.control.HttpMultipartPost;
import pts.PhoneGap.namespace_2935.control.HttpMultipartPost.UploadCompleteListener;
import pts.PhoneGap.namespace_2935.control.ParseData;
import pts.PhoneGap.namespace_2935.control.SaveInfoService;
import pts.PhoneGap.namespace_2935.control.StringUtils;
import pts.PhoneGap.namespace_2935.control.ToastUtil;
import pts.PhoneGap.namespace_2935.control.UILApplication;
import pts.PhoneGap.namespace_2935.data.FragmentType;
import pts.PhoneGap.namespace_2935.data.InterfaceValues;
import pts.PhoneGap.namespace_2935.data.ResultBean;
import pts.PhoneGap.namespace_2935.data.ShopDetailBean;

/**
 * Registered as the click listener for every tappable view set up in init, and as the upload
 * callback for each HttpMultipartPost it starts.
 */
public class MemberFragment extends BaseFragment implements OnClickListener, UploadCompleteListener {

	private static final int MSG_ADDDATA_MEMBER = 1;

	/**
	 * Set only after init has finished in onActivityCreated, so code reaching the fragment through
	 * this field finds its views and URLs already built.
	 */
	public static MemberFragment instance = null;
	
	//是否需要更新
	public static boolean isUpdate = false;
	
	private Button btn_exit;
	private RelativeLayout relative_shop,relative_pdc,relative_pct,relative_pct1,relative_change;
	private TextView tv_title, tv_member_name, tv_empty;
	private ImageView iv_left, iv_right, iv_member,iv_aw1;
	private Intent intent = null;
	private Bundle bundle = null;
	private DisplayMetrics displayMetrics;

	private SaveInfoService saveInfoService;

	private GetDateFromHttp getDateFromHttp;
	private String url_member, url_member_1, url_upload_img,url_upload_img_1;

	private ShopDetailBean shopDetailBean;

	private ImageLoader imageLoader;

	/**
	 * Created with the no-argument constructor, so it uses the looper of the thread that
	 * constructs the fragment; this is how the worker thread hands its result back, since addData
	 * touches views. Any other message code is ignored.
	 */
	private Handler dataHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
				case MSG_ADDDATA_MEMBER:
					addData(0);
					break;
			}
		}
	};

	/**
	 * Inflating with a null parent drops the layout parameters of the layout's root element; the
	 * view is attached later by the fragment manager.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_member, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// init calls getView(), which is only non-null after onCreateView has returned, so it has
		// to run here rather than in onCreate or onAttach.
		init();
		instance = this;
	}

	@Override
	void init()
	{
		displayMetrics = getResources().getDisplayMetrics();
		getDateFromHttp = new GetDateFromHttp(getActivity());
		saveInfoService = new SaveInfoService(getActivity());
		
		//个人中心数据
		url_member_1 = InterfaceValues.createURL("indexmember.php");
		
		//个人中心上传图片(通用地址)
		url_upload_img_1 = InterfaceValues.createURL("upload_cniyv.php");
		
		imageLoader = ImageLoader.getInstance();

		iv_left = (ImageView) getView().findViewById(R.id.iv_title_left);
		iv_right = (ImageView) getView().findViewById(R.id.iv_title_right);
		tv_title = (TextView) getView().findViewById(R.id.tv_title);

		iv_member = (ImageView) getView().findViewById(R.id.iv_1);

		tv_empty = (TextView) getView().findViewById(R.id.tv_u1);
		tv_member_name = (TextView) getView().findViewById(R.id.tv_1);

		btn_exit = (Button) getView().findViewById(R.id.btn_1);

		relative_shop = (RelativeLayout) getView().findViewById(R.id.relative_1);
		relative_pdc = (RelativeLayout) getView().findViewById(R.id.relative_2);
		relative_pct = (RelativeLayout) getView().findViewById(R.id.relative_3);
		relative_pct1 = (RelativeLayout) getView().findViewById(R.id.relative_31);
		relative_change = (RelativeLayout) getView().findViewById(R.id.relative_4);
		iv_aw1 = (ImageView) getView().findViewById(R.id.iv_aw1);

		iv_right.setImageDrawable(getResources().getDrawable(R.drawable.home_bar_column_button));
		iv_left.setImageDrawable(getResources().getDrawable(R.drawable.back_button));

		// Keeps the picture at a 640:482 ratio of the screen width using integer maths, e.g. a 720
		// px wide screen gives 720 * 482 / 640 = 542.25, truncated to 542 px.
		iv_member.getLayoutParams().height = displayMetrics.widthPixels * 482 / 640;

		iv_left.setOnClickListener(this);
		iv_right.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
		
		relative_shop.setOnClickListener(this);
		relative_pdc.setOnClickListener(this);
		relative_pct.setOnClickListener(this);
		relative_pct1.setOnClickListener(this);
		iv_member.setOnClickListener(this);
		relative_change.setOnClickListener(this);

		
		// With no stored user_id neither request URL is built and no fetch starts, so the screen
		// shows only its layout defaults and the title.
		if (!TextUtils.isEmpty(saveInfoService.getData("user_id"))) {
			
			//个人中心接口
			url_member = url_member_1 + "&d=" + saveInfoService.getData("user_id");			
			//个人中心图片上传接口
			url_upload_img = url_upload_img_1 + "&image=1&middle=500-376&thumb=150-112&t=manager&d=" + saveInfoService.getData("user_id");			
			
			//加载信息详情
			new Thread(new DataRunnable(0, 250)).start();
		}
		
		
		setTitle();
	}

	/**
	 * 设置头部标题
	 */
	public void setTitle()
	{
		// With no arguments, or an empty title argument, the default member title is used; a
		// missing flag reads as 0 through getInt.
		if(getArguments() != null)
		{
			String title = getArguments().getString("title");
			int flag = getArguments().getInt("flag"); //0:显示右边图片 1:现实左边图片
			
			setLeft(flag);
			if(StringUtils.isEmpty(title))
			{
				tv_title.setText(getResources().getString(R.string.member_title));
			}
			else
			{
				tv_title.setText(title);
			}			
		}
		else 
		{
			//默认显示个人中心标题
			tv_title.setText(getResources().getString(R.string.member_title));
		}
	}
	
	/**
	 * Flag 1 shows the back button and makes the menu button INVISIBLE, so it keeps its space; any
	 * other value removes the back button with GONE and shows the menu button.
	 */
	public void setLeft(int flag)
	{
		switch(flag)
		{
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
	void addData(int type)
	{
		switch (type)
		{
			case 0:
				

				// For user_type "1" the bought-list row replaces the supply-publishing row and the
				// arrow is hidden, matching onClick, where relative_1 does nothing for that type;
				// every other value, including blank, shows the opposite set.
				if(saveInfoService.getData("user_type").equals("1"))
				{
					relative_pct1.setVisibility(View.VISIBLE);
					relative_pdc.setVisibility(View.GONE);
					iv_aw1.setVisibility(View.INVISIBLE);
				}
				else
				{
					relative_pdc.setVisibility(View.VISIBLE);
					relative_pct1.setVisibility(View.GONE);
					iv_aw1.setVisibility(View.VISIBLE);
				}

				// The row visibility above is applied even when no details have been parsed; the
				// name and picture are only filled from a parsed bean.
				if (shopDetailBean != null)
				{
					tv_member_name.setText(shopDetailBean.getCompany());
					// tv_empty is hidden only when a thumbnail URL exists; with an empty one the
					// placeholder text stays visible.
					if (!TextUtils.isEmpty(shopDetailBean.getThumbnail()))
					{
						imageLoader.displayImage(shopDetailBean.getThumbnail(), iv_member);
						tv_empty.setVisibility(View.INVISIBLE);
					}
				}
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	/**
	 * This does something only when another screen has set the static isUpdate flag. The flag is
	 * cleared even when no user_id is stored, so a pending refresh is dropped rather than retried.
	 */
	public void updateMember()
	{
		if (isUpdate) {
			if (!TextUtils.isEmpty(saveInfoService.getData("user_id")))
			{
				url_member = url_member_1 + "&d=" + saveInfoService.getData("user_id");

				url_upload_img = url_upload_img_1 + "&image=1&middle=500-376&thumb=150-112&t=manager&d=" + saveInfoService.getData("user_id");

				// Uses a shorter 150 ms delay than init; the result goes through the same
				// dataHandler and addData(0) path.
				new Thread(new DataRunnable(0, 150)).start();
			}
			isUpdate = false;
		}
	}
	

	@Override
	public void onClick(View v)
	{
		// Dispatches on the id of the tapped view; ids not listed here do nothing.
		switch (v.getId())
		{
			case R.id.iv_title_left:
				((MainActivity) getActivity()).switchContentFragment(FragmentType.TYPE_HOME, null);
				break;
			case R.id.iv_title_right:
				toggle();
				break;
			case R.id.btn_1:
				// Logging out blanks the stored credentials instead of removing them, so later
				// isEmpty checks treat the user as logged out. It then switches to the login content with
				// the login title and flag 0, which shows the right-hand button.
				saveInfoService.saveData("token", "");
				saveInfoService.saveData("user_id", "");
				saveInfoService.saveData("user_type", "");
				bundle = new Bundle();
				bundle.putString("title", getResources().getString(R.string.login_title));
				bundle.putInt("flag", 0);
				((MainActivity) getActivity()).switchContentFragment(FragmentType.TYPE_LOGIN, bundle);
				break;
			case R.id.iv_1:
				createImageDialog();
				break;
			case R.id.relative_1:
				// The empty branch means that for user_type "1" tapping this row does nothing,
				// while other members open their own shop detail with type 3.
				if(saveInfoService.getData("user_type").equals("1"))
				{
					
				}
				else
				{
					intent = new Intent(getActivity(), ShopDetailActivity.class);
					intent.putExtra("id", saveInfoService.getData("user_id"));
					intent.putExtra("type", 3);
					startActivity(intent);
				}
				
				break;
				
			case R.id.relative_2:
				// The supply and buy publishing screens are started without extras; only the shop
				// and list screens receive the member's id.
				intent = new Intent(getActivity(), PublishSupplyActivity.class);
				startActivity(intent);
				
				break;
	
			case R.id.relative_3:
				intent = new Intent(getActivity(), PublishBuyActivity.class);
				startActivity(intent);
				
				break;
				
			case R.id.relative_31:
				intent = new Intent(getActivity(), QiuGouListActivity.class);
				// the member's own id, as for relative_1: shopDetailBean is null until a fetch succeeds
				intent.putExtra("id", saveInfoService.getData("user_id"));
				intent.putExtra("type", QiuGouListActivity.TYPE_MEMBER);
				startActivity(intent);
				
				break;
			case R.id.relative_4:
				intent = new Intent(getActivity(), MemberChangeActivity.class);
				startActivity(intent);
				
				break;
		}
	}

	/**
	 * setSingleChoiceItems with -1 starts with nothing selected; choosing item 0 opens the camera,
	 * item 1 the gallery, and the dialog is cancelled right after either choice.
	 */
	private void createImageDialog() {
		final String[] values = { "拍照", "相册" };
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("选择种类");
		builder.setSingleChoiceItems(values, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:
						camera();
						break;
					case 1:
						file();
						break;
				}
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Only proceeds when external storage reports MEDIA_MOUNTED; otherwise a toast is shown and no
	 * intent is sent.
	 */
	private void camera() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			Intent intent;
			try {
				// The folder under external storage is created on demand, and every capture
				// targets the same portrait.jpeg, so a new photo overwrites the previous one.
				File fp0 = new File(Environment.getExternalStorageDirectory() + UILApplication.FILE_PATH);
				if (!fp0.exists()) {
					fp0.mkdirs();
				}
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 创建一个临时的文件
				File photo = new File(fp0, "portrait.jpeg");
				Uri imageUri = Uri.fromFile(photo);
				intent.putExtra("orientation", 0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);// 这样就将文件的存储方式和uri指定到了Camera应用中
				// The result is delivered to the activity, not the fragment, under the portrait camera
				// request code; the gallery in file() uses the album one. The activity is expected to
				// pass the chosen path to uploadImage.
				getActivity().startActivityForResult(intent, MainActivity.REQUEST_CODE_PORTRAIT_CAMERA);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(getActivity(), "没有找到储存目录", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(getActivity(), "没有储存卡", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks any openable content provider for an image through ACTION_GET_CONTENT, after making
	 * sure the same storage folder as the camera path exists.
	 */
	public void file() {
		File fp0 = new File(Environment.getExternalStorageDirectory() + UILApplication.FILE_PATH);
		if (!fp0.exists()) {
			fp0.mkdirs();
		}
		Intent intentimageupload = new Intent();
		intentimageupload.setType("image/*");
		intentimageupload.setAction(Intent.ACTION_GET_CONTENT);
		intentimageupload.addCategory(Intent.CATEGORY_OPENABLE);
		// The chosen image comes back as a content URI in the activity's result, not as a file
		// path.
		getActivity().startActivityForResult(intentimageupload, MainActivity.REQUEST_CODE_PORTRAIT_ALBUM);
	}
	
	

	/**
	 * 上传图片
	 * @param filepath
	 */
	public void uploadImage(String filepath) {
		// An empty path or a file that does not exist is ignored silently; nothing is sent and no
		// message is shown.
		if (!TextUtils.isEmpty(filepath)) {
			File  file = new File(filepath);
			if (file.exists()) {
				HttpMultipartPost httpMultipartPost = new HttpMultipartPost(getActivity(), filepath, this);
				// url_upload_img is built only when a stored user_id has been seen, by init or
				// updateMember, and carries the user id as the d parameter.
				httpMultipartPost.execute(url_upload_img);

			}
		}

	}

	@Override
	public void onUploadComplete(String result,String filePath) {
		// An empty reply or one that ParseData cannot turn into a ResultBean is dropped without
		// any message.
		if(!TextUtils.isEmpty(result))
		{
			ResultBean resultBean = ParseData.parseResult(result);
			if(resultBean != null)
			{
				// Only a returns value of exactly "ok" counts as success; anything else shows the
				// server's message text.
				if(resultBean.getReturns().equals("ok"))
				{
					ToastUtil.showToast("图片上传成功!", getActivity());
					// The picture is refreshed by decoding the local file that was uploaded, not
					// by fetching it again from the server.
					iv_member.setImageBitmap(BitmapFactory.decodeFile(filePath));
				}
				else
				{
					ToastUtil.showToast(resultBean.getMessage(),getActivity());
				}
			}
		}
	}
	
	
	/**
	 * Runs on its own thread, so each request blocks only that thread; type 0, the only one
	 * handled, loads the member profile.
	 */
	class DataRunnable implements Runnable {
        private int sleep = 0;
        private int type;

        public DataRunnable(int requestType, int delay) {
            this.type = requestType;
            this.sleep = delay;
        }

        @Override
        public void run() {
        	// Gives the worker thread its own looper, which Looper.myLooper() returns further
        	// down; without prepare() that call would return null.
        	Looper.prepare();
            if (sleep > 0) {
                try {
                    Thread.sleep(sleep);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The progress messages go to pgHandler, which is declared outside this class; they are
            // sent before and after the request, so both are sent even when the fetch returns nothing.
            pgHandler.sendEmptyMessage(MSG_PROGRESS_SHOW);
            switch (type) {
                case 0:
                	// The raw reply is only parsed when it is non-empty, so a failed request
                	// leaves shopDetailBean as it was.
                	String content = getDateFromHttp.obtainData(url_member, 10000, true);
                    if (!TextUtils.isEmpty(content)) {
                    	// Written on this worker thread and read in addData on the handler's
                    	// thread; the message sent next is what triggers that read.
                    	shopDetailBean = ParseData.parseShopDetail(content);
                        if (shopDetailBean != null) {
                            dataHandler.sendEmptyMessage(MSG_ADDDATA_MEMBER);
                        }
                    }
                    break;
            }
            pgHandler.sendEmptyMessage(MSG_PROGRESS_DISMISS);
            // Looper.loop() does not return while the looper runs, so nothing placed after it in
            // run() would execute; the looper is quit first, so each DataRunnable thread ends
            // after its work is done.
            Looper.myLooper().quit();
            Looper.loop(); // 进入loop中的消息循环  这一句必须放到线程的最后一句 否则 接下的代码无法执行

        }
    }
}
