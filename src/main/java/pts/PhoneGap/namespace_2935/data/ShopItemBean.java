/*
 * Holds one shop list entry: a subset of the detail's fields, all strings. id, company, thumbnail,
 * address and avip can be read back. mailbox, sheng, shengname, shi and abstracts have setters
 * only.
 */
package pts.PhoneGap.namespace_2935.data;

public class ShopItemBean {
    private String id;
    private String company;
    private String mailbox;
    private String thumbnail;
    private String sheng;
    private String shengname;
    private String shi;
    private String abstracts;
    private String address;
    /**
     * avip is kept as text, exactly as set, with no conversion to a flag or number.
     */
    private String avip;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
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

    public void setSheng(String sheng) {
        this.sheng = sheng;
    }

    public void setShengname(String shengname) {
        this.shengname = shengname;
    }

    public void setShi(String shi) {
        this.shi = shi;
    }

    public void setAbstracts(String abstracts) {
        this.abstracts = abstracts;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAvip() {
        return avip;
    }

    public void setAvip(String avip) {
        this.avip = avip;
    }
}
