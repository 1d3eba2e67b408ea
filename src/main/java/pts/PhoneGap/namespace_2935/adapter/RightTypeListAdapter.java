/*
 * Feeds a side menu whose rows pair an icon and a label from two resource arrays, with one row
 * highlighted as selected. The row count comes from the label array. getItem maps a position to an
 * entry of the type table, and setSelected moves the highlight and redraws the list.
 */
package pts.PhoneGap.namespace_2935.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import pts.PhoneGap.namespace_2935.R;
import pts.PhoneGap.namespace_2935.data.FragmentType;

/**
 * 右边菜单列表适配器
 */
public class RightTypeListAdapter extends BaseAdapter {

	private WeakReference<Context> contextRef;	//弱引用的内容
	private LayoutInflater inflater;
	/**
	 * The TypedArrays are obtained once in the constructor and then read by index on every
	 * getView.
	 */
	private TypedArray array_img;	//列表数据
	private TypedArray array_type;
	/**
	 * getItem indexes this table by row position; index 5 holds -1 instead of a FragmentType
	 * constant.
	 */
	private int type[]={FragmentType.TYPE_SEARCH,FragmentType.TYPE_HOME,FragmentType.TYPE_PRODUCT,
			FragmentType.TYPE_SHOP,FragmentType.TYPE_LOGIN,-1,FragmentType.TYPE_MORE};
	
	/**
	 * -1 matches no row, because positions start at 0. The constructor's pos argument sets the
	 * first value.
	 */
	private int mSelected=-1;//设置选中项
	
	public RightTypeListAdapter(Context context,int pos) {
		contextRef=new WeakReference<Context>(context);
		array_img=contextRef.get().getResources().obtainTypedArray(R.array.right_img_list);
		array_type=contextRef.get().getResources().obtainTypedArray(R.array.right_type_list);
		inflater = LayoutInflater.from(contextRef.get());
		mSelected=pos;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return array_type==null?0:array_type.length();
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int arg0) {
		return type[arg0];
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
		// Reuse skips only inflation, and the two child views are looked up again on every call.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.item_listview_right_type, null);
		}
		ImageView iv=(ImageView)convertView.findViewById(R.id.iv_1);
		TextView tv=(TextView)convertView.findViewById(R.id.tv_1);
		iv.setImageDrawable(array_img.getDrawable(position));
		tv.setText(array_type.getString(position));
		// Every row gets its background set, so a recycled view that was highlighted is reset when
		// it shows another position.
		if(mSelected==position){
			convertView.setBackgroundColor(contextRef.get().getResources().getColor(R.drawable.yellow));
		}else {
			convertView.setBackgroundColor(contextRef.get().getResources().getColor(R.drawable.white));
		}
		return convertView;
	}

	/**
	 * Set selected item.
	 * 
	 * @param position
	 *            adapter's list item position
	 */
	public void setSelected(int position) {
		// notifyDataSetChanged redraws the visible rows, which clears the old highlight and paints
		// the new one.
		mSelected = position;
		notifyDataSetChanged();
	}
	
	

}
