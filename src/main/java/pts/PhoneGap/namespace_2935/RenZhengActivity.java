/*
 * Shows a company certification image that is fetched over the network. On creation a worker
 * thread requests the certification URL, parses the reply into a RenZhengBean and posts
 * MSG_ADDDATA to dataHandler, which loads the bean's certification image into iv_renzheng through
 * ImageLoader. The worker sends the progress-show message; the matching dismiss comes from the
 * worker when there is no image to load, or otherwise from the image listener once loading ends.
 * The renZhengBean field is written by the worker and read by the handler and by onClick. The
 * image URL is also stored as the view's tag, and a tap reads that tag to open a full-screen
 * zoomable dialog.
 */
package pts.PhoneGap.namespace_2935;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import pts.PhoneGap.namespace_2935.control.GetDateFromHttp;
import pts.PhoneGap.namespace_2935.control.ParseData;
import pts.PhoneGap.namespace_2935.data.InterfaceValues;
import pts.PhoneGap.namespace_2935.data.RenZhengBean;
import pts.PhoneGap.namespace_2935.imagezoom.PhotoViewAttacher;
import pts.PhoneGap.namespace_2935.widget.ImageDialog;

/**
 * 公司认证界面
 */
public class RenZhengActivity extends BaseActivity implements View.OnClickListener {

    /**
     * What-code the worker posts to dataHandler once a bean has been parsed.
     */
    private static final int MSG_ADDDATA = 1;

    private ImageView iv_left, iv_renzheng;// 左侧按钮

    private TextView tv_top_title;

    private ImageLoader imageLoader;

    private GetDateFromHttp getDateFromHttp;// 网络获取数据统一类

    private String url_renzheng;// 公司认证请求地址

    private RenZhengBean renZhengBean;

    /**
     * Set by the image listener: true after the load completes, false after a failure or
     * cancellation.
     */
    private boolean isDownSuccess = false;

    /**
     * A new attacher is made each time the dialog image loads, and it is cleaned up when that
     * dialog is cancelled.
     */
    private PhotoViewAttacher mAttacher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renzheng);
        init();
    }

    @Override
    public void init() {
        getDateFromHttp = new GetDateFromHttp(this);
        imageLoader = ImageLoader.getInstance();

        url_renzheng = InterfaceValues
                .createURL("indexcertificate.php");

        iv_left = (ImageView) findViewById(R.id.iv_title_left);
        tv_top_title = (TextView) findViewById(R.id.tv_title);
        iv_renzheng = (ImageView) findViewById(R.id.iv_1);

        iv_left.setOnClickListener(this);
        iv_renzheng.setOnClickListener(this);

        iv_left.setImageDrawable(getResources().getDrawable(
                R.drawable.back_button));

        tv_top_title.setText(getResources().getString(R.string.more_hint_8));

        // Type 0 is the certification request; the worker waits 150 ms before showing progress and
        // sending the request.
        new Thread(new DataRunnable(0, 150)).start();// 获取公司认证数据
    }

    /**
     * type selects the request, and only 0 is handled; sleep is a delay in milliseconds, and a
     * value of 0 or less skips the wait.
     */
    class DataRunnable implements Runnable {

        private int type;

        private int sleep = 0;

        public DataRunnable(int newType, int newSleep) {
            this.type = newType;
            this.sleep = newSleep;
        }

        @Override
        public void run() {
            // Looper.prepare() lets this worker thread own a message queue; it is quit before
            // Looper.loop() at the end, so the thread ends after its one request.
            Looper.prepare();
            if (sleep > 0) {
                try {
                    Thread.sleep(sleep);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Sent after the sleep and before the request, so any dismiss sent later always
            // follows it.
            pgHandler.sendEmptyMessage(MSG_PROGRESS_SHOW);// 显示加载框
            switch (type) {
                case 0:
                    // Times out after 10000 ms. When content is empty, parsing returns null or
                    // the certification URL is empty, the dismiss is sent here, as no image load will.
                    String content = getDateFromHttp.obtainData(url_renzheng,
                            10000, true);
                    // On empty or null content renZhengBean keeps its previous value, which is
                    // null on the first run, so the check at 116 dismisses the box.
                    if (!TextUtils.isEmpty(content)) {
                        renZhengBean = ParseData.parseRenZheng(content);
                        if (renZhengBean != null) {
                            dataHandler.sendEmptyMessage(MSG_ADDDATA);
                        }
                    }
                    // Example: the bean parses but its certification is empty; MSG_ADDDATA is
                    // still sent, the handler draws nothing, and this is the only dismiss.
                    if (renZhengBean == null || TextUtils.isEmpty(renZhengBean.getCertification())) {
                        pgHandler.sendEmptyMessage(MSG_PROGRESS_DISMISS);
                    }
                    break;
            }
            Looper.myLooper().quit();
            Looper.loop();
        }
    }

    /**
     * Created while the activity is constructed, so it is bound to that thread's looper and
     * touches the image view on the UI thread.
     */
    private Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ADDDATA:
                    // Checked again because the handler reads the shared field after the worker
                    // has written it.
                    if (renZhengBean != null
                            && !TextUtils.isEmpty(renZhengBean
                                    .getCertification())) {
                        // onClick reuses this exact URL from the tag.
                        iv_renzheng.setTag(renZhengBean.getCertification());
                        imageLoader.displayImage(
                                renZhengBean.getCertification(), iv_renzheng,
                                new ImageLoadingListener() {

                                    @Override
                                    public void onLoadingStarted(
                                            String imageUri, View view) {
                                    }

                                    @Override
                                    public void onLoadingFailed(
                                            String imageUri, View view,
                                            FailReason failReason) {
                                        // Every outcome except loading started sends the dismiss, so
                                        // the loading box ends whether the image arrives, fails or is
                                        // cancelled.
                                        isDownSuccess = false;
                                        pgHandler
                                                .sendEmptyMessage(MSG_PROGRESS_DISMISS);
                                    }

                                    @Override
                                    public void onLoadingComplete(
                                            String imageUri, View view,
                                            Bitmap loadedImage) {
                                        isDownSuccess = true;
                                        pgHandler
                                                .sendEmptyMessage(MSG_PROGRESS_DISMISS);
                                    }

                                    @Override
                                    public void onLoadingCancelled(
                                            String imageUri, View view) {
                                        isDownSuccess = false;
                                        pgHandler
                                                .sendEmptyMessage(MSG_PROGRESS_DISMISS);
                                    }
                                });
                    }
                    break;
            }
        };
    };

    /**
     * Left empty; the data arrives through DataRunnable and dataHandler instead.
     */
    @Override
    public void addData(int type) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:// 返回
                finish();
                break;
            case R.id.iv_1:// 公司认证
                // Taps do nothing until a certification URL has been parsed.
                if (renZhengBean != null
                        && !TextUtils.isEmpty(renZhengBean.getCertification())) {
                    // A fresh match-parent dialog is built on each tap.
                    final ImageDialog imageDialog = new ImageDialog(this, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT, R.style.MyThemeDialog);
                    final ImageView image_dialog = (ImageView) imageDialog
                            .findViewById(R.id.image_dialog);

                    // The tag is set by dataHandler before its own load starts; String.valueOf
                    // turns a null tag into the text "null".
                    imageLoader.displayImage(String.valueOf(iv_renzheng
                            .getTag()), image_dialog, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri,
                                View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                View view, Bitmap loadedImage) {
                            // The dialog is shown only after its image loads; on failure or
                            // cancellation it is never shown.
                            mAttacher = new PhotoViewAttacher(image_dialog);
                            mAttacher
                                    .setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                                        @Override
                                        public void onViewTap(View view,
                                                float x, float y) {
                                            imageDialog.cancel();
                                        }
                                    });
                            // Cleanup runs on every cancel path: a tap on the image, a touch
                            // outside, or the back key.
                            imageDialog
                                    .setOnCancelListener(new DialogInterface.OnCancelListener() {

                                        @Override
                                        public void onCancel(
                                                DialogInterface dialog) {
                                            if (mAttacher != null)
                                                mAttacher.cleanup();
                                        }
                                    });
                            imageDialog.setCanceledOnTouchOutside(true);
                            imageDialog.show();
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri,
                                View view) {

                        }
                    });
                }
                break;
        }
    }
}
