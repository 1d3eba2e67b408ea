package com.mob.tools.utils;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the Mob tools library's R helper (used by ShareSDK): getCachePath gives the app's
 * cache folder, or a folder of that name inside it, made if missing.
 */
public class R {

	public static String getCachePath(Context context, String name) {
		File dir = context.getCacheDir();
		if (name != null && name.length() > 0) {
			dir = new File(dir, name);
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
}
