/*
 * Binds news items to grid cells that show an image with a fade-in on first display, a title and a
 * time. Its data methods (constructor list, update, addMore, clean, release) work as in the home
 * news adapter. Cell image size comes from the screen width minus a margin scaled by density,
 * split in two. A static, synchronized list of image URIs records which images have already faded
 * in; it is shared by every instance, and release resets it along with the image memory cache.
 */
package pts.PhoneGap.namespace_2935.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import pts.PhoneGap.namespace_2935.R;
import pts.PhoneGap.namespace_2935.data.NewsItemBean;

public class NewsListAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<NewsItemBean> list;
	private WeakReference<Context> wr;
	private ImageLoader imageLoader;
	private DisplayMetrics displayMetrics;
	
	/**
	 * This constructor leaves the list null until data is given.
	 */
	public NewsListAdapter(Context context){
		this.wr = new WeakReference<Context>(context);
		this.displayMetrics = wr.get().getResources().getDisplayMetrics();
		this.inflater = LayoutInflater.from(wr.get());
		imageLoader = ImageLoader.getInstance();
	}
	
	public NewsListAdapter(Context context, List<NewsItemBean> list) {
		this.wr = new WeakReference<Context>(context);
		this.displayMetrics = wr.get().getResources().getDisplayMetrics();
		this.inflater = LayoutInflater.from(wr.get());
		this.list = list;
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return (null != list) ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_gridview_news, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_news = (ImageView) convertView.findViewById(R.id.iv_1);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_1);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_2);
			// The width is half of the screen less 18 scaled pixels, and the height keeps a
			// 310:222 ratio. For example, 1080 px at scaledDensity 3 gives (1080-54)/2 = 513 px
			// wide and 513*222/310 ≈ 367 px high. The float result is truncated by the int cast.
			viewHolder.iv_news.getLayoutParams().width = (int) ((displayMetrics.widthPixels-18*displayMetrics.scaledDensity)/2);
			viewHolder.iv_news.getLayoutParams().height = (int) (((displayMetrics.widthPixels-18*displayMetrics.scaledDensity)/2) * 222/310);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		NewsItemBean data = list.get(position);
		if (!TextUtils.isEmpty(data.getThumbnail())) {
			// The shared listener gets a callback when the load completes, and that callback
			// decides whether the image fades in.
			imageLoader.displayImage(data.getThumbnail(), viewHolder.iv_news, animateFirstListener);
		} else {
			// Empty thumbnails get the white drawable, which also replaces an image left in a
			// recycled cell.
			viewHolder.iv_news.setImageDrawable(wr.get().getResources().getDrawable(R.drawable.white));
		}
		
		viewHolder.tv_title.setText(data.getTitle());
		viewHolder.tv_time.setText(data.getAddTime());
		return convertView;
	}

	public void update(List<NewsItemBean> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	/**
	 * 新闻适配器中添加更多数据
	 * @param list
	 */
	public void addMore(List<NewsItemBean> list) {
		if(list!=null&&list.size()>0){
			if(this.list == null){
				this.list = new ArrayList<NewsItemBean>();
			}
			for (int i = 0; i < list.size(); i++) {
				this.list.add(list.get(i));
			}
			this.notifyDataSetChanged();
		}
	}
	
	/** 图片缓存 */
	public void release() {
		// Clearing the recorded URIs makes every image fade in again the next time it loads, in
		// every instance of this adapter.
		AnimateFirstDisplayListener.displayedImages.clear();
		
		if (imageLoader != null)
			imageLoader.clearMemoryCache();

		if (list != null)
			list.clear();
	}

	/** 清空所有数据 */
	public void clean() {
		if (list != null) {
			list.clear();
			this.notifyDataSetChanged();
		}
	}
	
	static class ViewHolder {
		public ImageView iv_news;
		public TextView tv_title,tv_time;
	}
	
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, because all instances share it and the loader can call back
		 * from threads other than the UI thread.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The fade of 300 ms runs only the first time a URI finishes loading with a
				// bitmap. Later loads of the same URI, or failed loads with a null bitmap, show
				// without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 300);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
}
