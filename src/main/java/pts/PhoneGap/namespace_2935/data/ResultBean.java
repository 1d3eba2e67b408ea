/*
 * Holds a bare server answer: the returns value and a message, both strings, each null until set.
 */
package pts.PhoneGap.namespace_2935.data;

public class ResultBean {
    private String returns;
    private String message;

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
}
