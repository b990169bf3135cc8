/*
 * Loads a product's videos through BasePage.loadData using reqType 7 and the product's id, parses
 * the reply with Gson, and lists one numbered label per video. The parsed list is kept in
 * videoList, so a tap at position n plays entry n through ActivityVideoPlay. isLoadSuccess is set
 * only after a reply parses into a list. Failures leave the previous list and adapter as they
 * were.
 */
package com.evvaria.home;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evvaria.R;
import com.evvaria.base.BasePage;
import com.evvaria.bean.Product;
import com.evvaria.bean.list.VideoList;
import com.evvaria.setting.ActivityVideoPlay;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

/**
 * 作品详情的"作品视频"页: 作品的视频 (reqType 7 的 videoList), 点击播放
 */
public class VideoPage extends BasePage implements AdapterView.OnItemClickListener {

	private Product product;
	private ListView videoLv;
	/**
	 * Starts empty and is replaced whole by each good reply. Adapter rows are built from it in the
	 * same order, so positions match.
	 */
	private ArrayList<VideoList.Video> videoList = new ArrayList<VideoList.Video>();

	public VideoPage(Context context, Product product) {
		super(context);
		this.product = product;
	}

	@Override
	protected View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.page_video, null);
		videoLv = (ListView) view.findViewById(R.id.video_lv);
		// The empty view shows while the list has no adapter or no rows.
		videoLv.setEmptyView(view.findViewById(R.id.no_video_tv));
		videoLv.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void initData() {
		// The first load is the same request as a refresh.
		refresh();
	}

	@Override
	public void refresh() {
		String url = "http://203.0.113.1/main?reqType=7&productID=" + product.getId();
		loadData(HttpRequest.HttpMethod.GET, url, null, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				processData(info.result);
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
			}
		});
	}

	private void processData(String result) {
		VideoList list;
		try {
			// Malformed JSON throws inside Gson; the error is logged and the page is left
			// unchanged.
			list = new Gson().fromJson(result, VideoList.class);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// Gson returns null for an empty body, and an explicit null list can replace the default
		// one.
		if (list == null || list.videoList == null)
			return;
		isLoadSuccess = true;
		videoList = list.videoList;
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < videoList.size(); i++) {
			// Labels are positions, not titles: video_item is formatted with 1, 2, 3 for the first
			// three entries.
			names.add(mContext.getString(R.string.video_item, i + 1));
		}
		videoLv.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void processClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(mContext, ActivityVideoPlay.class);
		// The stored videoPath is appended to the server's resource URL as its f parameter.
		intent.putExtra("uri", "http://203.0.113.1/res?f=" + videoList.get(position).getVideoPath());
		mContext.startActivity(intent);
	}
}
