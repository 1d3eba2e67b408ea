/*
 * Runs in three stages across threads: onPreExecute shows a non-cancelable 0 to 100 progress
 * dialog on the UI thread, doInBackground streams the multipart body, and onPostExecute closes the
 * dialog and calls the listener. The body is the head bytes, the raw file bytes and the tail
 * bytes, sent with a fixed total length. Progress is published after each chunk and handed to the
 * dialog through onProgressUpdate. The URL must be the first argument passed to execute.
 */
package pts.PhoneGap.namespace_2935.control;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * 图片上传: posts one file as multipart/form-data (a single part named "file") to the URL given
 * to execute(), showing the progress in a dialog, and hands the server's answer (null when the
 * upload failed) with the file's path to the UploadCompleteListener.
 */
public class HttpMultipartPost extends AsyncTask<String, Integer, String> {

	/**
	 * The same boundary appears in the Content-Type header and around the part, so both uses must
	 * stay identical.
	 */
	private static final String BOUNDARY = "----HttpMultipartPost7d4a6d158c9";
	private static final String LINE_END = "\r\n";

	private Context context;
	private String filePath;
	private UploadCompleteListener uploadCompleteListener;
	private ProgressDialog progressDialog;

	public HttpMultipartPost(Context context, String filePath, UploadCompleteListener uploadCompleteListener) {
		this.context = context;
		this.filePath = filePath;
		this.uploadCompleteListener = uploadCompleteListener;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("图片上传中...");
		progressDialog.setCancelable(false);
		progressDialog.setMax(100);
		progressDialog.show();
	}

	@Override
	protected String doInBackground(String... params) {
		File file = new File(filePath);
		HttpURLConnection conn = null;
		try {
			String type = URLConnection.guessContentTypeFromName(file.getName());
			if (type == null) {
				type = "application/octet-stream";
			}
			// Part head: boundary line, disposition with the file name, content type, then a blank
			// line; the file bytes follow directly after it.
			byte[] head = ("--" + BOUNDARY + LINE_END
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END
					+ "Content-Type: " + type + LINE_END + LINE_END).getBytes("UTF-8");
			byte[] tail = (LINE_END + "--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8");
			// Example: a 150-byte head, a 10000-byte file and a 40-byte tail give 10190, which
			// must match exactly the bytes written below.
			long total = head.length + file.length() + tail.length;

			conn = (HttpURLConnection) new URL(params[0]).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			// Fixed-length mode streams the body with a known size instead of buffering it all in
			// memory.
			conn.setFixedLengthStreamingMode((int) total);

			OutputStream out = conn.getOutputStream();
			out.write(head);
			long sent = head.length;
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				sent += len;
				// Percent of the total sent: after the first 8192-byte chunk, (150 + 8192) * 100 /
				// 10190 = 81.
				publishProgress((int) (sent * 100 / total));
			}
			in.close();
			out.write(tail);
			out.flush();
			out.close();
			publishProgress(100);

			// Any status other than 200 returns null, the same as an exception, so the listener
			// cannot tell the two apart.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream response = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			while ((len = response.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			response.close();
			return bytes.toString("UTF-8").trim();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on success and on failure, releasing the connection either way.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		progressDialog.setProgress(progress[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (uploadCompleteListener != null) {
			uploadCompleteListener.onUploadComplete(result, filePath);
		}
	}

	/**
	 * 上传完成回调
	 */
	public interface UploadCompleteListener {
		void onUploadComplete(String result, String filePath);
	}
}
