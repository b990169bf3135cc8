/*
 * Shows a paged, pull-to-refresh list of messages for one user (or for one need when the intent's
 * type is 2) and lets the signed-in user post a reply. refreshData builds a GET URL for the wanted
 * page, and sendRequest passes the response to processData, which merges it into msgList and
 * updates the adapter. onLoaded closes the refresh indicators after every outcome. Sending runs
 * doPost on a background thread: it posts the message, hands the server reply to refreshHandler on
 * the main thread, then posts a notice request. pageNum is shared state, advanced before a
 * next-page load and rolled back when that load fails.
 */
package com.evvaria.comment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.evvaria.R;
import com.evvaria.ServerConfig;
import com.evvaria.StatActivity;
import com.evvaria.adapter.MessageAdapter;
import com.evvaria.bean.UserMessage;
import com.evvaria.bean.list.MessageList;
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

public class ActivityMessageTab extends StatActivity implements View.OnClickListener{
	
	private PullToRefreshListView ptrLv;
	private MessageAdapter adapter;
	private ImageView backBtn;
	private View loadingView;
	int tabID;
	/**
	 * Taken from the isNextPage field of each response; decides whether the list keeps offering
	 * another page.
	 */
	boolean isNextPage = false;
	/**
	 * Backing list shared with MessageAdapter; processData changes it in place and notifies the
	 * adapter, so the reference must not be replaced.
	 */
	private ArrayList<UserMessage> msgList = new ArrayList<UserMessage>();
	/**
	 * Page size and 1-based page index sent with every list request.
	 */
	int pageCount = 10;
	int pageNum = 1;
	private int userID;
	
	private Button sendMsgBtn;
	private String message;
	private EmojiconEditText msgEt;
	
	/**
	 * Overwritten in onCreate, where a missing extra gives 0; only the value 2 selects the
	 * need-based request and post paths.
	 */
	private int type = 1;
	/**
	 * Recipient of the notice sent after a type-2 reply.
	 */
	private int releaseUserID = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);
		// Holds the message owner, or the need ID when type is 2; defaults to 0 when the extra is
		// absent.
		userID = getIntent().getIntExtra("userID", 0);
		type = getIntent().getIntExtra("type", 0);
		releaseUserID = getIntent().getIntExtra("releaseUserID", 0);
		backBtn = (ImageView) findViewById(R.id.back_btn_image);
		backBtn.setOnClickListener(this);
		loadingView = findViewById(R.id.loading_view);
		initListView();
		msgEt = (EmojiconEditText) findViewById(R.id.et_sendmessage);
		sendMsgBtn = (Button) findViewById(R.id.btn_send);
		sendMsgBtn.setOnClickListener(this);
		refreshData(true);
	}
	
	public void initListView() {
		ptrLv = (PullToRefreshListView) findViewById(R.id.refresh_lv);
		// More pages are loaded by scrolling to the end rather than by pulling up.
		ptrLv.setPullLoadEnabled(false);
		ptrLv.setScrollLoadEnabled(true);
		ptrLv.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Pre-fills the input with the reply prefix plus the tapped message's sender, e.g.
				// prefix + "<name>: ", and puts the cursor after the colon so typing continues
				// there.
				String replyStr = StringUtils.getString(R.string.back_reply) + msgList.get(position).getMsgUserName() + ": ";
				msgEt.requestFocus();
				msgEt.setText(replyStr);
				AppManager.showKeyboard(ActivityMessageTab.this);
				msgEt.setSelection(replyStr.length());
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

	/**
	 * Example: with pageNum at 3, a next-page call asks for page 4, while a refresh always asks
	 * for page 1.
	 */
	public void refreshData(boolean isRefresh) {
		if(isRefresh){
			pageNum = 1;
		}else{
			pageNum ++;
		}
		String url = "http://203.0.113.10/main" + "?reqType=31&userID=" + userID + "&pageCount=" + pageCount + "&pageNum=" + pageNum;
		// Both URLs carry the same paging values; type 2 changes the request kind and sends userID
		// as needID.
		if(type == 2)
			url = "http://203.0.113.10/main" + "?reqType=42&needID=" + userID + "&pageCount=" + pageCount + "&pageNum=" + pageNum;
		sendRequest(url, isRefresh);
	}
	
	// 获取数据
	private void sendRequest(String loadUrl, final boolean isRefresh) {
		HttpUtil.loadData(HttpRequest.HttpMethod.GET, loadUrl, null, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				processData(isRefresh, responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed next-page load undoes the increment from refreshData, so the same page
				// is asked for next time; a refresh needs no rollback because pageNum is already
				// 1.
				if(!isRefresh) pageNum--;
				onLoaded();
			}
		});
	}
	
	private void processData(boolean isRefresh, String result){
		MessageList list = null;
		try {
			JSONObject jsonObject = new JSONObject(result);
			// A missing key or malformed body throws here, and the catch handles it like a network
			// failure.
			isNextPage = jsonObject.getBoolean("isNextPage");
			//将json数据变成实体对象
			Gson gson = new Gson();
			list = gson.fromJson(result, MessageList.class);
		} catch (Exception e) {
			e.printStackTrace();
			if(!isRefresh) pageNum--;
			onLoaded();
			return;
		}
		// A refresh replaces the list with page 1; a next-page load appends to it.
		if(isRefresh){
			msgList.clear();
		}
		msgList.addAll(list.messageList);
		// 如果adapter为null，针对首次加载界面数据
		if(adapter == null){
			adapter = new MessageAdapter(this, msgList);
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
		// Both completions are called whichever gesture started the load, so any visible indicator
		// is cleared.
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
	
	@SuppressLint("HandlerLeak")
	Handler refreshHandler = new Handler() {
        // Runs on the main thread. Case 1 comes from doPost: it reloads page 1, then clears the
        // input only if the server reply parses as an integer above 0; unparsable replies count as
        // 0 and show the send-failed toast.
        public void handleMessage(android.os.Message msg) {
           switch(msg.what)
           {
           case 1:
        	   refreshData(true);
        	   if(StringUtils.intValue(msg.obj.toString(), 0) > 0){
        		   msgEt.setText("");
        	   }else{
        		   UIUtils.showToast(StringUtils.getString(R.string.send_failed), ActivityMessageTab.this);
        	   }
        	   break;
           }
        } 
    };
	
	private void send(){
		// Empty input only shows a toast; no request is made.
		if(message.equals("")){
			UIUtils.showToast(StringUtils.getString(R.string.no_message_tips), this);
		}else{
			// Network posts run off the main thread; their result returns through refreshHandler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					doPost();
				}
			}).start();
		}
	}
	
	private void doPost(){
		if(type == 2){
			//来求的
			String replyUserID = LoginManager.getInstance().getUser().getId() + "";
			String[] params = {"need_id", "msg_user_id", "message"};
			// The text is turned into Unicode escapes and every backslash is doubled before
			// sending.
			String[] values = {userID + "", replyUserID, StringUtils.stringToUnicode(message).replace("\\", "\\\\")};
			String returnConnection =  HttpUtil.doPost(params, values, ServerConfig.REQUEST_MAIN_URL, ServerConfig.REQUEST_NEED_SEND_MESSAGE);

			Message msg = Message.obtain();
			msg.obj = returnConnection;
			msg.what = 1;
			// The reply result is handed to the UI before the notice is posted, so the list reload
			// does not wait for the notice request.
			refreshHandler.sendMessage(msg);
			
			//服务器获取推送消息
			String[] noticeParams = {"op_type", "user_id", "param_1", "param_2", "param_4"};
			// Need-reply notice: op_type 4, addressed to releaseUserID, carrying replier, need ID
			// and message.
			String[] noticeValues = {"4", releaseUserID +"", replyUserID, userID + "", StringUtils.stringToUnicode(message).replace("\\", "\\\\")};
			HttpUtil.doPost(noticeParams, noticeValues, ServerConfig.REQUEST_MAIN_URL, ServerConfig.REQUEST_ADD_NOTICE);
		} else {
			//赏的
			String replyUserID = LoginManager.getInstance().getUser().getId() + "";
			String[] params = {"user_id", "msg_user_id", "message"};
			String[] values = {userID + "", replyUserID, StringUtils.stringToUnicode(message).replace("\\", "\\\\")};
			String returnConnection =  HttpUtil.doPost(params, values, ServerConfig.REQUEST_MAIN_URL, ServerConfig.REQUEST_SEND_MESSAGE);
			
			Message msg = Message.obtain();
			msg.obj = returnConnection;
			msg.what = 1;
			refreshHandler.sendMessage(msg);
			
			//服务器获取推送消息
			String[] noticeParams = {"op_type", "user_id", "param_1", "param_4"};
			// Other branch: op_type 1, addressed to userID itself, with no param_2.
			String[] noticeValues = {"1", userID +"", replyUserID, StringUtils.stringToUnicode(message).replace("\\", "\\\\")};
			HttpUtil.doPost(noticeParams, noticeValues, ServerConfig.REQUEST_MAIN_URL, ServerConfig.REQUEST_ADD_NOTICE);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn_image:
			finish();
			break;
		case R.id.btn_send:
			// The text is read here on the main thread before send() uses it; nothing is sent
			// unless checkLogin passes.
			if(LoginManager.getInstance().checkLogin(this)){
				message = msgEt.getText().toString();
				send();
				AppManager.hideKeyboard(this);
			}
			break;
		}
	}
	
}
