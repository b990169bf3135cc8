/*
 * Shows a pull-to-refresh staggered grid of products for one of four product types, which the user
 * picks from a radio group. refresh() starts again at page 1 and replaces the list, and pulling up
 * fetches the next page and appends it. Both paths go through getProductList, and processData
 * parses each reply. processData then updates the shared productList and the adapter, and it sets
 * whether pulling up is allowed. saveState and resetScrollPos keep the grid's scroll position
 * between those two calls.
 */
package com.evvaria.type;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.etsy.android.grid.StaggeredGridView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.evvaria.R;
import com.evvaria.adapter.ProductAdapter;
import com.evvaria.base.BasePage;
import com.evvaria.bean.Product;
import com.evvaria.bean.list.ProductList;
import com.evvaria.home.ProductManager;
import com.evvaria.utils.CommonUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class TypePage extends BasePage implements AdapterView.OnItemClickListener {

	@ViewInject(R.id.product_gv)
	private PullToRefreshStaggeredGridView ptrGv;

	@ViewInject(R.id.loading_view)
	private View loadingView;
	@ViewInject(R.id.type_radio)
	public RadioGroup typeRg;

	private ArrayList<Product> productList = new ArrayList<Product>();
	private StaggeredGridView gv;
	private ProductAdapter adapter;

	/**
	 * Starts on the oil button to match curType, so the listener skips initData's check() of this
	 * same id.
	 */
	private int curCheckID = R.id.youhua_rb;
	private int curType = ProductManager.PRODUCT_TYPE_OIL;
	boolean isNextPage = false;
	/**
	 * Read only by the pull-up URL; refresh() puts its own literal 10 in the first-page URL.
	 */
	private int pageCount = 10;// 每页数量默认为10
	private int pageNum;

	/**
	 * Holds the grid's saved instance state; it stays null until saveState runs, and
	 * resetScrollPos does nothing before then.
	 */
	Parcelable state = null;

	public TypePage(Context context) {
		super(context);
	}

	@Override
	protected View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.page_type, null);
		ViewUtils.inject(this, view);
		initTitleBar(view);
		titleTv.setText(R.string.type);
		initRadiGroup();
		initGridView();
		return view;
	}

	private void initRadiGroup() {
		typeRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Picking the current button again does nothing. An id not in the switch keeps the
				// old curType, but it is still recorded and still causes a refresh.
				if (curCheckID != checkedId) {

					switch (checkedId) {
					case R.id.youhua_rb:
						curType = ProductManager.PRODUCT_TYPE_OIL;
						break;
					case R.id.guohua_rb:
						curType = ProductManager.PRODUCT_TYPE_CHINESE;
						break;
					case R.id.shufa_rb:
						curType = ProductManager.PRODUCT_TYPE_WRITE;
						break;
					case R.id.other_rb:
						curType = ProductManager.PRODUCT_TYPE_OTHER;
						break;
					default:
						break;
					}
					curCheckID = checkedId;
					refresh();
				}
			}
		});
	}

	/**
	 * 初始化gv
	 */
	private void initGridView() {
		setLastUpdateTime();
		ptrGv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StaggeredGridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<StaggeredGridView> refreshView) {
				refresh();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<StaggeredGridView> refreshView) {
				// Counts up before the request, so after the first page the next pull asks for
				// page 2; a failed pull takes it back, so the next one asks the same page.
				pageNum++;
				String url = "http://203.0.113.81/main?reqType=4&type="
						+ curType + "&pageCount=" + pageCount + "&pageNum="
						+ pageNum;
				getProductList(url, false);
			}
		});
		// gv is set here, during view setup, before any request can answer; processData's
		// setAdapter and the state methods rely on it.
		gv = ptrGv.getRefreshableView();
		gv.setOnItemClickListener(this);
	}

	@Override
	public void initData() {
		refresh();
		typeRg.check(curCheckID);
	}

	@Override
	protected void processClick(View v) {

	}

	@Override
	public void refresh() {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
		// Reset to 1 so that the next pull-up counts up to 2.
		pageNum = 1;
		String url = "http://203.0.113.81/main?reqType=4&type=" + curType
				+ "&pageCount=10&pageNum=" + 1;
		getProductList(url, true);
	}

	/**
	 * 加载完成
	 */
	private void onLoaded() {
		if (loadingView != null) {
			loadingView.setVisibility(View.INVISIBLE);
		}
		ptrGv.onRefreshComplete();
	}

	/**
	 * 获取作品列表
	 */
	private void getProductList(String loadUrl, final boolean isRefresh) {
		loadData(HttpRequest.HttpMethod.GET, loadUrl, null, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				processData(isRefresh, info.result);
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				// Only page loads roll back, because a refresh has already set pageNum to 1.
				if (!isRefresh) {
					pageNum--;
				}
				onLoaded();
			}

		});

	}

	/**
	 * 网络数据返回，处理数据
	 */
	private void processData(boolean isRefresh, String result) {
		ProductList list;
		try {
			JSONObject json = new JSONObject(result);
			// A missing or non-boolean flag throws here, and the whole reply is dropped before the
			// list changes; the loading still ends.
			isNextPage = json.getBoolean("isNextPage");
			Gson gson = new Gson();
			list = gson.fromJson(result, ProductList.class);
		} catch (Exception e) {
			e.printStackTrace();
			if (!isRefresh) {
				pageNum--;
			}
			onLoaded();
			return;
		}
		// Set only after a reply parses; a failed request or a bad reply leaves it unchanged.
		isLoadSuccess = true;
		// A refresh replaces the list. A page load appends, so page 2's items follow page 1's.
		if (isRefresh) {
			productList.clear();
		}
		productList.addAll(list.productList);
		// The adapter is made on the first good reply and wraps this same productList object, so
		// later replies only need notifyDataSetChanged.
		if (adapter == null) {
			adapter = new ProductAdapter(mContext, productList, false);
			gv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		onLoaded();
		// Pulling up is turned on only while the server reports another page, so no request goes
		// past the last page.
		if (isNextPage) {
			ptrGv.setMode(PullToRefreshBase.Mode.BOTH);// 设置刷新模式
		} else {
			ptrGv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);// 设置刷新模式
		}
		setLastUpdateTime();
	}

	/**
	 * 设置刷新时间
	 */
	private void setLastUpdateTime() {
		// Also called at setup, so the label shows a time before the first load.
		String text = CommonUtil.getStringDate();
		ptrGv.setLastUpdatedLabel(text);
	}

	public void resetScrollPos() {
		if (state != null) {
			gv.onRestoreInstanceState(state);
		}
	}
	
	public void saveState() {
		state = gv.onSaveInstanceState();
	}

	@Override
	public void onItemClick(AdapterView<?> adpterView, View view, int position,
			long id) {
		// Passes the clicked position along with the same list the adapter displays.
		showProduct(position, productList);
	}

}
