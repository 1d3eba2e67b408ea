/*
 * Holds one product's detail. Every field is a string except thumb, which is an array. id, addTime
 * and gsName have setters only.
 */
package pts.PhoneGap.namespace_2935.data;

public class PdcDetailBean {
    private String id;
    private String title;
    private String price;
    private String content;
    private String addTime;
    /**
     * The setter stores the caller's array and the getter returns that same array, so a change to
     * its elements shows everywhere it is held.
     */
    private String[] thumb;
    private String gs_id;
    private String gsName;
    private String gstel;

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String[] getThumb() {
        return thumb;
    }

    public void setThumb(String[] thumb) {
        this.thumb = thumb;
    }

    public String getGs_id() {
        return gs_id;
    }

    public void setGs_id(String gs_id) {
        this.gs_id = gs_id;
    }

    public void setGsName(String gsName) {
        this.gsName = gsName;
    }

    public String getGstel() {
        return gstel;
    }

    public void setGstel(String gstel) {
        this.gstel = gstel;
    }
}
