/*
 * Shows a paged, pull-to-refresh list of comments on a product or model and lets the signed-in
 * user reply, copy or delete comments. onCreate reads the intent to choose between inline quick
 * replies and the separate reply paths through CommentManager and ToCommentActivity. refreshData
 * builds the GET URL, and getCommentList passes the response to processData, which merges it into
 * commentList and updates the adapter. Sending runs on a background thread, posts the comment,
 * reports the server reply to handler and posts a notice when a product is known. handler is also
 * given to CommentManager; pageNum advances for next pages and is rolled back on failure.
 */
package com.evvaria.comment;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.evvaria.R;
import com.evvaria.ServerConfig;
import com.evvaria.StatActivity;
import com.evvaria.adapter.CommentAdapter;
import com.evvaria.bean.Comment;
import com.evvaria.bean.Product;
import com.evvaria.bean.list.CommentList;
import com.evvaria.login.LoginManager;
import com.evvaria.utils.AppManager;
import com.evvaria.utils.CommonUtil;
import com.evvaria.utils.HttpUtil;
import com.evvaria.utils.StringUtils;
import com.evvaria.utils.UIUtils;
import com.evvaria.view.pullrefreshview.PullToRefreshBase;
import com.evvaria.view.pullrefreshview.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class CommentListActivity extends StatActivity implements View.OnClickListener{
	
	private PullToRefreshListView ptrLv;
	private CommentAdapter adapter;
	private ImageView backBtn;
	private View loadingView;
	int productID;
	/**
	 * Sent with list and comment requests; it stays 0 when a product is given and is read from the
	 * intent only on the modelID path.
	 */
	int type = 0;
	/**
	 * Null when opened with modelID only; then no notice is posted after sending.
	 */
	Product product = null;
	
	boolean isNextPage = false;
	/**
	 * True for products whose upload type is 2, and always true without a product; selects the
	 * inline input bar over the separate comment button.
	 */
	boolean isQuickSend = false;
	private ArrayList<Comment> commentList = new ArrayList<Comment>();
	int pageCount = 10;
	int pageNum = 1;
	/**
	 * what value for reply results; what value 1 reloads the list without checking a result.
	 */
	private static final int RESULT_REFRESH_COMMENT = 2;
	private TextView replyTextView;
	private Button sendMsgBtn;
	private String message;
	private EmojiconEditText msgEt;
	private LinearLayout bottomLay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_list);
		product = (Product) getIntent().getSerializableExtra("product");
		if(product != null){
			productID = product.getId();
			if(product.getUploadType() == 2){
				isQuickSend = true;
			}
		} else {
			 // Without a product, the list is keyed by modelID and the intent's type, and quick
			 // send is forced on.
			 productID = getIntent().getIntExtra("modelID", 0);
			 type = getIntent().getIntExtra("type", 0);
			 isQuickSend = true;
		}
		backBtn = (ImageView) findViewById(R.id.back_btn_image);
		backBtn.setOnClickListener(this);
		replyTextView = (TextView) findViewById(R.id.send_comment_btn);
		replyTextView.setOnClickListener(this);
		loadingView = findViewById(R.id.loading_view);
		initListView();
		bottomLay = (LinearLayout) findViewById(R.id.bar_bottom);
		msgEt = (EmojiconEditText) findViewById(R.id.et_sendmessage);
		sendMsgBtn = (Button) findViewById(R.id.btn_send);
		sendMsgBtn.setOnClickListener(this);
		// Exactly one reply entry is shown: the inline bar in quick-send mode, the comment button
		// otherwise.
		if(isQuickSend)
			replyTextView.setVisibility(View.GONE);
		else
			bottomLay.setVisibility(View.GONE);
		refreshData(true);
	}
	
	public void initListView() {
		ptrLv = (PullToRefreshListView) findViewById(R.id.refresh_lv);
		ptrLv.setPullLoadEnabled(false);
		ptrLv.setScrollLoadEnabled(true);
		ptrLv.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Quick-send mode pre-fills the input with the reply prefix and the author's name,
				// cursor after the colon; otherwise the reply goes through CommentManager with
				// handler for the result.
				if(isQuickSend){
					String replyStr = StringUtils.getString(R.string.back_reply) + commentList.get(position).getUserName() + ": ";
					msgEt.requestFocus();
					msgEt.setText(replyStr);
					AppManager.showKeyboard(CommentListActivity.this);
					msgEt.setSelection(replyStr.length());
				} else {
					CommentManager.doReply(commentList.get(position), handler, product, CommentListActivity.this);
				}
			}
		});
		ptrLv.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final Comment comment = commentList.get(position);
				CommentManager.addItemLongClick(ptrLv.getRefreshableView(), position, comment);
				// Returning false leaves the long click unconsumed, so the list still goes on to
				// its context-menu handling.
				return false;
			}
		});
		setLastUpdateTime();
		ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshData(true);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshData(false);
			}
		});
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) { 
		// The menu item's group ID is used as the row position in commentList, so menu items must
		// carry that position; item 0 copies, item 1 deletes.
		final Comment chosencomment = commentList.get(item.getGroupId()); 
		switch(item.getItemId()) { 
		case 0:
	        ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
	        // 将文本内容放到系统剪贴板里。 
	        clip.setText(StringUtils.unicodeToString(chosencomment.getComment()));
			break;
		case 1:
			CommentManager.deleteComment(chosencomment.getId(), handler);
			break;
		} 
		return super.onContextItemSelected(item); 
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
           switch(msg.what)
           {
           case 1://删除后刷新
        	   refreshData(true);
        	   break;
           case RESULT_REFRESH_COMMENT://回复后刷新
        	   refreshData(true);
        	   // Reloads page 1 first, then clears the input only if the reply parses as an
        	   // integer above 0; unparsable replies count as 0 and show the failure toast.
        	   if(StringUtils.intValue(msg.obj.toString(), 0) > 0){
        		   msgEt.setText("");
        	   }else{
        		   UIUtils.showToast(StringUtils.getString(R.string.send_failed), CommentListActivity.this);
        	   }
        	   break;
           }
           super.handleMessage(msg); 
        } 
    };
	
	public void refreshData(boolean isRefresh) {
		if(isRefresh){
			pageNum = 1;
		}else{
			pageNum ++;
		}
		// Example: productID 57, type 0, a next-page call after page 2 asks for pageNum=3 with
		// pageCount=10.
		String url = ServerConfig.REQUEST_MAIN_URL + "?reqType=" + ServerConfig.REQUEST_COMMENT_LIST + "&productID=" + productID + "&type=" + type + "&pageCount=" + pageCount + "&pageNum=" + pageNum;
		getCommentList(url, isRefresh);
	}
	
	// 继续加载评论
	private void getCommentList(String loadUrl, final boolean isRefresh) {
		HttpUtil.loadData(HttpRequest.HttpMethod.GET, loadUrl, null, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				processData(isRefresh, responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Undoes the increment from refreshData after a failed next-page load so that page
				// is retried; refreshes are already at page 1.
				if(!isRefresh) pageNum--;
				onLoaded();
			}
		});
	}
	
	private void processData(boolean isRefresh, String result) {
		CommentList list = null;
		try {
			JSONObject jsonObject = new JSONObject(result);
			// A missing key or malformed body throws here and is handled like a network failure,
			// including the pageNum rollback.
			isNextPage = jsonObject.getBoolean("isNextPage");
			//将json数据变成实体对象
			Gson gson = new Gson();
			list = gson.fromJson(result, CommentList.class);
		} catch (Exception e) {
			e.printStackTrace();
			if(!isRefresh) pageNum--;
			onLoaded();
			return;
		}
		// A refresh replaces the list with page 1; a next-page load appends.
		if(isRefresh)
			commentList.clear();
		commentList.addAll(list.commentList);
		// 如果adapter为null，针对首次加载界面数据
		if(adapter == null){
			adapter = new CommentAdapter(this, commentList);
			ptrLv.getRefreshableView().setAdapter(adapter);
		} else{
			adapter.notifyDataSetChanged();
		}
		// 数据加载完毕,更新UI
		onLoaded();
		// Tells the list whether scroll loading should offer another page.
		if(!isNextPage){
			ptrLv.setHasMoreData(false);
		}else{
			ptrLv.setHasMoreData(true);
		}
		setLastUpdateTime();
	}
	
	// 加载完毕
	private void onLoaded(){
		if(loadingView != null){
			loadingView.setVisibility(View.INVISIBLE);
		}
		// Both completions are called regardless of gesture, so whichever indicator is showing is
		// cleared.
		ptrLv.onPullDownRefreshComplete();
		ptrLv.onPullUpRefreshComplete();
	}
	
	/**
	 * 更新最后更新时间
	 */
	private void setLastUpdateTime(){
		String text = CommonUtil.getStringDate();
		ptrLv.setLastUpdatedLabel(text);
	}
	
	private void send(){
		// Empty input only shows a toast; nothing is posted.
		if(message.equals("")){
			UIUtils.showToast(StringUtils.getString(R.string.no_message_tips), this);
		}else{
			new Thread(new Runnable() {
				@Override
				public void run() {
					String replyUserID = LoginManager.getInstance().getUser().getId() + "";
					String[] params = {"userID", "productID", "type", "comment"};
					// The comment is Unicode-escaped with doubled backslashes, and type is sent
					// along so model comments reach the same list.
					String[] values = {replyUserID, productID + "", type + "", StringUtils.stringToUnicode(message).replace("\\", "\\\\")};
					//消息类型 value：9
					String returnConnection =  HttpUtil.doPost(params, values, ServerConfig.REQUEST_MAIN_URL, ServerConfig.REQUEST_SEND_COMMENT);
					
					Message msg = Message.obtain();
					msg.obj = returnConnection;
					msg.what = RESULT_REFRESH_COMMENT;
					// The result goes to the main thread before the notice post, so the reload
					// does not wait for it.
					handler.sendMessage(msg);
					// A notice (op_type 2) goes to the product's owner only when a product is
					// known; model comments post none.
					if(product != null){
						//服务器获取推送消息
						String[] noticeParams = {"op_type", "user_id", "param_1", "param_2", "param_4"};
						String[] noticeValues = {"2", product.getUserID() + "", replyUserID, productID + "", StringUtils.stringToUnicode(message).replace("\\", "\\\\")};
						HttpUtil.doPost(noticeParams, noticeValues, ServerConfig.REQUEST_MAIN_URL, ServerConfig.REQUEST_ADD_NOTICE);
					}
				}
			}).start();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn_image:
			finish();
			break;
		case R.id.btn_send:
			// The text is captured on the main thread before send() reads it; nothing happens
			// unless checkLogin passes.
			if(LoginManager.getInstance().checkLogin(this)){
				message = msgEt.getText().toString();
				send();
				AppManager.hideKeyboard(this);
			}
			break;
		case R.id.send_comment_btn:
			// The separate comment screen receives the product, which is null when the screen was
			// opened by modelID.
			if(LoginManager.getInstance().checkLogin(this)){
				Intent intent = new Intent(this, ToCommentActivity.class);
				intent.putExtra("product", product);
				startActivity(intent);
			}
			break;
		}
	}
	
}
