/*
 * Offers an app update, then downloads and installs it. showUpdateDialog shows the given message
 * with confirm and cancel buttons, and confirm starts VersionDownloadTask on the stored URL. The
 * task shows a horizontal progress dialog and downloads the APK with HTTP GET into the
 * external-storage folder named by UILApplication.FILE_PATH, advancing the dialog by each chunk's
 * byte count. When it finishes, it dismisses the dialog and passes the returned path to
 * installApk, which opens the package installer. The progressDialog field is shared between the UI
 * callbacks and the background download.
 */
package pts.PhoneGap.namespace_2935.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VersionUpdateAsyn {
	private Activity mAct;
	private String info = "";
	private String url;
	private ProgressDialog progressDialog;

	public VersionUpdateAsyn(Activity mAct, String info, String url) {
		this.mAct = mAct;
		this.info = info;
		this.url = url;
	}

	public void showUpdateDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(info);
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						new VersionDownloadTask().execute(url);
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	public String getName(String path_url) {

		// Takes everything after the last '='. With no '=', lastIndexOf gives -1, so index 0
		// returns the whole string; for example, "d?file=app.apk" gives "app.apk".
		int index = path_url.lastIndexOf("=") + 1;
		String name = path_url.substring(index);
		return name;

	}

	public void installApk(String file_path) {
		try {
			Intent intent = new Intent();
			// 执行动作
			intent.setAction(Intent.ACTION_VIEW);
			File file = new File(file_path);
			// 执行的数据类型
			Uri uri = Uri.fromFile(file);
			// This MIME type sends the view intent to the package installer. Any failure,
			// including the null path from a failed download making new File throw, is only
			// logged.
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			mAct.startActivity(intent);
		} catch (Exception e) {
			Log.e("---------", e.toString());
		}
	}

	class VersionDownloadTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(mAct);
			progressDialog
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setTitle("正在更新");
			progressDialog.setMessage("loading");
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// result is null when the download threw or the server did not answer 200; installApk
			// then fails inside its own try and only logs.
			installApk(result);
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Each value is one chunk's byte count, so progress becomes the running total. For
			// example, 1024 + 1024 + 300 gives 2348 bytes, measured against the max set from the
			// content length.
			progressDialog.setProgress(progressDialog.getProgress()
					+ values[0].intValue());
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... params) {
			String path_url = params[0];
			String file_path = null;
			try {
				file_path = downloadApk(path_url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Stays null on any exception, and onPostExecute receives it unchanged.
			return file_path;
		}

		public String downloadApk(String path_url) throws Exception {
			URL url = new URL(path_url);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000);
			conn.connect();
			// Target folder, for example the external root plus "/LianShang_HangYe/Temp"; the file
			// name is appended only on a 200 response.
			String realFileUrl = Environment.getExternalStorageDirectory()+UILApplication.FILE_PATH;
			
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				int length = conn.getContentLength();
				progressDialog.setMax(length);
				InputStream is = conn.getInputStream();

				File mdk = new File(realFileUrl);
				if (!mdk.exists()) {
					mdk.mkdirs();
				}
				// The name is the text after the last '/', with a leading slash. For example,
				// ".../app.apk" gives "/app.apk", so realFileUrl ends in "/Temp/app.apk" and
				// matches the File built under mdk.
				String fileName ="/"+path_url.substring(path_url.lastIndexOf("/") + 1, path_url.length());
				realFileUrl = realFileUrl + fileName;

				//创建一个文件用来临时存储我们下载的内容
				File myTempFile = new File(mdk, fileName);
				if (!myTempFile.exists()) {
					myTempFile.createNewFile();
				}
				FileOutputStream os = new FileOutputStream(myTempFile);
				  //定义一个字节数组
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = is.read(buffer)) != -1) {
					//使用write方法将buffer 中的内容写入临时文件
					os.write(buffer, 0, len);
					// Reports len bytes per read, at most 1024, which onProgressUpdate adds to the
					// dialog's progress.
					publishProgress(len);
				}
				os.close();
				is.close();
			}else{
				return null;
			}

			return realFileUrl;
		}

	}

}
