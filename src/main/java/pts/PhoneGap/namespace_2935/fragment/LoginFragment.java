/*
 * Login screen that fills the account field from saved data and checks that the typed account and
 * password are not empty. It then sends them from a worker thread built from DataRunnable, which
 * wraps the request in progress show and dismiss messages. A successful parsed result goes to
 * dataHandler, which saves the name, token, id and type, flags MemberFragment for refresh and
 * switches the host to the member page. The title and header icons come from the fragment
 * arguments. The other buttons open password recovery or one of two registration screens through
 * the host activity.
 */
package pts.PhoneGap.namespace_2935.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import pts.PhoneGap.namespace_2935.ForgetActivity;
import pts.PhoneGap.namespace_2935.MainActivity;
import pts.PhoneGap.namespace_2935.R;
import pts.PhoneGap.namespace_2935.RegisterActivity;
import pts.PhoneGap.namespace_2935.control.GetDateFromHttp;
import pts.PhoneGap.namespace_2935.control.ParseData;
import pts.PhoneGap.namespace_2935.control.SaveInfoService;
import pts.PhoneGap.namespace_2935.control.StringUtils;
import pts.PhoneGap.namespace_2935.control.ToastUtil;
import pts.PhoneGap.namespace_2935.data.FragmentType;
import pts.PhoneGap.namespace_2935.data.InterfaceValues;
import pts.PhoneGap.namespace_2935.data.LoginResultBean;

public class LoginFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * This is the only message code dataHandler acts on; any other code is ignored.
	 */
	private static final int MSG_LOGIN_SUCCESS = 1;
	private ImageView iv_left, iv_right;
	private TextView tv_title;
	private EditText edit_name, edit_password;
	private Button btn_login, btn_forget_pwd, btn_register_company, btn_register_person;
	/**
	 * login_params is rebuilt on each valid login click and read later by the worker thread, while
	 * url_login is set once in init.
	 */
	private String login_params, url_login;
	private GetDateFromHttp getDateFromHttp;
	private SaveInfoService saveInfoService;
	private Intent intent = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_login, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init runs here because it needs the progress dialog made by the base class and the view
		// returned from onCreateView.
		init();
	}

	@Override
	void init() {
		getDateFromHttp = new GetDateFromHttp(getActivity());
		saveInfoService = new SaveInfoService(getActivity());
		url_login = InterfaceValues.createURL("indexlogin.php");
		iv_left = (ImageView) getView().findViewById(R.id.iv_title_left);
		iv_right = (ImageView) getView().findViewById(R.id.iv_title_right);
		tv_title = (TextView) getView().findViewById(R.id.tv_title);
		edit_name = (EditText) getView().findViewById(R.id.edit_1);
		edit_password = (EditText) getView().findViewById(R.id.edit_2);
		btn_login = (Button) getView().findViewById(R.id.btn_1);
		btn_forget_pwd = (Button) getView().findViewById(R.id.forget_pwd);
		btn_register_company = (Button) getView().findViewById(R.id.regist_company);
		btn_register_person = (Button) getView().findViewById(R.id.regist_person);

		iv_right.setImageDrawable(getResources().getDrawable(R.drawable.home_bar_column_button));
		iv_left.setImageDrawable(getResources().getDrawable(R.drawable.back_button));
		iv_left.setOnClickListener(this);
		iv_right.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_forget_pwd.setOnClickListener(this);
		btn_register_person.setOnClickListener(this);
		btn_register_company.setOnClickListener(this);
		// These two calls must follow the view lookups above, since both write to the views found
		// there.
		setData();
		setTitle();
	}

	/**
	 * For example, arguments with an empty title and flag 1 give the default login title, a
	 * visible back icon and a hidden menu icon. With no arguments, setLeft is never called, so
	 * both icons keep their layout visibility.
	 */
	public void setTitle() {
		if (getArguments() != null) {
			String title = getArguments().getString("title");
			int flag = getArguments().getInt("flag");
			setLeft(flag);
			if (StringUtils.isEmpty(title)) {
				tv_title.setText(getResources().getString(R.string.login_title));
			} else {
				tv_title.setText(title);
			}
		} else {
			tv_title.setText(getResources().getString(R.string.login_title));
		}

	}
	public void setData(){
		// Pre-fills the account saved by the last successful login; if nothing is stored, the
		// field stays as laid out.
		if (!TextUtils.isEmpty(saveInfoService.getData("name"))) {
			edit_name.setText(saveInfoService.getData("name"));
		}
	}
	/**
	 * Only flag 1 shows the back icon. Any other value, including the 0 that getInt returns for a
	 * missing key, shows the menu icon and removes the back icon from the layout.
	 */
	public void setLeft(int flag){
		switch (flag) {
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
	void addData(int type) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			((MainActivity) getActivity()).switchContentFragment(FragmentType.TYPE_HOME, null);
			break;
		case R.id.iv_title_right:
			toggle();
			break;
		case R.id.btn_1:
			String name = edit_name.getText().toString();
			String pwd = edit_password.getText().toString();
			// The account is checked before the password, so if both are blank only the account
			// toast appears and no request is made.
			if (TextUtils.isEmpty(name)) {
				ToastUtil.showToast("账号不能为空!", getActivity());
				return;
			}
			if (TextUtils.isEmpty(pwd)) {
				ToastUtil.showToast("密码不能为空!", getActivity());
				return;
			}
			// Each value is percent-encoded so characters such as & or = cannot split the form
			// body; for example, the name a&b is sent as mailbox=a%26b.
			login_params = "mailbox=" + Uri.encode(name)
					+ "&password=" + Uri.encode(pwd);
			// The network work runs off the main thread; type 0 selects the login branch and a
			// sleep of 0 skips the delay.
			new Thread(new DataRunnable(0, 0)).start();
			break;
		case R.id.forget_pwd:
			intent = new Intent(getActivity(), ForgetActivity.class);
			intent.addFlags(6);
			// The activity is started through the host, so its result arrives there under
			// REQUEST_CODE_REGISTER rather than in this fragment.
			getActivity().startActivityForResult(intent, MainActivity.REQUEST_CODE_REGISTER);
			break;
		case R.id.regist_company:
			intent = new Intent(getActivity(), RegisterActivity.class);
			// The registration kind is passed to RegisterActivity through the intent flags.
			intent.addFlags(RegisterActivity.REGIST_COMPANY);
			getActivity().startActivityForResult(intent, MainActivity.REQUEST_CODE_REGISTER);
			break;
		case R.id.regist_person:
			intent = new Intent(getActivity(), RegisterActivity.class);
			intent.addFlags(RegisterActivity.REGIST_PERSON);
			getActivity().startActivityForResult(intent, MainActivity.REQUEST_CODE_REGISTER);
			break;
		default:
			break;
		}

	}

	/**
	 * This handler is created on the fragment's constructing thread, so the view edits below
	 * happen there and not on the worker.
	 */
	private Handler dataHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_LOGIN_SUCCESS:
				LoginResultBean resultBean = (LoginResultBean) msg.obj;
				// The saved name is what setData restores on the next visit, and the token is
				// taken from the result's message field.
				saveInfoService.saveData("name",edit_name.getText().toString());
				saveInfoService.saveData("token", resultBean.getMessage());
				saveInfoService.saveData("user_id", resultBean.getPtsid());
				saveInfoService.saveData("user_type", resultBean.getType());
				edit_password.setText("");
				MemberFragment.isUpdate = true;
				// The credentials are stored even if the fragment has left its activity, but the
				// page switch needs an attached activity and its resources, so handling stops
				// here.
				if (!isAdded()) {
					break;
				}
				// Uses the same title and flag keys that setTitle reads.
				Bundle bundle = new Bundle();
				bundle.putString("title", getResources().getString(R.string.member_title));
				bundle.putInt("flag", 0);
				((MainActivity) getActivity()).switchContentFragment(FragmentType.TYPE_MEMBER, bundle);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * One-shot job for a worker thread: type picks the request, and sleep is a delay in
	 * milliseconds before it starts.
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
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Show is posted before the request and dismiss after the switch on every path, so the
			// dialog closes even when the response is empty or unparsed.
			pgHandler.sendEmptyMessage(MSG_PROGRESS_SHOW);
			switch (type) {
			case 0:
				String jsonData = getDateFromHttp.obtainData(url_login, login_params, 10000,
						true);
				// An empty response, an unparsable one, or a returns value other than ok or false
				// ends silently apart from the dismiss below.
				if (!TextUtils.isEmpty(jsonData)) {
					LoginResultBean resultBean = ParseData.parseLoginResult(jsonData);
					if (resultBean != null) {
						if (resultBean.getReturns().equals("ok")) {
							dataHandler.obtainMessage(MSG_LOGIN_SUCCESS, resultBean).sendToTarget();
						} else if (resultBean.getReturns().equals("false") && isAdded()) {
							ToastUtil.showToast(resultBean.getMessage(),
									getActivity());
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



}
