/*
 * Pages through full-screen pictures with a ViewPager. Each page comes either from the network
 * addresses passed in the intent or from the shared decoded bitmaps in Bimp.bmp. Whether urlList
 * is null decides both the source and which intent key gives the starting page, so the adapter and
 * the final setCurrentItem must agree on it.
 */
package com.evvaria.upload;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evvaria.R;
import com.evvaria.StatActivity;
import com.evvaria.utils.Bimp;
import com.evvaria.utils.UIUtils;

import java.util.ArrayList;

/**
 * 查看图片: 左右滑动浏览. 有 "urllist" 时显示这些网络图片, 从 "index" 开始;
 * 否则显示发布定制时选中的本地图片 (Bimp.bmp), 从 "ID" 开始
 */
public class ActivityPhoto extends StatActivity implements View.OnClickListener {

	private ArrayList<String> urlList;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		findViewById(R.id.back_btn_image).setOnClickListener(this);

		// This is null when the extra is absent, and that switches the whole screen to the local
		// bitmaps.
		urlList = (ArrayList<String>) getIntent().getSerializableExtra("urllist");
		ViewPager pager = (ViewPager) findViewById(R.id.photo_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urlList != null ? urlList.size() : Bimp.bmp.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is the ImageView itself, because instantiateItem returns
				// the view.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(ActivityPhoto.this);
				if (urlList != null) {
					UIUtils.displayImage(imageView, urlList.get(position), 2);
				} else {
					imageView.setImageBitmap(Bimp.bmp.get(position));
				}
				// The pager keeps only pages near the current one and hands the others back to
				// destroyItem. Each view is added here and removed there.
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Example: with urllist and index 3, the pager opens on the fourth address. Without
		// urllist, ID picks the Bimp bitmap instead. A missing key starts at 0.
		pager.setCurrentItem(getIntent().getIntExtra(urlList != null ? "index" : "ID", 0));
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
