/*
 * Lets the user give a shop a star rating and send it to the server. init reads the shop id and
 * any earlier score from the launching Intent and shows that score on the RatingBar. The confirm
 * button needs a stored token; it builds url_score and starts a DataRunnable on a new thread. The
 * worker fetches and parses the reply and, on success, posts to dataHandler on the UI thread,
 * which opens a dialog whose button closes the screen. The url_score field is the only hand-off
 * between the click and the worker, so it must be set before the thread starts.
 */
package pts.PhoneGap.namespace_2935;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import pts.PhoneGap.namespace_2935.control.GetDateFromHttp;
import pts.PhoneGap.namespace_2935.control.ParseData;
import pts.PhoneGap.namespace_2935.control.SaveInfoService;
import pts.PhoneGap.namespace_2935.control.ToastUtil;
import pts.PhoneGap.namespace_2935.data.InterfaceValues;
import pts.PhoneGap.namespace_2935.data.ResultBean;

public class ShopStarActivity extends BaseActivity implements OnClickListener{
	/**
	 * The what-code the worker posts to dataHandler once the server reports the rating as
	 * accepted.
	 */
	private static final int MSG_SCORE_SUCCESS = 1;
	private ImageView iv_left;
	private TextView tv_title;
	private RatingBar ratingBar;
	private Button btn_sure;
	private String id = "";
	private String score;
	private DisplayMetrics displayMetrics;
	
	private SaveInfoService saveInfoService;
	private GetDateFromHttp getDateFromHttp;
	/**
	 * Written on the UI thread in onClick before the worker starts, and read by the worker in run.
	 */
	private String url_score;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_star);
		init();
	}


	@Override
	public void init() {
		try {
			// Extras that are absent come back as null, so id and score can be null after this.
			id = getIntent().getStringExtra("id");
			score = getIntent().getStringExtra("score");
		} catch (Exception e) {
			e.printStackTrace();
		}
		displayMetrics = getResources().getDisplayMetrics();
		getDateFromHttp = new GetDateFromHttp(this);
		saveInfoService = new SaveInfoService(this);
		iv_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		ratingBar = (RatingBar) findViewById(R.id.ratingbar);
		btn_sure = (Button) findViewById(R.id.btn_1);
		iv_left.setImageDrawable(getResources().getDrawable(R.drawable.back_button));
		tv_title.setText(getResources().getString(R.string.activity_shop_star_title));
		
		btn_sure.setOnClickListener(this);
		iv_left.setOnClickListener(this);
		
		// If score is present it must parse as a float; Float.valueOf throws on other text, and
		// this call is outside the try above.
		if(!TextUtils.isEmpty(score)){
			ratingBar.setRating(Float.valueOf(score));
		}
		
	}


	@Override
	public void addData(int type) {
		
	}

	/**
	 * Built with the no-argument Handler while the activity is being constructed, so it uses the
	 * main thread's Looper and createSuccessDialog runs on the UI thread.
	 */
	private Handler dataHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SCORE_SUCCESS:
				createSuccessDialog();
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.btn_1:
			// The same "token" entry is read twice, once for this check and once for the URL.
			if(!TextUtils.isEmpty(saveInfoService.getData("token"))){
				// The rating is cast to int, which drops any fraction: a rating of 3.5 is sent as
				// score=3.
				url_score = InterfaceValues.createURL("indexcompanyscore.php") + "&d=" + id + "&we="
						+ saveInfoService.getData("token") + "&score=" + (int)ratingBar.getRating();
				// Type 0 selects the scoring request, and a sleep of 0 starts it without delay.
				new Thread(new DataRunnable(0,0)).start();
			}else {//未登陆
				ToastUtil.showToast("\u8bf7\u767b\u5f55\u8d26\u53f7!", ShopStarActivity.this);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Worker that brackets a request with the progress show and dismiss to pgHandler, then hands the result
	 * to dataHandler.
	 */
	class DataRunnable implements Runnable{

		private int type;
		private int sleep =0;
	
		public DataRunnable(int type,int sleep){
			this.type = type;
			this.sleep = sleep;
		}
		@Override
		public void run() {
			// Looper.prepare and loop give this thread a message queue; the looper is quit before
			// loop, so the thread ends with the request.
			Looper.prepare();
			// Only a positive sleep delays the request; an interrupt only prints the stack trace
			// and the request goes on.
			if(sleep>0){
				try {
					Thread.sleep(sleep);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The progress show and dismiss messages bracket the whole switch, so the dismiss is
			// sent on every path, including an empty reply or a null parse.
			pgHandler.sendEmptyMessage(MSG_PROGRESS_SHOW);
			switch (type) {
			case 0:
				String dataString = getDateFromHttp.obtainData(url_score, 10000, true);
				if(!TextUtils.isEmpty(dataString)){
					ResultBean resultBean = ParseData.parseResult(dataString);
					if(resultBean!=null){
						// Only the strings "true" and "false" are handled; any other value, an
						// empty reply or a null bean ends with no message to the user.
						if(resultBean.getReturns().equals("true")){
							dataHandler.sendEmptyMessage(MSG_SCORE_SUCCESS);
						}else if(resultBean.getReturns().equals("false")){
							ToastUtil.showToast(resultBean.getMessage(), ShopStarActivity.this);
						}
					}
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
	
	/**
	 * Shows the dialog confirming a successful rating
	 */
	private void createSuccessDialog() {
		final Dialog dialog = new Dialog(this, R.style.SuccessDialogStyle);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.dialog_success);
		// Width is 5/7 of the screen, e.g. 1080 px gives 771 px; the height wraps the content.
		dialog.getWindow().getAttributes().width = displayMetrics.widthPixels * 5 / 7;
		dialog.getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Passing 0 as the mask leaves the window flags unchanged, so this call has no effect on
		// the window.
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON, 0);
		TextView tv_sure = (TextView) dialog.findViewById(R.id.tv_1);

		tv_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Cancelling the dialog and then finishing returns the user to the previous screen
				// once the rating has been confirmed.
				dialog.cancel();
				ShopStarActivity.this.finish();
			}
		});
		dialog.show();

	}

}
