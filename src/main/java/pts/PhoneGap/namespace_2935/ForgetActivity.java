/*
 * Drives a password-reset screen in which the user requests an SMS code, then submits a new
 * password and is signed in with it. onClick checks the input fields on the main thread and builds
 * the request query. It then starts a DataRunnable worker thread that makes blocking HTTP calls
 * through GetDateFromHttp. Results come back to the main thread through dataHandler, which saves
 * the login data via SaveInfoService and finishes the activity with an isLoginSuccess extra.
 * TimeCount locks the send button for 60 seconds after each code request.
 */
package pts.PhoneGap.namespace_2935;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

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

/**
 * 忘记密码界面
 */
public class ForgetActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_left;
	private TextView tv_top_title;
	private TextView btn_send;
	private Button btn_confirm;
	private EditText edit_name;
	private EditText edit_phone;
	private EditText edit_code;
	private EditText edit_pwd;
	private EditText edit_confirm;

	/**
	 * getDateFromHttp does blocking network calls from worker threads, and saveInfoService keeps
	 * key/value login data such as "name" and "token".
	 */
	private GetDateFromHttp getDateFromHttp;
	private SaveInfoService saveInfoService;

	/**
	 * Handed to ShopFragment's static list when MSG_ADDDATA_SHOP reaches dataHandler.
	 */
	private List<TypeItem> typeList_shop;

	public static final int REGIST_COMPANY = 5;
	public static final int REGIST_PERSON = 6;
	/**
	 * Message code that carries the raw SMS response string in msg.obj to dataHandler.
	 */
	public static final int SENDSUCCESS = 7;
	/**
	 * resultBean is written by the worker thread and by dataHandler, and loginResultBean is set on
	 * the worker before MSG_LOGIN_SUCCESS is posted, so the handler can read it.
	 */
	private ResultBean resultBean;
	private LoginResultBean loginResultBean;
	private Intent intent;
	private TimeCount time;
	/**
	 * These are built on the main thread in onClick before the worker starts, and DataRunnable
	 * reads them.
	 */
	private String url_send;
	private String forget_params;
	private String login_params;

	private static final int MSG_ADDDATA_SHOP = 1;
	private static final int MSG_REGISTER_SUCCESS = 2;
	private static final int MSG_LOGIN_SUCCESS = 3;
	private static final int MSG_LOGIN_FAIL = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget);
		init();
	}

	@Override
	public void init() {
		getDateFromHttp = new GetDateFromHttp(this);
		saveInfoService = new SaveInfoService(this);
		iv_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_top_title = (TextView) findViewById(R.id.tv_title);
		btn_send = (TextView) findViewById(R.id.btn_1);
		btn_confirm = (Button) findViewById(R.id.btn_2);
		edit_name = (EditText) findViewById(R.id.edit_1);
		edit_phone = (EditText) findViewById(R.id.edit_2);
		edit_code = (EditText) findViewById(R.id.edit_3);
		edit_pwd = (EditText) findViewById(R.id.edit_4);
		edit_confirm = (EditText) findViewById(R.id.edit_5);

		iv_left.setOnClickListener(this);
		iv_left.setImageDrawable(getResources().getDrawable(
				R.drawable.back_button));
		tv_top_title.setText(getResources().getString(
				R.string.activity_forget_title));

		btn_confirm.setOnClickListener(this);
		btn_send.setOnClickListener(this);

		// The countdown is 60000 ms with 1000 ms ticks; onTick shows whole seconds left, so 42500
		// ms remaining displays "42".
		time = new TimeCount(60000, 1000);
		// Prefills the account field with the last saved account name.
		if (!TextUtils.isEmpty(saveInfoService.getData("name"))) {
			edit_name.setText(saveInfoService.getData("name"));
		}
	}

	@Override
	public void addData(int action) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			this.finish();
			break;
		case R.id.btn_1:// 发送验证码
			String names = edit_name.getText().toString().trim();
			String phones = edit_phone.getText().toString().trim();
			if (TextUtils.isEmpty(names)) {
				ToastUtil.showToast("账号不能为空!", ForgetActivity.this);
				return;
			}
			if (!StringUtils.isPhone(phones)) {
				ToastUtil.showToast("请输入正确格式的手机号!", ForgetActivity.this);
				return;
			}
			// Uri.encode escapes each value, so a space or "&" in the input cannot split the
			// query; type=2 is sent with the code request.
			url_send = InterfaceValues.createURL("sms.php")
					+ "&mailbox=" + Uri.encode(names) + "&tel=" + Uri.encode(phones) + "&type=2";

			// Type 0 is the SMS request, with no start delay.
			new Thread(new DataRunnable(0, 0)).start();
			break;
		case R.id.btn_2:// 确定
			String name = edit_name.getText().toString().trim();
			String phone = edit_phone.getText().toString().trim();
			String code = edit_code.getText().toString().trim();
			String pwd = edit_pwd.getText().toString().trim();
			String confirm = edit_confirm.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				ToastUtil.showToast("账号不能为空!", ForgetActivity.this);
				return;
			}

			if (!StringUtils.isPhone(phone)) {
				ToastUtil.showToast("请输入正确格式的手机号!", ForgetActivity.this);
				return;
			}
			if (TextUtils.isEmpty(code)) {
				ToastUtil.showToast("验证码不能为空!", ForgetActivity.this);
				return;
			}
			if (TextUtils.isEmpty(pwd)) {
				ToastUtil.showToast("密码不能为空!", ForgetActivity.this);
				return;
			}
			if (!StringUtils.isContainEnOrNum(pwd)) {
				ToastUtil.showToast("密码仅限英文或数字!", ForgetActivity.this);
				return;
			}
			if (!pwd.equals(confirm)) {
				ToastUtil.showToast("密码不一致!", ForgetActivity.this);
				return;
			}

			// The reset body uses the same per-value encoding as the SMS URL and goes out as POST
			// parameters.
			forget_params = "name="
					+ Uri.encode(name)
					+ "&tel="
					+ Uri.encode(phone)
					+ "&yzm="
					+ Uri.encode(code)
					+ "&newpwd="
					+ Uri.encode(pwd);
			new Thread(new DataRunnable(1, 0))
					.start();
			break;
		default:
			break;
		}
	}

	/**
	 * Background request runner; type picks the request, 0 for the SMS code and 1 for the reset
	 * plus login, and sleep is an optional delay in ms before it starts.
	 */
	class DataRunnable implements Runnable {
		private int type;
		private int sleep = 0;

		public DataRunnable(int type, int sleep) {
			this.type = type;
			this.sleep = sleep;
		}

		public void run() {
			// Gives this worker thread a Looper so ToastUtil calls made from it can build toasts.
			Looper.prepare();
			if (sleep > 0) {
				try {
					Thread.sleep(sleep);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			pgHandler.sendEmptyMessage(MSG_PROGRESS_SHOW);

			String content = "";
			switch (type) {

			case 0:
				// The countdown starts as soon as the request is sent, whatever the server
				// answers.
				time.start();
				content = getDateFromHttp.obtainData(url_send, 10000, true);
				Message msg = new Message();
				msg.obj = content;
				msg.what = SENDSUCCESS;
				// Parsing and toasting of the SMS reply happen in dataHandler on the main thread.
				dataHandler.sendMessage(msg);
				break;

			case 1:
				// An empty response ends the attempt quietly: no toast, no result, and the
				// activity stays open.
				content = getDateFromHttp.obtainData(InterfaceValues.createURL("updatepwd.php"), forget_params, 10000, true);
				if (TextUtils.isEmpty(content)) {
					break;
				} else {
					resultBean = ParseData.parseResult(content);
					if (resultBean != null) {

						// On "1" the password changed, so the user is logged in at once with the
						// account and new password still in the fields.
						if (resultBean.getReturns().equals("1")) {
							ToastUtil.showToast("成功!", ForgetActivity.this);
							login_params = "mailbox="
									+ Uri.encode(edit_name.getText().toString().trim())
									+ "&password="
									+ Uri.encode(edit_pwd.getText().toString().trim());
							content = getDateFromHttp.obtainData(InterfaceValues.createURL("indexlogin.php"),
									login_params, 10000, true);
							if (TextUtils.isEmpty(content)) {
								break;
							} else {
								loginResultBean = ParseData
										.parseLoginResult(content);
								if (loginResultBean != null) {
									// "ok" posts MSG_LOGIN_SUCCESS, and "false" toasts the server
									// message and posts MSG_LOGIN_FAIL. Any other value posts
									// nothing, so the activity stays open.
									if (loginResultBean.getReturns().equals(
											"ok")) {

										dataHandler
												.sendEmptyMessage(MSG_LOGIN_SUCCESS);
									} else if (loginResultBean.getReturns()
											.equals("false")) {
										ToastUtil.showToast(
												loginResultBean.getMessage(),
												ForgetActivity.this);
										dataHandler
												.sendEmptyMessage(MSG_LOGIN_FAIL);
									}

								} else {
									// An unparsable login reply is treated as a failed login.
									dataHandler
											.sendEmptyMessage(MSG_LOGIN_FAIL);
								}
							}

						} else if (resultBean.getReturns().equals("0")) {
							ToastUtil.showToast(resultBean.getMessage(),
									ForgetActivity.this);
						}
					}
				}
				break;

			}

			// Every break above falls through to here, so the progress indicator is dismissed on
			// every path.
			pgHandler.sendEmptyMessage(MSG_PROGRESS_DISMISS);
			Looper.myLooper().quit();
			Looper.loop();
		}
	}

	/**
	 * Locks the send button during the countdown so codes cannot be requested again until it ends.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// When the countdown ends, the button gets its resend label and becomes clickable
			// again.
			btn_send.setBackgroundResource(R.drawable.yellow);
			btn_send.setText("重新发送");
			btn_send.setClickable(true);

		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_send.setBackgroundResource(R.drawable.btn_register_bg);
			btn_send.setClickable(false);
			btn_send.setText(millisUntilFinished / 1000 + "");

		}
	}

	/**
	 * Created in a field initializer while the activity is constructed, so the handler is tied to
	 * the main thread's Looper and may touch views.
	 */
	private Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOGIN_SUCCESS:
				// The login reply's message field is stored as the token, along with its user id
				// and type.
				saveInfoService.saveData("name", edit_name.getText().toString());
				saveInfoService.saveData("token",
						loginResultBean.getMessage());
				saveInfoService.saveData("user_id",
						loginResultBean.getPtsid());
				saveInfoService.saveData("user_type",
						loginResultBean.getType());
				intent = new Intent();
				intent.putExtra("isLoginSuccess", true);
				// Both outcomes return RESULT_OK, so the caller tells them apart by the
				// isLoginSuccess extra.
				ForgetActivity.this.setResult(RESULT_OK, intent);
				ForgetActivity.this.finish();
				break;

			case MSG_LOGIN_FAIL:
				intent = new Intent();
				intent.putExtra("isLoginSuccess", false);
				ForgetActivity.this.setResult(RESULT_OK, intent);
				ForgetActivity.this.finish();
				break;

			case MSG_ADDDATA_SHOP:
				ShopFragment.typeList_shop = typeList_shop;
				addData(0);
				break;

			case SENDSUCCESS:
				String content = (String) msg.obj;
				// If the parser returns null, no toast is shown.
				resultBean = ParseData.parseResult(content);

				if (resultBean != null) {
					if (resultBean.getReturns().equals("1")) {
						ToastUtil.showToast("发送成功！", ForgetActivity.this);
					}

					else {
						ToastUtil.showToast(resultBean.getMessage(),
								ForgetActivity.this);
					}
				}
				break;
			default:
				break;
			}
		};
	};
}
