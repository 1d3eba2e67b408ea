/*
 * Holds one news article as strings plus an attached CommentListBean. id, title, digest, content,
 * thumbnail and addTime have both accessors. typeId and commentListBean have setters only.
 */
package pts.PhoneGap.namespace_2935.data;

public class NewsDetailBean {
    private String id;
    private String typeId;
    private String title;
    private String digest;
    private String content;
    private String thumbnail;
    private String addTime;
    /**
     * Stored by reference and has no getter, so the comment list set here cannot be read back
     * through this class.
     */
    private CommentListBean commentListBean;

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

    public String getDigest() {
        return digest;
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

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public void setCommentListBean(CommentListBean commentListBean) {
        this.commentListBean = commentListBean;
    }
}
