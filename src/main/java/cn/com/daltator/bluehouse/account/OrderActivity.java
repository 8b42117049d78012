/*
 * Shows the signed-in user's orders in a pull-to-refresh list, filtered by the order state picked
 * on a row of five tabs, and lets the user act on each order. The starting tab comes from the
 * launching intent and is applied through setOrderIndex, which highlights it and loads page 1 of
 * ten orders through getOrderList. A pull-up instead asks for page curPage + 1, and
 * orderListHandler either replaces items or appends the new page before refreshListView hands the
 * list to the adapter. The pullDown and pullUp flags, set by the gestures and cleared by the
 * handler, decide between replacing and appending and whether the refresh header must be
 * completed. Row buttons change order state through OrderStateManager and then reload or trim the
 * list.
 */
package cn.com.daltator.bluehouse.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.daltator.bluehouse.ClientStateManager;
import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.adapter.AccountOrderAdapter;
import cn.com.daltator.bluehouse.api.HouseApi;
import cn.com.daltator.bluehouse.api.model.OrderInfo;
import cn.com.daltator.bluehouse.api.model.OrderStateType;
import cn.com.daltator.bluehouse.api.model.ResultBase;
import cn.com.daltator.bluehouse.api.model.ResultOrderInfos;
import cn.com.daltator.bluehouse.manager.ActivityManager;
import cn.com.daltator.bluehouse.order.OrderPayActivity;
import cn.com.daltator.bluehouse.utils.DateUtil;
import cn.com.daltator.bluehouse.utils.LogUtils;
import cn.com.daltator.bluehouse.utils.PublicUtil;
import cn.com.daltator.lib.pulltorefresh.PullToRefreshBase;
import cn.com.daltator.lib.pulltorefresh.PullToRefreshListView;
import cn.com.daltator.lib.view.CommonAlertDialog;
import cn.com.daltator.lib.view.CommonProgressDialog;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 功能描述：订单中心
 */
public class OrderActivity extends Activity {

	/**
	 * Doubles as the log tag and as the page name passed to MobclickAgent in onResume and onPause.
	 */
	private String TAG = "OrderActivity";
	
	//我的订单列表
	private TextView txtTabAll,txtTabPay,txtTabShip,txtTabRec,txtTabComm;
	/**
	 * Underline views paired with the tab texts above; setTabStyle colours one pair and
	 * clearTabStyle resets all five.
	 */
	private View viewTabAll,viewTabPay,viewTabShip,viewTabRec,viewTabComm;
	private PullToRefreshListView listViewOrder;
	/**
	 * Orders currently shown, passed to the adapter by refreshListView; replaced on page-1 loads,
	 * extended on pull-up, and set to null after a failed non-pull-up load.
	 */
	private List<OrderInfo> items;
	/**
	 * While true, the next refreshListView sets the adapter on the list instead of notifying it;
	 * set again on a tab change or when the list becomes empty.
	 */
	private boolean isFirst = true;
	/**
	 * Last page loaded: 0 when nothing is shown, 1 after a page-1 load, plus one per non-empty
	 * pull-up page; after two such pull-ups it is 3 and the next pull-up requests page 4.
	 */
	private int curPage = 0;
	private AccountOrderAdapter orderAdapter;
	private boolean pullDown;
	private boolean pullUp;
	/**
	 * Null until the first setOrderIndex; its value is the state filter sent to the server.
	 */
	private OrderStateType curState;
	private OrderActivity main;
	
	private CommonProgressDialog progressDialog;
	
	/**
	 * Request code for the pay screen started by onBtnPay; onActivityResult only reacts to this
	 * code.
	 */
	private static final int REQUESTCODE_DETAIL = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_order_list);
		main = this;
		ActivityManager.getInstance().pushOneActivity(this);
		txtTabAll = (TextView) findViewById(R.id.txt_tab_all);
		txtTabPay = (TextView) findViewById(R.id.txt_tab_pay);
		txtTabShip= (TextView) findViewById(R.id.txt_tab_send);
		txtTabRec = (TextView) findViewById(R.id.txt_tab_receive);
		txtTabComm = (TextView) findViewById(R.id.txt_tab_comment);
		viewTabAll = findViewById(R.id.view_tab_all);
		viewTabPay = findViewById(R.id.view_tab_pay);
		viewTabShip = findViewById(R.id.view_tab_send);
		viewTabRec = findViewById(R.id.view_tab_receive);
		viewTabComm = findViewById(R.id.view_tab_comment);
		listViewOrder = (PullToRefreshListView) findViewById(R.id.listview_order);
		orderAdapter = new AccountOrderAdapter(main);
		orderAdapter.setOnClicked(onclicked);
		progressDialog = new CommonProgressDialog(main);
		progressDialog.setCancelable(false);
		// BOTH enables pull-down, which reloads page 1, and pull-up, which fetches the next page.
		listViewOrder.setMode(PullToRefreshBase.Mode.BOTH);
		listViewOrder.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			//下拉加载最新数据
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = getString(R.string.updated_time)
						+ DateUtil.getTime(System.currentTimeMillis(), "yyyy.MM.dd HH:mm");
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				// pullDown is set before getOrderList so the progress dialog is skipped while the
				// header already shows progress.
				pullDown = true;
				pullUp = false;
				getOrderList(curState.getValue());
			}
			//上拉加载更多数据
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = getString(R.string.updated_time)
						+ DateUtil.getTime(System.currentTimeMillis(), "yyyy.MM.dd HH:mm");
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				pullUp = true;
				pullDown = false;
				String token = ClientStateManager.getLoginToken(main);
				// Without a token or state the header is completed at once, otherwise it would
				// keep spinning with no request pending.
				if(StringUtils.isEmpty(token) || curState == null || StringUtils.isEmpty(curState.getValue())){
					listViewOrder.onRefreshComplete();
					return;
				} else {
					// Called directly rather than through getOrderList, which clears pullUp and
					// always asks for page 1; no progress dialog is shown.
					HouseApi.getByStateWithPage(token, curState.getValue(), curPage + 1, 10, orderListHandler);
				}
				
			}
		});
		setBackAction();
		// Runs last because setOrderIndex needs the tab views, adapter and dialog; curState is
		// still null here, so the first load always runs.
		OrderStateType mode = getOrderIndex();
		setOrderIndex(mode);
	}
	//获取当前状态
	private OrderStateType getOrderIndex(){
		OrderStateType orderIndex;
		// Falls back to ALL when there is no intent or no "mode" extra.
		Intent intent = getIntent();
		if (intent != null) {
			orderIndex = (OrderStateType)intent.getSerializableExtra("mode");
			if(orderIndex!=null){
				LogUtils.d(TAG, "state is "+orderIndex);
				return orderIndex;
			}
		} 
		return OrderStateType.ALL;
	}
	//设置tab
	public void setOrderIndex(OrderStateType mode, boolean isChangeState){
		clearTabStyle();
		if(OrderStateType.ALL.equals(mode)){
			setTabStyle(txtTabAll, viewTabAll);
		}else if(OrderStateType.PAY.equals(mode)){
			setTabStyle(txtTabPay, viewTabPay);
		}else if(OrderStateType.SEND.equals(mode)){
			setTabStyle(txtTabShip, viewTabShip);
		}else if(OrderStateType.RECEIVE.equals(mode)){
			setTabStyle(txtTabRec, viewTabRec);
		}else if(OrderStateType.COMMENT.equals(mode)){
			setTabStyle(txtTabComm, viewTabComm);
		}

		// Reloads when the tab differs from curState or a reload is forced; tapping the selected
		// PAY tab again does nothing, while a forced reload of the same tab keeps isFirst as it
		// is.
		if(!mode.equals(curState) || isChangeState){
			if(!mode.equals(curState)){
				isFirst = true;
			}
			curState = mode;
			getOrderList(mode.getValue());
		}
		
	}
	public void setOrderIndex(OrderStateType mode){
		setOrderIndex(mode, false);
	}
	//按钮监听
	public void onClick(View v){
		// Ids other than the five tabs are ignored.
		switch(v.getId()){
		case R.id.txt_tab_all:
			setOrderIndex(OrderStateType.ALL); 
			break;
		case R.id.txt_tab_pay:
			setOrderIndex(OrderStateType.PAY);
			break;
		case R.id.txt_tab_send:
			setOrderIndex(OrderStateType.SEND);
			break;
		case R.id.txt_tab_receive:
			setOrderIndex(OrderStateType.RECEIVE);
			break;
		case R.id.txt_tab_comment:
			setOrderIndex(OrderStateType.COMMENT);
			break;	
		}
	}
	//设置tab状态
	public void setTabStyle(TextView tv,View v){
		tv.setTextColor(getResources().getColor(R.color.text_blue));
		v.setBackgroundColor(getResources().getColor(R.color.btn_blue_selected));
	}
	//清除所有tab状态
	public void clearTabStyle(){
		txtTabAll.setTextColor(getResources().getColor(R.color.text_black));
		viewTabAll.setBackgroundColor(getResources().getColor(R.color.view_bg));
		txtTabPay.setTextColor(getResources().getColor(R.color.text_black));
		viewTabPay.setBackgroundColor(getResources().getColor(R.color.view_bg));
		txtTabShip.setTextColor(getResources().getColor(R.color.text_black));
		viewTabShip.setBackgroundColor(getResources().getColor(R.color.view_bg));
		txtTabRec.setTextColor(getResources().getColor(R.color.text_black));
		viewTabRec.setBackgroundColor(getResources().getColor(R.color.view_bg));
		txtTabComm.setTextColor(getResources().getColor(R.color.text_black));
		viewTabComm.setBackgroundColor(getResources().getColor(R.color.view_bg));
	}
	
	/**
	 * 返回事件
	 */
	private void setBackAction(){
		ImageView backAction = (ImageView) findViewById(R.id.back_action);
		backAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				main.finish();
			}
		});
	}
	
	/**
	 * Callbacks from the adapter's row buttons.
	 */
	AccountOrderAdapter.OnClicked onclicked = new AccountOrderAdapter.OnClicked() {
		//确认收货
		@Override
		public void onBtnReceive(final OrderInfo item) {
			new OrderStateManager(main,progressDialog).setListener(new OrderStateManager.OrderStateManagerListener(){
				@Override
				public void doPost(){
					// In the ALL tab a received order stays listed with its new state, so the
					// whole list is reloaded; other tabs drop it locally.
					if(OrderStateType.ALL.equals(curState)){
						getOrderList(curState.getValue());
					} else {
						items.remove(item);
						// With fewer than ten left, page 1 is reloaded to refill the screen;
						// otherwise the list is only redrawn. Ten orders become nine and trigger a
						// reload, while twenty after a pull-up become nineteen and are only
						// redrawn.
						if(items.size() < 10){
							getOrderList(curState.getValue());
						} else {
							refreshListView();
						}
					}
					
				}
			}).changeOrderState(item.getOuterCode(), OrderStateManager.StateType.RECEIVE);
		}
		//支付订单
		@Override
		public void onBtnPay(OrderInfo item) {
			// The price is stored for the pay screen, which is started for a result so
			// onActivityResult can reload the tab.
			ClientStateManager.setTotalPrice(main, PublicUtil.getPriceFrom(item.getNeedPay()));
			Intent intent =new Intent();
			intent.putExtra("ordercode", item.getOuterCode());
			intent.putExtra("recommendedCode", item.getRecommendCode());
			intent.putExtra("repay", true);
			intent.setClass(main, OrderPayActivity.class);
			main.startActivityForResult(intent, REQUESTCODE_DETAIL);
		}
		//取消订单
		@Override
		public void onBtnCancel(OrderInfo item) {
			new OrderStateManager(main,progressDialog).setListener(new OrderStateManager.OrderStateManagerListener(){
				@Override
				public void doPost() {
					// A cancelled order is reloaded in every tab, not removed locally.
					getOrderList(curState.getValue());
				}
			}).changeOrderState(item.getOuterCode(), OrderStateManager.StateType.CANCEL);
		}
		//订单详情
		@Override
		public void onBtnDetails(OrderInfo item) {
			PublicUtil.showOrderDetailView(main, item.getOuterCode(),item);
		}
		//删除订单
		@Override
		public void onBtnDelete(final OrderInfo item) {
			new OrderStateManager(main,progressDialog).setListener(new OrderStateManager.OrderStateManagerListener(){
				@Override
				public void doPost() {
					// Same local removal and refill rule as a confirmed receipt.
					items.remove(item);
					if(items.size() < 10){
						getOrderList(curState.getValue());
					} else {
						refreshListView();
					}
				}
			}).changeOrderState(item.getOuterCode(), OrderStateManager.StateType.DELETE);
		}
		//查看物流
		@Override
		public void onBtnLogistics(final String orderId) {
			Intent intent = new Intent();
			intent.setClass(main, LogisticsActivity.class);
			intent.putExtra("orderCode", orderId);
			main.startActivity(intent);
		}
		//点击去市场
		@Override
		public void onBtnToMarket() {
			PublicUtil.showMarketView(main);
			main.finish();
		}
		@Override
		public void onBtnRefresh() {
			// Both flags are cleared so getOrderList shows the progress dialog for this reload.
			pullDown = false;
			pullUp = false;
			getOrderList(curState.getValue());
		}
		@Override
		public void onBtnDelivery(OrderInfo item) {
			if(progressDialog != null){
				// The dialog is dismissed by pushDeliveryHandler on success or failure.
				progressDialog.show();
			}
			HouseApi.pushDelivery(
					ClientStateManager.getLoginToken(main),
					item.getOuterCode(),pushDeliveryHandler);
		}
		
	};
	
	AsyncHttpResponseHandler pushDeliveryHandler = new TextHttpResponseHandler(){
		@Override
		public void onSuccess(int statusCode,Header[] headers,
				String responseString) {
			LogUtils.d(TAG, "getByState result = " + responseString);
			if(progressDialog != null){
				progressDialog.dismiss();
			}
			try {
				ResultBase baseResult = JSON.parseObject(responseString, ResultBase.class);
				// Codes 0 and 4401 show the server's message in a centred dialog with an OK
				// button; other codes go to showErrorMsg, and parse errors show the busy toast.
				if (baseResult.getResponseCode() == 0
						|| baseResult.getResponseCode() == 4401) {
					new CommonAlertDialog.Builder(main)
							.setMessage(baseResult.getResponseMsg())
							.setTxtGravity(Gravity.CENTER)
							.setNegativeButton(R.string.btn_ok,null)
							.show();
				} else {
					PublicUtil.showErrorMsg(main, baseResult);
				}
			} catch (Exception e) {
				LogUtils.e(TAG, e.getMessage());
				PublicUtil.showToastServerBusy();
			}
		}
		@Override
		public void onFailure(int statusCode,Header[] headers,
				String responseString,
				Throwable throwable) {
			LogUtils.e(TAG, throwable.getMessage());
			if(progressDialog != null){
				progressDialog.dismiss();
			}
			PublicUtil.showToastServerOvertime();
		}
	};
	
	/**
	 * Response text is decoded as UTF-8.
	 */
	AsyncHttpResponseHandler orderListHandler = new TextHttpResponseHandler("UTF-8") {
		@Override
		public void onSuccess(int statusCode,Header[] headers,
				String responseString) {
			LogUtils.d(TAG, "getByState result = " + responseString);
			if(progressDialog != null){
				progressDialog.dismiss();
			}
			try {
				ResultOrderInfos orderResult = JSON.parseObject(responseString, ResultOrderInfos.class);
				if (orderResult.getResponseCode() == 0) {
					LogUtils.i(TAG, "success to get orderlist");
					if(!pullUp){
						// On a page-1 load the server list replaces items; a null list becomes an
						// empty one just below.
						items = orderResult.getOrders();
					}
					if(items == null){
						items = new ArrayList<OrderInfo>();
					}
					if(pullUp){
						List<OrderInfo> list = orderResult.getOrders();
						if(list != null && list.size() > 0){
							// The page counter advances for any non-empty page, even one whose
							// orders are all duplicates.
							curPage ++;
							for(int i=0;i<list.size();i++){
								for(int j=0;j<items.size();j++){
									// Duplicates are matched by outer code ignoring case; i is
									// stepped back after removal so the element shifted into slot
									// i is checked too. With A and B shown and a page of B and C,
									// B is dropped and only C appended.
									if(list.get(i).getOuterCode().equalsIgnoreCase(items.get(j).getOuterCode())){
										list.remove(i);//去掉相同数据
										i--;
										break;
									}
								}
							}
							items.addAll(list);
							refreshListView();
						} else {
							// An empty page leaves items and curPage unchanged.
							PublicUtil.showToast(getString(R.string.no_data_to_load));
						}
					} else {
						// refreshListView puts curPage back to 0 if this page turned out empty.
						curPage  = 1;
						refreshListView();
						Animation in = AnimationUtils.loadAnimation(main, R.anim.fade_in1);
						listViewOrder.setAnimation(in);
						listViewOrder.setVisibility(View.VISIBLE);
					}
				} else {
					// A non-zero response code leaves the current list untouched.
					PublicUtil.showErrorMsg(main, orderResult);
				}
			} catch (Exception e) {
				LogUtils.e(TAG, e.getMessage());
				PublicUtil.showToastServerBusy();
			}
			// Reached after success and after a parse error alike, so the header is always
			// completed.
			if(pullDown || pullUp){
				listViewOrder.onRefreshComplete();
				pullDown = false;
				pullUp = false;
			}
		}
		@Override
		public void onFailure(int statusCode,Header[] headers,
				String responseString,
				Throwable throwable) {
			LogUtils.e(TAG, throwable.getMessage());
			// Captured before the flags are cleared below.
			boolean failedPullUp = pullUp;
			if(pullDown || pullUp){
				listViewOrder.onRefreshComplete();
				pullDown = false;
				pullUp = false;
			}
			if(progressDialog != null){
				progressDialog.dismiss();
			}
			// A failed pull-up keeps the orders already shown. Any other failure clears the list,
			// and refreshListView then resets isFirst and curPage.
			if(failedPullUp){
				PublicUtil.showToastServerOvertime();
				return;
			}
			items = null;
			refreshListView();
		}
	};
	private void refreshListView(){
		// Setting the adapter happens only the first time or after the list was empty; later
		// changes just notify it.
		orderAdapter.setList(items);
		if(isFirst){
			listViewOrder.setAdapter(orderAdapter);
			isFirst = false;
		} else {
			orderAdapter.notifyDataSetChanged();
		}
		// An empty list resets the paging, so the next pull-up asks for page 1 and the next load
		// sets the adapter again.
		if(items == null || items.size() == 0){
			isFirst = true;
			curPage = 0;
		}
	}
	private void getOrderList(String stateValue){
		String token = ClientStateManager.getLoginToken(main);
		if(StringUtils.isEmpty(token) || StringUtils.isEmpty(stateValue)){
			return;
		}
		// Any call through here is a page-1 load. Clearing pullUp keeps the handler from appending
		// to the old list, so a pull-up still in flight has its header released here.
		if(pullUp){
			listViewOrder.onRefreshComplete();
		}
		pullUp = false;
		// pullUp is already false here, so the dialog is shown unless a pull-down started this
		// load.
		if(progressDialog != null && (!pullDown && !pullUp)){
			progressDialog.show();
		}
		// Always page 1 with ten orders, answered by orderListHandler.
		HouseApi.getByStateWithPage(token, stateValue, 1, 10,orderListHandler);
	}
	//操作返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUESTCODE_DETAIL){
			// Result 2 switches to the SEND tab and forces a reload; RESULT_OK and 4 reload the
			// current tab; other codes change nothing.
			switch(resultCode){
			case RESULT_OK:
				setOrderIndex(curState,true);
				break;
			case 2:
				setOrderIndex(OrderStateType.SEND,true);
				break;
			case 4:
				setOrderIndex(curState,true);
				break;
			default:
				break;
			}
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		if(progressDialog != null){
			progressDialog.dismiss();
		}
		// The pull flags stay set, so a response that arrives after the stop still completes the
		// pull header and a pulled-up page is still appended.
	}
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same TAG.
		MobclickAgent.onPageStart(TAG);
	}
	@Override
	public void onPause() {
		super.onPause();
		if(progressDialog != null){
			// The dialog is also dismissed whenever the screen leaves the foreground, not only on
			// stop.
			progressDialog.dismiss();
		}
		MobclickAgent.onPageEnd(TAG);
	}
}
