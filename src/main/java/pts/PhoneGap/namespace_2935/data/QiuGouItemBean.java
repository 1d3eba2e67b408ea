/*
 * Holds one list entry of this kind as strings. id, title, content and addTime can be read back.
 * typeId and digest are set only.
 */
package pts.PhoneGap.namespace_2935.data;

public class QiuGouItemBean {
    private String id;
    private String typeId;
    private String title;
    private String digest;
    private String content;
    private String addTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }
}
