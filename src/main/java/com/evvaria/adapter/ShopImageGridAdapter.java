/*
 * An EditImageGridAdapter fixed to editable, so its grid always ends with the add cell after the
 * album's pictures.
 */
package com.evvaria.adapter;

import android.content.Context;

import com.evvaria.bean.Image;

import java.util.ArrayList;

/**
 * 店铺相册Adapter: the album's pictures and, at position == size, the "add" cell.
 */
public class ShopImageGridAdapter extends EditImageGridAdapter {

	public ShopImageGridAdapter(Context context, ArrayList<Image> datas) {
		super(context, datas, true);
	}
}
