/*
 * Resolves image file paths from camera output, content Uris and gallery picks. For a gallery pick
 * the method reads the file's path and size from the content resolver. Files of 100 KiB or more
 * are also decoded at a smaller size and written as PNG to a path the caller gives. When external
 * storage is not mounted, the camera and gallery methods show a toast and return null.
 */
package pts.PhoneGap.namespace_2935.control;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class GetImageFromNative {
	private static final String TAG = GetImageFromNative.class.getSimpleName();
	/**
	 * @功能：获取相机获取的图像
	 */
	public static String getImageFromCamera(Context context,String filePath){
		String  pathdata = null ;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				File file = new File(filePath);
				if (!file.exists()) {
					// A path is returned only for a file that already exists on mounted storage.
					return null;
				}else{
					pathdata = file.getPath();
				}
			} catch (ActivityNotFoundException e) {
				ToastUtil.showToast("没有找到储存目录", context);
			}
		} else {
			ToastUtil.showToast("没有储存卡", context);
		}
		return pathdata;
	}
	
	//根据Uri获取图片的真实路径，失败时返回Uri的路径
	public static String  getRealPathFromURI(Activity act,Uri contentUri) {
		String filePath = "";
		try {
			// Older platforms use managedQuery; newer ones run a CursorLoader's loadInBackground
			// synchronously on the calling thread.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = act.managedQuery(contentUri, proj, null, null, null);
				int actual_image_column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				filePath = cursor.getString(actual_image_column_index);
				}else{
					String[] projection = {MediaStore.Images.Media.DATA};
					CursorLoader loader = new CursorLoader(act, contentUri, projection, null, null, null);
					Cursor cursor = loader.loadInBackground();
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					filePath = cursor.getString(column_index); 
					}
			} catch (Exception e) {
				// Any failure, including a missing DATA column or an empty cursor, falls back to
				// the Uri's own path.
				filePath = contentUri.getPath();
			}
		return filePath;
	}
	
	/**
	 * @功能：获取相册图像，返回图像路径
	 */
	public static String getImageFromAlbum(Context context,Intent data,String filepath){
		Cursor cursor = null;
		// Starts as the output path for the downscaled copy; it is replaced by the gallery file's
		// path once a size is read.
		String  pathdata = filepath;
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			ToastUtil.showToast("没有储存卡", context);
			pathdata = null;
		}else { 
			try {
				Uri uri = data.getData();
				Log.e(TAG,"url------"+uri.toString());
				ContentResolver cr = context.getContentResolver();
				cursor = context.getContentResolver().query(uri,null, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				int size_index = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
				// The SIZE column may be missing from the result, in which case the size is
				// treated as unknown.
				String tempstr = size_index < 0 ? null : cursor.getString(size_index);
				Log.e(TAG,"length---"+tempstr);
				Float length = null;
				if (tempstr != null && tempstr.length() > 0) {
					length = Float.valueOf(tempstr);
					pathdata = cursor.getString(column_index);
					Log.e(TAG,"path-----"+pathdata);
				}
				// An unknown size, or one under 100 * 1024 = 102400 bytes, takes the picked file's
				// path as it is.
				if (length == null || length < 100 * 1024f) {
					pathdata = cursor.getString(column_index);
					Log.e(TAG,"path-----"+pathdata);
				} else {
					BitmapFactory.Options newOpts = new BitmapFactory.Options();
					newOpts.inJustDecodeBounds = true;
					// The first pass reads only the bounds and decodes no pixels; the stream is
					// opened again for the real decode.
					BitmapFactory.decodeStream(cr.openInputStream(uri), null, newOpts);
					newOpts.inJustDecodeBounds = false;
					int w = newOpts.outWidth;
					int h = newOpts.outHeight;
					float hh = 400f;// 这里设置高度为400f
					float ww = 400f;// 这里设置宽度为400f
					// The sample size is the longer side divided by 400: 1600x1200 gives 1600/400
					// = 4, decoding about 400x300. A square image matches neither branch and keeps
					// 1.
					int be = 1;
					if (w > h && w > ww) {
						be = (int) (newOpts.outWidth / ww);
					} else if (w < h && h > hh) {
						be = (int) (newOpts.outHeight / hh);
					}
					if (be <= 0)
						be = 1;
					newOpts.inSampleSize = be;
					Bitmap bitmap = BitmapFactory.decodeStream(cr.openInputStream(uri), null, newOpts);
					File file = new File(filepath);
					if (file.exists()) {
						Log.e("图片上传","存在-----------------");
						file.delete();
					} else {
						Log.e("图片上传","不存在+++++++++++++++++++");
						file.createNewFile();
					}
					FileOutputStream fileStream = new FileOutputStream(file);
					BufferedOutputStream bos = new BufferedOutputStream(fileStream);
					// PNG is lossless, so the quality value is ignored and the size drops only
					// through sampling.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
					bos.flush();
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			} catch (Exception e) {
				Log.e("图片上传", e.toString());
				e.printStackTrace();
				// Any failure in the query, decode or write returns null; the cursor is still
				// closed in finally.
				pathdata = null;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return pathdata;
	}
}
