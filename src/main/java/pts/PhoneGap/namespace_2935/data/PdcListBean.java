/*
 * Holds one parsed product-list response: the string fields Total, cotal, cos and Totalnumber and
 * a list of PdcItemBean entries, each with a plain getter and setter.
 */
package pts.PhoneGap.namespace_2935.data;

import java.util.List;

public class PdcListBean {
    /**
     * All fields start null; counts are kept as strings, so a caller doing arithmetic must parse
     * them and handle null or non-numeric text.
     */
    private String Total;
    private String cotal;
    private String cos;

    public String getTotal() {
        return Total;
    }

    public void setTotal(String total) {
        Total = total;
    }

    public String getCotal() {
        return cotal;
    }

    public void setCotal(String cotal) {
        this.cotal = cotal;
    }

    public String getCos() {
        return cos;
    }

    public void setCos(String cos) {
        this.cos = cos;
    }

    public String getTotalnumber() {
        return Totalnumber;
    }

    public void setTotalnumber(String totalnumber) {
        Totalnumber = totalnumber;
    }

    public List<PdcItemBean> getList() {
        return list;
    }

    public void setList(List<PdcItemBean> list) {
        this.list = list;
    }

    private String Totalnumber;
    private List<PdcItemBean> list;
    
}
