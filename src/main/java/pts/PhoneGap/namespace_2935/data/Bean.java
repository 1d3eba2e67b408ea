/*
 * Holds one image URL string, null until setImgUrl is called.
 */
package pts.PhoneGap.namespace_2935.data;

public class Bean {
    private String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
