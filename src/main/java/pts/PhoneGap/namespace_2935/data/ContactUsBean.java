/*
 * Holds contact details, each field a plain string with no checks or conversion, so a field never
 * set reads as null. id, title, name and zip have setters only and cannot be read back through
 * this class. Company name, website, phone numbers, fax, qq, mail, address and both coor fields
 * have both accessors.
 */
package pts.PhoneGap.namespace_2935.data;

public class ContactUsBean {
    private String id;
    private String title;
    private String compname;
    private String name;
    private String website;
    private String mobile;
    private String tel;
    private String fax;
    private String qq;
    private String mail;
    private String address;
    private String zip;
    /**
     * coorlat and coorlng are stored exactly as given, with no parsing or range check.
     */
    private String coorlat;
    private String coorlng;

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCompname() {
        return compname;
    }

    public void setCompname(String compname) {
        this.compname = compname;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setZip(String zip) {
        this.zip = zip;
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
