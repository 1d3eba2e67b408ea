/*
 * Fetches a URL over HttpURLConnection and returns the response body as a UTF-8 string, or null
 * when the request fails or the status is not 200. Requests without data are sent as GET; requests
 * with data are sent as a form-encoded POST body. On an I/O error a toast is shown only when the
 * caller asks for one.
 */
package pts.PhoneGap.namespace_2935.control;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetDateFromHttp {
	private Context mContext;

	// 构造函数
	public GetDateFromHttp() {

	}

	public GetDateFromHttp(Context context) {
		mContext = context;
	}

	public String obtainData(String serURL,int timeOut,boolean isShow) {
		// GET shortcut: passes null as the data.
		return obtainData(serURL, null, timeOut, isShow);
	}

	// data 不为空时以 POST 表单提交，密码等不放进网址
	public String obtainData(String serURL,String data,int timeOut,boolean isShow) {
		URL dataurl = null;
		InputStream inputStream = null;
		HttpURLConnection httpURLConnection = null;
		ByteArrayOutputStream stringBuffer = null;
		int byteCount = 0;
		int response_code = 0;
		String result = null;
		// Only the URL is logged, since the data argument here is empty.
		log(serURL, "");
		try {
			dataurl = new URL(serURL);
			if (dataurl != null) {
				httpURLConnection = (HttpURLConnection) dataurl.openConnection();
				httpURLConnection.setRequestMethod(data == null ? "GET" : "POST");
				httpURLConnection.setDoInput(true);
				// timeOut is in milliseconds and bounds the connect and each read separately, so
				// one call can take longer than timeOut in total.
				httpURLConnection.setConnectTimeout(timeOut);
				httpURLConnection.setReadTimeout(timeOut);
				if (data != null) {
					httpURLConnection.setDoOutput(true);
					httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					// Getting the output stream opens the connection itself, so the body is sent
					// before the connect() call below, which then has no further effect.
					httpURLConnection.getOutputStream().write(data.getBytes("utf-8"));
				}
				httpURLConnection.connect();
				response_code = httpURLConnection.getResponseCode();
				if (response_code == HttpURLConnection.HTTP_OK) {
					inputStream = httpURLConnection.getInputStream();
					stringBuffer = new ByteArrayOutputStream();
					byte[] byteBuffer = new byte[2000];
					while ((byteCount = inputStream.read(byteBuffer)) != -1) {
						stringBuffer.write(byteBuffer, 0, byteCount);
					}
					// All bytes are collected before decoding, so multi-byte UTF-8 characters
					// split across 2000-byte reads are not broken.
					result = stringBuffer.toString("utf-8");
					inputStream.close();
					httpURLConnection.disconnect();
				} else if (response_code == -1) {
					httpURLConnection.disconnect();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			if(isShow){
				ToastUtil.showToast("网络不给力，请重试！", mContext);
			}
		}
		return result;
	}

	public void log(String url, String data) {
		// Appends the data as a query string only when it is non-empty.
		if (!StringUtils.isEmpty(data)) {
			Log.e("url", url + "?" + data);
		} else {
			Log.e("url", url);
		}
	}
}
