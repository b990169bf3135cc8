/*
 * Broadcast receiver that turns two action strings, a key check error and a network error, into
 * short toasts; it ignores any other action.
 */
package com.evvaria.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class SDKReceiver extends  BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		
		if(action.equals("permission check error")) {	
			Toast.makeText(context, "key验证错误!", Toast.LENGTH_SHORT).show();
		} 
		else if (action.equals("network error")) {
			Toast.makeText(context, "网络错误!", Toast.LENGTH_SHORT).show();
		}
	
	}
}
