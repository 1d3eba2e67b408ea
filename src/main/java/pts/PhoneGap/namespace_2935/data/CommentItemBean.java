/*
 * Holds one comment as strings. NewsCommentListAdapter reads thumbnail, mailbox, addTime and
 * content for a row and shows a placeholder when the thumbnail is empty. id can be set but has no
 * getter.
 */
package pts.PhoneGap.namespace_2935.data;

public class CommentItemBean {
    private String id;
    private String content;
    private String mailbox;
    private String thumbnail;
    private String addTime;

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMailbox() {
        return mailbox;
    }

    public void setMailbox(String mailbox) {
        this.mailbox = mailbox;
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
}
