/*
 * Reads this app's own version name from the package manager, returning "" when the lookup fails,
 * and hands installed-package checks to CheckApkIsInstall.
 */
package pts.PhoneGap.namespace_2935.control;

import android.content.Context;
import android.content.pm.PackageManager;

public class SystemUtils {
	/**
	 * 得到清单文件中的版本名（versionName）
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 检测某个应用程序是否安装
	 */
	public static boolean isApkInstalled(Context context, String packageName) {
		return new CheckApkIsInstall(context).isApkInstalled(packageName);
	}
}
