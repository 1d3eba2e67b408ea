/*
 * Binds a list of ShopItemBean entries to rows that show a logo, a VIP badge, the company name and
 * the address. getView inflates each row once, sizes the logo square from scaledDensity, and
 * stores the child views in a ViewHolder tag before filling them for the position. Logos load
 * through the ImageLoader singleton and fade in on first display, with a placeholder drawable when
 * no thumbnail is set. update, addMore, clean and release manage the held list, and release also
 * drops the image memory cache and the fade record.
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
import pts.PhoneGap.namespace_2935.data.ShopItemBean;

/**
 * 本地信息--->我的商家--->列表 适配器
 */
public class ShopListAdapter extends BaseAdapter {
	
	//数据
	private List<ShopItemBean> list;	//商家列表list
	private LayoutInflater inflater;	//inflater
	private WeakReference<Context> contextRef;	//弱引用的内容
	/**
	 * This is the shared singleton, so release clears a cache used beyond this adapter.
	 */
	private ImageLoader imageLoader;	//启动缓存ImageLoader
	/**
	 * One listener instance serves every logo load; its record of shown URIs is static.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();	//渐变动画
	//分辨率
	private DisplayMetrics displayMetrics;	//分辨率管理
	
	/**
	 * Leaves list null until data is given.
	 */
	public ShopListAdapter(Context context) {
		contextRef = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(contextRef.get());
		displayMetrics=contextRef.get().getResources().getDisplayMetrics();
		imageLoader = ImageLoader.getInstance();
	}
	
	/**
	 * The list is kept by reference, so addMore and clean change the caller's list too.
	 */
	public ShopListAdapter(Context context,List<ShopItemBean> list) {
		contextRef = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(contextRef.get());
		displayMetrics=contextRef.get().getResources().getDisplayMetrics();
		this.list = list;
		imageLoader = ImageLoader.getInstance();
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated with a null parent; the child ImageView's layout params are still available
			// for resizing below.
			convertView = inflater.inflate(R.layout.item_listview_shop, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_logo=(ImageView)convertView.findViewById(R.id.iv_1);
			viewHolder.iv_vip=(ImageView)convertView.findViewById(R.id.iv_2);
			viewHolder.tv_title=(TextView)convertView.findViewById(R.id.tv_1);
			viewHolder.tv_addr=(TextView)convertView.findViewById(R.id.tv_2);
			//重设logo图片尺寸
			viewHolder.iv_logo.getLayoutParams().width=(int)(displayMetrics.scaledDensity*60);
			viewHolder.iv_logo.getLayoutParams().height=(int)(displayMetrics.scaledDensity*60);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		//显示数据
		ShopItemBean item=list.get(position);
		//加载图片
		if(!TextUtils.isEmpty(item.getThumbnail())){
			// Without a thumbnail, the placeholder replaces any logo left from a recycled row.
			imageLoader.displayImage(item.getThumbnail(), viewHolder.iv_logo, animateFirstListener);
		}else {
			viewHolder.iv_logo.setImageDrawable(contextRef.get().getResources().getDrawable(R.drawable.list_divider));
		}
		viewHolder.tv_title.setText(item.getCompany());
		viewHolder.tv_addr.setText(item.getAddress());
		//VIP标识
		if(item.getAvip().equals("0")){
			// Only the exact string "0" hides the badge, and any other value shows it. INVISIBLE
			// keeps the badge's space in the row.
			viewHolder.iv_vip.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.iv_vip.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	/**
	 * 更新
	 */
	public void update(List<ShopItemBean> list){
		// Replaces the list reference outright, and null is accepted, leaving zero rows.
		this.list=list;
		notifyDataSetChanged();
	}
	
	/**
	 * 加载更多
	 */
	public void addMore(List<ShopItemBean> listTemp){
		// Null or empty input is ignored without a refresh. Otherwise items are appended in order
		// after an ArrayList is created for a null list.
		if(listTemp!=null&&listTemp.size()>0){
			if(list==null){
				list=new ArrayList<ShopItemBean>();
			}
			for(int i=0;i<listTemp.size();i++){
				list.add(listTemp.get(i));
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 释放缓存图片
	 */
	public void release(){
		// Clearing the fade record makes every logo fade in again on its next load.
		AnimateFirstDisplayListener.displayedImages.clear();
		if(imageLoader!=null){
			imageLoader.clearMemoryCache();
		}
		if (list!=null) {
			// The list is emptied here without notifying observers.
			list.clear();
		}
	}
	
	/**
	 * 清空内容
	 */
	public void clean(){
		// Unlike release, this notifies observers, and it leaves the image caches alone.
		if(list!=null){
			list.clear();
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 图片渐变显示效果
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so every ShopListAdapter shares it. It grows by one entry per newly completed
		 * URI until release clears it.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A URI fades in over 300 ms only on its first completed load; later loads of the
				// same URI show at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 300);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	/**
	 * Holds the row's child views, found once per inflated row and read back from the view's tag
	 * on reuse.
	 */
	static class ViewHolder {
		public TextView tv_title;
		public TextView tv_addr;
		public ImageView iv_logo;
		public ImageView iv_vip;
	}

}
