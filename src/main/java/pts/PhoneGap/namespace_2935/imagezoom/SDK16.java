/*
 * Calls View.postOnAnimation, available from API 16, which runs the action on the next animation
 * frame.
 */
package pts.PhoneGap.namespace_2935.imagezoom;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {
	public static void postOnAnimation(View view, Runnable action) {
		view.postOnAnimation(action);
	}
}
