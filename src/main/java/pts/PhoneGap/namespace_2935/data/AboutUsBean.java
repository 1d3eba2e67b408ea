/*
 * Holds one about-us entry as strings; only content can be read back, while id and title have
 * setters alone.
 */
package pts.PhoneGap.namespace_2935.data;

public class AboutUsBean {
    private String id;
    private String title;
    private String content;

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
