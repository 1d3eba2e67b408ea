/*
 * Runs as a sticky service that polls a push endpoint on a background thread and turns each reply
 * into a status-bar notification. On start it loads or creates a device key in private preferences
 * and uses it as the id in the polling URL. Only one polling thread exists per service instance,
 * and clearing the pollThread field in onDestroy ends its loop.
 */
package pts.PhoneGap.namespace_2935.control;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.widget.RemoteViews;

import java.sql.Date;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

import pts.PhoneGap.namespace_2935.MainActivity;
import pts.PhoneGap.namespace_2935.R;

public class MyService extends Service {
	static boolean isCreated = false;
	String tag = "jordan";

	private static int notificationCount = 0;

	private String testURL = null;
	private String app_domain;
	private String app_key;
	private String result = null;

	private String timeKey=null;

	private String dataurl;
	private GetDateFromHttp getDateFromHttp;
	// 轮询线程：每个服务只有一个，服务销毁时结束
	private volatile Thread pollThread;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		isCreated = true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		app_key = getResources().getString(R.string.app_key);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		// The key persists under "name", so later starts reuse it; only a start that finds it
		// empty creates one, from the MD5 of the formatted current time.
		timeKey = getSharedPreferences("user_MyService", Context.MODE_PRIVATE).getString("name", "");
		if(timeKey.equals("")){
			SharedPreferences userInfo = getSharedPreferences("user_MyService", Context.MODE_PRIVATE);
			timeKey = MD5.getMD5(formatter.format(curDate));
			userInfo.edit().putString("name", timeKey).commit();
		}
		startPolling();
		// START_STICKY asks the system to recreate the service after it is killed, which calls
		// onStartCommand again.
		return START_STICKY;
	}
	
	private void startPolling() {
		app_key = getResources().getString(R.string.app_key);
		app_domain = getResources().getString(R.string.app_domain);
		testURL = "http://"+app_domain+"/"+app_key+"/application/androidpush/delivery.php?id="+timeKey;
		dataurl = testURL;
		getDateFromHttp = new GetDateFromHttp();// 实例化获取数据的类
		// A repeat start while the thread exists only refreshes the URL fields; the running loop
		// reads dataurl on its next request.
		if (pollThread != null) {
			return;
		}
		// 在子线程中运行
		pollThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The loop runs while this thread is still the one stored in pollThread; after
				// onDestroy sets it to null, the thread exits once the current request returns.
				// Each new request starts as soon as the previous one ends, and each can wait up
				// to 10000 ms to connect and again to read.
				while (pollThread == Thread.currentThread()) {//不停的进行访问
					// isShow is false, so no toast is shown and the context-less GetDateFromHttp
					// is enough.
					result = getDateFromHttp.obtainData(dataurl, 10000,false);
					if(result != null && !"".equals(result)){
						parseJson(result);
					}
				}
			}
		});
		pollThread.start();
	}

	
	//解析JSON(推送)
	private void parseJson(String strResult){
		try {
			JSONObject jsonObjs = new JSONObject(strResult);
			// Replies must hold a "singer" object with "title" and "content"; anything else ends
			// in the JSONException handler with no notification.
			JSONObject jsonObj = jsonObjs.getJSONObject("singer");
			String title = jsonObj.getString("title");
			String content = jsonObj.getString("content");
			
			NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
			//定义通知栏展现的内容信息
			int icon = R.drawable.ic_launcher;
			CharSequence tickerText = title;
			long when = System.currentTimeMillis();
			Notification notification = new Notification(icon, tickerText, when);
			//定义下拉通知栏时要展现的内容信息
			RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.view);  
		    contentView.setTextViewText(R.id.text, title+'\n'+content);  
		    notification.contentView = contentView;
			// Tapping opens MainActivity; with request code 0 and no flags, the matching
			// PendingIntent is reused on each message.
			Intent notificationIntent = new Intent(this, MainActivity.class);
			PendingIntent	contentIntent = PendingIntent.getActivity(this, 0,notificationIntent, 0);
			notification.contentIntent = contentIntent;
	        notification.number = notificationCount+1;
	        // The notification is posted with id 0, so each message replaces the one before;
	        // auto-cancel removes it once tapped.
	        notification.flags |= Notification.FLAG_AUTO_CANCEL;
	        notification.defaults |= Notification.DEFAULT_SOUND;
	        notification.defaults |= Notification.DEFAULT_VIBRATE;
			//用mNotificationManager的notify方法通知用户生成标题栏消息通知
			mNotificationManager.notify(0, notification);
		} catch (JSONException ex) {
			// 异常处理代码  
			System.out.println("Json parse error");  
			ex.printStackTrace();  
		}  
	}
	
	@Override
	public void onDestroy() {
		// Signals the loop to stop; a request already in progress is not interrupted.
		pollThread = null;
	}
}
