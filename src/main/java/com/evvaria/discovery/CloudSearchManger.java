/*
 * Integer codes for the two search modes: nearby users and shops.
 */
package com.evvaria.discovery;

public class CloudSearchManger {

	public static final int SEARCH_TYPE_USER = 0x01;//周边搜索
	public static final int SEARCH_TYPE_SHOP = 0x02;//商家搜索
	
}
