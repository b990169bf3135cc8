/*
 * Chat screen between the logged-in user and the user passed in the intent. onCreate loads the
 * first page of history. While the screen is started, a Timer posts to handler every few seconds
 * so unread messages are fetched from the main thread. Scrolling to the top loads older pages when
 * the server says there are more. Every reply is merged into msgList, which is sorted by ascending
 * id and backs the adapter. Sending posts the text on a worker thread, and the reply clears the
 * input on success and triggers a fetch of new messages.
 */
package com.evvaria.discovery;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.evvaria.adapter.ChatMessageAdapter;
import com.evvaria.bean.ChatMessage;
import com.evvaria.bean.User;
import com.evvaria.bean.list.ChatMessageList;
import com.evvaria.login.LoginManager;
import com.evvaria.utils.AppManager;
import com.evvaria.utils.HttpUtil;
import com.evvaria.utils.StringUtils;
import com.evvaria.utils.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 
 * @描述：聊天窗口
 */
public class ActivityChat extends StatActivity implements View.OnClickListener {
	private User toChatUser;
	private ListView listView;
	private Button sendBtn;
	private EmojiconEditText editText;
	private TextView chatUserTv;
	private ImageView backBtn;
	private ArrayList<ChatMessage> msgList = new ArrayList<ChatMessage>();
	/**
	 * pageCount is the page size, and pageNum is the 1-based page of history last requested.
	 */
	int pageCount = 10;
	int pageNum = 1;
	/**
	 * Set from the isNextPage field of the last history reply; the scroll listener loads older
	 * messages only while it is true.
	 */
	boolean isNextPage = false;
	private ProgressBar loadmorePB;
	private ChatMessageAdapter adapter;
	private RelativeLayout edittextLayout;
	Timer timer;
	TimerTask task;
	private static final int RESULT_REFRESH_MESSAGE = 1;
	private static final int RESULT_TIMER_REFRESH = 2;
	private static final int UPDATE_LISTVIEW_SELECTION = 3;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		toChatUser = (User) getIntent().getSerializableExtra("user");
		chatUserTv = (TextView) findViewById(R.id.txt_user_chat);
		chatUserTv.setText(toChatUser.getNickname());
		backBtn = (ImageView) findViewById(R.id.back_btn_image);
		backBtn.setOnClickListener(this);

		sendBtn = (Button) findViewById(R.id.btn_send);
		sendBtn.setOnClickListener(this);

		editText = (EmojiconEditText) findViewById(R.id.et_sendmessage);
		
		edittextLayout = (RelativeLayout) findViewById(R.id.edittext_layout);
		edittextLayout.requestFocus();
		initListView();
		getMessage(true);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStop cancels and nulls both objects, so each start builds a fresh pair; a cancelled
		// Timer or TimerTask cannot be scheduled again.
		if (timer == null) {
			timer = new Timer();
		}
		if (task == null) {
			task = new TimerTask() {

				@Override
				public void run() {
					// This runs on the timer's own thread, so it only posts a message and the
					// request starts from handler on the main thread.
					Message message = new Message();
					message.what = RESULT_TIMER_REFRESH;
					handler.sendMessage(message);
				}
			};
		}
		// First poll after 1000 ms, then every 5000 ms until onStop.
		timer.schedule(task, 1000, 5000); // 1s后
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (timer != null) {
			timer.cancel();
		}
		timer = null;
		if (task != null) {
			task.cancel();
		}
		task = null;
	}

	private void initListView() {
		loadmorePB = (ProgressBar) findViewById(R.id.pb_load_more);
		listView = (ListView) findViewById(R.id.list);
		listView.setVerticalScrollBarEnabled(false);
		listView.setSelected(true);
		listView.setOnScrollListener(new ListScrollListener());
		// Touching the list hides the keyboard; returning false lets the list still scroll and
		// handle the touch.
		listView.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				AppManager.hideKeyboard(ActivityChat.this);
				return false;
			}
		});

	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case RESULT_REFRESH_MESSAGE: {
				// A positive numeric reply means the send succeeded and clears the input; in both
				// cases new messages are fetched so a sent message can appear.
				if (StringUtils.intValue(message.obj.toString(), 0) > 0) {
					editText.setText("");
				} else {
					UIUtils.showToast(StringUtils.getString(R.string.send_failed), ActivityChat.this);
				}
				getNewMessage();
				break;
			}
			case RESULT_TIMER_REFRESH: {
				getNewMessage();
				break;
			}
			case UPDATE_LISTVIEW_SELECTION:
				// arg1 holds the list position computed in processMsgData.
				listView.setSelection(message.arg1);
				break;
			}
		}
	};

	/**
	 * A refresh goes back to page 1, and each older load moves one page on; for example, after two
	 * older loads pageNum is 3.
	 */
	private void getMessage(boolean isRefresh) {
		if (isRefresh) {
			pageNum = 1;
		} else {
			pageNum += 1;
		}
		String url = "http://203.0.113.10/main"
				+ "?reqType="
				+ ServerConfig.REQUEST_GET_CHAT_MESSAGE
				+ "&senderID="
				+ LoginManager.getInstance().getUser().getId()
				+ "&recevierID="
				+ toChatUser.getId()
				+ "&pageCount="
				+ pageCount
				+ "&pageNum=" + pageNum;
		// Type 1 sends the reply to processMsgData, which reads isNextPage and handles paging.
		getMsgList(url, isRefresh, 1);

	}

	private void getNewMessage() {
		String url = "http://203.0.113.10/main"
				+ "?reqType="
				+ ServerConfig.REQUEST_GET_UNREAD_MESSAGE
				+ "&senderID="
				+ LoginManager.getInstance().getUser().getId()
				+ "&recevierID=" + toChatUser.getId();
		// Type 2 sends the reply to processNewMsgData; isRefresh is true, so a failure leaves
		// pageNum unchanged.
		getMsgList(url, true, 2);

	}

	private void getMsgList(String loadUrl, final boolean isRefresh,
			final int type) {
		HttpUtil.loadData(HttpRequest.HttpMethod.GET, loadUrl, null,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (type == 1) {
							processMsgData(isRefresh, responseInfo.result);
						} else {
							processNewMsgData(responseInfo.result);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Undoing the increment lets the next scroll ask for the same page again.
						if (!isRefresh) pageNum--;
						loadmorePB.setVisibility(View.GONE);
					}
				});

	}

	private void processNewMsgData(String result) {
		ChatMessageList tempList = null;
		try {

			Gson gson = new Gson();
			tempList = gson.fromJson(result, ChatMessageList.class);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (tempList == null || tempList.messageList == null) // an empty reply parses to null
			return;
		if (tempList.messageList.size() > 0) {

			// Polls can return messages that are already shown, so only ids not yet in msgList are
			// added.
			for (ChatMessage msg : tempList.messageList) {
				int id = msg.getId();
				if (!isAdded(id)) {
					msgList.add(msg);
				}
			}

			Collections.sort(msgList, new SortByID());
			// 如果数据适配器还没有，则创建一个
			if (adapter == null) {
				adapter = new ChatMessageAdapter(this, msgList);
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			// After new messages arrive, the list jumps to the last row, which has the highest id.
			listView.setSelection(msgList.size() - 1);
		}

	}

	/**
	 * Linear scan over msgList by message id.
	 */
	private boolean isAdded(int id) {
		boolean isAdd = false;
		for (ChatMessage msg : msgList) {
			int tempID = msg.getId();
			if (tempID == id) {
				isAdd = true;
				break;
			}
		}
		return isAdd;
	}

	private void processMsgData(boolean isRefresh, String result) {
		ChatMessageList tempList = null;
		try {

			JSONObject jsonObject = new JSONObject(result);
			// A reply without isNextPage throws here and is treated as a failed load, including
			// the pageNum rollback.
			isNextPage = jsonObject.getBoolean("isNextPage");

			Gson gson = new Gson();
			tempList = gson.fromJson(result, ChatMessageList.class);
		} catch (Exception e) {
			e.printStackTrace();
			if (!isRefresh) pageNum--;
			loadmorePB.setVisibility(View.GONE);
			return;
		}
		if (isRefresh) {
			msgList.clear();
		}
		// Older pages are appended, and the sort below orders them among the existing messages by
		// id.
		msgList.addAll(tempList.messageList);

		Collections.sort(msgList, new SortByID());
		// 如果数据适配器还没有，则创建一个
		if (adapter == null) {
			adapter = new ChatMessageAdapter(this, msgList);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		int count = msgList.size();
		// A list of up to one page scrolls to its last row. A larger list, such as 10 shown plus
		// 10 older, keeps the view near the earlier top with position 10 + 1 = 11, posted so it
		// runs after this method returns.
		if (count > 0 && count <= pageCount) {
			listView.setSelection(count - 1);
		} else if (count > pageCount) {
			Message msg = Message.obtain();
			msg.arg1 = tempList.messageList.size() + 1;
			msg.what = UPDATE_LISTVIEW_SELECTION;
			handler.sendMessage(msg);
		}

		loadmorePB.setVisibility(View.GONE);

	}

	/**
	 * Builds a new list in reverse order and leaves the argument unchanged.
	 */
	public ArrayList<ChatMessage> getReverseList(
			ArrayList<ChatMessage> messageList) {
		ArrayList<ChatMessage> tempList = new ArrayList<ChatMessage>();
		int size = messageList.size();
		for (int i = size - 1; i >= 0; i--) {
			tempList.add(messageList.get(i));
		}
		return tempList;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_btn_image:
			finish();
			break;
		case R.id.btn_send:
			send(editText.getText().toString());
			break;
		default:
			break;
		}

	}

	private void send(final String message) {
		// Only exactly empty text is refused; text made only of spaces is still sent.
		if (message.equals("")) {
			UIUtils.showToast(StringUtils.getString(R.string.no_message_tips),
					this);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String senderID = LoginManager.getInstance().getUser().getId()
						+ "";
				String[] nameValuePairs = { "senderID", "receiverID", "message" };
				String[] values = { senderID, toChatUser.getId() + "",
						StringUtils.stringToUnicode(message).replace("\\", "\\\\")};
				String returnConnection = HttpUtil
						.doPost(nameValuePairs, values,
								"http://203.0.113.10/main",
								ServerConfig.REQUEST_SEND_CHAT_MESSAGE);
				// The send result is posted before the notice request, so the screen updates
				// without waiting for the second request.
				Message msg = Message.obtain();
				msg.obj = returnConnection;
				msg.what = RESULT_REFRESH_MESSAGE;
				handler.sendMessage(msg);
				// A second request adds a notice with op_type 5 for the receiver, carrying the
				// sender id and the same encoded text; its reply is ignored.
				String[] noticeKeys = { "op_type", "user_id", "param_1", "param_4" };
				String[] noticeValues = { "5", toChatUser.getId() + "", senderID, StringUtils.stringToUnicode(message).replace("\\", "\\\\")};
				HttpUtil.doPost(noticeKeys, noticeValues,
								"http://203.0.113.10/main",
								ServerConfig.REQUEST_ADD_NOTICE);
			}
		}).start();
	}

	private class ListScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			// 当不滚动时
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// Older messages load only when scrolling stops with the first row visible and the
				// last reply reported another page.
				if (view.getFirstVisiblePosition() == 0 && isNextPage) {
					loadmorePB.setVisibility(View.VISIBLE);
					getMessage(false);
				}
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

	}

	/**
	 * A raw Comparator that orders messages by ascending id; it compares ids instead of
	 * subtracting them, so large ids cannot overflow.
	 */
	class SortByID implements Comparator {
		public int compare(Object o1, Object o2) {
			ChatMessage msg1 = (ChatMessage) o1;
			ChatMessage msg2 = (ChatMessage) o2;
			return msg1.getId() > msg2.getId() ? 1
					: ((msg1.getId() == msg2.getId()) ? 0 : -1);
		}

	}
}
