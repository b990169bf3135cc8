/*
 * Binds works to the cells of a waterfall list. A ViewHolder in each cell's tag keeps the picture,
 * name, price and type views, and each bind fills them from the Product at that position. The
 * showType flag is fixed for the adapter's life and controls whether the type view is shown and
 * filled, with the name taken from ProductManager.getTypeName.
 */
package com.evvaria.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaria.R;
import com.evvaria.bean.Product;
import com.evvaria.home.ProductManager;
import com.evvaria.utils.UIUtils;

import java.util.ArrayList;

/**
 * 作品瀑布流Adapter: picture, name and price of each work. showType adds the work's type: search
 * results mix types, while the type page lists one type only.
 */
public class ProductAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Product> datas;
	private boolean showType;

	public ProductAdapter(Context context, ArrayList<Product> datas, boolean showType) {
		this.context = context;
		this.datas = datas;
		this.showType = showType;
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_product, null);
			holder.productImg = (ImageView) convertView.findViewById(R.id.product_img);
			holder.nameTv = (TextView) convertView.findViewById(R.id.product_name_tv);
			holder.priceTv = (TextView) convertView.findViewById(R.id.price_tv);
			holder.typeTv = (TextView) convertView.findViewById(R.id.type_tv);
			// Visibility is set only when a cell is inflated. This holds because showType never
			// changes after construction, so every recycled cell already has the right state.
			holder.typeTv.setVisibility(showType ? View.VISIBLE : View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Product product = datas.get(position);
		UIUtils.displayImage(holder.productImg, "http://203.0.113.1/res?f=" + product.getHomeImg(), 1);
		holder.nameTv.setText(product.getProductName());
		holder.priceTv.setText("¥" + product.getPrice());
		// With showType false, the type view stays hidden and unfilled, and getTypeName is never
		// called.
		if (showType) {
			holder.typeTv.setText(ProductManager.getTypeName(product.getType()));
		}
		return convertView;
	}

	class ViewHolder {
		ImageView productImg;
		TextView nameTv;
		TextView priceTv;
		TextView typeTv;
	}
}
