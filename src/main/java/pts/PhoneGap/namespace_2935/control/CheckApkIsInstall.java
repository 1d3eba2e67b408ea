/*
 * Reports whether a package is known to the package manager, holding the context only weakly.
 */
package pts.PhoneGap.namespace_2935.control;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

public class CheckApkIsInstall {
	private WeakReference<Context> contextRef;
	public CheckApkIsInstall(Context context) {
		contextRef = new WeakReference<Context>(context);
	}
	
	/**
	 * 检测某个应用程序是否安装
	 * 
	 * @param packageName
	 */
	public boolean isApkInstalled(String packageName) {
		boolean result = false;
		// A null or empty name is answered false without a lookup.
		if (TextUtils.isEmpty(packageName)) {
			return result;
		}
		try {
			contextRef.get().getPackageManager().getPackageInfo(
					packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			result = true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}
}
