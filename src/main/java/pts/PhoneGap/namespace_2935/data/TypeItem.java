/*
 * A serializable node of a category tree. It holds an id string, a display name and a list of
 * child nodes of the same type, so one object can carry a whole nested tree of categories.
 */
package pts.PhoneGap.namespace_2935.data;

import java.io.Serializable;
import java.util.List;

public class TypeItem implements Serializable {
    private static final long serialVersionUID = 1L;
    private String ptsid;
    private String name;
    private List<TypeItem> list;

    public String getPtsid() {
        return ptsid;
    }

    public void setPtsid(String ptsid) {
        this.ptsid = ptsid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<TypeItem> getList() {
        return list;
    }

    public void setList(List<TypeItem> list) {
        this.list = list;
    }
}
