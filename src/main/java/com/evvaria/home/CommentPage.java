/*
 * Shows a product's comments and four rating bars inside the product detail screen, and reloads
 * them from the server after a reply or a delete. initData and refresh both go through
 * refreshData, whose GET response is handled by processRatingData. That method parses the rating,
 * total count and comment list, refills the shared commentList, and updates the adapter, title,
 * bars and tip text. After the next layout pass it sends the list's measured height to the handler
 * given to the constructor. initData uses the views that initView injects, so initView must have
 * run first.
 */
package com.evvaria.home;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.evvaria.R;
import com.evvaria.adapter.CommentAdapter;
import com.evvaria.base.BasePage;
import com.evvaria.bean.Comment;
import com.evvaria.bean.Product;
import com.evvaria.bean.Rating;
import com.evvaria.bean.list.CommentList;
import com.evvaria.comment.CommentListActivity;
import com.evvaria.comment.CommentManager;
import com.evvaria.utils.HttpUtil;
import com.evvaria.utils.JsonHelper;
import com.evvaria.utils.StringUtils;
import com.evvaria.view.NoScrollListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class CommentPage extends BasePage {
	
	@ViewInject(R.id.comment_lv)
	private NoScrollListView listView;
	
	private CommentAdapter adapter;
	
	private Product product = null;
	
	/**
	 * Owned by this page and handed to CommentAdapter; positions from list clicks and context-menu
	 * group ids index into it, so it must match what the adapter shows.
	 */
	private ArrayList<Comment> commentList = new ArrayList<Comment>();
	
	@ViewInject(R.id.commentTips_TextView)
	private TextView commentTipsTextView;

	@ViewInject(R.id.artistry_ratingBar)
	private RatingBar artistryBar;
	
	@ViewInject(R.id.original_ratingBar)
	private RatingBar originalBar;
	
	@ViewInject(R.id.priceAccept_ratingBar)
	private RatingBar priceAcceptBar;
	
	@ViewInject(R.id.composite_ratingBar)
	private RatingBar compositeBar;
	
	@ViewInject(R.id.commentTitle_TextView)
	private TextView commentTitleTextView;
	

	
	@ViewInject(R.id.view_all_bar)
	private RelativeLayout viewallLay;

	
	/**
	 * Supplied by the owner of this page; after each successful load it receives a GET_PAGE_HEIGHT
	 * message with the list height in arg1.
	 */
	Handler handler;
	//处理数据
	@SuppressLint("HandlerLeak")
	Handler refreshHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				refreshData();
				break;
			}
		}
		
	};
	private Context mContext;
	View view;

	@ViewInject(R.id.artistry_lay)
	private RelativeLayout artistryLay;
	@ViewInject(R.id.original_lay)
	private RelativeLayout originalLay;
	@ViewInject(R.id.priceAccept_lay)
	private RelativeLayout priceAcceptLay;
	@ViewInject(R.id.composite_lay)
	private RelativeLayout compositeLay;
	
	/**
	 * Read once from the product in the constructor; a value of 2 makes initData hide all four
	 * rating rows.
	 */
	private int uploadType;
	/**
	 * product must be non-null, because its upload type is read here.
	 */
	public CommentPage(Context context,Product product,Handler handler) {
		super(context);
		mContext=context;
		this.product=product;
		uploadType=product.getUploadType();
		this.handler=handler;
	}

	@SuppressLint("InflateParams")
	@Override
	protected View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.page_detail_comment, null);
		
		ViewUtils.inject(this, view);
		
		// A transparent selector removes the highlight on pressed rows.
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		this.listView
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adpterView, View v,
					int position, long id) {

				//跳转回复评论页面
				CommentManager.doReply(commentList.get(position),
						refreshHandler, product, mContext);

			}
		});
		this.listView
		.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent,
					View v, int position, long id) {
				Comment comment = commentList.get(position);
				CommentManager.addItemLongClick(listView,position,comment);
				// Returning false leaves the long click unconsumed, so the list may still open a
				// context menu, whose choice arrives in onItemSelected.
				return false;
			}
		});
		listView.setFocusable(false);
		
		viewallLay.setOnClickListener(this);
		return view;
	}
	/**
	 * The menu item's group id is the comment's position in commentList. Item 0 copies the comment
	 * text, decoded by StringUtils.unicodeToString, to the clipboard. Item 1 passes the comment id
	 * and refreshHandler to CommentManager.deleteComment.
	 */
	public void onItemSelected(MenuItem item){
		Comment comment=this.commentList.get(item.getGroupId());
		 switch(item.getItemId()){
		 case 0:
			ClipboardManager clip= (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
			clip.setText(StringUtils.unicodeToString(comment.getComment()));
			 break;
		 case 1:
			CommentManager.deleteComment(comment.getId(),refreshHandler);
			 break;
		 }
	}
	
	
	@Override
	public void initData() {
		refreshData();
		if(uploadType==2){
			artistryLay.setVisibility(View.GONE);
			originalLay.setVisibility(View.GONE);
			priceAcceptLay.setVisibility(View.GONE);
			compositeLay.setVisibility(View.GONE);
		}
	}

	/**
	 * Each call requests the product's full comment set and is handled as a refresh, so the
	 * existing comments are replaced rather than appended.
	 */
	private void refreshData(){
		String loadUrl="http://203.0.113.1/main?reqType=8&productID="+product.getId();
		getData(loadUrl, true);
	}
	/**
	 * onFailure is empty, so the page keeps its previous contents and isLoadSuccess stays
	 * unchanged.
	 */
	private void getData(String loadUrl,final boolean isRefresh) {
		HttpUtil.loadData(HttpRequest.HttpMethod.GET, loadUrl, null,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						processRatingData(result,isRefresh);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						
					}
				});
	}
	/**
	 * Expects a JSON object with a rating string, an integer count and a comment array that Gson
	 * maps into CommentList. Any parse error is printed and the method returns before any view
	 * changes. Example: count 12 with three comments gives the moComment text followed by "(12)"
	 * and a list of three rows.
	 */
	public void processRatingData(String result,boolean isRefresh){
		int count;
		Rating rating;
		CommentList list;
		try {
			JSONObject jsonObject = new JSONObject(result);
			String ratingStr = jsonObject.getString("rating");
			count=jsonObject.getInt("count");
			rating = new Rating();
			JsonHelper.toJavaBean(rating, ratingStr);
			Gson gson=new Gson();
			list=gson.fromJson(result, CommentList.class);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if(isRefresh){
			commentList.clear();
		}
		
		if(list!=null&&list.commentList!=null){
			commentList.addAll(list.commentList);
		}
		// The adapter is built once, over the same commentList, on the first successful load;
		// later loads only notify it.
		if (adapter == null) {
			adapter = new CommentAdapter(mContext, commentList);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		String title=StringUtils.getString(R.string.moComment);
		title+="("+count+")";
		commentTitleTextView.setText(title);
		if (rating != null) {
			artistryBar.setRating(rating.getArtistry());
			originalBar.setRating(rating.getOriginal());
			priceAcceptBar.setRating(rating.getPriceAccept());
			compositeBar.setRating(rating.getComposite());
		}
		// An empty list shows the tip text and hides the view-all bar.
		if(commentList.size() > 0){
			viewallLay.setVisibility(View.VISIBLE);
			commentTipsTextView.setVisibility(View.GONE);
		}else{
			viewallLay.setVisibility(View.GONE);
			commentTipsTextView.setVisibility(View.VISIBLE);
		}
		// Set only after a successful parse.
		isLoadSuccess=true;
		
		//通知Product加载完毕，传递view高度
		ViewTreeObserver vto = this.listView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself, so each load sends the height once.
				CommentPage.this.listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// Read inside the layout callback so the height includes the rows just added.
				int height = CommentPage.this.listView.getHeight();
				Message msg=Message.obtain();
				msg.arg1=height;
				msg.what=ProductDetailActivity.GET_PAGE_HEIGHT;
				handler.sendMessage(msg);
			}
		});
	}

	@Override
	protected void processClick(View v) {
	}

	@Override
	public void refresh() {
		refreshData();
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.view_all_bar:
				Intent intent = new Intent(mContext,CommentListActivity.class);
				intent.putExtra("product", product);
				mContext.startActivity(intent);
				break;
		}
	}

}
