/*
 * Fills a ChildViewPager with one image page per Bean and a matching row of indicator dots, then
 * passes the pager, the dots and the time value to a BannerControl. All of this setup runs once,
 * from the constructor. A single tap on the pager opens a full-screen ImageDialog that reloads the
 * current page's image and makes it zoomable through PhotoViewAttacher. Each page keeps its image
 * URL as a view tag, so the tap handler can find it from the current item index.
 */
package pts.PhoneGap.namespace_2935.control;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import pts.PhoneGap.namespace_2935.R;
import pts.PhoneGap.namespace_2935.adapter.BannerAdapter;
import pts.PhoneGap.namespace_2935.data.Bean;
import pts.PhoneGap.namespace_2935.imagezoom.PhotoViewAttacher;
import pts.PhoneGap.namespace_2935.widget.ChildViewPager;
import pts.PhoneGap.namespace_2935.widget.ImageDialog;

public class BannerHelp {

	private ImageLoader imageLoader = null;
	private DisplayMetrics displayMetrics = new DisplayMetrics();
	private int dpwidth;
	private BannerControl bannerControl;
	/**
	 * Attacher of the dialog opened last; the dialog's cancel listener releases it.
	 */
	private PhotoViewAttacher mAttacher;
	
	public BannerHelp(Activity act,List<Bean> banner, ChildViewPager viewpager,
			ViewGroup banner_pointers_linea,Long time) {
		// Reads the screen size into displayMetrics; dpwidth keeps the width in pixels.
		act.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		dpwidth = displayMetrics.widthPixels;
		imageLoader = ImageLoader.getInstance();
		addPagerData(act,banner, viewpager, banner_pointers_linea, time);
	}

	private void addPagerData(final Activity act, List<Bean> banner, final ChildViewPager viewpager,
			ViewGroup banner_pointers_linea,Long time) {
		// The dot container is cleared first, so with a null or empty list it ends up empty and
		// the pager is left untouched.
		banner_pointers_linea.removeAllViews();
		if (null != banner && banner.size() > 0) {
			ViewGroup.LayoutParams params = viewpager.getLayoutParams();
			viewpager.setLayoutParams(params);

			final List<ImageView> list_poster = new ArrayList<ImageView>();
			Bean banners;
			ImageView imageView;
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			for (int i = 0; i < banner.size(); i++) {
				banners = banner.get(i);
				imageView = new ImageView(act);
				imageView.setLayoutParams(params2);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setBackgroundResource(R.drawable.list_divider);
				imageLoader.displayImage(banners.getImgUrl(), imageView);
				// The URL is stored under a tag key so the tap handler can reload the same image
				// in the dialog.
				imageView.setTag(R.string.tag_url, banners.getImgUrl());
				list_poster.add(imageView);
			}

			// With a single page the dot is still created, but its container is hidden.
			if(banner.size()<2){
				banner_pointers_linea.setVisibility(View.GONE);
			}
			// 点
			LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(12, 12);
			params3.leftMargin = 4;
			// One dot per page; the first starts selected to match setCurrentItem(0) below.
			ImageView[] pointer = new ImageView[list_poster.size()];
			for (int i = 0; i < list_poster.size(); i++) {
				imageView = new ImageView(act);
				imageView.setLayoutParams(params3);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				if (i == 0) {
					imageView.setBackgroundResource(R.drawable.shape_pointer_selected);
				} else {
					imageView.setBackgroundResource(R.drawable.shape_pointer_normal);
				}
				pointer[i] = imageView;
				banner_pointers_linea.addView(imageView);
			}

			BannerAdapter posterAdapter = new BannerAdapter(act, list_poster);
			viewpager.setAdapter(posterAdapter);
			// A controller left from an earlier setup is stopped before a new one replaces it.
			if(this.bannerControl != null){
				bannerControl.setThreadStop();
				bannerControl = null;
			}
			bannerControl = new BannerControl(act, viewpager, pointer,time);
			viewpager.setCurrentItem(0);
			viewpager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
				@Override
				public void onSingleTouch() {
					/**
					 * 图片缩放处理
					 * */
					final ImageDialog imageDialog = new ImageDialog(act,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, R.style.MyThemeDialog);
					ImageView image_dialog = (ImageView) imageDialog.findViewById(R.id.image_dialog);
					// getCurrentItem() indexes list_poster directly, since the adapter was built
					// from that same list in the same order.
					imageLoader.displayImage(String.valueOf(list_poster.get(viewpager.getCurrentItem()).getTag(R.string.tag_url)), image_dialog);
					mAttacher = new PhotoViewAttacher(image_dialog);
					mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
						@Override
						public void onViewTap(View view, float x, float y) {
							// Tapping the zoomed image cancels the dialog, which runs the attacher
							// cleanup below.
							imageDialog.cancel();
						}
					});
					imageDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							if (mAttacher != null) {
								mAttacher.cleanup();
							}
						}
					});
					// Touching outside the dialog also goes through cancel and so through the same
					// cleanup.
					imageDialog.setCanceledOnTouchOutside(true);
					imageDialog.show();
				}
			});
		
		}
	}

}
