/*
 * Collects share content, fills in defaults and hands it to ShareSDK, either through the one-key
 * share dialog or straight to one named platform. showInfo must run first. It stores the activity
 * and texts in the fields and initialises the SDK. It uses the app name for an empty title and the
 * image URL for an empty link. When no image URL is given, it writes the launcher icon to a cache
 * file and stores that path in imgPath. share() and shareParam() then read these same fields.
 */
package pts.PhoneGap.namespace_2935.control;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import java.io.File;
import java.io.FileOutputStream;

import pts.PhoneGap.namespace_2935.R;

public class ShareUtils {
	private String title;
	private String imgUrl;
	private String content;
	private String url;
	private Activity context;
	private String appName;
	private static final String FILE_NAME = "/ic_launcher.jpg";
	private String imgPath;
	
	PlatformActionListener platformActionListener;

	public void showInfo(Activity context, String title, String imgUrl,
			String content, String url) {
		this.context = context;
		this.title = title;
		this.imgUrl = imgUrl;
		this.content = content;
		this.url = url;

		ShareSDK.initSDK(context);
		appName = context.getResources().getString(R.string.app_name);

		if (StringUtils.isEmpty(title)) {
			this.title = appName ;
		}if (StringUtils.isEmpty(url)) {
			// When the link is empty it takes the image URL. If both are empty, url takes imgUrl's
			// empty or null value.
			this.url = imgUrl;
		}
		if (StringUtils.isEmpty(imgUrl)) {
			// 没有图片地址时使用本地应用图标
			initImagePath();
		}

		share();
	}

	public void share( ) {

		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle(title);
		// titleUrl QQ和QQ空间跳转链接
		oks.setTitleUrl(url);
		// text是分享文本，所有平台都需要这个字段
		oks.setText(content);

		// imgPath is assigned only when showInfo found no image URL. When a URL is given, it keeps
		// whatever an earlier call left, or null.
		oks.setImagePath(imgPath);
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl(url);
		
		oks.setImageUrl(imgUrl);
		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment(content);
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(url);
		oks.show(context);
	}

	private void initImagePath() {
		try {
			String cachePath = com.mob.tools.utils.R.getCachePath(
					context, null);
			// The icon file is reused across calls because it is written only when absent. Any
			// Throwable during lookup, creation or encoding leaves imgPath null, so no local image
			// is passed on.
			imgPath = cachePath + FILE_NAME;
			File file = new File(imgPath);
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.ic_launcher);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			imgPath = null;
		}
	}
	
	/**
	 * Builds webpage-type parameters from the fields set by showInfo. The title doubles as the
	 * site name, and content is used for both the text and the comment.
	 */
	public Platform.ShareParams shareParam(){
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle(title);
		sp.setTitleUrl(url);
		sp.setSite(title);
		sp.setSiteUrl(url);
		sp.setText(content);
		sp.setImageUrl(imgUrl);
		sp.setImagePath(imgPath);
		sp.setComment(content);
		sp.setUrl(url);
		return sp;
		
	}
	
	
	public void share(String platform) {
		// Relies on the context stored by an earlier showInfo call; without one, context is null
		// when the platform is looked up.
		Platform plat = ShareSDK.getPlatform(context, platform);
		plat.setPlatformActionListener(plat.getPlatformActionListener());
		plat.share(shareParam());
	}

}
