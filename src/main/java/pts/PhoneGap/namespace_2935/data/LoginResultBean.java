/*
 * Holds a login answer as strings. returns, message, ptsid and type can be read back; audit is set
 * only. Nothing is parsed here, so a caller compares returns as text.
 */
package pts.PhoneGap.namespace_2935.data;

public class LoginResultBean {
    private String returns;
    private String message;
    private String audit;
    private String ptsid;
    private String type;

    public String getReturns() {
        return returns;
    }

    public void setReturns(String returns) {
        this.returns = returns;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setAudit(String audit) {
        this.audit = audit;
    }

    public String getPtsid() {
        return ptsid;
    }

    public void setPtsid(String ptsid) {
        this.ptsid = ptsid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
