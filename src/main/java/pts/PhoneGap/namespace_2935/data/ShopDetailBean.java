/*
 * Holds one shop's detail. Every field is a plain string with no parsing or checks, so numbers
 * such as score and the coor values reach callers as text, and any field never set reads back as
 * null. id, company, thumbnail, contact, tel, abstracts, mobile, website, address, score, avip and
 * both coor fields have getters.
 */
package pts.PhoneGap.namespace_2935.data;

public class ShopDetailBean {
    private String id;
    private String company;
    /**
     * mailbox, sheng, shengname and shi have setters but no getters, so they cannot be read back
     * through this class.
     */
    private String mailbox;
    private String thumbnail;
    private String sheng;
    private String shengname;
    private String shi;
    private String contact;
    private String tel;
    /**
     * fax is set only, like mail and qq below and addTime; contact, tel and mobile can be read
     * back.
     */
    private String fax;
    private String abstracts;
    private String mobile;
    private String mail;
    private String qq;
    private String website;
    private String address;
    /**
     * score and avip are kept as the strings they were set to; comparing or ranking them needs
     * parsing first.
     */
    private String score;
    private String avip;
    private String addTime;
    private String coorlat;
    private String coorlng;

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

    public String getContact() {
        return contact;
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

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getAbstracts() {
        return abstracts;
    }

    public void setAbstracts(String abstracts) {
        this.abstracts = abstracts;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getAvip() {
        return avip;
    }

    public void setAvip(String avip) {
        this.avip = avip;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getCoorlat() {
        return coorlat;
    }

    public void setCoorlat(String coorlat) {
        this.coorlat = coorlat;
    }

    public String getCoorlng() {
        return coorlng;
    }

    public void setCoorlng(String coorlng) {
        this.coorlng = coorlng;
    }
}
