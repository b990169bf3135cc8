/*
 * Shows a paged, pull-to-refresh list of the logged-in user's orders, filtered by an order type
 * and a buyer/seller flag. initData and pull-down reload page 1 and replace the list, while scroll
 * loading requests the next page and appends it. pageNum is rolled back whenever a load fails.
 * Each reply is read once with JSONObject for isNextPage and once with Gson into OrderList. One
 * Handler is shared with OrderAdapter: it receives cancel and confirm-receive results plus the
 * confirm-dialog message and starts PayManager updates.
 */
package com.evvaria.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.evvaria.R;
import com.evvaria.adapter.OrderAdapter;
import com.evvaria.base.BasePage;
import com.evvaria.bean.Order;
import com.evvaria.bean.list.OrderList;
import com.evvaria.login.LoginManager;
import com.evvaria.utils.CommonUtil;
import com.evvaria.utils.StringUtils;
import com.evvaria.utils.UIUtils;
import com.evvaria.view.pullrefreshview.PullToRefreshBase;
import com.evvaria.view.pullrefreshview.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class PageOrderList extends BasePage {

	@ViewInject(R.id.refresh_lv)
	private PullToRefreshListView ptrLv;
	@ViewInject(R.id.loading_view)
	private View loadingView;
	private ListView lv;

	private OrderAdapter adapter;
	/**
	 * One-based page index that moves forward before each request and is restored on failure, so a
	 * retry asks for the same page.
	 */
	private int pageNum;

	/**
	 * The same list instance is handed to the adapter, so it is changed in place and followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<Order> orderList = new ArrayList<Order>();

	private int curType = -1;

	boolean isNextPage = false;

	private int pageCount = 10;

	/**
	 * Read once in the constructor, so a user must already be logged in when this page is built.
	 */
	int userID = 0;
	boolean isSeller = false;

	// 取消订单结果
	public static final int RESULT_CANCEL_ORDER = 1;
	// 确认收货结果
	public static final int RESULT_CONFIRM_RECEIVE = 2;

	public PageOrderList(Context context, int type, boolean isSeller) {
		super(context);
		curType = type;
		this.isSeller = isSeller;
		userID = LoginManager.getInstance().getUser().getId();
	}

	@SuppressLint("InflateParams")
	@Override
	protected View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.page_order_list, null);
		ViewUtils.inject(this, view);
		initListView();
		return view;
	}

	private void initListView() {

		// Pulling up is off, so onPullUpToRefresh is reached only through scroll loading.
		ptrLv.setPullLoadEnabled(false);
		ptrLv.setScrollLoadEnabled(true);

		setLastUpdateTime();

		ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getData(true);

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData(false);
			}
		});

		lv = ptrLv.getRefreshableView();

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// position indexes orderList directly, which relies on the list view having no
				// header rows.
				Order order = orderList.get(position);
				if (order != null) {
					Intent intent = new Intent(mContext,
							ActivityOrderDetail.class);
					intent.putExtra("order", order);
					intent.putExtra("isSeller", isSeller);
					mContext.startActivity(intent);
				}
			}
		});
	}

	// 获取订单列表
	@Override
	public void initData() {
		getData(true);
	}

	public void getData(boolean isRefresh) {

		if (isRefresh) {
			// Example: after pages 1 and 2 have loaded, a scroll load asks for page 3, and a
			// failed reply puts pageNum back to 2.
			pageNum = 1;
		} else {
			pageNum++;
		}

		sendRequest("http://203.0.113.10/main?reqType=61&type=" + curType
				+ "&userID=" + userID + "&isSeller=" + (isSeller ? 1 : 0)
				+ "&pageCount=" + pageCount + "&pageNum=" + pageNum, isRefresh);
	}

	private void sendRequest(String loadUrl, final boolean isRefresh) {
		loadData(HttpRequest.HttpMethod.GET, loadUrl, null, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> res) {
				processData(isRefresh, res.result);
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (!isRefresh)
					pageNum--;
				onLoaded();
			}
		});
	}

	private void processData(boolean isRefresh, String result) {
		OrderList orderResult = null;
		try {
			JSONObject json = new JSONObject(result);
			// isNextPage is read before the Gson parse; a missing key throws and takes the
			// rollback path, so nothing is appended.
			isNextPage = json.getBoolean("isNextPage");

			Gson gson = new Gson();
			orderResult = gson.fromJson(result, OrderList.class);

		} catch (Exception e) {
			e.printStackTrace();
			if (!isRefresh)
				pageNum--;
			onLoaded();
			return;
		}
		isLoadSuccess = true;

		if (isRefresh) {
			// The list is cleared only on refresh, so page 1 replaces the contents while later
			// pages add to them.
			orderList.clear();
		}

		orderList.addAll(orderResult.orderList);

		// The adapter is built lazily on the first successful load, sharing this list, this
		// handler and the seller flag.
		if (adapter == null) {
			adapter = new OrderAdapter(mContext, orderList, handler, isSeller);
			ptrLv.getRefreshableView().setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

		onLoaded();

		// Enables or disables further scroll loading exactly as isNextPage reports.
		if (!isNextPage) {
			ptrLv.setHasMoreData(false);
		} else {
			ptrLv.setHasMoreData(true);
		}

		setLastUpdateTime();

		isLoadSuccess = true;
	}

	/**
	 * 加载完成的回调
	 */
	private void onLoaded() {
		if (loadingView != null) {
			loadingView.setVisibility(View.INVISIBLE);
		}
		ptrLv.onPullDownRefreshComplete();
		ptrLv.onPullUpRefreshComplete();
	}

	/**
	 * 刷新最后更新时间
	 */
	private void setLastUpdateTime() {
		String text = CommonUtil.getStringDate();
		ptrLv.setLastUpdatedLabel(text);
	}

	@Override
	public void refresh() {
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RESULT_CANCEL_ORDER:

				// The result string is parsed as an int with a default of 0. A positive result
				// either removes the order whose ID is in arg2 (when arg1 is 1) or just redraws
				// the list.
				int res = StringUtils.intValue(msg.obj.toString(), 0);
				if (res > 0) {
					if (msg.arg1 == 1) {
						int id = msg.arg2;
						deleteOrder(id);
					} else {
						adapter.notifyDataSetChanged();
					}
				}

				break;

			case RESULT_CONFIRM_RECEIVE:
				int recRes = StringUtils.intValue(msg.obj.toString(), 0);
				if (recRes > 0) {
					// A confirmed receipt reloads from page 1 rather than editing the item in
					// place.
					getData(true);
				}
				break;
			case UIUtils.CONFIRM:
				
				// msg.obj is the Order chosen in the dialog. States 3 to 5 call postUpdate with 1
				// and 5, state 2 calls it with 0 and 4, and any other state does nothing.
				Order cancelOrder = (Order) msg.obj;
				if(cancelOrder.getOrderState()>=3 && cancelOrder.getOrderState()<=5){
					PayManager.postUpdate(1, cancelOrder,handler,5);
				}else if(cancelOrder.getOrderState()==2){
					PayManager.postUpdate(0, cancelOrder,handler,4);
				}
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	@Override
	protected void processClick(View v) {

	}

	/**
	 * Removes the first order with a matching ID by a linear scan; if none matches, the list is
	 * only redrawn.
	 */
	private void deleteOrder(int id) {
		// 从列表中移除该订单
		for (int i = 0; i < orderList.size(); i++) {
			Order order = orderList.get(i);
			if (order != null) {
				if (order.getId() == id) {
					orderList.remove(i);
					break;
				}
			}
		}

		adapter.notifyDataSetChanged();
	}

}
