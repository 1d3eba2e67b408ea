/*
 * Holds one banner entry, every field a string with no checks or conversion, so a field that was
 * never set reads back as null. Every field except id has both a getter and a setter; id can only
 * be set. The getter names follow the underscored fields, as getUrl_name and getUrl_id.
 */
package pts.PhoneGap.namespace_2935.data;

public class BannerItemBean {
    private String id;
    private String title;
    private String thumbnail;
    private String lurl;
    private String instructions;
    private String color;
    private String url;
    private String url_name;
    private String url_id;

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getLurl() {
        return lurl;
    }

    public void setLurl(String lurl) {
        this.lurl = lurl;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl_name() {
        return url_name;
    }

    public void setUrl_name(String url_name) {
        this.url_name = url_name;
    }

    public String getUrl_id() {
        return url_id;
    }

    public void setUrl_id(String url_id) {
        this.url_id = url_id;
    }
}
