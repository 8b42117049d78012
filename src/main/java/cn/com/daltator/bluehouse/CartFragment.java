/*
 * Shows a logged-in user's cart as a list and sends every change (ticking items, ticking all,
 * changing a quantity, deleting ticked items, starting settlement) to HouseApi, updating the list
 * and totals bar from the parsed reply. The list buyItems is filled by getCartHandler and is the
 * same object BookCartAdapter draws from, so handlers that edit it in place then call
 * notifyDataSetChanged, while an empty result swaps in a new adapter with an empty-row layout.
 * Totals come from each reply, or are zeroed, and are drawn through setAmountAndPrice. context is
 * set in onAttach, which the framework calls before onCreateView and onStart, and one shared
 * progress dialog is shown before most requests and closed by their handlers.
 */
package cn.com.daltator.bluehouse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.daltator.bluehouse.api.HouseApi;
import cn.com.daltator.bluehouse.api.model.BuyItem;
import cn.com.daltator.bluehouse.api.model.CartItem;
import cn.com.daltator.bluehouse.api.model.ResultCartItem;
import cn.com.daltator.bluehouse.api.model.ResultCartPrice;
import cn.com.daltator.bluehouse.api.model.ResultPrice;
import cn.com.daltator.bluehouse.api.model.cart.ResultCartSettle;
import cn.com.daltator.bluehouse.market.ProductDetailActivity;
import cn.com.daltator.bluehouse.order.OrderSettleAccountsActivity;
import cn.com.daltator.bluehouse.utils.BuyItemSelectUtil;
import cn.com.daltator.bluehouse.utils.InputTools;
import cn.com.daltator.bluehouse.utils.KJFUtil;
import cn.com.daltator.bluehouse.utils.LogUtils;
import cn.com.daltator.bluehouse.utils.PublicUtil;
import cn.com.daltator.bluehouse.utils.StringUtil;
import cn.com.daltator.bluehouse.widget.RefreshableView;
import cn.com.daltator.lib.view.CommonAlertDialog;
import cn.com.daltator.lib.view.CommonProgressDialog;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * Lint's NewApi check is suppressed for the whole class, so calls newer than the minimum SDK are
 * not flagged anywhere in it.
 */
@SuppressLint("NewApi")
public class CartFragment extends Fragment {
	
	/**
	 * Used both as the log tag and as the page name passed to MobclickAgent in onResume and
	 * onPause, which keeps those two calls paired.
	 */
	private String TAG = "CartFragment";
	
	private ListView mCartListView; //书籍展示列表
	private TextView totalMemberPriceTv; //总计会员价格
	private TextView totalMarketPriceTv;//总计市场价格
	private TextView preferentialPriceTv;//优惠价格
	private Button settleAccountsBtn; //结算金额
	private RelativeLayout delCartAction; //删除事件
	private CheckBox selectAllCb;
	private RefreshableView refreshView;
	private LinearLayout layoutCartNotLogin;
	
	/**
	 * Replaced wholesale on each successful cart load and passed by reference to BookCartAdapter,
	 * so in-place edits (state set to "tick" or "valid", removals in reInitView, new counts)
	 * appear after notifyDataSetChanged; a reply may carry no list, which is why most uses check
	 * for null.
	 */
	private List<CartItem> buyItems; //购物车实体
	
	private BookCartAdapter bookCartAdapter;
	private CommonProgressDialog progressDialog;
	
	/**
	 * Set in onAttach by a cast, so hosting this fragment in any activity other than
	 * MainTabActivity throws ClassCastException there.
	 */
	private MainTabActivity context;//activity上下文
	/**
	 * True after a load or a delete leaves no items; the select-all click does nothing while it is
	 * set. BookCartAdapter has its own field of the same name, which hides this one inside the
	 * adapter.
	 */
	private boolean isEmpty;//标记购物车是否为空
	/**
	 * Set by each pull-to-refresh callback so that getCartHandler ends the refresh animation only
	 * for those requests; it is cleared again right after finishRefreshing.
	 */
	private boolean pullControl;//下拉刷新
	/**
	 * Stops a second delete dialog from opening while one is showing or a delete request is in
	 * flight; every exit of the delete flow (early return, cancel, no network, reply, failure)
	 * sets it back to false.
	 */
	private boolean delControl;//删除控制
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = (MainTabActivity) activity;
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
        View v = inflater.inflate(R.layout.main_tab_cart, container, false);
        
        mCartListView = (ListView) v.findViewById(R.id.listview_bookcart);//购物车列表展示
        totalMemberPriceTv = (TextView) v.findViewById(R.id.total_member_price);//会员价
        totalMarketPriceTv = (TextView) v.findViewById(R.id.total_market_price);//市场价
        preferentialPriceTv = (TextView) v.findViewById(R.id.preferential_price);//优惠
        settleAccountsBtn  = (Button) v.findViewById(R.id.settle_accounts);//结算
        delCartAction = (RelativeLayout) v.findViewById(R.id.del_cart_action);//删除事件
        selectAllCb = (CheckBox) v.findViewById(R.id.select_all_cb); //全选
        refreshView = (RefreshableView) v.findViewById(R.id.refresh_view);//下拉刷新
        layoutCartNotLogin=(LinearLayout) v.findViewById(R.id.layout_cart_not_login);
        // One dialog serves most requests here; onDestroyView sets it to null, and the null checks
        // before each show and dismiss let late callbacks run after the view is gone. Not
        // cancelable, so the user cannot close it while a reply is pending.
        progressDialog = new CommonProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        
        //结算
        settleAccountsBtn.setOnClickListener(new View.OnClickListener() {
			// Settlement needs at least one ticked item and a login token; both failures show the
			// same toast.
			public void onClick(View v) {
				//验证是否有选中项和是否登录
				int selectCount=0;
				// A null result from getSelectBuyItems counts as zero ticked items.
				if(BuyItemSelectUtil.getSelectBuyItems(buyItems)!=null){
					selectCount=BuyItemSelectUtil.getSelectBuyItems(buyItems).size();
				}
				if (selectCount<= 0 || StringUtil.isEmpty(ClientStateManager.getLoginToken(getActivity()))) {
					Toast.makeText(getActivity().getApplicationContext(), getString(R.string.cart_select_not_null), Toast.LENGTH_SHORT).show();
					return ;
				}
				//查看是否有已经下架的商品 
				int itemCount = BuyItemSelectUtil.getSelectBuyItemWithShelvesCount(buyItems);
				if(itemCount<selectCount){
					PublicUtil.showToast(getString(R.string.cart_settle_accounts_tips));
				}else{
					//进行结算请求
					progressDialog.show();
					// The dialog is closed by cartSettleHandler, in its finally block or in
					// onFailure.
					HouseApi.cartSettle(ClientStateManager.getLoginToken(context), cartSettleHandler);
				}
			}
		});
        
        //删除选中项
        delCartAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!delControl){
					delControl=true;
					// The guard is cleared before returning; otherwise every later delete click
					// would be ignored.
					if(BuyItemSelectUtil.getSelectBuyItemCount(buyItems)<=0||StringUtils.isEmpty(ClientStateManager.getLoginToken(context))){
						delControl=false;
						Toast.makeText(context, getString(R.string.cart_select_not_null), Toast.LENGTH_SHORT).show();
						return ;
					}
					CommonAlertDialog.Builder dialog = new CommonAlertDialog.Builder(getActivity());
					dialog.setMessage(getString(R.string.cart_sure_delete));
					// The positive button carries the cancel label and the negative one the OK
					// label; cancelling only clears the guard.
					dialog.setPositiveButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							delControl=false;
							dialog.dismiss();
						}
					});
					dialog.setNegativeButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Sends the ids of all ticked items in one request; delControl stays
							// true until deleteCartHandler answers.
							if(PublicUtil.hasInternet(getActivity())){
								List<CartItem> list =BuyItemSelectUtil.getSelectBuyItems(buyItems);
								List<String> ids=new ArrayList<String>();
								for (CartItem buyItem : list) {
									ids.add(buyItem.getItemId());
								}
								HouseApi.deleteByIds(ClientStateManager.getLoginToken(getActivity()),ids,deleteCartHandler);
							}else{
								delControl=false;
								PublicUtil.showToastServerOvertime();
								return ;
							}
						}
					});
					// Not cancelable, so the dialog only closes through its two buttons, each of
					// which handles delControl.
					dialog.setCancelable(false);
					dialog.show();
				}
			}
		});
       
        //全选多选
        selectAllCb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clicked view is selectAllCb itself.
				final CheckBox checkbox = (CheckBox)v;
				if(isEmpty||StringUtils.isEmpty(ClientStateManager.getLoginToken(context))){
					return ;
				}
				// The click has already toggled the box; this sets it back, so from here
				// isChecked() reads the state before the click and the box changes only once the
				// reply accepts the change.
				selectAllCb.setChecked(!checkbox.isChecked());
				if(progressDialog!=null)
					progressDialog.show();
				if(PublicUtil.hasInternet(getActivity())){
					List<String> ids = new ArrayList<String>();
					// Ticking all sends every item id, unticking all sends an empty list: with
					// items A, B, C and the box unchecked the request carries [A, B, C]; with the
					// box checked it carries [].
					if(!checkbox.isChecked() && buyItems!= null &&buyItems.size()>0){
						for (CartItem buyItem : buyItems) {
							ids.add(buyItem.getItemId());
						}
					}
					HouseApi.tickCartItem(ClientStateManager.getLoginToken(getActivity()), ids, new TextHttpResponseHandler("UTF-8"){
						@Override
						public void onSuccess(int statusCode, Header[] headers, String content) {	
							LogUtils.d(TAG, "response result = "+content);
							try {
								ResultCartPrice result=JSON.parseObject(content, ResultCartPrice.class);
								// On an accepted reply every item's state is set to match the
								// request, the rows are redrawn and the totals are taken from the
								// reply.
								if(result.getResponseCode()==0){									
									if(buyItems!= null &&buyItems.size()>0){
										//点击全选时，默认的选中操作
										if(!checkbox.isChecked()){
											for (int i = 0; i < buyItems.size(); i++) {
												CartItem buyItem =buyItems.get(i);
												buyItem.setState("tick");
												buyItems.set(i, buyItem);
											}
										}else{
											//点击全选时，取消选中的操作
											for (int i = 0; i < buyItems.size(); i++) {
												CartItem buyItem =buyItems.get(i);
												buyItem.setState("valid");
												buyItems.set(i, buyItem);
											}
										}
										bookCartAdapter.notifyDataSetChanged();
										setAmountAndPrice(result.getTotalMarketPrice(), result.getTotalPrice(), result.getDiscountFee());
									}
									// Only an accepted change flips the box to the requested
									// state. Errors and onFailure leave it at the old state.
									if(checkbox.isChecked()){
										checkbox.setChecked(false);
									}else{
										checkbox.setChecked(true);
									}
								}else{
									PublicUtil.showErrorMsg(getActivity(),result);
								}
							} catch (Exception e) {
								// A reply that fails to parse shows the busy toast; the finally
								// block still closes the dialog.
								PublicUtil.showToastServerBusy(getActivity());
								return ;
							}finally{
								if(progressDialog!=null)
								progressDialog.dismiss();
							}
						}
						@Override
						public void onFailure(int statusCode, Header[] headers,String content, Throwable error) {
							if(progressDialog!=null)
							progressDialog.dismiss();
							PublicUtil.showToastServerOvertime(getActivity());
						}
					});		
				}else{
					// No network: the dialog shown above is closed again and the box keeps the
					// state it had before the click.
					if(progressDialog!=null)
						progressDialog.dismiss();
					PublicUtil.showToastServerOvertime();
				}
			}
		});
        
        return v;
    }
	
	 //提交结算AsyncHandler
    AsyncHttpResponseHandler cartSettleHandler = new TextHttpResponseHandler("UTF-8") {
 		@Override
 		public void onSuccess(int statusCode, Header[] headers, String content) {
 			LogUtils.d("cartSettleHandler", "response result = " + content);
 			try {
 				ResultCartSettle result = JSON.parseObject(content, ResultCartSettle.class);
 				if (result.getResponseCode() == 0) {
 					Intent settleIntent = new Intent(getActivity(),
 							OrderSettleAccountsActivity.class);
 					// The ticked list is cast to Serializable to fit the Intent extra; a failure
 					// there falls into the catch below and shows the busy toast.
 					settleIntent.putExtra("buyItems",
 							(Serializable) BuyItemSelectUtil
 									.getSelectBuyItems(buyItems));
 					settleIntent.putExtra("result",result);
 					startActivityForResult(settleIntent, 0);
 				} else {
 					PublicUtil.showToast(result.getResponseMsg());
 				}
 			} catch (Exception e) {
 				PublicUtil.showToastServerBusy();
 				return;
 			}finally{
 				if(progressDialog!=null)
 				progressDialog.dismiss();
 			}
 		}

 		@Override
 		public void onFailure(int statusCode, Header[] headers, String content,
 				Throwable error) {
 			if(progressDialog!=null)
 			progressDialog.dismiss();
 			PublicUtil.showToastServerOvertime();
 			return;
 		}

 	};
	    
	    //删除购物车项AsyncHandler
	    AsyncHttpResponseHandler deleteCartHandler = new TextHttpResponseHandler("UTF-8") {
			// On success the deleted items are removed from the local list by reInitView instead
			// of reloading the cart.
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				LogUtils.d(TAG, "response result = "+content);
				try {
					ResultPrice result=JSON.parseObject(content, ResultPrice.class);
					if(result.getResponseCode()==0){
						reInitView();
					}else{
						PublicUtil.showErrorMsg(getActivity(),result);
					}
				} catch (Exception e) {
					PublicUtil.showToastServerBusy();
					return ;
				}finally{
					// Clears the guard after success, error reply or parse failure alike;
					// onFailure clears it as well.
					delControl=false;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String content, Throwable error) {
				delControl=false;
				PublicUtil.showToastServerOvertime();
				return ;
			}
		};
	
	    //从覆盖层返回购物车时后台调用请求
        @Override
        public void onStart(){
        	// Runs each time the fragment becomes visible. Without a login token it zeroes the
        	// totals, hides the list and shows the login prompt whose button switches to tab 2;
        	// with one it shows the list and installs the refresh listener.
        	super.onStart();
        	if(StringUtils.isEmpty(ClientStateManager.getLoginToken(context))){
        		setAmountAndPrice(0, 0, 0);
        		refreshView.setVisibility(View.GONE);
        		layoutCartNotLogin.setVisibility(View.VISIBLE);
        		Button btnToShopping=(Button)layoutCartNotLogin.findViewById(R.id.btn_to_shopping);
        		btnToShopping.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						 context.tabTo(2);
					}
				});
        	}else{
        		refreshView.setVisibility(View.VISIBLE);
        		layoutCartNotLogin.setVisibility(View.GONE);
        		//下拉刷新
        		refreshView.setChildAt(1);
                refreshView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
        			@Override
        			public void onRefresh(boolean firstLoad) {//第一次
        				// The first load shows the dialog, while later pulls also refresh the cart
        				// badge through changeCartAmount; both then fetch the cart into
        				// getCartHandler.
        				pullControl =true;
        				if(firstLoad){
        					if(progressDialog!=null)
        					progressDialog.show();
        				}else{
        					//获取购物车总数量
        					context.changeCartAmount();
        				}
        				//刷新购物车列表数据 
    					HouseApi.getCart(ClientStateManager.getLoginToken(getActivity()),getCartHandler);
        			}
        		}, 0);
        		// When the buy-goods flag is set, the ticked items are dropped locally by
        		// reInitView and the flag is cleared so this happens once.
        		if(ClientStateManager.isBuyGoods(getActivity())){
        			reInitView();
        			ClientStateManager.setBuyGoods(getActivity(), false);
        		}
        		//获取购物车总数量
        		context.changeCartAmount();
        	}
        }
	    	    
	    //获取购物车列表
	    AsyncHttpResponseHandler getCartHandler = new TextHttpResponseHandler("UTF-8"){
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String content,Throwable throwable) {
				// Failure closes the dialog and, for a pull, ends the refresh; buyItems and the
				// list stay as they were.
				if(progressDialog!=null)progressDialog.dismiss();
				if(pullControl){
					refreshView.finishRefreshing();
					pullControl=false;
		        }
				PublicUtil.showToastServerOvertime();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) { // 成功
				LogUtils.d(TAG, "response result = "+content);
				try {
					ResultCartItem result=JSON.parseObject(content, ResultCartItem.class);
					if(result.getResponseCode()==0){
						// The reply's list replaces buyItems; a non-empty list uses the item row
						// layout, while an empty or null one uses the empty-row layout, drawn by
						// the adapter as a single row.
						buyItems =result.getBuyItems();
						if (buyItems != null && buyItems.size() > 0) {
							isEmpty=false;
							bookCartAdapter = new BookCartAdapter(getActivity(), buyItems, R.layout.book_cart_detail_list_item);
						} else {
							isEmpty=true;
							bookCartAdapter = new BookCartAdapter(getActivity(), buyItems, R.layout.book_cart_empty_list_item);
						}
						mCartListView.setAdapter(bookCartAdapter);
						// Select-all is checked only when every item is ticked: 3 of 3 checks it,
						// while 2 of 3 or an empty cart clears it.
						if (buyItems != null && buyItems.size() > 0
								&& BuyItemSelectUtil.getSelectBuyItemCount(buyItems) == buyItems.size()) {
							selectAllCb.setChecked(true);
						} else {
							selectAllCb.setChecked(false);
						}
						setAmountAndPrice(result.getTotalMarketPrice(), result.getTotalPrice(), result.getDiscountFee());
					}else{
						PublicUtil.showErrorMsg(context,result);
					}
				} catch (Exception e) {
					PublicUtil.showToastServerBusy();
					return ;
				}finally{
					// Runs after success, error reply and parse failure, so the dialog and the
					// refresh indicator are closed after any reply.
					if(progressDialog!=null) progressDialog.dismiss();
					if(pullControl){
						refreshView.finishRefreshing();
						pullControl=false;
			        }
				}
			}
		};
		
		
		//选中后返回反馈
		@Override
		public void onActivityResult(int requestCode,int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Both startActivityForResult calls here use request code 0, so returning from
			// settlement or the product page reloads the cart while logged in; result code 1
			// reloads it in any case.
			if(resultCode == 1||(requestCode==0&&!StringUtils.isEmpty(ClientStateManager.getLoginToken(context)))){
				HouseApi.getCart(ClientStateManager.getLoginToken(getActivity()),getCartHandler);
			}
		}
	    
        /**
         * Removes the ticked items from buyItems in place, then redraws with the current adapter
         * if any remain, or installs a new adapter with the empty-row layout if none do. It
         * broadcasts the cart action without an amount extra and zeroes the totals instead of
         * fetching them; when items remain, bookCartAdapter must already exist.
         */
        private void reInitView() {
        	//从购物车列表中删除选中项
        	List<CartItem> selectBuyItems =BuyItemSelectUtil.getSelectBuyItems(buyItems);
        	if (buyItems != null)
        		buyItems.removeAll(selectBuyItems);
        	//更新 页面
        	if (buyItems != null && buyItems.size() != 0) {
        		isEmpty=false;
				bookCartAdapter.notifyDataSetChanged();
			}else{
				selectAllCb.setChecked(false);
				bookCartAdapter = new BookCartAdapter(getActivity(), buyItems, R.layout.book_cart_empty_list_item);
				mCartListView.setAdapter(bookCartAdapter);
				isEmpty=true;
			}
        	//设置购物车总数量
        	Intent mIntent = new Intent("cn.com.daltator.bluehouse");
    		getActivity().sendBroadcast(mIntent);
        	//更新总价格
			setAmountAndPrice(0, 0, 0);
		}
        
        @Override
        public void onDestroy() {
        	super.onDestroy();
        }
        
        
        @Override
        public void onDestroyView(){
        	super.onDestroyView();
        	// Callbacks arriving after this find null and skip the dialog.
        	progressDialog=null;
        }
        
        /**
         * 设置结算按钮、亲民商城金额、优惠金额、定价
         * @param marketPrice 市场价总额
         * @param memberPrice 会员价总额
         * @param discountFee 优惠金额
         */
        public void setAmountAndPrice(int marketPrice,int memberPrice,int discountFee){
        	// The settle label shows the number from getSelectBuyItemNum, capped for display: 12
        	// gives "(12)", 150 gives "(99+)". Prices are shown and stored in ClientStateManager
        	// only when that number is above zero and a login token exists; otherwise the three
        	// fields show zero and the stored values are left as they were.
        	int amount = BuyItemSelectUtil.getSelectBuyItemNum(buyItems);
        	if(amount>0&&!StringUtils.isEmpty(ClientStateManager.getLoginToken(context))){
        		String amountStr =String.valueOf(amount);
        		if(amount>99){
        			amountStr = "99+";
            	}
        		settleAccountsBtn.setText(getString(R.string.cart_settle_txt) + "(" + amountStr + ")");
        		totalMemberPriceTv.setText(StringUtil.formatPrice(memberPrice,getResources().getDimensionPixelOffset(R.dimen.price_14)));
    			totalMarketPriceTv.setText(StringUtil.formatPrice(marketPrice));
    			preferentialPriceTv.setText(StringUtil.formatPrice(discountFee));
    			ClientStateManager.setTotalPrice(getActivity(), StringUtil.formatPrice(memberPrice));
    			ClientStateManager.setFavourablePrice(getActivity(), StringUtil.formatPrice(discountFee));
        	}else{
        		settleAccountsBtn.setText(getString(R.string.cart_settle_txt) + "(0)");
        		totalMemberPriceTv.setText(StringUtil.formatPrice(0,getResources().getDimensionPixelOffset(R.dimen.price_14)));
    			totalMarketPriceTv.setText("0.00");
    			preferentialPriceTv.setText("0.00");
        	}
        }
        
        /**
         * Draws either item rows or, for an empty or null list, one empty-state row. It is always
         * built with the fragment's buyItems and reaches the fragment's fields directly, so row
         * clicks edit buyItems, selectAllCb and the shared dialog.
         */
        @SuppressLint("ViewHolder")
		public class BookCartAdapter extends BaseAdapter{

			private LayoutInflater mInflater;
	        private List<CartItem> list;
	        private int layoutID;
	        /**
	         * Set to true by getCount when there is nothing to show and never reset, so each
	         * adapter serves either an empty or a non-empty cart; getView reads this field, not
	         * the fragment's.
	         */
	        boolean isEmpty;
	        private Context mContext;
	        
			public BookCartAdapter(Context context,List<CartItem> list, int layoutID) {
				mInflater = LayoutInflater.from(context);
				this.list = list;
	            this.layoutID = layoutID;
	            this.mContext=context;
			}

			@Override
			public int getCount() {
				// An empty or null list still reports one row so the empty layout gets drawn.
				if (list != null && list.size() > 0) 
					return list.size();
				else {
					isEmpty=true;
					return 1;
				}
			}

			@Override
			public CartItem getItem(int position) {
				return list.get(position);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}
			
			@Override
			public View getView(final int position, View convertView,ViewGroup parent) {
				final int index=position;
				final ViewHolder holder;
				// A new row's child views are looked up once and kept in its tag, so recycled rows
				// skip the lookups.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = mInflater.inflate(layoutID, null);
					holder.bookContent = (TextView) convertView.findViewById(R.id.book_content);
					holder.bookImg = (ImageView) convertView.findViewById(R.id.book_img);
					holder.bookPrice = (TextView) convertView.findViewById(R.id.book_price);
					holder.bookCount = (TextView) convertView.findViewById(R.id.book_count);
					holder.marketPrice = (TextView) convertView.findViewById(R.id.market_price);
					holder.bookReduce = (ImageView) convertView.findViewById(R.id.book_reduce);
					holder.bookAdd = (ImageView) convertView.findViewById(R.id.book_add);
					holder.bookCheckBox = (CheckBox) convertView.findViewById(R.id.book_checkbox);
					holder.solidLine = convertView.findViewById(R.id.solid_line);
					holder.dottedLine = convertView.findViewById(R.id.dotted_line);
					holder.layoutCheckbox=(LinearLayout)convertView.findViewById(R.id.layout_checkbox);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				final CheckBox bookCheckBox = holder.bookCheckBox;
				if (!isEmpty) {
					final CartItem bookItem = list.get(position);
					// The box mirrors the item's stored state on each bind.
					holder.bookCheckBox.setChecked(BuyItemSelectUtil.isSelect(bookItem));
					// Shared by the row's check area and the checkbox itself. It sends the full
					// set of ticked ids with this item added or removed, and changes the box and
					// the item only after the reply accepts it.
					View.OnClickListener tickListener=new View.OnClickListener(){
						@Override
						public void onClick(final View view) {
							List<CartItem> list=BuyItemSelectUtil.getSelectBuyItems(buyItems);
							String id = buyItems.get(index).getItemId();
							List<String> ids=new ArrayList<String>();
							if(list!=null&&list.size()>0){
								for (CartItem buyItem : list) {
									ids.add(buyItem.getItemId());
								}
							}
							//产品选中或取消操作
							if(view instanceof CheckBox){
								if(bookCheckBox.isChecked()){
									ids.add(id);
									bookCheckBox.setChecked(false);
								}else{
									ids.remove(id);
									bookCheckBox.setChecked(true);
								}
							}else{
								if(bookCheckBox.isChecked()){
									ids.remove(id);
								}else{
									ids.add(id);
								}
							}
							if(PublicUtil.hasInternet(getActivity())){
								if(progressDialog!=null)
								progressDialog.show();
								HouseApi.tickCartItem(ClientStateManager.getLoginToken(getActivity()), ids, new TextHttpResponseHandler("UTF-8"){
									@Override
									public void onSuccess(int statusCode, Header[] headers, String content) {	
										LogUtils.d(TAG, "response result = "+content);
										try {
											if(progressDialog!=null)
												progressDialog.dismiss();
											ResultCartPrice result=JSON.parseObject(content, ResultCartPrice.class);
											// An unchecked box means the item has just been
											// ticked: it is marked "tick" and select-all is
											// checked once all items are ticked; otherwise it is
											// marked "valid" and select-all is cleared. The box is
											// then flipped to match.
											if(result.getResponseCode()==0){											
												if(!bookCheckBox.isChecked()){
													bookItem.setState("tick");
													buyItems.set(index, bookItem);
													List<CartItem> list= BuyItemSelectUtil.getSelectBuyItems(buyItems);
													int count = list.size();
													if(count == buyItems.size()){
														selectAllCb.setChecked(true);
													}
												}else{
													selectAllCb.setChecked(false);
													bookItem.setState("valid");
													buyItems.set(index, bookItem);
												}
												if(bookCheckBox.isChecked()){												
													bookCheckBox.setChecked(false);
												}else{
													bookCheckBox.setChecked(true);
												}
												setAmountAndPrice(result.getTotalMarketPrice(), result.getTotalPrice(), result.getDiscountFee());
											}else{
												PublicUtil.showErrorMsg(getActivity(),result);
											}
										} catch (Exception e) {
											// On a parse error the box is reset from the item's
											// stored state, which was left unchanged.
											if(view instanceof CheckBox){									
												bookCheckBox.setChecked(BuyItemSelectUtil.isSelect(bookItem));
											}
											PublicUtil.showToastServerBusy(getActivity());
										}
									}
									@Override
									public void onFailure(int statusCode, Header[] headers,String content, Throwable error) {
										if(progressDialog!=null)
											progressDialog.dismiss();
										if(view instanceof CheckBox){									
											bookCheckBox.setChecked(BuyItemSelectUtil.isSelect(bookItem));
										}
										PublicUtil.showToastServerOvertime(getActivity());
									}
								});		
							}else{
								// No network: for a CheckBox click the box was already set back
								// above, so nothing changes.
								PublicUtil.showToastServerOvertime();
							}
						}
					};
					holder.layoutCheckbox.setOnClickListener(tickListener);
					
					// Image and name open the product page; request code 0 reloads the cart on
					// return through onActivityResult.
					View.OnClickListener productDetailClick = new View.OnClickListener() {
			            @Override
			            public void onClick(View v) {
			                Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
			                intent.putExtra("id", bookItem.getItemId());
			                intent.putExtra("isFromCart",true);
			                startActivityForResult(intent, 0);
			            } 
			        };
			        holder.bookImg.setOnClickListener(productDetailClick);
			        holder.bookContent.setOnClickListener(productDetailClick);
			        
					if(bookItem.getImageVo()!=null){
						KJFUtil.getUtil().getKJB().display(holder.bookImg, bookItem.getImageVo().getPicUrl());
					}
					// Items that BuyItemSelectUtil reports as off get a bracketed shelf label,
					// passed with the name and the red color to StringUtil.formatColor.
					if(BuyItemSelectUtil.isOff(bookItem)){
						String text = "("+ getString(R.string.cart_shelves)+ ")";
						SpannableString content = StringUtil.formatColor(
								text,
								bookItem.getItemName(),
								getResources().getColor(R.color.text_red));
						holder.bookContent.setText(content);
					}else{
						holder.bookContent.setText(bookItem.getItemName());
					}
					holder.bookPrice.setText(StringUtil.formatPrice(bookItem.getMemberPrice(),getResources().getDimensionPixelOffset(R.dimen.price_12)));
					holder.marketPrice.setText(getString(R.string.cart_market_price) + StringUtil.formatPrice(bookItem.getMarketPrice()));
					// setFlags replaces the paint's whole flag set with strike-through.
					holder.marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					// The count is kept as a string on the item; it is set as text here and parsed
					// with Integer.valueOf below.
					holder.bookCount.setText(bookItem.getNum());
					// Only the last row gets the solid divider; all others get the dotted one.
					if(position == list.size() - 1){
						holder.solidLine.setVisibility(View.VISIBLE);
						holder.dottedLine.setVisibility(View.GONE);
					}else{
						holder.solidLine.setVisibility(View.GONE);
						holder.dottedLine.setVisibility(View.VISIBLE);
					}
					//check box
					holder.bookCheckBox.setOnClickListener(tickListener);
					final TextView bookCount = holder.bookCount;
					final ImageView bookReduce = holder.bookReduce;
					final ImageView bookAdd = holder.bookAdd;
					// Run by ChangeAmountHandler after a reply accepts a new quantity: it writes
					// num to the row and the item, updates the icons (1 disables minus, 99
					// disables plus), checks select-all when all items are ticked and shows the
					// reply's totals.
					final IListener feedBackListener = new IListener() {
						public void onPostExecute(int num, ResultPrice result) {
							//修改结算金额和价格
							bookCount.setText(String.valueOf(num));
							bookItem.setNum(String.valueOf(num));
							buyItems.set(index, bookItem);
							List<CartItem> list=BuyItemSelectUtil.getSelectBuyItems(buyItems);
							int selectedCount=list.size();
							if(selectedCount==buyItems.size()){
								selectAllCb.setChecked(true);
							}
							if(num==1){
								bookReduce.setImageResource(R.drawable.reduce_disable);
							}else{
								bookReduce.setImageResource(R.drawable.reduce_normal);
							}
							if(num==99){
								bookAdd.setImageResource(R.drawable.add_disable);
							}else{
								bookAdd.setImageResource(R.drawable.add_normal);
							}
							setAmountAndPrice(result.getTotalMarketPrice(), result.getTotalPrice(), result.getDiscountFee());
						}
					};
					// Initial icons follow the stored count: 1 disables minus, 99 or more disables
					// plus.
					if(Integer.valueOf(bookItem.getNum())==1){
						bookReduce.setImageResource(R.drawable.reduce_disable);
					}else{
						bookReduce.setImageResource(R.drawable.reduce_normal);
					}
					if(Integer.valueOf(bookItem.getNum())>=99){
						bookAdd.setImageResource(R.drawable.add_disable);
					}else{
						bookAdd.setImageResource(R.drawable.add_normal);
					}
					final TextView bookPrice = holder.bookPrice;
					// Minus sends the shown count minus one only while it is above 1, so 3
					// requests 2; the row text changes only in feedBackListener after the reply,
					// and a failed request leaves it as it was.
					holder.bookReduce.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							int num = Integer.valueOf(bookCount.getText().toString());
							Double.valueOf(bookPrice.getText().toString());
							if(num > 1){
								if(PublicUtil.hasInternet(getActivity())){
									num--;
									BuyItem item=new BuyItem();
									item.setItemId(bookItem.getItemId());
									item.setNum(num);
									ChangeAmountHandler changeAmountHandler=new ChangeAmountHandler("UTF-8");
									changeAmountHandler.setListener(feedBackListener);
									changeAmountHandler.setCount(num);
									if(progressDialog!=null) progressDialog.show();
									
									HouseApi.changAmount(ClientStateManager.getLoginToken(getActivity()),item,changeAmountHandler);
								}else{
									PublicUtil.showToastServerOvertime();
								}
							}
						}
					});
					holder.bookAdd.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							int num = Integer.valueOf(bookCount.getText().toString());
							Double.valueOf(bookPrice.getText().toString());
							// Plus is refused with a toast at 99 or more; below that it sends the
							// count plus one, so 98 requests 99.
							if(num >= 99){
								String msg=String.format(getString(R.string.cart_max_stock), 99);
								Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
								return ;
							}else{
								if(PublicUtil.hasInternet(getActivity())){
									num++;
									BuyItem item=new BuyItem();
									item.setItemId(bookItem.getItemId());
									item.setNum(num);
									ChangeAmountHandler changeAmountHandler=new ChangeAmountHandler("UTF-8");
									changeAmountHandler.setListener(feedBackListener);
									changeAmountHandler.setCount(num);
									if(progressDialog!=null) progressDialog.show();
									
									HouseApi.changAmount(ClientStateManager.getLoginToken(getActivity()),item,changeAmountHandler);
								} else {
									PublicUtil.showToastServerOvertime();
								}
							}
						}
					});
					
					// Tapping the count opens an edit dialog. Inside it, bookCount, bookReduce and
					// bookAdd are the dialog's own views, which hide the row's views of the same
					// name.
					holder.bookCount.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							CommonAlertDialog.Builder dialog = new CommonAlertDialog.Builder(getActivity());
							View view = mInflater.inflate(R.layout.update_cart_amount_layout, null);
							final EditText bookCount = (EditText) view.findViewById(R.id.book_count);
							final ImageView bookReduce = (ImageView) view.findViewById(R.id.book_reduce);
							final ImageView bookAdd = (ImageView) view.findViewById(R.id.book_add);
							// The row's count view is cast to EditText, so the row layout must
							// supply an EditText there or this throws ClassCastException.
							final String amount =((EditText)v).getText().toString();
							// Counts above 99 start the field at 99 with a toast; others are
							// copied as shown, with plus disabled at exactly 99.
							if(Integer.parseInt(amount)>99){
								bookCount.setText(String.valueOf(99));
								bookAdd.setImageResource(R.drawable.add_disable_2x);
								String msg=String.format(getString(R.string.cart_max_stock), 99);
								Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
							}else{
								if(Integer.parseInt(amount)==99){
									bookAdd.setImageResource(R.drawable.add_disable_2x);
								}else{
									bookAdd.setImageResource(R.drawable.add_normal_2x);
								}
								bookCount.setText(amount);
							}
							bookReduce.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Dialog minus lowers the field down to 1 and ignores an empty
									// field; these buttons only edit the field, and nothing is
									// sent until OK.
									if(!"".equals(bookCount.getText().toString())){
										int count = Integer.valueOf(bookCount.getText().toString());
										if(count > 1){
											count = count - 1;
											bookCount.setText(String.valueOf(count));
											bookCount.setSelection(String.valueOf(count).length());
											bookAdd.setImageResource(R.drawable.add_normal_2x);
										}
									}
								}
							});
							bookAdd.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Dialog plus refuses with a toast above 98, so the field
									// stops at 99; an empty field becomes "1".
									if(!"".equals(bookCount.getText().toString())){
										if(Integer.valueOf(bookCount.getText().toString()).intValue() > 98){
											String msg=String.format(getString(R.string.cart_max_stock), 99);
											Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
										}else{
											int count = Integer.valueOf(bookCount.getText().toString());
											count = count + 1;
											bookCount.setText(String.valueOf(count));
											bookCount.setSelection(String.valueOf(count).length());
											if(count==99){
												bookAdd.setImageResource(R.drawable.add_disable_2x);
											}else{
												bookAdd.setImageResource(R.drawable.add_normal_2x);
											}
										}
									}else{
										bookCount.setText("1");
										bookCount.setSelection(1);
									}
								}
							});
							bookCount.addTextChangedListener(new TextWatcher() {
								
								@Override
								public void onTextChanged(CharSequence s, int start, int before,
										int count) {
									// Calling setText inside this callback runs the watcher again
									// with the new text. So "0" becomes "1", and the icons for "1"
									// are set on that nested call, after which this call stops.
									if("0".equals(s.toString())){
										bookCount.setText("1");
										bookCount.setSelection(1);
										return;
									} 
									if("1".equals(s.toString())){
										bookReduce.setImageResource(R.drawable.reduce_disable_2x);
									}else{
										bookReduce.setImageResource(R.drawable.reduce_normal_2x);
									}
									// Text above 99 is replaced by 99 with a toast, so "150"
									// becomes "99"; a non-blank value other than 99 enables plus,
									// while 99 or an empty field disables it.
									if(!"".equals(s.toString())&&Integer.valueOf(s.toString()).intValue() > 99){
										bookCount.setText(String.valueOf(99));
										bookCount.setSelection(String.valueOf(99).length());
										bookAdd.setImageResource(R.drawable.add_disable_2x);
										String msg=String.format(getString(R.string.cart_max_stock), 99);
										Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
									}else if(org.apache.commons.lang3.StringUtils.isNotBlank(s.toString())&&Integer.valueOf(s.toString()).intValue()!=99){
										bookAdd.setImageResource(R.drawable.add_normal_2x);
									}else{
										bookAdd.setImageResource(R.drawable.add_disable_2x);
									}
								}
								
								@Override
								public void beforeTextChanged(CharSequence s, int start, int count,
										int after) {
					    			
								}
								
								@Override
								public void afterTextChanged(Editable s) {
									// An empty field also disables minus, after onTextChanged has
									// set its icon.
									if("".equals(s.toString())){
										bookReduce.setImageResource(R.drawable.reduce_disable_2x);
									}
								}
							});
							bookCount.requestFocus();
							// The keyboard is requested 100 ms after focus, on the main thread.
							bookCount.postDelayed(new Runnable() {
								public void run() {
									InputTools.showKeyboard(bookCount);
								}
							}, 100); 
							dialog.setView(view);
							dialog.setDismissable(false);
							dialog.setPositiveButton(getString(R.string.btn_cancel), null);
							dialog.setNegativeButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// OK with an empty field does nothing; otherwise the typed
									// count is sent, and dismiss is called only once the request
									// is on its way. The row updates through feedBackListener when
									// the reply accepts it.
									if(!"".equals(bookCount.getText().toString())){
										if(PublicUtil.hasInternet(getActivity())){
											BuyItem item=new BuyItem();
											item.setItemId(bookItem.getItemId());
											item.setNum(Integer.valueOf(bookCount.getText().toString()));
											ChangeAmountHandler changeAmountHandler=new ChangeAmountHandler("UTF-8");
											changeAmountHandler.setListener(feedBackListener);
											changeAmountHandler.setCount(Integer.valueOf(bookCount.getText().toString()));
											if(progressDialog!=null) progressDialog.show();
											
											HouseApi.changAmount(ClientStateManager.getLoginToken(getActivity()),item,changeAmountHandler);
											dialog.dismiss();
										}else{
											PublicUtil.showToastServerOvertime();
										}
									} 
								}
							});
							dialog.setCancelable(false);
							dialog.show();
						}
					});
				
					// 如果购物车中商品为选中状态
					if(BuyItemSelectUtil.getSelectBuyItemCount(buyItems)==list.size()){					
						selectAllCb.setChecked(true);
					}
				} else {
					// Empty row: its button switches to tab 2, and its height is set to the list's
					// current height so it fills the list.
					Button btnToShopping=(Button)convertView.findViewById(R.id.btn_to_shopping);
					btnToShopping.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							 context.tabTo(2);
						}
					});
					AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mCartListView.getHeight());
					convertView.setLayoutParams(params);
				}
				return convertView;
			}

			class ViewHolder {
				TextView bookContent;
				ImageView bookImg;
				TextView bookPrice;
				TextView marketPrice;
				TextView bookCount;
				ImageView bookReduce;
				ImageView bookAdd;
				CheckBox bookCheckBox;
				View solidLine;
				View dottedLine;
				LinearLayout layoutCheckbox;
			}
			
		}
        
        
        /**
         * One instance per quantity request; setListener and setCount must be called before
         * sending, since onSuccess passes count, the requested quantity, to the listener without a
         * null check.
         */
        class ChangeAmountHandler extends TextHttpResponseHandler
        {
        	private IListener listener;
        	private int count;
        	
        	public void setListener(IListener listener){
        		this.listener = listener;
        	}
        	
        	public void setCount(int count){
        		this.count = count;
        	}
        	public ChangeAmountHandler(String charset) {
				super(charset);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				LogUtils.d(TAG, "response result = "+content);
				try{
					if(progressDialog!=null)
						progressDialog.dismiss();
					ResultPrice result=JSON.parseObject(content, ResultPrice.class);
					if(result.getResponseCode()==0){
						LogUtils.i("cartFragment", "change cart amount api successfully.");
						// The listener gets the requested count, not a value read from the reply.
						listener.onPostExecute(count,result);
						//设置购物车总数量
						Intent mIntent = new Intent("cn.com.daltator.bluehouse");
						mIntent.putExtra("amount",BuyItemSelectUtil.getBuyItemCount(buyItems));
						getActivity().sendBroadcast(mIntent);
					}else{
						PublicUtil.showErrorMsg(getActivity(),result);
					}
				}catch (Exception e) {
					// A parse error or an exception from the listener shows the busy toast; the
					// dialog was already closed above.
					PublicUtil.showToastServerBusy(getActivity());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String content,Throwable error) {
				if(progressDialog!=null)
					progressDialog.dismiss();
				PublicUtil.showToastServerOvertime(getActivity());
			}
			
        }
        
        /**
         * Callback from ChangeAmountHandler to the row that asked for the new count.
         */
        public interface IListener{
			public void onPostExecute(int count,ResultPrice response);
		}
        
        @Override
		public void onResume() {
			super.onResume();
			// Page timing starts here and ends in onPause under the same TAG.
			MobclickAgent.onPageStart(TAG);
		}
        
        @Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPageEnd(TAG);
			// The shared dialog is closed when the fragment pauses so it does not stay on screen;
			// a reply arriving later still runs its handler.
			if(progressDialog!=null)
			progressDialog.dismiss();
		}
        
}
