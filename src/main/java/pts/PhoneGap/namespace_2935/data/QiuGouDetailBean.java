/*
 * Holds one detail of this kind as strings. title, content, tel and addTime can be read back. id,
 * typeId, digest, thumbnail and contact have setters only, so they cannot be read through this
 * class.
 */
package pts.PhoneGap.namespace_2935.data;

public class QiuGouDetailBean {
    private String id;
    private String typeId;
    private String title;
    private String digest;
    private String content;
    private String thumbnail;
    private String contact;
    private String tel;
    private String addTime;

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

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }
}
