/*
 * Static helpers for replying to and deleting product comments. doReply checks login and shows a
 * dialog, and the text typed there is posted on a background thread by doPost, which sends the
 * reply and, when a product is given, also sends a notice to its owner. deleteComment posts a
 * comment id in the same way. Both report success only by sending message what=1 to the caller's
 * Handler, which then handles it on its own thread. addItemLongClick builds the copy/delete
 * context menu for one list row.
 */
package com.evvaria.comment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ListView;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.evvaria.R;
import com.evvaria.ServerConfig;
import com.evvaria.bean.Comment;
import com.evvaria.bean.Product;
import com.evvaria.login.LoginManager;
import com.evvaria.utils.HttpUtil;
import com.evvaria.utils.StringUtils;
import com.evvaria.utils.UIUtils;

public class CommentManager {

	/**
	 * Does nothing when checkLogin fails or comment is null. The dialog title is the back_reply
	 * string followed by the commented user's name, and the same text later becomes the reply's
	 * prefix.
	 */
	public static void doReply(final Comment comment, final Handler handler, final Product product,
			final Context context) {
		if (!LoginManager.getInstance().checkLogin(context)) {
			return;
		}
		if (comment == null) {
			return;
		}
		String userName = comment.getUserName();
		String inputName = StringUtils.getString(R.string.back_reply) + userName;

		final EmojiconEditText msgEditText = new EmojiconEditText(context);

		showDialog(msgEditText, inputName, comment, product, handler, context);
	}

	/**
	 * inputView must be an EmojiconEditText, because the ok handler casts it to read the typed
	 * text.
	 */
	private static void showDialog(final View inputView, final String inputName, final Comment comment,
			final Product product, final Handler handler, final Context context){
		
		new AlertDialog.Builder(context).setTitle(inputName)
		.setIcon(android.R.drawable.ic_dialog_info).setView(inputView)
		.setPositiveButton(StringUtils.getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setNegativeButton(StringUtils.getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// An empty message only shows a tip. The dialog still closes, because
						// AlertDialog buttons dismiss it after the click, so the user must open it
						// again to retry.
						String message = ((EmojiconEditText) inputView).getText().toString();
						if (message.equals("")) {
							UIUtils.showToast(StringUtils.getString(R.string.no_message_tips), context);
							return;
						}
						// The body sent is the dialog title, a colon and the message, so the name
						// of the replied-to user is stored inside the comment text itself.
						String content = inputName + ":" + message;
						setReplyValue(comment, content, product, handler);
					}
				}).show();
	}
	
	/**
	 * The network call runs on a new thread so the dialog click never blocks the UI thread, and
	 * the handler is the only way the result comes back.
	 */
	private static void setReplyValue(final Comment comment, final String replyContent, final Product product, final Handler handler) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				doPost(comment, replyContent, product, handler);
			}
		}).start();
	}

	private static void doPost(final Comment comment, final String replyContent, final Product product, final Handler handler) {

		// The sender is the logged-in user, while the target user and product are taken from the
		// comment, not from product.
		int uploadID = LoginManager.getInstance().getUser().getId();
		String userID = uploadID + "";
		String toUserID = comment.getUserID() + "";
		String productID = comment.getProductID() + "";

		String[] keys = new String[4];
		keys[0] = "userID";
		keys[1] = "toUserID";
		keys[2] = "productID";
		keys[3] = "comment";
		
		String[] values = new String[4];
		values[0] = userID;
		values[1] = toUserID;
		values[2] = productID;
		// The text is converted by stringToUnicode and every backslash is then doubled, so one "\"
		// in the converted text is sent as "\\".
		values[3] = StringUtils.stringToUnicode(replyContent).replace("\\", "\\\\");

		int returnValue = StringUtils.intValue(
				HttpUtil.doPost(keys, values, ServerConfig.REQUEST_MAIN_URL, ServerConfig.REQUEST_SEND_COMMENT), 0);
		// Only a response that StringUtils.intValue turns into a positive number counts as
		// success; on failure nothing is sent to the handler at all.
		if (returnValue > 0) {
			Message msg = Message.obtain();
			msg.what = 1;
			handler.sendMessage(msg);
		}

		// The notice is posted whether or not the reply succeeded, and only when a product is
		// given. It goes to the product owner, with the replier and product as its parameters.
		if (product != null) {
			String noticeKeys[] = { "op_type", "user_id", "param_1",
					"param_2", "param_4" };
			String noticeValues[] = { "2", product.getUserID() + "", userID,
					productID, StringUtils.stringToUnicode(replyContent).replace("\\", "\\\\") };
			HttpUtil.doPost(noticeKeys, noticeValues, ServerConfig.REQUEST_MAIN_URL, ServerConfig.REQUEST_ADD_NOTICE);
		}

	}
	
	
	/**
	 * Sets the single context-menu listener of the whole list, so each call replaces the previous
	 * one. The group id carries position so the menu handler can tell which row was chosen. Item 0
	 * is copy, and item 1, delete, is added only when the comment's user id equals the logged-in
	 * user's id.
	 */
	public static void addItemLongClick(ListView listview, final int position, final Comment comment) {
		listview.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				menu.add(position, 0, 0, StringUtils.getString(R.string.copy));
				if (comment.getUserID() == LoginManager.getInstance().getUser().getId()) {
					menu.add(position, 1, 0, StringUtils.getString(R.string.delete));
				}

			}
		});
	}
	
	/**
	 * Runs on a new thread. A positive result sends what=1 to handler, and a failure sends
	 * nothing.
	 */
	public static void deleteComment(final int commentID, final Handler handler) {
		new Thread(new Runnable(){

			@Override
			public void run() {
				
				String[] keys = new String[1];
				keys[0] = "commentID";
		
				String[] values = new String[1];
				values[0] = commentID + "";
				
				String returnStr = HttpUtil.doPost(keys, values, ServerConfig.REQUEST_MAIN_URL, ServerConfig.REQUEST_DELETE_COMMENT);
		        int resultState = StringUtils.intValue(returnStr, 0);
		        if(resultState > 0) {
		        	Message msg = Message.obtain();
		        	msg.what = 1;
		        	handler.sendMessage(msg);
		        }
			}
			
		}).start();
    }
}
