/*
 * Service type filter: five codes paired with five string resources. Row 0, code "-1", is checked
 * at start.
 */
package com.evvaria.discovery;

import android.content.Context;

import com.evvaria.R;

/**
 * 附近服务的服务类型筛选: 全部("-1") 或四种服务类型之一("0".."3")
 */
public class ViewServiceType extends FilterListView {

	public ViewServiceType(Context context) {
		super(context, new String[] { "-1", "0", "1", "2", "3" }, new String[] { context.getString(R.string.all_service_type),
				context.getString(R.string.service_type1), context.getString(R.string.service_type2),
				context.getString(R.string.service_type3), context.getString(R.string.service_type4) }, 0);
	}
}
