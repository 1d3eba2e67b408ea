/*
 * Shows a QR code image whose address comes from the server, and lets the user share it. init
 * sizes the image view and starts a DataRunnable worker, which fetches JSON, stores its "code"
 * value in imgs_url and posts MSG_ADDDATA to dataHandler. dataHandler hands that address to
 * ImageLoader, and the load listener records the outcome in isDownSuccess. The share button checks
 * that flag before share writes the shown bitmap to a JPEG file and opens a chooser.
 */
package pts.PhoneGap.namespace_2935;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import pts.PhoneGap.namespace_2935.control.GetDateFromHttp;
import pts.PhoneGap.namespace_2935.control.ParseData;
import pts.PhoneGap.namespace_2935.control.ToastUtil;
import pts.PhoneGap.namespace_2935.data.InterfaceValues;

public class QRCodeActivity extends BaseActivity implements View.OnClickListener{
	//初始化handler消息
	private static final int MSG_ADDDATA = 1;
	
	//判断是否下载成功
	private boolean isDownSuccess = false;
	
	/**
	 * Read once in init and used only to size iv_code from the screen width.
	 */
	private DisplayMetrics displayMetrics;
	private ImageLoader imageLoader;
	
	//左边按钮
	private ImageView iv_left;
	
	//顶部文字
	private TextView tv_top_title;
	
	//网络请求类
	private GetDateFromHttp getDateFromHttp;
	//请求地址
	private String url;
	//构造图片地址
	private String imgs_url = "";
	
	/**
	 * Target of the image load and the source of the bitmap that share writes to disk.
	 */
	private ImageView iv_code;
	//下方按钮
	private Button btn_share;
	
	/**
	 * Created on the thread that builds the activity, so displayImage runs there even though the
	 * worker thread posts MSG_ADDDATA.
	 */
	private Handler dataHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_ADDDATA:{
				
				//把返回的图片地址赋值给二维码imageview	
				
				if(!TextUtils.isEmpty(imgs_url)){
					// Every outcome except start sends MSG_PROGRESS_DISMISS, so the progress shown by
					// the worker is dismissed whether the load succeeds, fails or is cancelled.
					imageLoader.displayImage(imgs_url, iv_code, new ImageLoadingListener() {
	            		
	            		@Override
	            		public void onLoadingStarted(String imageUri, View view) {
	            			
	            		}
	            		
	            		@Override
	            		public void onLoadingFailed(String imageUri, View view,
	            				FailReason failReason) {
	            			// Staying false makes the share button show a toast instead of
	            			// sharing.
	            			isDownSuccess = false;
	            			pgHandler.sendEmptyMessage(MSG_PROGRESS_DISMISS);
	            		}
	            		
	            		@Override
	            		public void onLoadingComplete(String imageUri, View view,
	            				Bitmap loadedImage) {
	            			isDownSuccess = true;
	            			pgHandler.sendEmptyMessage(MSG_PROGRESS_DISMISS);
	            		}
	            		
	            		@Override
	            		public void onLoadingCancelled(String imageUri, View view) {
	            			isDownSuccess = false;
	            			pgHandler.sendEmptyMessage(MSG_PROGRESS_DISMISS);
	            		}
	            	});
				}
				
				break;
			}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_code);
		init();
	}

	@Override
	public void init() {
		displayMetrics = getResources().getDisplayMetrics();
		
		getDateFromHttp = new GetDateFromHttp(this);
		
		imageLoader = ImageLoader.getInstance();
		
		//从页面中获得一些控件实例
		iv_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_top_title = (TextView) findViewById(R.id.tv_title);
		iv_code = (ImageView) findViewById(R.id.iv_1);
		btn_share = (Button) findViewById(R.id.btn_share);
		
		iv_left.setOnClickListener(this);
		btn_share.setOnClickListener(this);
		
		//初始化图片显示
		iv_left.setImageDrawable(getResources().getDrawable(R.drawable.back_button));
		
		tv_top_title.setText(getResources().getString(R.string.activity_qr_code_title));
		
		//二维码高度为屏幕宽度减去50dp
		iv_code.getLayoutParams().height = (int) (displayMetrics.widthPixels-50*displayMetrics.scaledDensity);
		
		//请求网络
		url = InterfaceValues.createURL("code.php");
		//开启线程
		new Thread(new DataRunnable(0,150)).start();
		
	}

	/**
	 * Left empty; the image is applied in dataHandler's MSG_ADDDATA case instead.
	 */
	@Override
	public void addData(int type) {
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		//左边按钮
		case R.id.iv_title_left:{
			finish();
			break;
		}
		
		case R.id.btn_share:{
			// Only true after onLoadingComplete, so tapping before the load ends, or after a
			// failed or cancelled load, only shows the toast.
			if(isDownSuccess)
			    share();
			else
				ToastUtil.showToast("分享失败,没有要分享的图片!", QRCodeActivity.this);
			
			break;
		}
		}
		
	}
	

	/**
	 * Returns without doing anything when imgs_url is empty.
	 */
	private void share(){
		//分享图片
		if(!TextUtils.isEmpty(imgs_url)){
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			
			try {
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					// The file name comes from imgs_url.hashCode(), so sharing the same address
					// again reuses the same path.
					File f = new File(Environment.getExternalStorageDirectory()+"/LianShang_HangYe/Temp/"+imgs_url.hashCode()+".jpeg");
					// The old file is removed so that createNewFile below starts from an empty
					// file.
					if(f.exists())
						f.delete();
					
					// Creates the whole Temp directory chain on first use.
					File parent = new File(f.getParent());
					if(!parent.exists())
						parent.mkdirs();
					
					f.createNewFile();
					
					if(iv_code!=null){
						// A drawable that is not a BitmapDrawable throws here, and the catch below
						// takes it, so the chooser still opens without a stream.
						BitmapDrawable bd = (BitmapDrawable)iv_code.getDrawable();
						if(bd != null){
							Bitmap bitmap = bd.getBitmap();
							FileOutputStream out = new FileOutputStream(f);
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
							out.close();
						}
						
						// Attached even when bd is null, in which case the file stays empty.
						sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
					}
				}
				
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
		    // These extras are set whatever happened above, so the chooser opens whenever imgs_url
		    // is non-empty, with or without an image stream.
		    sendIntent.setType("image/*");
		    sendIntent.putExtra(Intent.EXTRA_SUBJECT,"分享");
		    sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name));
		    sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(Intent.createChooser(sendIntent, "请选择"));
		}
	}
	
	
	//启动线程获取数据
		class DataRunnable implements Runnable{
			/**
			 * Picks the request in run; only 0 is handled.
			 */
			private int type;
			private int sleep = 0;
			
			public DataRunnable(int type,int sleep) {
				this.type = type;
				this.sleep = sleep;
			}

			@Override
			public void run() {
				// A Looper is prepared because the worker ends in Looper.loop; the looper is quit
				// first, so the thread ends after the request finishes.
				Looper.prepare();
				
				if(sleep>0){
					try {
						// The 150 ms delay passed from init postpones the request and the progress
						// message.
						Thread.sleep(sleep);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				// Sent after the delay, so the progress appears only once the request is about to
				// start.
				pgHandler.sendEmptyMessage(MSG_PROGRESS_SHOW);
				
				
				switch(type){
				//二维码
				case 0:{
					String responseData=getDateFromHttp.obtainData(url, 10000, true);
					
					if(!TextUtils.isEmpty(responseData)){
						try {
							// A JSONException skips MSG_ADDDATA; imgs_url then stays empty and the
							// check below dismisses the progress.
							JSONObject js = new JSONObject(responseData);
							
							// imgs_url is written on the worker thread and read on the main thread
							// after MSG_ADDDATA arrives. An empty value means the image is never
							// loaded.
							imgs_url = ParseData.getStringFromJsonObject(js, "code");
							
							dataHandler.sendEmptyMessage(MSG_ADDDATA);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
					// no code image to load: end the progress here
					if(TextUtils.isEmpty(imgs_url)){
						pgHandler.sendEmptyMessage(MSG_PROGRESS_DISMISS);
					}
					
					break;
				}
				
				}
				
				Looper.myLooper().quit();
				Looper.loop();
			}
			
		}

}
