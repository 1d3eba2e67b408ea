/*
 * Base for the screens here: it hides the window title and builds one shared progress dialog in
 * onCreate. Subclasses show or hide that dialog from any thread by sending MSG_PROGRESS_SHOW or
 * MSG_PROGRESS_DISMISS to pgHandler.
 */
package pts.PhoneGap.namespace_2935;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

public abstract class BaseActivity extends Activity {
	
	/**
	 * 显示进度条
	 */
	protected static final int MSG_PROGRESS_SHOW = 998;
	/**
	 * 隐藏进度条
	 */
	protected static final int MSG_PROGRESS_DISMISS = 999;
	/**
	 * 进度条
	 */
	protected ProgressDialog progressDialog;

	/**
	 * 初始化
	 */
	public abstract void init();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before the subclass calls setContentView, which is why each subclass calls
		// super.onCreate first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("提示");
		progressDialog.setMessage("数据加载中。。。");
	}
	
	/**
	 * 处理数据
	 * @param type
	 */
	public abstract void addData(int type);
	
	/**
	 * 进度条显示与隐藏
	 */
	protected Handler pgHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				// The isShowing checks make repeated show or dismiss messages harmless.
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
				break;

			case MSG_PROGRESS_DISMISS:
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;

			default:
				break;
			}
		}
	};
}
