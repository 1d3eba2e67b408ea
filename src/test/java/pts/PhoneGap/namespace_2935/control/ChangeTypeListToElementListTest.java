/*
 * Checks how a parsed category tree becomes tree-list elements: the flat list of every node with
 * its depth, parent and child flag, and the list of top-level nodes alone.
 */
package pts.PhoneGap.namespace_2935.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pts.PhoneGap.namespace_2935.data.TypeItem;
import pts.PhoneGap.namespace_2935.treelist.Element;

@RunWith(RobolectricTestRunner.class)
public class ChangeTypeListToElementListTest {
	/**
	 * Fixture tree of five categories, three deep: 1 holds 11 and 12, 11 holds 111, and 2 stands
	 * alone. The lookups below show that each ptsid string becomes the element id.
	 */
	private final List<TypeItem> types = ParseData.parseTypeList("{\"items\":["
			+ "{\"ptsid\":\"1\",\"name\":\"机械\",\"items\":["
			+ "{\"ptsid\":\"11\",\"name\":\"机床\",\"items\":[{\"ptsid\":\"111\",\"name\":\"车床\"}]},"
			+ "{\"ptsid\":\"12\",\"name\":\"泵阀\"}]},"
			+ "{\"ptsid\":\"2\",\"name\":\"化工\"}]}");

	@Test
	public void nestedCategoriesGiveLevelsParentsAndChildren() {
		List<Element> all = ChangeTypeListToElementList.parseTypeTotalElementsList(types, null);
		assertEquals(5, all.size());
		Map<Integer, Element> byId = new HashMap<Integer, Element>();
		for (Element e : all) {
			byId.put(e.getId(), e);
		}
		// Top-level nodes sit at level 0 with parent -1, and each step down adds one level, so
		// 111, under 11 under 1, is level 2 with parent 11.
		check(byId.get(1), "机械", 0, -1, true);
		check(byId.get(11), "机床", 1, 1, true);
		check(byId.get(111), "车床", 2, 11, false);
		check(byId.get(12), "泵阀", 1, 1, false);
		check(byId.get(2), "化工", 0, -1, false);
		// The flattened list starts fully collapsed.
		for (Element e : all) {
			assertFalse(e.isExpanded());
		}
	}

	@Test
	public void topLevelListMarksWhichHaveChildren() {
		// Only the two roots come back, in input order, and 1 still reports children even though
		// they are not in this list.
		List<Element> top = ChangeTypeListToElementList.parseTypeElementsList(types);
		assertEquals(2, top.size());
		check(top.get(0), "机械", 0, -1, true);
		check(top.get(1), "化工", 0, -1, false);
	}

	private static void check(Element e, String text, int level, int parent, boolean children) {
		assertEquals(text, e.getContentText());
		assertEquals(level, e.getLevel());
		assertEquals(parent, e.getParentId());
		assertEquals(children, e.isHasChildren());
		assertTrue(e.getId() > 0);
	}
}
