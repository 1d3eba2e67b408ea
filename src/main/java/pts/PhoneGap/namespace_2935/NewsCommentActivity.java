/*
 * Shows the comment list for one news item and lets a logged-in user post a comment. Each network
 * call runs on a new worker thread as a DataRunnable, whose type picks a request: 0 posts the
 * comment, 1 reloads the first page and 2 appends the next page. The worker stores the parsed
 * result in the shared commentListBean or page fields, then sends a code to dataHandler, which
 * updates the adapter and the pull-to-refresh view on the UI thread. Header pulls reset page to 0,
 * and footer pulls step page forward until it reaches page_count.
 */
package pts.PhoneGap.namespace_2935;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import pts.PhoneGap.namespace_2935.adapter.NewsCommentListAdapter;
import pts.PhoneGap.namespace_2935.control.GetDateFromHttp;
import pts.PhoneGap.namespace_2935.control.ParseData;
import pts.PhoneGap.namespace_2935.control.SaveInfoService;
import pts.PhoneGap.namespace_2935.control.ToastUtil;
import pts.PhoneGap.namespace_2935.data.CommentItemBean;
import pts.PhoneGap.namespace_2935.data.CommentListBean;
import pts.PhoneGap.namespace_2935.data.InterfaceValues;
import pts.PhoneGap.namespace_2935.widget.PullToRefreshView;

public class NewsCommentActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnFooterRefreshListener,PullToRefreshView.OnHeaderRefreshListener{
	private ListView listView;
	private NewsCommentListAdapter newsCommentListAdapter;
	private ImageView iv_left;
	private TextView tv_top_title;
	private EditText edit_comment;
	private Button btn_send;
	private GetDateFromHttp getDateFromHttp;
	private SaveInfoService saveInfoService;
	private String url,url_comment;
	private String id;
	private CommentListBean commentListBean;
	private PullToRefreshView refreshView;
	/**
	 * page is the zero-based page index sent as "p". page_count is the page bound taken from the
	 * server, and stays -1 until the first list arrives.
	 */
	private int page=0;
	private int page_count=-1;
	/**
	 * Codes sent to dataHandler by the workers and by onFooterRefresh.
	 */
	private	final static int MSG_COMMENT_SUCCESS=1,MSG_ADDDATA=2,MSG_ADDMORE=3,MSG_FOOTER_CANCEL=4,MSG_HEADER_CANCEL=5;
 protected void onCreate(Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);
     this.setContentView(R.layout.activity_news_comment);
     init();
 }

 @Override
public void init() {
	getDateFromHttp=new GetDateFromHttp(this);
	saveInfoService=new SaveInfoService(this);
	iv_left=(ImageView)this.findViewById(R.id.iv_title_left);
	tv_top_title=(TextView)this.findViewById(R.id.tv_title);
	edit_comment=(EditText)this.findViewById(R.id.edit_comment);
	btn_send=(Button)this.findViewById(R.id.btn_send);
	listView=(ListView)this.findViewById(R.id.listview);
	refreshView=(PullToRefreshView)this.findViewById(R.id.refreshview);
	
	iv_left.setOnClickListener(this);
	iv_left.setImageDrawable(getResources().getDrawable(R.drawable.back_button));
	tv_top_title.setText(getResources().getString(R.string.activity_news_comment_title));
	
	btn_send.setOnClickListener(this);
	
	refreshView.setOnFooterRefreshListener(this);
	refreshView.setOnHeaderRefreshListener(this);
	// If the id extra is absent, nothing is requested, the adapter stays null, and footer pulls
	// only close the footer.
	try {
		id=getIntent().getStringExtra("id");
	} catch (Exception e) {
		e.printStackTrace();
		id=null;
	}
	if(!TextUtils.isEmpty(id)){
		url=InterfaceValues.createURL("indexarticlec.php")+"&n=10"+"&p="+page+"&d="+id;
		// Type 1 is the full first-page load, started after a 150 ms delay.
		new Thread(new DataRunnable(1,150)).start();
	}
	
	}
  @Override
 public void addData(int type) {
	  switch (type) {
	case 0:
		// The count string is parsed as a decimal integer and used as the page bound. An empty
		// value means one page. For example, 3 lets pages 0, 1 and 2 be fetched.
		if(!TextUtils.isEmpty(commentListBean.getTotalnumbercomments())){
			page_count=Integer.valueOf(commentListBean.getTotalnumbercomments());
		}else{
			page_count=1;
		}
		// The first load creates the adapter, and later header reloads replace its rows through
		// update.
		if(newsCommentListAdapter==null){
			newsCommentListAdapter=new NewsCommentListAdapter(this, commentListBean.getList());
			this.listView.setAdapter(newsCommentListAdapter);
		}
		else newsCommentListAdapter.update(commentListBean.getList());
		break;
	case 1:
		// Appends the next page's rows. Nothing happens if no adapter exists yet.
		if(newsCommentListAdapter!=null)newsCommentListAdapter.addMore(commentListBean.getList());
		break;
	default:
		break;
	}
	
}

 @Override
 public void onClick(View v) {
 	switch (v.getId()) {
 	case R.id.iv_title_left:
 		finish();
 		break;
 	case R.id.btn_send:
 		// Posting needs a stored token. Without one, only the login toast is shown.
 		if(!TextUtils.isEmpty(saveInfoService.getData("token"))){
 			String info=edit_comment.getText().toString();
 			if(!TextUtils.isEmpty(info)){
 				try {
 	 					// The text is URL-encoded as UTF-8 so spaces and non-ASCII characters
 	 					// survive in the query string. tid is fixed at 1, and zptsid carries the
 	 					// news id.
 	 					url_comment=InterfaceValues.createURL("indexcomments.php")+"&we="+saveInfoService.getData("token")+"&tid=1"+"&zptsid="+id+"&content="+URLEncoder.encode(info,"utf-8");
 	 					new Thread(new DataRunnable(0,0)).start();
 	 			} catch (UnsupportedEncodingException e) {
 	 				e.printStackTrace();
 	 			}
 			}
 			else {
 				ToastUtil.showToast("请输入评论内容!", this);
 			}
 			
 		}else {
				ToastUtil.showToast("请登录账号!", this);
				return;
			}
 		break;
 	default:
 		break;
 	}
 }
/**
 * The no-argument Handler binds to the thread that builds the activity, so worker results are
 * applied on the main thread.
 */
private Handler dataHandler=new Handler(){
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_COMMENT_SUCCESS:
			// Echoes the new comment locally from the stored name and the text still in the box
			// instead of reloading the list. The input is cleared afterwards.
			CommentItemBean commentItemBean=new CommentItemBean();
			commentItemBean.setMailbox(saveInfoService.getData("name"));
			commentItemBean.setContent(edit_comment.getText().toString());
			if(newsCommentListAdapter!=null)newsCommentListAdapter.addOne(commentItemBean);
			edit_comment.setText("");
			break;
		case MSG_ADDDATA:
			addData(0);
			break;
		case MSG_ADDMORE:
			addData(1);
			break;
		case MSG_FOOTER_CANCEL:
			refreshView.onFooterRefreshComplete();
			break;
		case MSG_HEADER_CANCEL:
			refreshView.onHeaderRefreshComplete();
			break;
		default:
			break;
		}
	}
};
	class DataRunnable implements Runnable
	{
		private int type;
		private int sleep=0;
		public DataRunnable(int type,int sleep){
			this.type=type;
			this.sleep=sleep;
		}
		@Override
		public void run() {
			// the worker thread needs a looper so toasts can be shown from it
			Looper.prepare();
			String content;
			if(sleep>0){
				try {
					Thread.sleep(sleep);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The progress indicator is shown before every request type and dismissed after it,
			// whether or not the request succeeds.
			pgHandler.sendEmptyMessage(MSG_PROGRESS_SHOW);
			switch (type) {
			case 0:
				content=getDateFromHttp.obtainData(url_comment,10000, true);
				if(!TextUtils.isEmpty(content)){
					// Only the exact reply "ok" counts as success. An empty reply shows no toast
					// at all.
					if(content.equals("ok")){
						ToastUtil.showToast("评论成功!", NewsCommentActivity.this);
						dataHandler.sendEmptyMessage(MSG_COMMENT_SUCCESS);
					}else{
						ToastUtil.showToast("评论失败!", NewsCommentActivity.this);
					}
				}
				break;
			case 1:
				content=getDateFromHttp.obtainData(url,10000, true);
				if(!TextUtils.isEmpty(content)){
					commentListBean=ParseData.parseCommentList(content);
					if(commentListBean!=null)dataHandler.sendEmptyMessage(MSG_ADDDATA);
				}
				// The header spinner is closed whether the reload succeeded or not.
				dataHandler.sendEmptyMessage(MSG_HEADER_CANCEL);
				break;
			case 2:
				content=getDateFromHttp.obtainData(url,10000, true);
				if(!TextUtils.isEmpty(content)){
					commentListBean=ParseData.parseCommentList(content);
					if(commentListBean!=null)dataHandler.sendEmptyMessage(MSG_ADDMORE);
				}else page--;
				dataHandler.sendEmptyMessage(MSG_FOOTER_CANCEL);
				break;
			default:
				break;
			}
			pgHandler.sendEmptyMessage(MSG_PROGRESS_DISMISS);
			// quit is called before loop, so loop returns at once and the thread ends instead of
			// waiting for messages.
			Looper.myLooper().quit();
			Looper.loop();
		}

	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header pull restarts at page 0 and reloads the whole list with no delay.
		page=0;
		url=InterfaceValues.createURL("indexarticlec.php")+"&n=10"+"&p="+page+"&d="+id;
		new Thread(new DataRunnable(1,0)).start();
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Fetches only when the list has rows and the next page index is below page_count. For
		// example, with page_count 2, page 0 advances to 1, and at page 1 the check 1 < 1 fails
		// and the footer just closes.
		if(newsCommentListAdapter!=null&&newsCommentListAdapter.getCount()>0){
			if(page<page_count-1){
				page++;
				url=InterfaceValues.createURL("indexarticlec.php")+"&n=10"+"&p="+page+"&d="+id;
				new Thread(new DataRunnable(2,0)).start();
			}else{
				dataHandler.sendEmptyMessage(MSG_FOOTER_CANCEL);
			}
		}else{
			dataHandler.sendEmptyMessage(MSG_FOOTER_CANCEL);
		}
		
	}
}
