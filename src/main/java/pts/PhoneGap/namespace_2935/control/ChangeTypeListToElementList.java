/*
 * Turns TypeItem lists into Element lists for a tree view, either as one flat level or as the
 * whole hierarchy with levels and parent ids filled in. Both methods return null, not an empty
 * list, when the input is null or empty.
 */
package pts.PhoneGap.namespace_2935.control;

import java.util.ArrayList;
import java.util.List;

import pts.PhoneGap.namespace_2935.data.TypeItem;
import pts.PhoneGap.namespace_2935.treelist.Element;

/**
 * @功能:TypeItem集合转换为Element集合
 *
 */
public class ChangeTypeListToElementList {

	/**
	 * @功能：将TypeItem集合转换为Element集合，并将是否包含子节点标记出来
	 *
	 * */
	public static ArrayList<Element> parseTypeElementsList(List<TypeItem> list){
		ArrayList<Element> elements = null;
		if (list != null && list.size()>0) {
			elements = new ArrayList<Element>();
			for (int i = 0; i < list.size(); i++) {
				TypeItem item = list.get(i);
				// Each item becomes a root-level element with level 0 and parent id -1; only the
				// first level of items is read, and children only set the flag below.
				Element element = new Element(item.getName(),0, Integer.valueOf(item.getPtsid()), -1,false, false);
				if (item.getList() != null && item.getList().size() > 0) {
					element.setHasChildren(true);
				}
				elements.add(element);
			}
		}
		return elements;
	}


	/**
	 *
	 * @功能：解析有层级关系的数据
	 */
	public static ArrayList<Element> parseTypeTotalElementsList(List<TypeItem> list,Element fatherElem){
		ArrayList<Element> element_total = null;
		if (list != null && list.size()>0) {
			element_total = new ArrayList<Element>();
			for (int i = 0; i < list.size(); i++) {
				TypeItem item = list.get(i);
				Element element;
				if(fatherElem == null){
					element = new Element(item.getName(),0, Integer.valueOf(item.getPtsid()), -1, false, false);
				}else{
					// A child's level is one more than its father's, and its parent id is the
					// father's id.
					element = new Element(item.getName(),(fatherElem.getLevel())+1, Integer.valueOf(item.getPtsid()), fatherElem.getId(), false, false);
				}
				if (item.getList() != null && item.getList().size() > 0) {
					element.setHasChildren(true);
					// Descendants are added before their own parent, so A with children B and C
					// gives [B, C, A]. The recursive call cannot return null here because the
					// child list is non-empty.
					element_total.addAll(parseTypeTotalElementsList(item.getList(), element));
				}
				element_total.add(element);
			}
		}
		return element_total;
	}
}
