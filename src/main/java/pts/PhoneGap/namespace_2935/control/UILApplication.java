/*
 * Application subclass that sets up process-wide services at start-up and exposes shared state
 * through static fields. onCreate stores itself in instance and builds the image cache directory
 * and default display options, then feeds both into the Universal Image Loader configuration. It
 * copies domain, id and key strings from resources into InterfaceValues, creates and starts a
 * Baidu location client, and finally initialises JPush and starts MyService. The inner listener
 * writes each location fix into the static lon and lat and the city field until a city name is
 * known, then stops the client.
 */
package pts.PhoneGap.namespace_2935.control;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

import pts.PhoneGap.namespace_2935.R;
import pts.PhoneGap.namespace_2935.data.InterfaceValues;

public class UILApplication extends Application {
		public static final String FILE_PATH = File.separator + "LianShang_HangYe" + File.separator + "Temp";
		/**
		 * NAME_PORTRAIT and NAME_PDC are compile-time constants, so these qualified forward
		 * references get their values. For example, HEAD_FILE is
		 * "/LianShang_HangYe/Temp/portrait.jpeg" with a "/" separator.
		 */
		public static final String HEAD_FILE = FILE_PATH + File.separator + UILApplication.NAME_PORTRAIT;
		public static final String IMG_FILE = FILE_PATH + File.separator + UILApplication.NAME_PDC;
		/**
		 * Relative path that onCreate passes to StorageUtils.getOwnCacheDirectory to get the image
		 * disc cache folder.
		 */
		public static final String FILE_CACHE ="LianShang_HangYe"+ File.separator + "ImageCache";
		public static String str[] = null;
		public static UILApplication instance = null;
		private DisplayImageOptions options;
		public File cacheDir;
		/**
		 * 头像保存文件名
		 */
		public static final String NAME_PORTRAIT = "portrait.jpeg";
		public static final String NAME_PDC = "product.jpeg";
		/** 分享用的图片保存的名字 */
		public static final String NAME_SHARE = "share.jpeg";
		// 缓存文件夹名字
		public static final String CACHE_DIR = "LianShang_HangYe";
		// 文件夹名字下图片缓存文件夹
		public static final String CACHE_IMG_DOC = "ImageCache";
		// 文件夹名字下临时文件夹
		public static final String CACHE_TEMP = "Temp";
	
public LocationClient mLocationClient;
	
	public BDLocationListener myListener;
	/**
	 * Latest coordinates written by the location listener; they stay 0.0 until the first fix
	 * arrives.
	 */
	public static double lon = 0.0;
	public static double lat = 0.0;
	/**
	 * city is copied from networkCity by the listener, and networkCity only gets a value from a
	 * network fix carrying a non-empty address.
	 */
	public String city;
	public String networkCity;

	@Override
	public void onCreate() {
		super.onCreate();

		instance = this;
		 // cacheDir and options must exist before initImageLoader runs, because it passes both
		 // into the loader configuration.
		 cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), FILE_CACHE);
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.transparent)
				// 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.transparent)
				.showImageOnFail(R.drawable.transparent)
				.cacheInMemory()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build(); // 创建配置过得DisplayImageOption对象
		initImageLoader(getApplicationContext());
		
		// These are assigned in Application.onCreate, before any activity's onCreate, so screens
		// can read them from InterfaceValues.
		InterfaceValues.PARENT= getResources().getString(R.string.app_domain);
		InterfaceValues.HANGYE = getResources().getString(R.string.app_die);
		InterfaceValues.APPID = getResources().getString(R.string.app_id);
		InterfaceValues.APPKEY = getResources().getString(R.string.app_key);

		// getlocation must run before location, because location configures and starts the client
		// that getlocation creates.
		getlocation();
		location();
		getService();
		
	}
	private void getService() {
		// 极光
		 // 调用 JPush 接口来设置开启日志，排查问题。
		 JPushInterface.setDebugMode(true);

		// 调用JPush API 初始化。 初始化操作需要放在 Application 类的继承类中；
		// 如果是在 Activity 调用，可以放到 Activity 的 onCreate 方法中。
		JPushInterface.init(this);
		startService(new Intent(this, MyService.class));
	}
	
	/**
	 * Configures the singleton ImageLoader. Loading threads run one priority step below normal,
	 * and only one size of each image is kept in memory. Files go without a size limit into
	 * cacheDir under hash-code names, and the most recently queued task loads first. cacheDir and
	 * options must already be set.
	 */
	public void initImageLoader(Context context) {
		// This configuration tuning is custom. You can tune every option, you
		// may tune some of them,
		// or you can create default configuration by
		// ImageLoaderConfiguration.createDefault(this);
		// method.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.denyCacheImageMultipleSizesInMemory()
				.discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(options).build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}
	
	
	public void location() {
		// 百度地图-----------------------------------------------------------------------
		// 定位
		LocationClientOption locationOption = new LocationClientOption();
		locationOption.setOpenGps(true);// 是否打开GPS
		locationOption.setCoorType("bd09ll");// 设置返回值的坐标类型。
		locationOption.setPriority(1);// 设置定位优先级
		locationOption.setAddrType("all");
		locationOption.setProdName("BaiduLocation"); // 设置产品线名称。
		// Requests a fix every 3000 ms; the listener stops the client once it has a city, which
		// ends the repeats.
		locationOption.setScanSpan(3000);// 设置定时定位的时间间隔。单位毫秒
		mLocationClient.setLocOption(locationOption);
		mLocationClient.start();// 启动位置SDK，注意，要在AndroidManifest里面配置服务
	}

	 private void getlocation() {
			mLocationClient = new LocationClient(getApplicationContext());
			myListener = new MyLocationListener();
			mLocationClient.registerLocationListener(myListener);
		}
	 
	 public class MyLocationListener implements BDLocationListener {

			/**
			 * Stays true until a non-empty city has been obtained. While it is true, each fix
			 * updates lon, lat and city.
			 */
			private boolean isLocation = true;

			public void onReceivePoi(BDLocation poiLocation) {}

			@Override
			@SuppressLint("NewApi")
			public void onReceiveLocation(BDLocation location) {

				if (location != null) {
					StringBuffer sb = new StringBuffer(256);
					// GPS fixes add speed and satellite count to sb and never touch networkCity,
					// so city can only come from a network fix.
					if (location.getLocType() == BDLocation.TypeGpsLocation) {
						sb.append("\nspeed : ");
						sb.append(location.getSpeed());
						sb.append("\nsatellite : ");
						sb.append(location.getSatelliteNumber());
					} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
						// 获取城市信息
						sb.append(location.getCity());
						if (!TextUtils.isEmpty(location.getAddrStr())) {
							networkCity = sb.toString();
						}
					}
					// Coordinates come from every fix, GPS or network, while the flag is set. city
					// is copied from networkCity, which may still be null after earlier fixes.
					if (isLocation) {
						lon = location.getLongitude();
						lat = location.getLatitude();
						
						
						
							city = networkCity;
							Log.e("TAG", "定位的城市："+ city);
							Log.e("TAG", "定位的城市weidu..："+ lon);
							Log.e("TAG", "定位的城市jindu...："+ lat);
							// Once a city is known, the flag is cleared and the client stopped, so
							// any later fix no longer overwrites lon, lat or city.
							if (!StringUtils.isEmpty(city)) {
							isLocation = false;
							mLocationClient.stop();
						}
					}

				}
			}

		}
	 
}
