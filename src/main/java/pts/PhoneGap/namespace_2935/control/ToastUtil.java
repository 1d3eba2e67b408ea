package pts.PhoneGap.namespace_2935.control;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {
	public static void showToast(String content, Context context) {
		// 实例化一个Toast。调用makeText（）方法给出上下文和字符串
		Toast toast = Toast.makeText(context, content, 1);
		// 设置toast的位置，位置位于整个页面的中央，x轴和y轴偏移量设置为0
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

}
