/*
 * Holds one parsed RenZheng record: an id, a webappname, a certification value and two record
 * fields, all kept as strings behind plain getters and setters.
 */
package pts.PhoneGap.namespace_2935.data;

public class RenZhengBean {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getWebappname() {
        return webappname;
    }

    public void setWebappname(String webappname) {
        this.webappname = webappname;
    }

    public String getCertification() {
        return certification;
    }

    public void setCertification(String certification) {
        this.certification = certification;
    }

    public String getRecordpeople() {
        return recordpeople;
    }

    public void setRecordpeople(String recordpeople) {
        this.recordpeople = recordpeople;
    }

    public String getRecordof() {
        return recordof;
    }

    public void setRecordof(String recordof) {
        this.recordof = recordof;
    }

    /**
     * Declared after their accessors but used the same way. None has a default, so every getter
     * returns null until its setter is called; an empty server value and an unset field therefore
     * look different.
     */
    private String webappname;
    private String certification;
    private String recordpeople;
    private String recordof;
}
