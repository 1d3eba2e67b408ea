package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the JPush push SDK's JPushInterface. No push server is reached: the calls are
 * only logged.
 */
public class JPushInterface {

	private static final String TAG = "JPushInterface";

	public static void setDebugMode(boolean debug) {
		Log.d(TAG, "setDebugMode " + debug);
	}

	/**
	 * This only logs. The real JPush SDK registers the device for push messages here.
	 */
	public static void init(Context context) {
		Log.d(TAG, "init " + context.getPackageName());
	}
}
