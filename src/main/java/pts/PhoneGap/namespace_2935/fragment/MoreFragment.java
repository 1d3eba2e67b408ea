/*
 * Shows a "more" screen: a title bar, a banner image and a grid of nine buttons that open other
 * activities or, through MainActivity, switch the content fragment. Android calls onCreateView
 * first to inflate the layout, then onActivityCreated runs init, which needs getView() to be
 * non-null. init looks up the views, sizes them from the screen width and starts a DataRunnable
 * thread. That thread fetches the banner JSON and posts the thumbnail URL to dataHandler, which
 * loads it into iv_1. The member, publish and login paths share the saved "token", read through
 * SaveInfoService.
 */
package pts.PhoneGap.namespace_2935.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zijunlin.Zxing.Demo.CaptureActivity;

import org.json.JSONException;
import org.json.JSONObject;

import pts.PhoneGap.namespace_2935.AboutUsActivity;
import pts.PhoneGap.namespace_2935.ContactUsActivity;
import pts.PhoneGap.namespace_2935.FeedBackActivity;
import pts.PhoneGap.namespace_2935.MainActivity;
import pts.PhoneGap.namespace_2935.PublishBuyActivity;
import pts.PhoneGap.namespace_2935.PublishSupplyActivity;
import pts.PhoneGap.namespace_2935.QRCodeActivity;
import pts.PhoneGap.namespace_2935.R;
import pts.PhoneGap.namespace_2935.RenZhengActivity;
import pts.PhoneGap.namespace_2935.control.GetDateFromHttp;
import pts.PhoneGap.namespace_2935.control.ParseData;
import pts.PhoneGap.namespace_2935.control.SaveInfoService;
import pts.PhoneGap.namespace_2935.control.StringUtils;
import pts.PhoneGap.namespace_2935.control.ToastUtil;
import pts.PhoneGap.namespace_2935.data.FragmentType;
import pts.PhoneGap.namespace_2935.data.InterfaceValues;

public class MoreFragment extends BaseFragment implements View.OnClickListener {
	private static final int MSG_GETIMG_SUCCESS = 1;
	private ImageView iv_left, iv_right;
	private TextView tv_title;
	private ImageView iv_1;
	/**
	 * The nine buttons are bound to btn_0..btn_8 by matching ids, and onClick dispatches on those
	 * same ids.
	 */
	private Button btn_0, btn_1, btn_2, btn_3, btn_4, btn_5, btn_6, btn_7,
			btn_8;
	/**
	 * intent and bundle are reused scratch fields: each click or dialog confirmation overwrites
	 * them with a fresh object before use.
	 */
	private Intent intent = null;
	private Bundle bundle = null;
	private DisplayMetrics displayMetrics;

	private ImageLoader imageLoader;
	private GetDateFromHttp getDateFromHttp;
	private SaveInfoService saveInfoService;
	/**
	 * Banner endpoint URL, built in init and read by the background DataRunnable.
	 */
	private String url_img;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_more, null);
		return view;

	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}
	

	/**
	 * Must run after the view exists, because every lookup goes through getView();
	 * onActivityCreated guarantees that.
	 */
	@Override
	void init() {
		displayMetrics = this.getResources().getDisplayMetrics();
		saveInfoService = new SaveInfoService(getActivity());
		imageLoader = ImageLoader.getInstance();
		getDateFromHttp = new GetDateFromHttp(getActivity());

		url_img = InterfaceValues.createURL("indexmore_banner.php");

		iv_left = (ImageView) this.getView().findViewById(R.id.iv_title_left);
		iv_right = (ImageView) this.getView().findViewById(R.id.iv_title_right);
		tv_title = (TextView) this.getView().findViewById(R.id.tv_title);
		iv_1 = (ImageView) this.getView().findViewById(R.id.iv_1);
		btn_0 = (Button) this.getView().findViewById(R.id.btn_0);
		btn_1 = (Button) this.getView().findViewById(R.id.btn_1);
		btn_2 = (Button) this.getView().findViewById(R.id.btn_2);
		btn_3 = (Button) this.getView().findViewById(R.id.btn_3);
		btn_4 = (Button) this.getView().findViewById(R.id.btn_4);
		btn_5 = (Button) this.getView().findViewById(R.id.btn_5);
		btn_6 = (Button) this.getView().findViewById(R.id.btn_6);
		btn_7 = (Button) this.getView().findViewById(R.id.btn_7);
		btn_8 = (Button) this.getView().findViewById(R.id.btn_8);
		

		iv_left.setVisibility(View.INVISIBLE);
		iv_right.setImageDrawable(MoreFragment.this.getResources().getDrawable(
				R.drawable.home_bar_column_button));
		iv_right.setOnClickListener(this);
		btn_0.setOnClickListener(this);
		btn_1.setOnClickListener(this);
		btn_2.setOnClickListener(this);
		btn_3.setOnClickListener(this);
		btn_4.setOnClickListener(this);
		btn_5.setOnClickListener(this);
		btn_6.setOnClickListener(this);
		btn_7.setOnClickListener(this);
		btn_8.setOnClickListener(this);

		// The banner keeps a 640:230 width-to-height ratio, e.g. a 1080-pixel-wide screen gives
		// 1080*230/640 = 388 pixels after integer division.
		iv_1.getLayoutParams().height = (displayMetrics.widthPixels) * 230
				/ 640;
		// Two pixels come off the width before it is split into three square-ish cells, e.g. (1080
		// - 2) / 3 = 359 pixels per button height.
		btn_0.getLayoutParams().height = (displayMetrics.widthPixels - 2) / 3;
		btn_1.getLayoutParams().height = (displayMetrics.widthPixels - 2) / 3;
		btn_2.getLayoutParams().height = (displayMetrics.widthPixels - 2) / 3;
		btn_3.getLayoutParams().height = (displayMetrics.widthPixels - 2) / 3;
		btn_4.getLayoutParams().height = (displayMetrics.widthPixels - 2) / 3;
		btn_5.getLayoutParams().height = (displayMetrics.widthPixels - 2) / 3;
		btn_6.getLayoutParams().height = (displayMetrics.widthPixels - 2) / 3;
		btn_7.getLayoutParams().height = (displayMetrics.widthPixels - 2) / 3;
		btn_8.getLayoutParams().height = (displayMetrics.widthPixels - 2) / 3;

		// The fetch waits 250 ms on its own thread before the request, so network work stays off
		// the UI thread.
		new Thread(new DataRunnable(0, 250)).start();
		setTitle();
	}

	/**
	 * Does nothing when the fragment has no arguments. When StringUtils.isEmpty reports the
	 * "title" argument empty, the more_title string is used instead.
	 */
	public void setTitle() {
		if (this.getArguments() != null) {
			String title = this.getArguments().getString("title");
			if (tv_title != null) {
				if (StringUtils.isEmpty(title)) {
					tv_title.setText(this.getResources().getString(
							R.string.more_title));
				} else {
					tv_title.setText(title);
				}
			}
		}
	}
	
	@Override
	void addData(int type) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_0:// 用户中心
			// A non-empty saved "token" counts as logged in. Both the member centre and the login
			// pass flag 1.
			if(!TextUtils.isEmpty(saveInfoService.getData("token"))) {
				bundle = new Bundle();
				bundle.putString("title", this.getResources().getString(
						R.string.member_title));
				bundle.putInt("flag", 1);
				((MainActivity) getActivity()).switchContentFragment(FragmentType.TYPE_MEMBER,
						bundle);
			} else {
				bundle = new Bundle();
				bundle.putString("title", this.getResources().getString(
						R.string.login_title));
				bundle.putInt("flag", 1);
				((MainActivity) getActivity()).switchContentFragment(FragmentType.TYPE_LOGIN,
						bundle);
			}
			break;
		case R.id.btn_1:// 发布供应
			if(!TextUtils.isEmpty(saveInfoService.getData("token"))) {
				// A logged-in user whose saved user_type is "1" gets a toast instead of the supply
				// form. Any other logged-in type may publish.
				if(saveInfoService.getData("user_type").equals("1")) {
					ToastUtil.showToast("个人会员不能发布产品！", getActivity());
				} else {
					intent = new Intent(getActivity(),PublishSupplyActivity.class);
					startActivity(intent);
				}
			} else {
				// Logged-out users get the login prompt from dialog() rather than the publish
				// screen. The same applies to btn_2.
				dialog();
			}
			break;
		case R.id.btn_2:// 发布求购
			if(!TextUtils.isEmpty(saveInfoService.getData("token"))) {
				intent = new Intent(getActivity(),PublishBuyActivity.class);
				startActivity(intent);
			} else {
				dialog();
			}
			break;
		case R.id.btn_3:// 扫描
			intent = new Intent(getActivity(), CaptureActivity.class);
			// The scan is started on the host activity, not the fragment, so the result arrives in
			// MainActivity's onActivityResult under REQUEST_CODE_QR_CODE.
			getActivity().startActivityForResult(intent, MainActivity.REQUEST_CODE_QR_CODE);
			break;
		case R.id.btn_4:// 关于我们
			intent = new Intent(getActivity(), AboutUsActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_5:// 联系我们
			intent = new Intent(getActivity(), ContactUsActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_6:// 意见反馈
			intent = new Intent(getActivity(), FeedBackActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_7:// 二维码
			intent = new Intent(getActivity(), QRCodeActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_8:// 认证
			intent = new Intent(getActivity(), RenZhengActivity.class);
			startActivity(intent);

			break;

		// The title-bar right icon is set up in init as the column button and calls toggle from
		// the base fragment.
		case R.id.iv_title_right:
			toggle();
			break;

		default:
			break;
		}

	}
	
	/**
	 * Offers only a confirm button. Dismissing the dialog any other way leaves the user on this
	 * screen.
	 */
	private void dialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		dialogBuilder.setTitle("提示");
		dialogBuilder.setMessage("请先登录会员!");
		dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Same login switch as btn_0's logged-out branch; keep the fragment type and flag 1
				// in step with it.
				bundle = new Bundle();
				bundle.putString("title", MoreFragment.this.getResources().getString(
						R.string.login_title));
				bundle.putInt("flag", 1);
				((MainActivity) getActivity()).switchContentFragment(FragmentType.TYPE_LOGIN,
						bundle);
				dialog.cancel();
				
			}
		});
		dialogBuilder.create().show();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment. That
	 * is why the worker thread posts here instead of touching iv_1 itself.
	 */
	private Handler dataHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GETIMG_SUCCESS:
				// msg.obj carries the thumbnail URL string that DataRunnable checked was
				// non-empty. ImageLoader loads it asynchronously into the banner view.
				imageLoader.displayImage(String.valueOf(msg.obj), iv_1);
				break;

			default:
				break;
			}
		}

	};
	
	private class DataRunnable implements Runnable {
		private int sleep = 0;// 延迟多少毫秒
		private int type;

		public DataRunnable(int type, int sleep) {
			this.type = type;
			this.sleep = sleep;
		}

		@Override
		public void run() {
			// Looper.prepare lets this worker thread own a looper; without it any Handler created
			// on this thread during the request would throw. The looper is quit before
			// Looper.loop at the end, so the thread ends after one run.
			Looper.prepare();
			// With a zero or negative sleep the request starts at once. An interruption is only
			// printed, and the fetch goes ahead.
			if (sleep > 0) {
				try {
					Thread.sleep(sleep);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The progress messages bracket the request on pgHandler; the dismiss is sent whether the
			// fetch failed, returned empty text or bad JSON, so whatever the show starts is always
			// matched.
			pgHandler.sendEmptyMessage(MSG_PROGRESS_SHOW);
			
			String content = getDateFromHttp.obtainData(url_img,
					10000, true);
			// An empty response skips parsing entirely. A missing or empty "thumbnail" sends no
			// message, so the banner simply stays as laid out.
			if(!TextUtils.isEmpty(content)) {
				try {
					JSONObject json = new JSONObject(content);
					String img = ParseData.getStringFromJsonObject(json, "thumbnail");
					if(!TextUtils.isEmpty(img)) {
						Message msg = dataHandler.obtainMessage();
						msg.what = MSG_GETIMG_SUCCESS;
						msg.obj = img;
						dataHandler.sendMessage(msg);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			
			pgHandler.sendEmptyMessage(MSG_PROGRESS_DISMISS);
			// Quitting before loop() makes loop() return almost at once. This lets the thread
			// finish after the single fetch instead of blocking on message processing.
			Looper.myLooper().quit();
			Looper.loop();
		}
	}

}
