/*
 * Holds one page of a parsed QiuGou list: total, total number, page count and page number strings
 * plus the list of QiuGouItemBean entries.
 */
package pts.PhoneGap.namespace_2935.data;

import java.util.List;

public class QiuGouListBean {
    /**
     * Every string field starts as "", so the getters never return null unless a setter is given
     * null. The list has no default and is null until setList runs, so check it before iterating.
     */
    private String Total="";


    private String Totalnumber="";
    private String Tpage="";
    private String pagenumber="";
    private List<QiuGouItemBean> list;

    public String getTotal() {
        return Total;
    }

    public void setTotal(String total) {
        Total = total;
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

    public List<QiuGouItemBean> getList() {
        return list;
    }

    public void setList(List<QiuGouItemBean> list) {
        this.list = list;
    }
}
