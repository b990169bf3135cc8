/*
 * Records camera video with sound into one cache file and uploads it when the user stops. The
 * button toggles on whether recorder is null. startRecord creates and starts the recorder, and
 * stopRecord and releaseRecorder always leave it null. onPause releases it too, so the next press
 * after returning starts afresh. UploadUtil reports the upload result through the listener
 * methods, and handler shows the outcome and then either finishes or re-enables the button.
 */
package com.evvaria.upload;

import android.Manifest;
import android.annotation.SuppressLint;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.evvaria.R;
import com.evvaria.StatActivity;
import com.evvaria.login.LoginManager;
import com.evvaria.utils.StringUtils;
import com.evvaria.utils.UIUtils;
import com.evvaria.utils.UploadUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 录制视频: 第一次按下开始录制, 再按停止并把视频上传 (reqType 15), 成功后视频出现在"我的视频"
 */
public class ActivityRecordVideo extends StatActivity implements View.OnClickListener,
		UploadUtil.OnUploadProcessListener {

	private SurfaceView surfaceView;
	private Button recordBtn;
	private MediaRecorder recorder;
	/** the recording, in the app's cache */
	private File videoFile;

	/** what = the new video's id from the upload reply, 0 when it failed */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The Handler is created with the activity on the main thread. The toast and the
			// button change therefore run there even if onUploadDone is called from another
			// thread.
			if (msg.what > 0) {
				UIUtils.showToast(getString(R.string.upload_success), ActivityRecordVideo.this);
				finish();
			} else {
				UIUtils.showToast(getString(R.string.upload_failed), ActivityRecordVideo.this);
				// Only the failure path re-enables the button that uploadVideo disabled; success
				// leaves the screen instead.
				recordBtn.setEnabled(true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_video);
		findViewById(R.id.back_btn_image).setOnClickListener(this);
		surfaceView = (SurfaceView) findViewById(R.id.record_surface);
		recordBtn = (Button) findViewById(R.id.record_btn);
		recordBtn.setOnClickListener(this);
		// The file name is the same every time, so each recording overwrites the previous one.
		videoFile = new File(getCacheDir(), "record_video.mp4");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// The permissions are requested only on API 23 and up, where camera and microphone
			// need a runtime grant.
			requestPermissions(new String[] { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO }, 0);
		}
	}

	@Override
	protected void onPause() {
		// Leaving the screen drops an unfinished recording and frees the camera.
		if (recorder != null) {
			releaseRecorder();
		}
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn_image) {
			finish();
		} else if (recorder == null) {
			startRecord();
		} else {
			stopRecord();
			uploadVideo();
		}
	}

	private void startRecord() {
		recorder = new MediaRecorder();
		try {
			// MediaRecorder needs this order: sources first, then the output format, then the
			// encoders and the file, then prepare and start. A step taken out of order throws into
			// the catch below.
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			recorder.setOutputFile(videoFile.getPath());
			recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
			recorder.prepare();
			recorder.start();
			recordBtn.setText(R.string.stop_record);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failing step releases the half-set recorder. recorder is then null, so the next
			// press tries again from the start.
			releaseRecorder();
			UIUtils.showToast(getString(R.string.record_failed), this);
		}
	}

	private void stopRecord() {
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stop() throws when nothing was recorded yet; the file check below catches that.
			e.printStackTrace();
		}
		// The recorder is released even when stop threw. This frees the camera and sets the button
		// back to its start text.
		releaseRecorder();
	}

	private void releaseRecorder() {
		recorder.release();
		recorder = null;
		recordBtn.setText(R.string.start_record);
	}

	/**
	 * Uploads the recording as the file field "pic" with the user's id.
	 */
	private void uploadVideo() {
		if (!videoFile.isFile() || videoFile.length() == 0) {
			UIUtils.showToast(getString(R.string.record_failed), this);
			// Nothing is sent in this case, and the button stays enabled for another try.
			return;
		}
		// The button stays disabled until handler hears the result. This stops a press during the
		// upload from starting a new recording over the file being sent.
		recordBtn.setEnabled(false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("userID", LoginManager.getInstance().getUser().getId() + "");
		// UploadUtil is reached through getInstance, so this screen registers itself as the
		// listener right before each upload.
		UploadUtil.getInstance().setOnUploadProcessListener(this);
		UploadUtil.getInstance().uploadFile(videoFile.getPath(), "pic", "http://203.0.113.1/upload?reqType=15", params);
	}

	@Override
	public void onUploadDone(int responseCode, String message) {
		// Example: status 200 with body "57" sends what 57, which counts as success. Status 200
		// with a non-numeric body, or any other status, sends 0.
		handler.sendEmptyMessage(responseCode == 200 ? StringUtils.intValue(message, 0) : 0);
	}

	@Override
	public void onUploadProcess(int uploadSize) {
	}

	@Override
	public void initUpload(int fileSize) {
	}
}
