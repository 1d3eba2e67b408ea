/*
 * Holds one product list entry as strings, with price kept as text rather than a number. id,
 * title, price and thumbnail can be read back. digest, membername, memberid and addTime are set
 * only.
 */
package pts.PhoneGap.namespace_2935.data;

public class PdcItemBean {
    private String id;
    private String title;
    private String price;
    private String thumbnail;
    private String digest;
    private String membername;
    private String memberid;
    private String addTime;

    public String getId() {
        return id;
    }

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

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public void setMembername(String membername) {
        this.membername = membername;
    }

    public void setMemberid(String memberid) {
        this.memberid = memberid;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }
}
