/*
 * Holds one page of a parsed news list: total, total number, page count and page number strings
 * plus the list of NewsItemBean entries.
 */
package pts.PhoneGap.namespace_2935.data;

import java.util.List;

public class NewsListBean {
    private String Total;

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

    public List<NewsItemBean> getList() {
        return list;
    }

    public void setList(List<NewsItemBean> list) {
        this.list = list;
    }

    /**
     * These fields have no defaults, unlike QiuGouListBean, so every getter returns null until its
     * setter runs; numeric values stay strings and must be parsed by the caller.
     */
    private String Totalnumber;
    private String Tpage;
    private String pagenumber;

    private List<NewsItemBean> list;
    
}
