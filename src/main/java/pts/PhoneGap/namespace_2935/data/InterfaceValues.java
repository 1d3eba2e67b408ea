/*
 * Collects the server script names and the helpers that turn them into full request, share and
 * image URLs. The four mutable static strings PARENT, HANGYE, APPID and APPKEY are read at call
 * time by every helper, so they must be assigned before any URL is built. Until then they stay
 * empty and the helpers produce URLs with empty path segments.
 */
package pts.PhoneGap.namespace_2935.data;

public class InterfaceValues {

    public static final String PUBLISH_BUY = "indexbuy_add.php";
    public static final String PUBLISH_SUPPLY = "indexproductadd.php";
    public static final String QG_LIST_DELE="indexbuy_del.php";
    public static final String PDC_LIST_DELE="indexproduct_del.php";
    public static final String CHANGE = "update.php";
    public static final String FEEDBACK="indexfeedback.php";
    public static final String MEMBER_ISHAS = "auth.php";
    public static final String FORGET = "updatepwd.php";
    /**
     * These four are deliberately not final; they start empty and are shared by all callers
     * through the static helpers below.
     */
    public static  String PARENT = "";
    public static  String HANGYE = "";
    public static  String APPID = "";
    public static  String APPKEY = "";
    // 首页
    public static final String HOME = "index_xin.php";
    // 登录
    public static final String LOGIN = "indexlogin.php";
    // 注册
    public static final String REGISTER = "indexregister.php";
    public static final String SEND = "sms.php";
    // 更多
    public static final String SCORE = "indexcompanyscore.php";
    // 评论
    public static final String COMMENT="indexcomments.php";
    public static final String RENZHENG = "indexcertificate.php";
    // about us
    public static final String ABOUTUS = "indexpage.php";
    // 验证码
    public static final String QR_CODE = "code.php";
    // 检查更新
    public static final String UPDATE_APP = "app_upload.php";
    // 供应产品 求购信息
    public static final String PDC_LIST = "indexproduct.php";
    /**
     * PDC_DETAIL below and PDC_LIST point at the same script, as do QG_DETAIL and QG_LIST,
     * ZIXUN_DETAIL and ZIXUN_LIST, and SHOP_CONTENT and SHOP_LIST, so createURL gives an identical
     * URL for each pair.
     */
    public static final String PDC_MEMBER_DETAIL = "member_product.php";
    public static final String QG_LIST = "indexbuy.php";
    // 产品信息 求购信息详情
    public static final String PDC_DETAIL = "indexproduct.php";
    public static final String QG_DETAIL = "indexbuy.php";
    // 新闻详情
    public static final String NEWS_CONTENT_WEB = "indexticlecshow.php";
    // 上传图片
    public static final String UPLOAD = "upload_cniyv.php";
    /**
     * These strings name an upload type rather than a script, and createURL is not meant for them.
     */
    public static final String UPLOAD_TYPE_MEMBER = "manager";
    public static final String UPLOAD_TYPE_PDC = "product";
    public static final String UPLOAD_TYPE_ARTICLE = "article";
    public static final String UPLOAD_TYPE_BUY = "buy";
    // 资讯列表
    public static final String ZIXUN_LIST = "indexarticlec.php";
    public static final String ZIXUN_DETAIL = "indexarticlec.php";
    // 会员列表
    public static final String SHOP_LIST = "indexmember.php";
    public static final String SHOP_CONTENT = "indexmember.php";
    public static final String MAIN_CONTENT = "indexnavigation.php";
    public static final String MORE_BANNER = "indexmore_banner.php";
    //分类列表
    public static final String PDC_TYPELIST="product_json.php";
    public static final String SHOP_TYPELIST="member_json.php";
    public static final String QG_TYPELIST="buy_json.php";
    public static final String ZIXUN_TYPELIST="article_json.php";
    public static final String SORT="fenlei_product.php";
    public static final String createURL(String php) {
        return "http://" + PARENT + "/" + HANGYE + "/androidapi/" + php + "?w=" + APPID;
    }
    
    /**
     * Appends APPID directly to url and then "&id=". The share prefixes below end in "aid=", so
     * createShareURL(SHARE_PRODUCT, "12") with APPID "5" ends in "aid=5&id=12".
     */
    public static final String createShareURL(String url,String id) {
        return url + APPID + "&id=" + id;
    }
    public static final String SHARE_PRODUCT="http://share.example/wap.php?r=wap/prodetail&aid=";
    public static final String SHARE_NEWS="http://share.example/wap.php?r=wap/newsdetail&aid=";

    public static final String createUploadedImageURL(String imagePath) {
        return "http://" + PARENT + "/" + APPKEY + imagePath;
    }
}
