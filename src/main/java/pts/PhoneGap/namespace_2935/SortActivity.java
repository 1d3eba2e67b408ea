/*
 * Shows a category tree that comes in the launching Intent, as "list", and opens a list screen for
 * the leaf the user picks. The TypeItem list is turned into two Element lists: the rows on display
 * and every node. A TreeViewAdapter is built over both lists. Tapping a parent row expands or
 * collapses it by editing the adapter's display list in place, then notifying the adapter. Tapping
 * a leaf uses the "type" extra to choose the target activity, and passes the leaf's text and id to
 * it.
 */
package pts.PhoneGap.namespace_2935;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pts.PhoneGap.namespace_2935.control.ChangeTypeListToElementList;
import pts.PhoneGap.namespace_2935.control.StringUtils;
import pts.PhoneGap.namespace_2935.data.TypeItem;
import pts.PhoneGap.namespace_2935.treelist.Element;
import pts.PhoneGap.namespace_2935.treelist.TreeViewAdapter;

public class SortActivity extends BaseActivity implements OnClickListener,OnItemClickListener{
	public static final int MSG_LOAD_SORT = 1;
	
	private ImageView iv_left;
	private TextView tv_title;
	private ListView listview;
	private TreeViewAdapter treeViewAdapter_pdc;
	/**
	 * The rows the ListView shows at the moment, changed in place when branches open and close.
	 */
	private ArrayList<Element> elements_pdc = new ArrayList<Element>();
	/**
	 * All nodes of the tree; expanding a branch copies its children from here into the display
	 * list.
	 */
	private ArrayList<Element> element_total_pdc = new ArrayList<Element>(); 
	private LayoutInflater inflater;
	
	private List<TypeItem> list;
	private String title = "";
	private String type =""; //区分新闻，商店，
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sort);
		init();
	}

	@Override
	public void init() {
		inflater = LayoutInflater.from(this);
		iv_left = (ImageView) findViewById(R.id.iv_title_left);
		iv_left.setImageDrawable(getResources().getDrawable(R.drawable.back_button));
		iv_left.setVisibility(View.VISIBLE);
		iv_left.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		// The cast is unchecked; the caller must have put a serializable List of TypeItem under
		// "list".
		list = (List<TypeItem>) getIntent().getSerializableExtra("list");
		title = getIntent().getStringExtra("title");
		type = getIntent().getStringExtra("type");
		// A missing or empty title is replaced by a fixed default string.
		if(StringUtils.isEmpty(title)){
			title = "\u5206\u7c7b";
		}
		tv_title.setText(title);
		addData(0);
	}

	@Override
	public void addData(int type) {
		// Posting to the ListView runs the conversion on the UI thread after the current pass; the
		// first call creates the adapter and later calls pass the new lists to update.
		listview.post(new Runnable() {
			
			@Override
			public void run() {
				elements_pdc = ChangeTypeListToElementList.parseTypeElementsList(list);
				element_total_pdc = ChangeTypeListToElementList.parseTypeTotalElementsList(list, null); 
				if(treeViewAdapter_pdc==null){
					treeViewAdapter_pdc = new TreeViewAdapter(elements_pdc, element_total_pdc, inflater);
					listview.setAdapter(treeViewAdapter_pdc);
				}else {
					treeViewAdapter_pdc.update(elements_pdc, element_total_pdc);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if(v == iv_left){
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		treeListItemClick(treeViewAdapter_pdc, position, parent);
	}

	private void treeListItemClick(TreeViewAdapter treeViewAdapter, int position,AdapterView<?> listview) {
		if(treeViewAdapter!=null){
			Element element = (Element) treeViewAdapter.getItem(position);
			ArrayList<Element> elements = treeViewAdapter.getElements();
			ArrayList<Element> elementsData = treeViewAdapter.getElementsData();
			// 如果此分支下存在子结点或树控件处于打开状态，则展开/关闭此结点
			if (element.isHasChildren()) {
				//收缩或展开
				if (element.isExpanded()) {
					//收缩
					element.setExpanded(false);
					// 依次移除display中的元素，直到遇到同级结点
					ArrayList<Element> elementsToDel = new ArrayList<Element>();
					// Rows after the tapped one that have a deeper level belong to its open
					// branch. The first row at the same or a shallower level ends the scan. For
					// example, with A(0), A1(1), A2(1), B(0), collapsing A removes A1 and A2 and
					// stops at B.
					for (int i = position + 1; i < elements.size(); i++) {
						if (element.getLevel() < elements.get(i).getLevel())
							elementsToDel.add(elements.get(i));
						else
							break;
					}
					elements.removeAll(elementsToDel);
					treeViewAdapter.notifyDataSetChanged();
				} else {
					// 展开
					ArrayList<Element> elementsToDel = new ArrayList<Element>();
					// Before expanding, every row deeper than the tapped level is removed across
					// the whole display list, and its siblings at the same level are marked
					// collapsed. This leaves one open branch per level.
					for (Element e : elements){
						if(e.getLevel() > element.getLevel()){
							elementsToDel.add(e);
						}else if (e.getLevel() == element.getLevel()) {
							e.setExpanded(false);
						}
					}
					elements.removeAll(elementsToDel);
					element.setExpanded(true);
					int i = 1;
					// The index is looked up again because the removals above can move the tapped
					// row up.
					int index = elements.indexOf(element);
					// Children are taken in the order of the full list and are inserted as a block
					// right after the parent, each one collapsed.
					for (Element e : elementsData) {
						if (e.getParentId() == element.getId()) {
							e.setExpanded(false);
							elements.add(index + i, e);
							i++;
						}
					}
					treeViewAdapter.notifyDataSetChanged();
					listview.setSelected(true);
					listview.setSelection(index);
				}
			} else {
				//开始跳转到详情
				onItemClickLeaf(listview, position);
			}
		}
	}

	/**
	 * Kept as a field, so if type matches none of the three values the Intent from an earlier leaf
	 * tap is reused, or it is still null on the first tap.
	 */
	private Intent intent;
	private void onItemClickLeaf(AdapterView<?> listview, int position) {
		Element element = (Element) listview.getItemAtPosition(position);
		// type comes from the Intent extra and must not be null, since equals is called on it.
		if(type.equals("member_opt")){//跳转到商店列表
			intent = new Intent(this, ShopListActivity.class);
		}else if(type.equals("news_opt")){//跳转到新闻列表
			intent = new Intent(this, NewsListActivity.class);
		}else if(type.equals("gongsi_opt")){//跳转到供求列表
			intent = new Intent(this, ProductListActivity.class);
			intent.putExtra("type", ProductListActivity.TYPE_PDCTYPE);
		}
		intent.putExtra("title", element.getContentText());
		// The id is passed as a String, by joining it with an empty string.
		intent.putExtra("id", element.getId()+"");
		startActivity(intent);
	}

}
