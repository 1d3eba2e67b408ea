package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for ShareSDK's ShareSDK entry point. There is no account or app key to set up: every
 * platform, whatever its name, shares through Android's share chooser (see {@link Platform}).
 */
public class ShareSDK {

	public static void initSDK(Context context) {
		Log.d("ShareSDK", "initSDK " + context.getPackageName());
	}

	/**
	 * The name is ignored, unlike ShareSDK, which returns the platform of that name.
	 */
	public static Platform getPlatform(Context context, String name) {
		return new Platform(context);
	}
}
