/*
 * Holds the parsed home-screen data: a background colour string, two separate banner lists and a
 * news list, each reached through its own getter and setter.
 */
package pts.PhoneGap.namespace_2935.data;

import java.util.List;

public class HomeBean {
	private String bgcolor;
    public String getBgcolor() {
        return bgcolor;
    }

    public void setBgcolor(String bgcolor) {
        this.bgcolor = bgcolor;
    }

    /**
     * None of these fields has an initial value, so each getter returns null until its setter
     * runs; callers must check before iterating the lists.
     */
    private List<BannerItemBean> list_banner;

    public List<BannerItemBean> getList_banner() {
        return list_banner;
    }

    public void setList_banner(List<BannerItemBean> list_banner) {
        this.list_banner = list_banner;
    }

    public List<BannerItemBean> getList_banner2() {
        return list_banner2;
    }

    public void setList_banner2(List<BannerItemBean> list_banner2) {
        this.list_banner2 = list_banner2;
    }

    private List<BannerItemBean> list_banner2;

    public List<NewsItemBean> getList_news() {
        return list_news;
    }

    public void setList_news(List<NewsItemBean> list_news) {
        this.list_news = list_news;
    }

    private List<NewsItemBean> list_news;
	
}
