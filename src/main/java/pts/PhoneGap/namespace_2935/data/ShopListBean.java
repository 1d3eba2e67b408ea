/*
 * Holds one page of a parsed shop list: Total, cotal, Totalnumber, Tpage and pagenumber strings
 * plus the list of ShopItemBean entries.
 */
package pts.PhoneGap.namespace_2935.data;

import java.util.List;

public class ShopListBean {
    private String Total;
    private String cotal;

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

    public String getTotalnumber() {
        return Totalnumber;
    }

    public void setTotalnumber(String totalnumber) {
        Totalnumber = totalnumber;
    }

    public String getTpage() {
        return Tpage;
    }

    public void setTpage(String tpage) {
        Tpage = tpage;
    }

    public String getPagenumber() {
        return pagenumber;
    }

    public void setPagenumber(String pagenumber) {
        this.pagenumber = pagenumber;
    }

    public List<ShopItemBean> getList() {
        return list;
    }

    public void setList(List<ShopItemBean> list) {
        this.list = list;
    }

    /**
     * These fields, like those above, start null, so a response missing a key leaves its getter
     * returning null. Page values such as Tpage and pagenumber are strings and need parsing before
     * they are compared or used to compute the next page.
     */
    private String Totalnumber;

    private String Tpage;
    private String pagenumber;

    private List<ShopItemBean> list;
}
