/*
 * Shows a shop's contact details, which arrive in the launching intent's "data" bundle, and turns
 * taps into actions: dialing, opening the website, or navigating to the address. init copies the
 * bundle values into string fields, and addData puts each non-empty one into its TextView. The
 * dial and web actions read those TextViews, so they act on what is displayed. Navigation opens
 * the installed Baidu Map app with the address as destination, or falls back to web navigation
 * from the position stored in UILApplication to the parsed coordinates.
 */
package pts.PhoneGap.namespace_2935;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;

import pts.PhoneGap.namespace_2935.control.CheckApkIsInstall;
import pts.PhoneGap.namespace_2935.control.StringUtils;
import pts.PhoneGap.namespace_2935.control.SystemUtils;
import pts.PhoneGap.namespace_2935.control.ToastUtil;
import pts.PhoneGap.namespace_2935.control.UILApplication;

/**
 * 联系方式界面
 */
public class ShopContactActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_left;// 左侧按钮

    private ImageView iv_location;// 定位

    private TextView tv_top_title;

    private String company;

    private String address;

    private String contactor;

    private String phone;

    private String tel;

    private String website;

    /**
     * Destination latitude and longitude as strings, parsed only in noMap.
     */
    private String Coorlat;

    private String Coorlng;

    private DisplayMetrics displayMetrics;

    private LinearLayout linear_name, linear_phone, linear_tel, linear_web,
            linear_addr;

    private TextView tv_name, tv_contactor, tv_phone, tv_tel, tv_web, tv_add;

    private Intent intent;

    private CheckApkIsInstall checkApkIsInstall;

    /**
     * lat1/lon1 hold the current position and lat2/lon2 the destination, both filled by noMap.
     */
    private double gg_lat1, gg_lon1, gg_lat2, gg_lon2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_contact);
        init();
    }

    @Override
    public void init() {
        displayMetrics = getResources().getDisplayMetrics();
        checkApkIsInstall = new CheckApkIsInstall(this);

        iv_left = (ImageView) findViewById(R.id.iv_title_left);
        tv_top_title = (TextView) findViewById(R.id.tv_title);
        iv_location = (ImageView) findViewById(R.id.iv_1);
        linear_name = (LinearLayout) findViewById(R.id.linear_1);
        linear_phone = (LinearLayout) findViewById(R.id.linear_3);
        linear_tel = (LinearLayout) findViewById(R.id.linear_4);
        linear_web = (LinearLayout) findViewById(R.id.linear_5);
        linear_addr = (LinearLayout) findViewById(R.id.linear_6);
        tv_name = (TextView) findViewById(R.id.tv_1);
        tv_contactor = (TextView) findViewById(R.id.tv_2);
        tv_phone = (TextView) findViewById(R.id.tv_3);
        tv_tel = (TextView) findViewById(R.id.tv_4);
        tv_web = (TextView) findViewById(R.id.tv_5);
        tv_add = (TextView) findViewById(R.id.tv_6);

        // Height follows a 214:640 ratio to the screen width; 1080 px gives 1080*214/640 = 361
        // with integer division, and multiplying first keeps the precision.
        iv_location.getLayoutParams().height = displayMetrics.widthPixels * 214
                / 640;
        iv_left.setOnClickListener(this);
        iv_left.setImageDrawable(getResources().getDrawable(
                R.drawable.back_button));

        tv_top_title.setText(getResources().getString(
                R.string.activity_contactus_title));

        iv_location.setOnClickListener(this);
        linear_tel.setOnClickListener(this);
        linear_phone.setOnClickListener(this);
        linear_web.setOnClickListener(this);
        linear_addr.setOnClickListener(this);

        // The launching intent must carry a "data" bundle, because the reads below dereference it
        // directly.
        Bundle bundle = getIntent().getBundleExtra("data");
        address = bundle.getString("address");
        company = bundle.getString("company");
        contactor = bundle.getString("contactor");
        phone = bundle.getString("phone");
        tel = bundle.getString("tel");
        website = bundle.getString("web");
        Coorlat = bundle.getString("Coorlat");
        Coorlng = bundle.getString("Coorlng");

        // The type argument is ignored by addData.
        addData(0);
    }

    @Override
    public void addData(int type) {
        // Empty values leave the layout's own text in place.
        if (!TextUtils.isEmpty(address)) {
            tv_add.setText(address);
        }

        if (!TextUtils.isEmpty(company)) {
            tv_name.setText(company);
        }

        if (!TextUtils.isEmpty(contactor)) {
            tv_contactor.setText(contactor);
        }

        if (!TextUtils.isEmpty(tel)) {
            tv_tel.setText(tel);
        }

        if (!TextUtils.isEmpty(phone)) {
            tv_phone.setText(phone);
        }

        if (!TextUtils.isEmpty(website)) {
            tv_web.setText(website);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_3:// 打电话
                // Reads the displayed text rather than the field; this local hides the field of
                // the same name.
                String phone = tv_phone.getText().toString();
                if (!TextUtils.isEmpty(phone)) {
                    // ACTION_DIAL only opens the dialer with the number filled in; no call is
                    // placed.
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + phone));
                    startActivity(intent);
                }
                break;
            case R.id.linear_4:// 拨打电话
                String tel = tv_tel.getText().toString();
                if (!TextUtils.isEmpty(tel)) {
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + tel));
                    startActivity(intent);
                }
                break;
            case R.id.iv_1:
            case R.id.linear_6:// 定位
                // Navigation needs an address; the coordinates are checked later, in each branch.
                if (!TextUtils.isEmpty(address)) {
                    startNavigation();
                }
                break;
            case R.id.iv_title_left:// 返回
                finish();
                break;
            case R.id.linear_5:// 访问网址
                String web = tv_web.getText().toString();
                if (!TextUtils.isEmpty(web)) {
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    if (web.startsWith("http://") || web.startsWith("https://")) {
                        intent.setData(Uri.parse(web));
                    } else {
                        intent.setData(Uri.parse("http://" + web));
                    }
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * 打开导航
     */
    private void startNavigation() {
        // The app route is tried only when this package is installed.
        boolean isHaveBaiduMap = SystemUtils.isApkInstalled(this, "com.baidu.BaiduMap");
        if (isHaveBaiduMap) {
            // Only warns here, because the app route uses the address, not the coordinates.
            if (StringUtils.isEmpty(Coorlat) || StringUtils.isEmpty(Coorlng)) {
                ToastUtil.showToast("获取该地点经纬度失败,不能正常规划导航路径！", this);
            }
            try {
                getPackageManager().getLaunchIntentForPackage("com.baidu.BaiduMap");
                // The URI string is parsed into an intent for the bdapp scheme in the map package,
                // with the address concatenated unencoded as the destination.
                Intent intent = Intent.getIntent("intent://map/direction?"
                        + "origin=&"
                        + "destination="
                        + address
                        + "&mode=driving&"
                        + "region=&src=yourCompanyName|yourAppName"
                        + "#Intent;"
                        + "scheme=bdapp;"
                        + "package=com.baidu.BaiduMap;" + "end");
                startActivity(intent);
            } catch (Exception e2) {
                // 装有百度地图,但是版本不兼容
                noMap();

            }
        } else {
            // On this path any exception from noMap, such as one from parsing a coordinate, ends
            // silently.
            try {
                noMap();
            } catch (Exception e) {
            }
        }
    }

    public void noMap() {
        // 没有安装百度地图、使用网页导航
        // Without coordinates there is no destination to route to.
        if (StringUtils.isEmpty(Coorlat) || StringUtils.isEmpty(Coorlng)) {
            ToastUtil.showToast("获取该地点经纬度失败,不能正常规划导航路径！", this);
            return;
        }

        if (!TextUtils.isEmpty(Coorlat)) {
            // A non-numeric coordinate makes parseDouble throw NumberFormatException.
            gg_lat2 = Double.parseDouble(Coorlat);
        }

        if (!TextUtils.isEmpty(Coorlng)) {
            gg_lon2 = Double.parseDouble(Coorlng);
        }

        // The start point is the app-wide position stored in UILApplication, not a fresh location
        // fix.
        gg_lat1 = UILApplication.lat;
        gg_lon1 = UILApplication.lon;

        LatLng pt1 = new LatLng(gg_lat1, gg_lon1);
        LatLng pt2 = new LatLng(gg_lat2, gg_lon2);
        NaviParaOption para = new NaviParaOption().startPoint(pt1).endPoint(
                pt2);
        // Web navigation runs from pt1 to pt2.
        BaiduMapNavigation.openWebBaiduMapNavi(para, this);
    }
}
