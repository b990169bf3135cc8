/*
 * Binds a list of SpecialProduct entries to item_special_product rows, each showing its
 * description and an optional recommendation image that is rescaled to the screen width once
 * loaded. When specialType is 1 the row also shows a 1-based index, the title, the product's like
 * count and a button opening ProductDetailActivity for that product; any other value hides those
 * four views.
 */
package com.evvaria.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.evvaria.R;
import com.evvaria.bean.Product;
import com.evvaria.bean.SpecialProduct;
import com.evvaria.home.ProductDetailActivity;
import com.evvaria.utils.CommonUtil;
import com.evvaria.utils.UIUtils;

import java.util.ArrayList;

/**
 * 商品专辑Adapter
 */
public class SpecialProductAdatper extends BaseAdapter {
	private Context context;
	private ArrayList<SpecialProduct> datas;
	/**
	 * Set once by the constructor; only the value 1 enables index, title, like count and detail
	 * button.
	 */
	int specialType = 1;
	public SpecialProductAdatper(Context context,
			ArrayList<SpecialProduct> datas ,int specialType) {
		this.context = context;
		this.datas = datas;
		this.specialType = specialType;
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
		ViewHolder holder = null;
		SpecialProduct specialProduct = datas.get(position);
		// Final so the click listener created below captures this row's product; the listener is
		// replaced on each bind, so a recycled row opens its current product.
		final Product product = specialProduct.getProduct();
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_special_product,
					null);

			holder.indexTv = (TextView) convertView.findViewById(R.id.tv_index);
			holder.titleTv = (TextView) convertView
					.findViewById(R.id.tv_title);
			holder.descTv = (TextView) convertView
					.findViewById(R.id.tv_desc);

			holder.commendImg = (ImageView) convertView
					.findViewById(R.id.img_commend);
			
			holder.likeCountTv = (TextView) convertView
					.findViewById(R.id.tv_like_count);
			holder.productDetailBtn = (Button) convertView
					.findViewById(R.id.tv_product_detail);
			
			convertView.setTag(holder);

		} else {
			// A recycled row keeps the visibility left by its last bind, so every view below is
			// set again.
			holder = (ViewHolder) convertView.getTag();
		}

		// Converts to a 1-based label: position 0 shows "1".
		holder.indexTv.setText((position + 1)+"");
		holder.titleTv.setText(specialProduct.getProductName());
		holder.descTv.setText(specialProduct.getProductDesc());

		String commendImgUrl = specialProduct.getCommendImg();
		// getCommendImg must not return null here; an empty string hides the image, any other
		// value is appended to the resource URL and loaded.
		if (commendImgUrl.equals("")) {
			holder.commendImg.setVisibility(View.GONE);
		} else {
			holder.commendImg.setVisibility(View.VISIBLE);
			UIUtils.displayImage(holder.commendImg, "http://203.0.113.10/res?f="+commendImgUrl,1,new SimpleImageLoadingListener(){
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					ImageView imageView = (ImageView)view;
					// Replaces the loaded bitmap with a copy scaled to fit the row width.
					displayScaledToWidth(imageView, loadedImage);
				}
			});
		}
			if (specialType==1) {
				holder.productDetailBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(context, ProductDetailActivity.class);
						intent.putExtra("product", product);
						context.startActivity(intent);
					}
				});
				holder.likeCountTv.setText(product.getLikeCount()+"人喜欢");
				
			} else {
				holder.indexTv.setVisibility(View.GONE);
				holder.titleTv.setVisibility(View.GONE);
				holder.productDetailBtn.setVisibility(View.GONE);
				holder.likeCountTv.setVisibility(View.GONE);
			}

		return convertView;
	}

	/**
	 * One Matrix shared by all scaling calls; displayScaledToWidth resets it before each use so no
	 * earlier scale carries over.
	 */
	Matrix matrix = new Matrix();
	/***
	 * 等比例加载图片.
	 * @param imageView
	 * @param bmp
	 */
	private void displayScaledToWidth(ImageView imageView,Bitmap bmp){
		// Null or zero-sized bitmaps stay as loaded, which also keeps bmpWidth from being zero in
		// the division below.
		if(bmp!=null&&bmp.getWidth()>0&&bmp.getHeight()>0){
			// Target width is the screen width minus 20 dp converted to pixels; a result of zero
			// or less leaves the image unchanged.
			float width = UIUtils.SCREEN_WIDHT-CommonUtil.dip2px(context, 20);
			if(width<=0){
				return;
			}
			float bmpWidth = bmp.getWidth();
		 	// One factor for both axes keeps the aspect ratio: with a target of 1020 px and a 510
		 	// x 300 bitmap, scale is 2.0 and the result is 1020 x 600.
		 	float scale = width/bmpWidth;
		 	matrix.reset();
	        matrix.postScale(scale, scale);
	        // Filtering is on, and the scaled copy is a new bitmap set on the view in place of the
	        // loaded one.
	        Bitmap resizeBmp = Bitmap.createBitmap(bmp,0,0,bmp.getWidth(),
	        		bmp.getHeight(),matrix,true);
	        imageView.setImageBitmap(resizeBmp);
		}
	 }
	
	class ViewHolder {
		TextView indexTv;
		TextView titleTv;
		TextView descTv;
		ImageView commendImg;
		TextView likeCountTv;
		Button productDetailBtn;
	}

}
