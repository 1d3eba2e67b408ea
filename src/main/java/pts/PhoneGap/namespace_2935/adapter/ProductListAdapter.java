/*
 * Binds a list of PdcItemBean products to grid cells that show a thumbnail, a title, an optional
 * price and a delete icon. getView inflates each cell once, sizes its image from the screen width
 * and keeps the child views in a ViewHolder tag. It then fills those views for each position. A
 * tap on the delete icon passes the position, a type code of 1 and the bean to the
 * AdapterInterface registered through setClicklistener. addMore, clean and release change the held
 * list. Thumbnails go through the ImageLoader singleton and fade in the first time each URI
 * finishes loading.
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
import pts.PhoneGap.namespace_2935.control.StringUtils;
import pts.PhoneGap.namespace_2935.control.ToastUtil;
import pts.PhoneGap.namespace_2935.data.PdcItemBean;

/**
 * 本地信息 我的产品
 */
public class ProductListAdapter extends BaseAdapter{
	
	private List<PdcItemBean> list;		//产品列表list
	private LayoutInflater inflater;	//inflater
	/**
	 * Held weakly; the constructors, getView and the click listener each call get() at the moment
	 * they need the context.
	 */
	private WeakReference<Context> contextRef;	//弱引用的内容
	private ImageLoader imageLoader;	//启动缓存ImageLoader
	/**
	 * One listener instance serves every displayImage call. Its record of shown URIs is static, so
	 * it spans all adapters of this class.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();	//渐变动画
	private DisplayMetrics displayMetrics;	//分辨率管理
	/**
	 * Public so callers can switch it. getView reads it on every bind, so a change appears on the
	 * next notifyDataSetChanged.
	 */
	public boolean isShow=true;//标识是否显示编辑按钮
	
	/**
	 * Stays null until setClicklistener runs.
	 */
	private AdapterInterface clickListenerInterface;

	/**
	 * Both constructors fetch the ImageLoader; the two-argument form leaves the list null until
	 * data is given.
	 */
	public ProductListAdapter(Context context,List<PdcItemBean> list,boolean setup) {
		this.isShow=setup;
		contextRef = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(contextRef.get());
		displayMetrics=contextRef.get().getResources().getDisplayMetrics();
		this.list = list;
		imageLoader = ImageLoader.getInstance();
	}
	
	

	public ProductListAdapter(Context context,boolean setup) {
		this.isShow=setup;
		contextRef = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(contextRef.get());
		displayMetrics=contextRef.get().getResources().getDisplayMetrics();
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
			convertView = inflater.inflate(R.layout.item_gridview_product, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_title=(TextView)convertView.findViewById(R.id.tv_1);
			viewHolder.tv_price=(TextView)convertView.findViewById(R.id.tv_2);
			//以同样的比例设定高度
			viewHolder.iv_product=(ImageView)convertView.findViewById(R.id.iv_1);
			// Two columns share the screen width minus 16 times scaledDensity. For example,
			// widthPixels 1080 and scaledDensity 3 give (1080 - 48) / 2 = 516 px wide.
			viewHolder.iv_product.getLayoutParams().width=(int)(((displayMetrics.widthPixels-(displayMetrics.scaledDensity*16))/2));
			// Height keeps a 310:242 width-to-height ratio: 516 * 242 / 310 = 402.8, which the
			// cast truncates to 402 px. Sizing happens only at inflation, and recycled cells keep
			// it.
			viewHolder.iv_product.getLayoutParams().height=(int)((((displayMetrics.widthPixels-(displayMetrics.scaledDensity*16))/2)*242)/310);
			//删除按钮
			viewHolder.dele=(ImageView)convertView.findViewById(R.id.dele);
			// The holder is stored on the view so that recycled cells skip findViewById.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		//显示数据
		PdcItemBean bean=list.get(position);
		// A null or empty thumbnail shows the list_divider drawable instead. That drawable also
		// replaces any image left over from the recycled view.
		if(!TextUtils.isEmpty(bean.getThumbnail())){
			imageLoader.displayImage(bean.getThumbnail(), viewHolder.iv_product, animateFirstListener);
		}else {
			viewHolder.iv_product.setImageDrawable(contextRef.get().getResources().getDrawable(R.drawable.list_divider));
		}
		
		viewHolder.tv_title.setText(bean.getTitle());
		
		// When the formatted price is empty, the price line is removed with GONE rather than
		// showing a bare currency sign.
		String price=StringUtils.priceOrEmpty(bean.getPrice());
		if(!StringUtils.isEmpty(price)){
			viewHolder.tv_price.setVisibility(View.VISIBLE);
			viewHolder.tv_price.setText("￥"+price);
		} else {
			viewHolder.tv_price.setVisibility(View.GONE);
		}
		
		if(isShow){
			viewHolder.dele.setVisibility(View.VISIBLE);
		}else {
			// INVISIBLE keeps the icon's space, so the cell layout is the same in both modes.
			viewHolder.dele.setVisibility(View.INVISIBLE);
		}
		// A new listener is attached on every bind, so it carries the current position and bean
		// rather than those of the cell this view was recycled from. The type is always 1 here.
		viewHolder.dele.setOnClickListener(new AdapterClickListener(position, 1, bean));
		return convertView;
	}
	
	/**
	 * 加载更多
	 */
	public void addMore(List<PdcItemBean> listTemp){
		// Null or empty input is ignored and triggers no refresh. Otherwise items are appended in
		// order, to the caller's own list if one was passed to the constructor.
		if(listTemp!=null&&listTemp.size()>0){
			if(list==null){
				list=new ArrayList<PdcItemBean>();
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
		// Clearing the fade record makes every image fade in again when it next loads.
		// clearMemoryCache empties the whole ImageLoader singleton's memory cache, not only this
		// adapter's images.
		AnimateFirstDisplayListener.displayedImages.clear();
		if(imageLoader!=null){
			imageLoader.clearMemoryCache();
		}
		// The list is emptied, but observers are not notified.
		if (list!=null) {
			list.clear();
		}
	}
	
	/**
	 * 清空内容
	 */
	public void clean(){
		// A null list stays null and no notification is sent.
		if(list!=null){
			list.clear();
			notifyDataSetChanged();
		}
	}

	
	public class ViewHolder {
		public TextView tv_title;
		public TextView tv_price;
		public ImageView iv_product;
		public ImageView dele;
	}
	
	/**
	 * 自定义回调接口
	 */
	public interface AdapterInterface{
		/**
		 * position and bean are the values captured when the cell was bound. type is the action
		 * code, which this adapter always sets to 1.
		 */
		public void click(int position,int type,PdcItemBean bean);
	}
	
	/**
	 * 设置监听方法
	 * @param cii
	 */
	public void setClicklistener(AdapterInterface cii){
		this.clickListenerInterface=cii;
	}
	
	/**
	 * Created per bind in getView, so each instance is tied to one position and bean.
	 */
	public class AdapterClickListener implements View.OnClickListener{
		
		private int position;
		private int type;
		private PdcItemBean bean;
		
		public AdapterClickListener(int position,int type,PdcItemBean bean){
			this.position=position;
			this.type=type;
			this.bean=bean;
		}

		@Override
		public void onClick(View v) {
			try {
				// If no AdapterInterface was set, or if the callback throws, the exception is
				// caught here and a deletion-failure toast is shown instead.
				clickListenerInterface.click(position, type,bean);
			} catch (Exception e) {
				ToastUtil.showToast("删除失败！", contextRef.get());
			}
		}
		
	}
	
	/**
	 * 图片渐变显示效果
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so all instances of this adapter class share it. It grows by one entry per new
		 * URI until release clears it.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A URI fades in over 300 ms only the first time it completes. Later loads, such
				// as rebinding while scrolling, appear at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 300);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
}
