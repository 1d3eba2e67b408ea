package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/**
 * Stand-in for ShareSDK's OnekeyShare: show() hands the title, text, URL and (when the file
 * exists) the image file to Android's share chooser through {@link Platform#share}.
 */
public class OnekeyShare {

	private final Platform.ShareParams mParams = new Platform.ShareParams();

	/** There is no sign-in step to skip: the chooser needs none. */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		mParams.setTitle(title);
	}

	public void setTitleUrl(String titleUrl) {
		mParams.setTitleUrl(titleUrl);
	}

	public void setText(String text) {
		mParams.setText(text);
	}

	public void setImagePath(String imagePath) {
		mParams.setImagePath(imagePath);
	}

	public void setUrl(String url) {
		mParams.setUrl(url);
	}

	public void setImageUrl(String imageUrl) {
		mParams.setImageUrl(imageUrl);
	}

	public void setComment(String comment) {
		mParams.setComment(comment);
	}

	public void setSiteUrl(String siteUrl) {
		mParams.setSiteUrl(siteUrl);
	}

	/**
	 * This opens Android's chooser, where OnekeyShare shows its own grid of platforms.
	 */
	public void show(Context context) {
		ShareSDK.getPlatform(context, null).share(mParams);
	}
}
