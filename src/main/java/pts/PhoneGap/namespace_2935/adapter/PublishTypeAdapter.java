/*
 * Supplies rows for a type-selection list, and each row is a TextView built in code rather than
 * inflated from a layout. getCount follows the TypeItem list and returns zero when that list is
 * null. getView labels each row from its position alone.
 */
package pts.PhoneGap.namespace_2935.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.List;

import pts.PhoneGap.namespace_2935.data.TypeItem;

/**
 * 发布选择详情
 */
public class PublishTypeAdapter extends BaseAdapter {
	
	private WeakReference<Context> contextRef;	//弱引用界面内容
	/**
	 * Created once per adapter and shared by every row's TextView.
	 */
	private AbsListView.LayoutParams params;	//使用动态新建控件时params参数
	private List<TypeItem> list;	//分类数据集合
	
	
	public PublishTypeAdapter(Context context) {
		contextRef=new WeakReference<Context>(context);
		params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
	}
	
	public PublishTypeAdapter(Context context,List<TypeItem> list) {
		contextRef=new WeakReference<Context>(context);
		params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		this.list=list;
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
		//动态设定界面
		TextView tv_type=new TextView(contextRef.get());
		// convertView is never reused, so every call builds a new TextView.
		tv_type.setLayoutParams(params);
		// Padding is in raw pixels, while setTextSize(20) uses scaled pixels. On denser screens
		// the text grows but the padding does not.
		tv_type.setPadding(20, 15, 20, 15);
		tv_type.setTextColor(Color.parseColor("#00B2EE"));
		tv_type.setTextSize(20);
		// The label is the fixed prefix followed by the index, so position 3 ends in 3.
		tv_type.setText("分类  "+position);
		return tv_type;
	}

}
