/*
 * Lets the user create, edit or delete one receiving or sending address and sends the result to
 * the server. onCreate reads the address type and an optional Address from the intent and fills
 * the form. It also seeds a shared-preference district value, which onResume copies back into the
 * district field and its label. Save and delete each post on a background thread and pass the
 * server's reply to the handler on the main thread, which closes the screen on a positive reply.
 * An address id of 0 marks a new address, both for the title and for the id sent on save.
 */
package com.evvaria.pay;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvaria.R;
import com.evvaria.ServerConfig;
import com.evvaria.StatActivity;
import com.evvaria.bean.Address;
import com.evvaria.login.LoginManager;
import com.evvaria.place.ActivityPlaceList;
import com.evvaria.utils.HttpUtil;
import com.evvaria.utils.SharePrefUtil;
import com.evvaria.utils.StringUtils;
import com.evvaria.utils.UIUtils;

/**
 * 交易地址编辑
 */
public class ActivityAddressEdit extends StatActivity implements View.OnClickListener{
	
	/**
	 * Message codes that tell the handler which background request a reply belongs to.
	 */
	private static  final int RESULT_SAVE_ADDRESS_INFO = 1;
	private static final int RESULT_DELETE_ADDRESS_INFO = 2;
	private Button saveBtn;
	private ImageView backBtn;
	private EditText receiverEt, mobileNumEt,addressEt, zipcodeEt;
	private TextView districtTv, titleTv, addressUserTv, deleteBtn;
	private String receiver = "", mobileNum = "", address = "", zipcode = "", district = "";
	/**
	 * Read from the intent with 1 as the default; any other value leaves the title and name label
	 * as the layout sets them.
	 */
	int type;//1 收货地址 ， 2 发货地址
	private boolean isDefault = false;
	private RelativeLayout defaultBar, districtBar;
	private RadioButton defaultRad;
	private Address receiveAddress;
	/**
	 * addressID stays 0 when no Address is passed in, which makes updateTitle pick a new-address
	 * title and makes the save request carry 0; userID is the logged-in user's id.
	 */
	private int addressID, userID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_address);
		type = getIntent().getIntExtra("type", 1);
		receiveAddress = (Address)getIntent().getSerializableExtra("address");
		if(receiveAddress != null){
			addressID = receiveAddress.getId();
		}
		// Overwrites the shared district key for this screen: an existing address puts its
		// district there and a new one puts an empty string, which onResume treats as no district
		// chosen.
		SharePrefUtil.saveString(this, "receiver_address_district", receiveAddress != null ? receiveAddress.getDistrict() : "");
		userID = LoginManager.getInstance().getUser().getId();
		// Must run after addressID is set, because the choice between the edit and new titles
		// depends on it.
		updateTitle();
		deleteBtn = (TextView)findViewById(R.id.delete_tv);
		deleteBtn.setOnClickListener(this);
		backBtn = (ImageView)findViewById(R.id.back_btn_image);
		backBtn.setOnClickListener(this);
		saveBtn = (Button)findViewById(R.id.save_btn);
		saveBtn.setOnClickListener(this);
		districtBar = (RelativeLayout)findViewById(R.id.district_bar);
		districtBar.setOnClickListener(this);
		defaultBar = (RelativeLayout)findViewById(R.id.default_address_bar);
		defaultBar.setOnClickListener(this);
		receiverEt = (EditText)findViewById(R.id.address_user_et);
		mobileNumEt = (EditText)findViewById(R.id.mobile_num_et);
		districtTv = (TextView)findViewById(R.id.district_tv);
		addressEt = (EditText)findViewById(R.id.detail_address_et);
		zipcodeEt = (EditText)findViewById(R.id.zip_code_et);
		defaultRad = (RadioButton)findViewById(R.id.default_rad);
		// This is only the layout's initial state; setValue may change the check afterwards, and
		// processSave reads the radio button again before sending.
		isDefault = defaultRad.isChecked();
		setValue();
	}
	
	@Override
	protected void onResume() {
		// district is assigned only here, so the value saved is whatever is stored under this key
		// when the screen last resumed; an empty value keeps the label from setValue, but
		// checkValue then reports a missing district.
		district = SharePrefUtil.getString(this, "receiver_address_district", "");
		if(!district.equals("")){
			districtTv.setText(district);
		}
		super.onResume();
	}
	
	/**
	 * Picks one of four titles from type and from whether addressID is positive, and labels the
	 * name field as receiver or sender; for example, type 2 with addressID 0 gives the new send
	 * address title.
	 */
	private void updateTitle(){
		titleTv = (TextView)findViewById(R.id.title_tv);
		addressUserTv = (TextView)findViewById(R.id.address_user_tv);
		if(type == 1){
			if(addressID > 0){
				titleTv.setText(R.string.edit_receive_address);
			}else{
				titleTv.setText(R.string.new_receive_address);
			}
			addressUserTv.setText(StringUtils.getString(R.string.receiver));
		}else if(type == 2){
			if(addressID > 0){
				titleTv.setText(R.string.edit_send_address);
			}else{
				titleTv.setText(R.string.new_send_address);
			}
			addressUserTv.setText(StringUtils.getString(R.string.sender));
		}
	}

	private void setValue() {
		if(receiveAddress != null) {
			receiverEt.setText(receiveAddress.getReceiveName());
			mobileNumEt.setText(receiveAddress.getMobileNum());
			districtTv.setText(receiveAddress.getDistrict());
			addressEt.setText(receiveAddress.getAddress());
			defaultRad.setChecked(receiveAddress.getIsDefault());
			zipcodeEt.setText(receiveAddress.getZipCode());
			// Delete is made visible only when an existing address was passed in.
			deleteBtn.setVisibility(View.VISIBLE);
		}
	}
	
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch(id){
		case R.id.back_btn_image:
			finish();
			break;
		case R.id.delete_tv:
			processDelete();
			break;
		case R.id.district_bar:
			// Opens the place list with isAddressEdit set; a district reaches this screen only
			// through the shared-preference key read in onResume.
			Intent intent = new Intent(this, ActivityPlaceList.class);
			intent.putExtra("isAddressEdit", true);
			startActivity(intent);
			break;
		case R.id.default_address_bar:
			// Tapping the row flips the radio button, so the default flag can be switched on and
			// off from the row.
			defaultRad.setChecked(!defaultRad.isChecked());
			isDefault = defaultRad.isChecked();
			break;
		case R.id.save_btn:
			processSave();
			break;
		}
	}
	
	private void processDelete(){
		// Asks for confirmation. The button labelled with the cancel string only closes the
		// dialog, and the one labelled with the ok string posts a delete for addressID on a new
		// thread.
		new AlertDialog.Builder(this).setTitle(StringUtils.getString(R.string.delete_tips))
				 .setIcon(android.R.drawable.ic_dialog_info)
				 .setPositiveButton(StringUtils.getString(R.string.cancel), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setNegativeButton(StringUtils.getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										new Thread(new Runnable() {
											
											@Override
											public void run() {
												String[] params = {"addressID"};
												String[] values = {addressID + ""};
												String returnConnection = HttpUtil.doPost(params, values, ServerConfig.REQUEST_MAIN_URL, ServerConfig.REQUEST_DELETE_RECIEVE_ADDRESS);
												
												Message message = Message.obtain();
												message.obj = returnConnection;
												message.what = RESULT_DELETE_ADDRESS_INFO;
												// The reply string is handed to the handler so that
												// it is handled on the main thread.
												handler.sendMessage(message);
											}
										}).start();
									}
									
								}).show();
		
	}
	
	private void processSave(){
		// The fields are read on the main thread before the worker starts, so the thread only uses
		// these copied values.
		receiver = receiverEt.getText().toString();
		mobileNum = mobileNumEt.getText().toString();
		address = addressEt.getText().toString();
		zipcode = zipcodeEt.getText().toString();
		isDefault = defaultRad.isChecked();
		if(checkValue()){
			saveBtn.setEnabled(false); // 一次只保存一回, 保存失败后可再点
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					String[] params = {"addressID", "userID", "receiver", "mobileNum",
							"district", "address", "isDefault", "zip_code", "type"};
					// isDefault is sent as 1 or 0 and the numbers as decimal strings; district is
					// the value last read in onResume.
					String[] values = {addressID + "", userID + "", receiver, mobileNum, district,
							address, isDefault ? "1" : "0", zipcode, type + ""};
					String returnConnection = HttpUtil.doPost(params, values, ServerConfig.REQUEST_MAIN_URL, ServerConfig.REQUEST_SAVE_RECIEVE_ADDRESS);
					
					Message message = Message.obtain();
					message.obj = returnConnection;
					message.what = RESULT_SAVE_ADDRESS_INFO;
					handler.sendMessage(message);
				}
			}).start();
		}
	}
	
	
	/**
	 * Runs on the main thread with the replies from both workers. A reply that
	 * StringUtils.intValue turns into a positive number counts as success, with 0 used as the
	 * fallback. For example, "5" shows the success toast and closes the screen, while an empty
	 * reply re-enables save so the user can retry. A failed delete leaves the screen open with no
	 * message.
	 */
	@SuppressLint("HandlerLeak") Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case RESULT_SAVE_ADDRESS_INFO:
				if(StringUtils.intValue(msg.obj.toString(), 0) > 0){
					UIUtils.showToast(StringUtils.getString(R.string.save_success_tips), ActivityAddressEdit.this);
					finish();
				}else{
					saveBtn.setEnabled(true);
				}
				break;
			case RESULT_DELETE_ADDRESS_INFO:
				if(StringUtils.intValue(msg.obj.toString(), 0) > 0){
					UIUtils.showToast(StringUtils.getString(R.string.delete_success_tips), ActivityAddressEdit.this);
					finish();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Checks the fields in form order and stops at the first empty one, so only one toast is
	 * shown. A null district passes this check but an empty one does not. Returns true only when
	 * all five fields are filled.
	 */
	private boolean checkValue(){
		boolean result = false;
		if(receiver.equals("")){
			UIUtils.showToast(StringUtils.getString(R.string.no_receiver_tips), this);
		}else if(mobileNum.equals("")){
			UIUtils.showToast(StringUtils.getString(R.string.no_mobilenum_tips), this);
		}else if(district != null && district.equals("")){
			UIUtils.showToast(StringUtils.getString(R.string.no_district_tips), this);
		}else if(address.equals("")){
			UIUtils.showToast(StringUtils.getString(R.string.no_address_tips), this);
		}else if(zipcode.equals("")){
			UIUtils.showToast(StringUtils.getString(R.string.no_zipcode_tips), this);
		}else{
			result = true;
		}
		return result;
	}

}
