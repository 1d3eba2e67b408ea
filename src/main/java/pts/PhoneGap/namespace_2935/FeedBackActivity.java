/*
 * Collects user feedback in a form, checks it, and sends it to the server as query parameters.
 * onClick validates the fields in a fixed order and, once every check passes, builds the URL and
 * starts a DataRunnable thread. That thread reads the server's reply, toasts the outcome, and on
 * success posts to dataHandler, which closes the screen on the main thread. The inherited
 * pgHandler shows progress around the request.
 */
package pts.PhoneGap.namespace_2935;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import pts.PhoneGap.namespace_2935.control.GetDateFromHttp;
import pts.PhoneGap.namespace_2935.control.StringUtils;
import pts.PhoneGap.namespace_2935.control.ToastUtil;
import pts.PhoneGap.namespace_2935.data.InterfaceValues;

/**
 * @Description: 用户反馈
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_left;
	private TextView tv_top_title;

	private GetDateFromHttp getDateFromHttp;

	private Button btn_feedback;
	private EditText edit_contact;
	private EditText edit_phone;
	private EditText edit_mail;
	private EditText edit_content;

	private String url;

	private static final int MSG_FEEDBACK_SUCCESS = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		init();
	}

	@Override
	public void init() {
		getDateFromHttp = new GetDateFromHttp(this);

		iv_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_top_title = (TextView) findViewById(R.id.tv_title);
		edit_contact = (EditText) findViewById(R.id.edit_1);
		edit_phone = (EditText) findViewById(R.id.edit_2);
		edit_mail = (EditText) findViewById(R.id.edit_3);
		edit_content = (EditText) findViewById(R.id.edit_4);
		btn_feedback = (Button) findViewById(R.id.btn_1);

		iv_left.setOnClickListener(this);

		iv_left.setImageDrawable(getResources().getDrawable(R.drawable.back_button));
		tv_top_title.setText(getResources().getString(R.string.activity_feedback_title));
		btn_feedback.setOnClickListener(this);
	}

	@Override
	public void addData(int type) {
	}

	/**
	 * Created on the main thread, so finish runs there even though success is detected on the
	 * worker thread.
	 */
	private Handler dataHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_FEEDBACK_SUCCESS:
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_1:
			String contact = edit_contact.getText().toString().trim();
			String phone = edit_phone.getText().toString().trim();
			String mail = edit_mail.getText().toString().trim();
			String content = edit_content.getText().toString().trim();
			// The checks run in order and stop at the first failure. An empty phone, for example,
			// shows only the phone-empty toast and never reaches the mail checks.
			if (TextUtils.isEmpty(contact)) {
				ToastUtil.showToast("联系人不能为空!", FeedBackActivity.this);
			} else if (TextUtils.isEmpty(phone)) {
				ToastUtil.showToast("电话不能为空!", FeedBackActivity.this);
			} else if (!StringUtils.isPhone(phone)) {
				ToastUtil.showToast("请输入正确格式的手机号!", FeedBackActivity.this);
			} else if (TextUtils.isEmpty(mail)) {
				ToastUtil.showToast("邮箱不能为空!", FeedBackActivity.this);
			} else if (!StringUtils.isEmail(mail)) {
				ToastUtil.showToast("请输入正确格式的邮箱!", FeedBackActivity.this);
			} else if (TextUtils.isEmpty(content)) {
				ToastUtil.showToast("反馈内容不能为空!", FeedBackActivity.this);
			} else {
				try {
					// Contact and content go through URLEncoder with UTF-8 so spaces and non-ASCII
					// text survive in the query; phone and mail have already passed the format
					// checks above.
					url = InterfaceValues.createURL("indexfeedback.php") + "&tel=" + phone + "&contact="
							+ URLEncoder.encode(contact, "utf-8") + "&mail=" + mail + "&content="
							+ URLEncoder.encode(content, "utf-8");
					// No delay is requested, and each tap that passes validation starts a new
					// thread.
					new Thread(new DataRunnable(0, 0)).start();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.iv_title_left:
			finish();
			break;
		default:
			break;
		}

	}

	class DataRunnable implements Runnable {
		private int type;
		private int sleep = 0;

		public DataRunnable(int newType, int newSleep) {
			type = newType;
			sleep = newSleep;
		}

		@Override
		public void run() {
			// Looper.prepare gives this worker thread a looper; it is quit before the later
			// Looper.loop call, so the thread ends afterwards.
			Looper.prepare();
			if (sleep > 0) {
				try {
					Thread.sleep(sleep);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			pgHandler.sendEmptyMessage(MSG_PROGRESS_SHOW);
			switch (type) {
			case 0:
				String content = getDateFromHttp.obtainData(url, 10000, true);
				if (!TextUtils.isEmpty(content)) {
					// Only the replies "ok" and "error" produce a message. Any other or empty
					// reply shows nothing, leaves the screen open, and only dismisses the progress
					// dialog.
					if (content.equals("ok")) {
						// The toast comes first; the message then closes the activity on the main
						// thread.
						ToastUtil.showToast("反馈成功!", FeedBackActivity.this);
						dataHandler.sendEmptyMessage(MSG_FEEDBACK_SUCCESS);
					} else if (content.equals("error")) {
						ToastUtil.showToast("反馈失败!", FeedBackActivity.this);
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
}
