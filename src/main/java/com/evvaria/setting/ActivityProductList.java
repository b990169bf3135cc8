/*
 * Shows a paged, pull-to-refresh list of one user's products and lets the owner bulk-delete them.
 * onCreate picks the user, which is the logged-in one or a User passed in the intent, and a passed
 * User also makes the list read-only; it then wires the list and loads page 1. getProductList
 * builds the paged request and sendRequest runs it, after which processData or the failure path
 * updates productList, the adapter and the pull states. pageNum, productList and isNextPage are
 * shared by every load, so a failed load must undo its page step. Deletion runs from a long-press
 * into a multi-choice action mode that marks Product.isSelected, then a confirm dialog, then local
 * removal plus one server request per product.
 */
package com.evvaria.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evvaria.R;
import com.evvaria.StatActivity;
import com.evvaria.adapter.MyProductAdatper;
import com.evvaria.bean.Product;
import com.evvaria.bean.User;
import com.evvaria.bean.list.ProductList;
import com.evvaria.home.ProductDetailActivity;
import com.evvaria.login.LoginManager;
import com.evvaria.upload.ActivityEditProduct;
import com.evvaria.utils.CommonUtil;
import com.evvaria.utils.HttpUtil;
import com.evvaria.utils.StringUtils;
import com.evvaria.view.pullrefreshview.PullToRefreshBase;
import com.evvaria.view.pullrefreshview.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 描述:我的宝贝的管理类，用户的宝贝的管理类
 */
public class ActivityProductList extends StatActivity implements
		View.OnClickListener, AdapterView.OnItemLongClickListener {

	private MyProductAdatper adapter;
	private ImageView backBtn;
	private PullToRefreshListView ptrLv;
	private View loadingView;
	
	private TextView titleTv;
	
	/**
	 * Held while the multi-choice action bar is open so the delete confirmation can close it; null
	 * otherwise.
	 */
	ActionMode mActionMode;

	Context mContext;
	/**
	 * Copied from the isNextPage field of the last parsed response; it decides whether scroll
	 * loading stays enabled.
	 */
	boolean isNextPage = false;
	// 商品的列表
	ArrayList<Product> productList = new ArrayList<Product>();

	int pageCount = 10; // 每一页的数量
	int pageNum = 1; // 第几页，默认加载第一页
	/**
	 * Starts as the logged-in user's id; initWithUser replaces it with the passed user's id, and
	 * every page request uses it.
	 */
	int userID ;// 用户的id
	
	User user = null; // 浏览时点击用户时，传入的内容
	boolean isFromUser = false;// 是否是从浏览时点击了某用户传递而来

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myproduct_list);

		mContext = getApplicationContext();
		userID = LoginManager.getInstance().getUser().getId();
		titleTv = (TextView) findViewById(R.id.title_tv);
		// Must run before initListView, because isFromUser decides there whether long-press
		// deletion is wired.
		initWithUser();
		backBtn = (ImageView) findViewById(R.id.back_btn_image);
		backBtn.setOnClickListener(this);
		loadingView = findViewById(R.id.loading_view);
		
		initListView();
		initData();
	}
	
	private void initWithUser() {
		// A User extra means someone else's products are being browsed: the title follows
		// getSex(), where 1 picks the his-products string, and editing and deleting are turned
		// off.
		user = (User) getIntent().getSerializableExtra("user");
		if (user != null) {
			userID = user.getId();
			if (user.getSex()==1) {
				titleTv.setText(StringUtils.getString(R.string.his_product));
			}else{
				titleTv.setText(StringUtils.getString(R.string.her_product));
			}
			isFromUser = true;
		}
	}
	
	public void initListView() {
		// 初始化下拉刷新
		ptrLv = (PullToRefreshListView) findViewById(R.id.refresh_lv);
		// Pull-up loading is off; the next page loads when the list is scrolled to its end, which
		// calls onPullUpToRefresh.
		ptrLv.setPullLoadEnabled(false);
		ptrLv.setScrollLoadEnabled(true);
		
		if (!isFromUser) { // 给商品列表添加长按删除功能
			ptrLv.getRefreshableView().setOnItemLongClickListener(this);
		}
		
		ptrLv.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adpterView,
							View view, int position, long id) {
						handleProductItemClick(adpterView, view, position, id);
					}
				});

		setLastUpdateTime();
		ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getProductList(true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getProductList(false);
			}
		});
	}

	/**
	 * 点击ListView的某一项的操作<br>
	 * 
	 * @param adpterView
	 * @param view
	 * @param position
	 * @param id
	 */
	private void handleProductItemClick(AdapterView<?> adpterView, View view,
			int position, long id) {
		// position indexes productList directly, so the adapter rows must match productList one to
		// one with no header rows.
		Product product = productList.get(position);
		if (product != null) {
			Intent intent ;
			if (!isFromUser) {
				intent = new Intent(this, ActivityEditProduct.class);
			}else{ 
				// 从某用户进入，只查看商品详情
				intent = new Intent(this, ProductDetailActivity.class);
			}
			intent.putExtra("product", product);
			startActivity(intent);
		}
	}

	public void initData() {
		getProductList(true);
	}

	/***
	 * 获取商品列表
	 * 
	 * @param isRefresh
	 *            是否是刷新状态
	 * 
	 */
	private void getProductList(boolean isRefresh) {
		// Example: with pages 1 and 2 loaded, pageNum is 2; scrolling on requests page 3, and a
		// refresh resets it to 1.
		if (isRefresh) {
			pageNum = 1;
		} else {
			pageNum++;
		}
		String loadUrl = "http://203.0.113.1/main?reqType=11&userID=" + userID + "&uploadType=-1&pageCount=" + pageCount
				+ "&pageNum=" + pageNum;
		sendRequest(loadUrl, isRefresh);
	}

	/**
	 * <br>
	 * 功能简述:向服务器发送请求，获取当前页面的信息 <br>
	 * 
	 * @param loadUrl
	 *            网络请求连接 <br>
	 * @param isRefresh
	 *            是否是刷新状态 <br>
	 */
	private void sendRequest(String loadUrl, final boolean isRefresh) {

		HttpUtil.loadData(HttpRequest.HttpMethod.GET, loadUrl, null,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						processData(isRefresh, result);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// 加载更多失败时退回页码，下次重新请求这一页
						if (!isRefresh) {
							pageNum--;
						}
						onLoaded();
					}
				});
	}

	/**
	 * 功能简述:解析Json数据，并更新UI <br>
	 * 
	 * @param isRefresh
	 *            是否是刷新状态 <br>
	 * @param result
	 *            服务器返回的数据 <br>
	 */
	private void processData(boolean isRefresh, String result) {
		ProductList productListBean;
		try {
			JSONObject newJsonObject = new JSONObject(result);
			// getBoolean throws when the key is missing, which sends such a response down the same
			// rollback path as malformed JSON.
			isNextPage = newJsonObject.getBoolean("isNextPage");
			Gson gson = new Gson();
			productListBean = gson.fromJson(result, ProductList.class);
		} catch (Exception e) {
			e.printStackTrace();
			// Example: load-more raised pageNum from 2 to 3; a parse failure drops it back to 2,
			// so the next scroll asks for page 3 again.
			if (!isRefresh) {
				pageNum--;
			}
			onLoaded();
			return;
		}

		// 如果是刷新状态，把之前的商品集合清空，否则为加载更多，不清空之前的集合
		if (isRefresh) {
			productList.clear();
		}

		productList.addAll(productListBean.productList);

		if (adapter == null) {
			// The adapter is built once around this same productList object, so later clear and
			// addAll calls show up through notifyDataSetChanged alone.
			adapter = new MyProductAdatper(mContext, productList);
			ptrLv.getRefreshableView().setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

		onLoaded();
		
		// Tells the list whether scrolling to the end may trigger another page.
		if (!isNextPage) {
			ptrLv.setHasMoreData(false);
		} else {
			ptrLv.setHasMoreData(true);
		}
		setLastUpdateTime();
	}

	/**
	 * <br>
	 * 功能简述:加载完成后处理函数 <br>
	 */
	private void onLoaded() {
		// Runs after every success or failure; both completions are called because the caller does
		// not track which direction started the load.
		if (loadingView != null) {
			loadingView.setVisibility(View.INVISIBLE);
		}
		ptrLv.onPullDownRefreshComplete();
		ptrLv.onPullUpRefreshComplete();
	}

	/**
	 * <br>
	 * 功能简述:设置显示刷新时刻 <br>
	 */
	private void setLastUpdateTime() {
		String text = CommonUtil.getStringDate();
		ptrLv.setLastUpdatedLabel(text);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.back_btn_image:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The long press switches the list into modal multi-choice mode and checks the pressed
		// row, which opens the action mode through onCreateActionMode and reports the row to
		// onItemCheckedStateChanged; returning true keeps a normal click from also firing.
		ptrLv.getRefreshableView().setChoiceMode(
				AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
		ptrLv.getRefreshableView().setMultiChoiceModeListener(
				mMutilChoiceListener);
		ptrLv.getRefreshableView().setItemChecked(position, true);
		return true;
	}

	private final AbsListView.MultiChoiceModeListener mMutilChoiceListener = new AbsListView.MultiChoiceModeListener() {
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case R.id.menu_delete:
				deleteProduct();
				break;
			case R.id.menu_selectall:
				// Select-all toggles mIsSelectAll and writes it into every Product's isSelected
				// flag, which is what deleteProduct reads; the menu title flips between select all
				// and deselect all.
				if (mIsSelectAll) {
					item.setTitle("全选");
					mIsSelectAll = false;
				} else {
					item.setTitle("取消全选");
					mIsSelectAll = true;
				}

				for (int i = 0; i < productList.size(); i++) {
					productList.get(i).setIsSelected(mIsSelectAll);
				}
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			return true;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mActionMode = mode;
			getMenuInflater().inflate(R.menu.menu_list_delete, menu);
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			mActionMode = null;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false reports that the menu was not changed.
			return false;
		}

		@Override
		public void onItemCheckedStateChanged(ActionMode mode, int position,
				long id, boolean checked) {
			// Mirrors the list's checked state into the product so deleteProduct can find the
			// selection.
			productList.get(position).setIsSelected(checked);
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Remembers the select-all toggle between taps of the select-all item; it starts false.
	 */
	boolean mIsSelectAll = false;

	private void deleteProduct() {
		// The button built with the cancel string only dismisses; the one built with the ok string
		// performs the deletion.
		new AlertDialog.Builder(this)
				.setTitle(StringUtils.getString(R.string.delete_tips))
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton(StringUtils.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setNegativeButton(StringUtils.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// Walks from the end so that remove(i) only shifts rows already
								// visited; example: with rows 1 and 3 selected out of 0 to 3, row
								// 3 goes first and index 1 still points at the right product.
								for (int i = productList.size() - 1; i > -1; i--) {
									boolean isDelete = productList.get(i)
											.getIsSelected();
									if (isDelete) {

										Product product = productList.get(i);
										if (product != null) {
											// Each selected product gets its own request, and it
											// is removed locally right away without waiting for
											// the server.
											postDelete(product.getId());
										}

										productList.remove(i);
									}
								}
								adapter.notifyDataSetChanged();
								// Closing the action mode leaves multi-choice mode and makes
								// onDestroyActionMode clear mActionMode.
								mActionMode.finish();
							}
						}).show();
	}

	/**<br>
	* 功能简述: 提交删除<br>
	* @param productID<br>
	*/
	private void postDelete(int productID) {
		// One request per product id; success needs no handling because the row is already gone
		// locally.
		String url = "http://203.0.113.1/main?reqType=12&productID=" + productID;

		HttpUtil.loadData(HttpRequest.HttpMethod.GET, url, null,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// 删除失败: 重新加载，显示服务器上仍有的宝贝
						getProductList(true);
					}
				});
	}
}
