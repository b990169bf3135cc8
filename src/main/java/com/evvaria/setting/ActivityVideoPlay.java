/*
 * Plays the video whose address arrives as the intent's "uri" extra, with the system media
 * controls for pausing and seeking. The back image finishes the screen.
 */
package com.evvaria.setting;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.evvaria.R;
import com.evvaria.StatActivity;

/**
 * 播放视频: extra "uri" 为视频地址
 */
public class ActivityVideoPlay extends StatActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_play);
		findViewById(R.id.back_btn_image).setOnClickListener(this);

		VideoView videoView = (VideoView) findViewById(R.id.video_view);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("uri")));
		// start() may be called before the video is prepared. VideoView begins playback once it is
		// ready.
		videoView.start();
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
