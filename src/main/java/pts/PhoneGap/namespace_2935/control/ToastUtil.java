/*
 * Shows a long toast centred on the screen from any thread, re-posting itself to the main looper
 * when called from another thread.
 */
package pts.PhoneGap.namespace_2935.control;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {
	public static void showToast(final String content, final Context context) {
		// 工作线程的Looper用完即退出，Toast交给主线程显示
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					showToast(content, context);
				}
			});
			// Returning here means the toast is shown once, by the posted runnable on the main
			// thread.
			return;
		}
		// 实例化一个Toast。调用makeText（）方法给出上下文和字符串
		Toast toast = Toast.makeText(context, content, Toast.LENGTH_LONG);
		// 设置toast的位置，位置位于整个页面的中央，x轴和y轴偏移量设置为0
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

}
