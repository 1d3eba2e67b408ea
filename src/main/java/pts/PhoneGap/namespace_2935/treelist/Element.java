package pts.PhoneGap.namespace_2935.treelist;

/**
 * One row of a category tree: its text, depth (0 at the top), its own id and its parent's id
 * (-1 at the top), whether it has children and whether they are shown.
 */
public class Element {
	private String contentText;
	private int level;
	private int id;
	private int parentId;
	private boolean hasChildren;
	private boolean isExpanded;

	/**
	 * Text, level and both ids stay fixed after construction. Only hasChildren and isExpanded can
	 * change.
	 */
	public Element(String contentText, int level, int id, int parentId,
			boolean hasChildren, boolean isExpanded) {
		this.contentText = contentText;
		this.level = level;
		this.id = id;
		this.parentId = parentId;
		this.hasChildren = hasChildren;
		this.isExpanded = isExpanded;
	}

	public String getContentText() {
		return contentText;
	}

	public int getLevel() {
		return level;
	}

	public int getId() {
		return id;
	}

	public int getParentId() {
		return parentId;
	}

	public boolean isHasChildren() {
		return hasChildren;
	}

	public void setHasChildren(boolean hasChildren) {
		this.hasChildren = hasChildren;
	}

	public boolean isExpanded() {
		return isExpanded;
	}

	/**
	 * This changes only the mark drawn. The caller must still add or remove the child rows itself.
	 */
	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}
}
