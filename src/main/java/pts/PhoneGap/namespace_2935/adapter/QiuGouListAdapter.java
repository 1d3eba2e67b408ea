/*
 * Binds a list of QiuGouItemBean entries to rows that show a title, an add time, the content and a
 * delete icon. Rows are inflated once, with their child views kept in a ViewHolder tag, and
 * getView refills them for each position. update replaces the list, addMore appends to it and
 * clean empties it, and each then notifies the list view. A tap on the delete icon goes to the
 * AdapterInterface set through setClicklistener, with the bound position, a type of 1 and the
 * bean.
 */
package pts.PhoneGap.namespace_2935.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pts.PhoneGap.namespace_2935.R;
import pts.PhoneGap.namespace_2935.control.ToastUtil;
import pts.PhoneGap.namespace_2935.data.QiuGouItemBean;

/**
 * 本地信息界面下我的求购适配器
 */
public class QiuGouListAdapter extends BaseAdapter {
	
	private List<QiuGouItemBean> list;	//数据
	private LayoutInflater inflater;	//inflater
	private WeakReference<Context> contextRef;	//弱引用的内容
	/**
	 * Only the three-argument constructor sets this. Rows built through the one-argument
	 * constructor always keep the delete icon invisible.
	 */
	private boolean isShow=false;//标识是否显示编辑按钮
	
	/**
	 * Null until setClicklistener is called.
	 */
	private AdapterInterface clickListenerInterface;
	
	/**
	 * Leaves list null, so the adapter is empty until update or addMore supplies data.
	 */
	public QiuGouListAdapter(Context context) {
		contextRef = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(contextRef.get());
	}

	public QiuGouListAdapter(Context context,List<QiuGouItemBean> list,boolean setup) {
		contextRef = new WeakReference<Context>(context);
		this.isShow=setup;
		inflater = LayoutInflater.from(contextRef.get());
		this.list = list;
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
			// Inflated with a null parent, so the layout_* attributes on the XML root element are
			// not applied.
			convertView = inflater.inflate(R.layout.item_listview_qiugou, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_title=(TextView)convertView.findViewById(R.id.tv_1);
			viewHolder.tv_time=(TextView)convertView.findViewById(R.id.tv_2);
			viewHolder.tv_content=(TextView)convertView.findViewById(R.id.tv_3);
			//删除按钮
			viewHolder.dele=(ImageView)convertView.findViewById(R.id.dele);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		//显示数据
		QiuGouItemBean bean=list.get(position);
		viewHolder.tv_title.setText(bean.getTitle());
		viewHolder.tv_time.setText(bean.getAddTime());
		viewHolder.tv_content.setText(bean.getContent());
		if(isShow){
			viewHolder.dele.setVisibility(View.VISIBLE);
		}else {
			// INVISIBLE rather than GONE keeps the row layout identical whether or not deletion is
			// offered.
			viewHolder.dele.setVisibility(View.INVISIBLE);
		}
		// Rebuilt on each bind so that a recycled row reports its current position and bean.
		viewHolder.dele.setOnClickListener(new AdapterClickListener(position, 1, bean));
		return convertView;
	}
	
	/**
	 * 更新
	 */
	public void update(List<QiuGouItemBean> listTemp){
		// The list is stored by reference, and null is accepted; getCount then returns 0.
		list=listTemp;
		notifyDataSetChanged();
	}
	
	/**
	 * 加载更多
	 */
	public void addMore(List<QiuGouItemBean> listTemp){
		// Null or empty input changes nothing. Otherwise an ArrayList is created if no list was
		// set, and the items are appended in order.
		if(listTemp!=null&&listTemp.size()>0){
			if(list==null){
				list=new ArrayList<QiuGouItemBean>();
			}
			for(int i=0;i<listTemp.size();i++){
				list.add(listTemp.get(i));
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 清空内容
	 */
	public void clean(){
		// A null list is left as it is, with no notification.
		if(list!=null){
			list.clear();
			notifyDataSetChanged();
		}
	}

	
	static class ViewHolder {
		public TextView tv_title;
		public TextView tv_time;
		public TextView tv_content;
		public ImageView dele;
	}
	
	/**
	 * 自定义回调接口
	 */
	public interface AdapterInterface{
		public void click(int position,int type,QiuGouItemBean bean);
	}
	
	/**
	 * 设置监听方法
	 * @param cii
	 */
	public void setClicklistener(AdapterInterface cii){
		this.clickListenerInterface=cii;
	}
	
	public class AdapterClickListener implements View.OnClickListener{
		
		private int position;
		private int type;
		private QiuGouItemBean bean;
		
		public AdapterClickListener(int position,int type,QiuGouItemBean bean){
			this.position=position;
			this.type=type;
			this.bean=bean;
		}

		@Override
		public void onClick(View v) {
			try {
				// A missing listener or a throwing callback is caught here and shown to the user
				// as a deletion-failure toast.
				clickListenerInterface.click(position, type,bean);
			} catch (Exception e) {
				ToastUtil.showToast("删除失败！", contextRef.get());
			}
		}
		
	}

}
