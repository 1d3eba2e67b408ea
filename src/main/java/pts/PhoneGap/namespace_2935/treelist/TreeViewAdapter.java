package pts.PhoneGap.namespace_2935.treelist;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import pts.PhoneGap.namespace_2935.R;

/**
 * 树形列表适配器. elements are the rows now shown (the callers open and close nodes by editing
 * this list and calling notifyDataSetChanged); elementsData is the whole tree they take children
 * from. Each row is indented by its level, and a node with children shows "+" when closed and "-"
 * when open.
 */
public class TreeViewAdapter extends BaseAdapter {

	private ArrayList<Element> elements;
	private ArrayList<Element> elementsData;
	private LayoutInflater inflater;
	private DisplayMetrics displayMetrics;

	public TreeViewAdapter(ArrayList<Element> elements, ArrayList<Element> elementsData, LayoutInflater inflater) {
		this.elements = elements;
		this.elementsData = elementsData;
		this.inflater = inflater;
		// Kept to turn the dp indent into pixels for every row.
		this.displayMetrics = inflater.getContext().getResources().getDisplayMetrics();
	}

	@Override
	public int getCount() {
		// A null list counts as no rows. getItem and getView still need a list.
		return elements == null ? 0 : elements.size();
	}

	@Override
	public Object getItem(int position) {
		return elements.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes whenever rows above are opened or closed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_treelist, null);
			holder = new ViewHolder();
			holder.tv_mark = (TextView) convertView.findViewById(R.id.tv_tree_mark);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_tree_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Element element = elements.get(position);
		// Indent is 10 dp plus 20 dp per level: level 2 is 50 dp, or 100 px at density 2. The
		// result is truncated to whole pixels.
		int indent = (int) (displayMetrics.density * (10 + 20 * element.getLevel()));
		// Set on every bind, because a recycled row still carries the previous row's indent.
		convertView.setPadding(indent, convertView.getPaddingTop(), convertView.getPaddingRight(), convertView.getPaddingBottom());
		if (element.isHasChildren()) {
			holder.tv_mark.setText(element.isExpanded() ? "-" : "+");
			holder.tv_mark.setVisibility(View.VISIBLE);
		} else {
			holder.tv_mark.setText("");
			// INVISIBLE, not GONE, keeps the mark's space so a leaf's name lines up with nodes of
			// its level.
			holder.tv_mark.setVisibility(View.INVISIBLE);
		}
		holder.tv_name.setText(element.getContentText());
		return convertView;
	}

	/**
	 * 更新数据: both lists are replaced by the caller's.
	 */
	public void update(ArrayList<Element> elements, ArrayList<Element> elementsData) {
		// The caller's lists are held as given, so later edits to them show after
		// notifyDataSetChanged.
		this.elements = elements;
		this.elementsData = elementsData;
		notifyDataSetChanged();
	}

	/** The shown rows, the same list the adapter draws. */
	public ArrayList<Element> getElements() {
		return elements;
	}

	/** Every node of the tree. */
	public ArrayList<Element> getElementsData() {
		return elementsData;
	}

	static class ViewHolder {
		public TextView tv_mark, tv_name;
	}
}
