/*
 * Fills ListView rows from a list of CommentItemBean. getView inflates a row only when none is
 * recycled, finds its four views once into a ViewHolder kept as the row's tag, then sets portrait,
 * account, time and text from the item at that position. update swaps the whole list, addMore
 * appends a batch and addOne puts one item first; each then calls notifyDataSetChanged so the list
 * redraws. The context is held through a weak reference and read again when a placeholder drawable
 * is needed.
 */
package pts.PhoneGap.namespace_2935.adapter;

import android.content.Context;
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
import pts.PhoneGap.namespace_2935.data.CommentItemBean;

/**
 * 评论列表适配器 (news and product comments): portrait, account, time and text of each comment.
 */
public class NewsCommentListAdapter extends BaseAdapter {

	private List<CommentItemBean> list;
	private LayoutInflater inflater;
	private WeakReference<Context> contextRef;
	private ImageLoader imageLoader;
	private DisplayMetrics displayMetrics;

	public NewsCommentListAdapter(Context context, List<CommentItemBean> list) {
		contextRef = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(contextRef.get());
		displayMetrics = contextRef.get().getResources().getDisplayMetrics();
		this.list = list;
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the list shows empty until data is supplied.
		return list == null ? 0 : list.size();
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
			convertView = inflater.inflate(R.layout.item_listview_comment, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_portrait = (ImageView) convertView.findViewById(R.id.iv_1);
			viewHolder.tv_mailbox = (TextView) convertView.findViewById(R.id.tv_1);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_2);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_3);
			// The portrait is square at 45 times scaledDensity, for example 45 * 2.0 = 90 pixels;
			// it is set only at inflation because a recycled row keeps its sizes.
			viewHolder.iv_portrait.getLayoutParams().width = (int) (displayMetrics.scaledDensity * 45);
			viewHolder.iv_portrait.getLayoutParams().height = (int) (displayMetrics.scaledDensity * 45);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Every view is set again for each position, since a recycled row still shows the previous
		// item's values.
		CommentItemBean item = list.get(position);
		if (!TextUtils.isEmpty(item.getThumbnail())) {
			imageLoader.displayImage(item.getThumbnail(), viewHolder.iv_portrait);
		} else {
			// No portrait: a plain placeholder, which also clears a recycled row's picture.
			viewHolder.iv_portrait.setImageDrawable(contextRef.get().getResources().getDrawable(R.drawable.list_divider));
		}
		viewHolder.tv_mailbox.setText(item.getMailbox());
		viewHolder.tv_time.setText(item.getAddTime());
		viewHolder.tv_content.setText(item.getContent());
		return convertView;
	}

	/**
	 * 更新: keeps the caller's list itself.
	 */
	public void update(List<CommentItemBean> list) {
		this.list = list;
		// Redraws at once, so this must be called on the UI thread.
		notifyDataSetChanged();
	}

	/**
	 * 加载更多
	 */
	public void addMore(List<CommentItemBean> listTemp) {
		// A null or empty batch leaves the rows unchanged and skips the redraw.
		if (listTemp != null && listTemp.size() > 0) {
			// Creates the list when nothing was given yet, so loading more works before any
			// update.
			if (list == null) {
				list = new ArrayList<CommentItemBean>();
			}
			// Appends to the very list passed to the constructor or update, so the caller's list
			// grows as well.
			list.addAll(listTemp);
			notifyDataSetChanged();
		}
	}

	/**
	 * 添加一条刚发表的评论, at the top where the newest are.
	 */
	public void addOne(CommentItemBean item) {
		if (list == null) {
			list = new ArrayList<CommentItemBean>();
		}
		// Index 0 moves every existing row down by one.
		list.add(0, item);
		notifyDataSetChanged();
	}

	/**
	 * Holds the row's views found at inflation, so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		public ImageView iv_portrait;
		public TextView tv_mailbox, tv_time, tv_content;
	}
}
