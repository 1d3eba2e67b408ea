/*
 * The listener is stored but never called, whereas ShareSDK reports completion, errors and cancels
 * to it.
 */
package cn.sharesdk.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * Stand-in for ShareSDK's Platform: share() hands the parameters to Android's share chooser
 * (ACTION_SEND; subject = title, text = text and URL; with an existing image file, that file as
 * the stream and type image/*, otherwise text/plain), whatever the platform's name.
 */
public class Platform {

	public static final int SHARE_WEBPAGE = 4;

	private final Context mContext;
	private PlatformActionListener mListener;

	Platform(Context context) {
		mContext = context;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	public PlatformActionListener getPlatformActionListener() {
		return mListener;
	}

	/**
	 * Only the title, text, url and imagePath are used; the share type, the imageUrl and the site
	 * and comment fields are ignored here.
	 */
	public void share(ShareParams params) {
		Intent send = new Intent(Intent.ACTION_SEND);
		if (!TextUtils.isEmpty(params.title)) {
			send.putExtra(Intent.EXTRA_SUBJECT, params.title);
		}
		StringBuilder text = new StringBuilder();
		if (!TextUtils.isEmpty(params.text)) {
			text.append(params.text);
		}
		if (!TextUtils.isEmpty(params.url)) {
			if (text.length() > 0) {
				text.append(' ');
			}
			text.append(params.url);
		}
		send.putExtra(Intent.EXTRA_TEXT, text.toString());
		File image = TextUtils.isEmpty(params.imagePath) ? null : new File(params.imagePath);
		if (image != null && image.isFile()) {
			send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
			send.setType("image/*");
		} else {
			send.setType("text/plain");
		}
		Intent chooser = Intent.createChooser(send, "分享");
		if (!(mContext instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		mContext.startActivity(chooser);
	}

	/** What one share carries. */
	public static class ShareParams {

		int shareType;
		String title;
		String titleUrl;
		String site;
		String siteUrl;
		String text;
		String imageUrl;
		String imagePath;
		String comment;
		String url;

		public void setShareType(int type) {
			shareType = type;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setSite(String site) {
			this.site = site;
		}

		public void setSiteUrl(String siteUrl) {
			this.siteUrl = siteUrl;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public void setComment(String comment) {
			this.comment = comment;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
