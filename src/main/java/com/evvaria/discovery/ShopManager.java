/*
 * Lazily created single holder for the cloud POI results, with lookup of one entry by uid and a
 * mapping from shop type code to display name. setCloudPoiList stores the list it is given, and
 * getCloudPoiList returns that same object, so callers share one list.
 */
package com.evvaria.discovery;

import com.baidu.mapapi.cloud.CloudPoiInfo;
import com.evvaria.R;
import com.evvaria.utils.StringUtils;

import java.util.ArrayList;

public class ShopManager {
	private static ShopManager shopManager;

	private ArrayList<CloudPoiInfo> cloudPoiList = new ArrayList<CloudPoiInfo>();

	public static ShopManager getInstance() {
		if (shopManager == null) {
			shopManager = new ShopManager();
		}
		return shopManager;
	}
	
	public ArrayList<CloudPoiInfo> getCloudPoiList() {
		return cloudPoiList;
	}

	/**
	 * 初始化数据
	 * @param cloudPoiList 数据源
	 */
	public void setCloudPoiList(ArrayList<CloudPoiInfo> cloudPoiList) {
		// Keeps the caller's reference, so later changes to that list are seen by lookups.
		this.cloudPoiList = cloudPoiList;
	}
	
	/**
	 * 根据ID获取商户信息
	 * @param shopID 商户ID
	 * @return 商户信息
	 */
	public CloudPoiInfo getpoiInfoByID(int shopID) {
		// Linear scan that returns the first entry whose uid matches; null when none match or the
		// list is empty.
		for (CloudPoiInfo info : cloudPoiList) {
			if (info.uid == shopID) {
				return info;
			}
		}
		return null;
	}
	/**
	 * 获取商家类型名称
	 */
	public static String getShopTypeName(int shopType){
		String shopTypeName;
		// Codes 0 to 3 map to four names; any other code, such as 7, falls back to the name for 0.
		switch (shopType) {
		case 0:
			shopTypeName = StringUtils.getString(R.string.service_type1);
			break;
		case 1:
			shopTypeName = StringUtils.getString(R.string.service_type2);
			break;
		case 2:
			shopTypeName = StringUtils.getString(R.string.service_type3);
			break;
		case 3:
			shopTypeName = StringUtils.getString(R.string.service_type4);
			break;

		default:
			shopTypeName = StringUtils.getString(R.string.service_type1);
			break;
		}
		return shopTypeName;
	}
}
