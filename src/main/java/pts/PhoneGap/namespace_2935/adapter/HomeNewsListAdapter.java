/*
 * Binds a list of news items to rows that show a thumbnail, a title and a time, loading images
 * through the shared ImageLoader singleton. The list can be given at construction, swapped by
 * update, extended by addMore, or emptied by clean and release. getView reuses rows through
 * ViewHolder and sizes each thumbnail from the screen width when the row is first inflated.
 */
package pts.PhoneGap.namespace_2935.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pts.PhoneGap.namespace_2935.R;
import pts.PhoneGap.namespace_2935.data.NewsItemBean;

public class HomeNewsListAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<NewsItemBean> list;
	/**
	 * Only a weak reference to the Context is kept, but both constructors dereference it at once
	 * to get the inflater and the display metrics.
	 */
	private WeakReference<Context> wr;
	private ImageLoader imageLoader;
	private DisplayMetrics displayMetrics;
	
	/**
	 * This constructor leaves the list null until data is given.
	 */
	public HomeNewsListAdapter(Context context){
		this.wr = new WeakReference<Context>(context);
		this.inflater = LayoutInflater.from(wr.get());
		this.displayMetrics = wr.get().getResources().getDisplayMetrics();
		imageLoader = ImageLoader.getInstance();
	}
	
	public HomeNewsListAdapter(Context context, List<NewsItemBean> list) {
		this.wr = new WeakReference<Context>(context);
		this.inflater = LayoutInflater.from(wr.get());
		this.displayMetrics = wr.get().getResources().getDisplayMetrics();
		this.list = list;

		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return (null != list) ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Throws if the list is null or the position is out of range; the ListView only asks for
		// positions below getCount.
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
			convertView = inflater.inflate(R.layout.item_listview_home_news, null);
			viewHolder = new ViewHolder();
			viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv_1);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_1);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_2);
			// The thumbnail is a third of the screen width at a 210:150 aspect. For example, 1080
			// px gives 360 px wide and 360*150/210 = 257 px high, using integer division.
			viewHolder.iv.getLayoutParams().width = displayMetrics.widthPixels/3;
			viewHolder.iv.getLayoutParams().height = displayMetrics.widthPixels/3 * 150/210;
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		NewsItemBean data = list.get(position);
		viewHolder.tv_title.setText(data.getTitle());
		viewHolder.tv_time.setText(data.getAddTime());
		if(!TextUtils.isEmpty(data.getThumbnail())){
			imageLoader.displayImage(data.getThumbnail(), viewHolder.iv);
		}else {
			// Rows without a thumbnail get a flat grey fill. Because the row is recycled, this
			// replaces any image left from an earlier item.
			viewHolder.iv.setImageDrawable(new ColorDrawable(Color.parseColor("#e0e0e0")));
		}
		return convertView;
	}

	public void update(List<NewsItemBean> list) {
		// The caller's list object is kept, not copied, so later clean or release calls empty that
		// same object.
		this.list = list;
		this.notifyDataSetChanged();
	}

	/**
	 * 新闻适配器中添加更多数据
	 * @param list
	 */
	public void addMore(List<NewsItemBean> list) {
		// A null or empty batch does nothing and does not notify; otherwise the items are appended
		// in order, creating the list if needed.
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
		// ImageLoader is a process-wide singleton, so clearing its memory cache affects every view
		// that loads images through it.
		if (imageLoader != null)
			imageLoader.clearMemoryCache();

		// Unlike clean, this does not call notifyDataSetChanged, so an attached list must be
		// refreshed or detached after it.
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
		public ImageView iv;
		public TextView tv_title,tv_time;
	}
}
