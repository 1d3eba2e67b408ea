/*
 * Base for the app's fragments. It builds a progress dialog once the host activity exists, and
 * subclasses show or hide that dialog from any thread by sending message codes to pgHandler.
 * toggle forwards only to a MainActivity host.
 */
package pts.PhoneGap.namespace_2935.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import pts.PhoneGap.namespace_2935.MainActivity;

public abstract class BaseFragment extends Fragment {

	protected ProgressDialog progressDialog;

	protected static final int MSG_PROGRESS_SHOW = 998;
	protected static final int MSG_PROGRESS_DISMISS = 999;

	/**
	 * This handler is bound to the thread that constructs the fragment, so worker threads can post
	 * show and dismiss messages here. A message that arrives before onActivityCreated finds
	 * progressDialog null.
	 */
	protected Handler pgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
				break;
			case MSG_PROGRESS_DISMISS:
				progressDialog.dismiss();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setTitle("提示");
		progressDialog.setMessage("数据加载中。。。");
	}

	abstract void addData(int type);

	abstract void init();

	public void toggle() {
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).toggle();
		}
	}

}
