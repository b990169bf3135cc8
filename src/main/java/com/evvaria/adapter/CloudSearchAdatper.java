/*
 * Shows Baidu cloud POI search results as list rows, drawing each POI as either a nearby-user row
 * or a nearby-shop row according to a search type fixed at construction. getView dispatches on
 * that type to one of two builders. Each builder inflates its own layout and keeps its own holder
 * class in the view tag. Extra fields such as contact person, service type, head image and sex are
 * read from each POI by key through PoiManager. Pictures are loaded through UIUtils.displayImage.
 */
package com.evvaria.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.cloud.CloudPoiInfo;
import com.gartetix.cloudstorage.options.poi.PoiManager;
import com.evvaria.R;
import com.evvaria.discovery.ShopManager;
import com.evvaria.utils.StringUtils;
import com.evvaria.utils.UIUtils;

import java.util.ArrayList;

public class CloudSearchAdatper extends BaseAdapter {

	private Context context;
	private ArrayList<CloudPoiInfo> datas;

	/**
	 * Fixed for the adapter's lifetime: 1 selects user rows and 2 selects shop rows. Because every
	 * row then uses the same layout, a recycled view always carries the holder type its builder
	 * casts to.
	 */
	private int searchType;

	public CloudSearchAdatper(Context context, ArrayList<CloudPoiInfo> datas,
			int searchType) {
		super();
		this.context = context;
		this.datas = datas;
		this.searchType = searchType;

	}

	@Override
	public int getCount() {

		return datas.size();
	}

	@Override
	public Object getItem(int position) {

		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 1: nearby users, 2: nearby shops
		switch (searchType) {
		case 1:
			convertView = getUserView(position, convertView, parent);

			break;
		case 2:
			convertView = getShopView(position, convertView, parent);
			break;
		default:
			convertView = null;
			break;
		}
		return convertView;
	}

	private View getShopView(int position, View convertView, ViewGroup parent) {

		final CloudPoiInfo poiInfo = datas.get(position);
		String connect_person = PoiManager.getCloudPoiInfo(
				"connect_person", poiInfo);
		// The service_type text is parsed to an int, with -1 passed as the fallback argument, and
		// ShopManager turns that number into a display name.
		int service_type = StringUtils
				.intValue(PoiManager.getCloudPoiInfo(
						"service_type", poiInfo),
						-1);

		ShopViewHolder holder;

		if (convertView == null) {
			holder = new ShopViewHolder();
			convertView = View.inflate(context, R.layout.item_nearby_shop, null);

			holder.imgImageView = (ImageView) convertView
					.findViewById(R.id.iv_img);
			holder.selectImageView = (ImageView) convertView
					.findViewById(R.id.select_imageView);
			holder.titleTextView = (TextView) convertView
					.findViewById(R.id.tv_title);
			holder.distanceTextView = (TextView) convertView
					.findViewById(R.id.tv_distance);
			holder.areaTextView = (TextView) convertView
					.findViewById(R.id.tv_area);

			convertView.setTag(holder);

		} else {
			holder = (ShopViewHolder) convertView.getTag();

		}

		holder.titleTextView.setText(poiInfo.title);
		// The area line joins the district, one space, the shop type name, two spaces, the
		// localized connector label, a colon and the contact person.
		holder.areaTextView
				.setText(poiInfo.district
						+ " "
						+ ShopManager.getShopTypeName(service_type)
						+ "  "
						+ StringUtils
								.getString(R.string.connector)
								+ ":"
								+ connect_person);
		// The distance is shown as the raw number followed by the localized meter label, so a
		// distance of 350 shows as "350" with that label appended.
		holder.distanceTextView.setText(poiInfo.distance
				+ StringUtils.getString(R.string.meter));

		// The picture address is built from the POI uid, so each shop maps to one main image file
		// named after its uid.
		final String uri = "http://203.0.113.10/res?"
				+ "f=shopmain/shop_main_"+poiInfo.uid+".JPEG";

		UIUtils.displayImage(holder.imgImageView, uri, 2);

		return convertView;
	}

	private View getUserView(int position, View convertView, ViewGroup parent) {
		final CloudPoiInfo poiInfo = datas.get(position);
		// Unlike shops, the head image address is taken directly from the POI's head_uri field
		// rather than built from the uid.
		String uri = PoiManager.getCloudPoiInfo("head_uri", poiInfo);

		// The sex field is parsed to an int, with 0 passed as the fallback argument.
		int sex = StringUtils.intValue(
				PoiManager.getCloudPoiInfo("sex", poiInfo),
				0);

		 UserViewHolder holder;

		if (convertView == null) {
			holder = new UserViewHolder();
			convertView = View.inflate(context, R.layout.item_nearby_person,
					null);

			 holder.imgImageView = (ImageView) convertView
					.findViewById(R.id.iv_img);
			 holder.selectImageView = (ImageView) convertView
					.findViewById(R.id.select_imageView);

			holder.sexImageView = (ImageView) convertView
					.findViewById(R.id.sex_iv_img);

			holder.titleTextView = (TextView) convertView
					.findViewById(R.id.tv_title);

			holder.distanceTextView = (TextView) convertView
					.findViewById(R.id.tv_distance);

			convertView.setTag(holder);

		} else {
			holder = (UserViewHolder) convertView.getTag();

		}

		holder.titleTextView.setText(poiInfo.title);

		// Only 0 selects the female icon; any other value, such as 1 or 2, selects the male one.
		// An icon is set in both branches, so a recycled row never keeps a stale icon.
		if (sex == 0) {
			holder.sexImageView.setImageResource(R.drawable.ic_female);
		} else {
			holder.sexImageView.setImageResource(R.drawable.ic_male);
		}

		holder.distanceTextView.setText(poiInfo.distance
				+ StringUtils.getString(R.string.meter));
		// 网络图片
		UIUtils.displayImage(holder.imgImageView, uri, 3);

		return convertView;
	}

	class UserViewHolder {
		// 头像
		ImageView imgImageView;
		ImageView selectImageView;
		// 性别
		ImageView sexImageView;

		// 名字
		TextView titleTextView;

		TextView commentCountTextView;

		// 离我多少米
		TextView distanceTextView;

	}

	class ShopViewHolder {
		ImageView imgImageView;

		ImageView selectImageView;

		TextView titleTextView;
		TextView areaTextView;

		// 离我多少米
		TextView distanceTextView;

	}
}
