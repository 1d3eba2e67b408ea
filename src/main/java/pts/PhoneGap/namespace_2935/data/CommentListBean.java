/*
 * Holds one parsed comment-list response: two total fields kept as strings and a list of
 * CommentItemBean entries, exposed through plain getters and setters.
 */
package pts.PhoneGap.namespace_2935.data;

import java.util.List;

public class CommentListBean {
    /**
     * Both total fields start as empty strings, so their getters return "" rather than null until
     * set; the list field has no default and stays null until setList is called.
     */
    private String Totalcomments="";
    private String Totalnumbercomments="";
    private List<CommentItemBean> list;

    public String getTotalcomments() {
        return Totalcomments;
    }

    public void setTotalcomments(String totalcomments) {
        Totalcomments = totalcomments;
    }

    public String getTotalnumbercomments() {
        return Totalnumbercomments;
    }

    public void setTotalnumbercomments(String totalnumbercomments) {
        Totalnumbercomments = totalnumbercomments;
    }

    public List<CommentItemBean> getList() {
        return list;
    }

    public void setList(List<CommentItemBean> list) {
        this.list = list;
    }
}
