/*
 * Shows the logged-in user's coupons of one type, split into a usable tab and an unusable tab.
 * initWidget calls setMode, which restyles the tabs and then either redraws from the cached result
 * or calls getResult. getResult sends the login token and the intent's type extra to
 * HouseApi.queryUserCoupon. couponHandler parses the reply into the shared result field and hands
 * it to setCouponList, which builds a fresh CouponAdapter for the current tab or shows the empty
 * view. Once a response has been cached, switching tabs redraws from it without a new request.
 */
package cn.com.daltator.bluehouse.account;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.daltator.bluehouse.ClientStateManager;
import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.api.HouseApi;
import cn.com.daltator.bluehouse.api.model.CouponState;
import cn.com.daltator.bluehouse.api.model.CouponType;
import cn.com.daltator.bluehouse.api.model.ResultUserCoupon;
import cn.com.daltator.bluehouse.api.model.UserCoupon;
import cn.com.daltator.bluehouse.utils.DateUtil;
import cn.com.daltator.bluehouse.utils.LogUtils;
import cn.com.daltator.bluehouse.utils.PublicUtil;
import cn.com.daltator.bluehouse.widget.EmptyView;
import cn.com.daltator.lib.view.CommonProgressDialog;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;

public class CouponActivity extends KJActivity{
	private String TAG="CouponActivity";
	
	@BindView(id=R.id.txt_title)
	private TextView txtTitle; 
	@BindView(id=R.id.listview_coupon)
	private ListView listViewCoupon;
	@BindView(id=R.id.layout_empty)
	private EmptyView layoutEmpty;

	@BindView(id=R.id.view_tab_useable)
	private View viewTabUseable;
	@BindView(click=true,id=R.id.txt_tab_useable)
	private TextView txtTabUseable;
	@BindView(id=R.id.view_tab_unuseable)
	private View viewTabUnuseable;
	@BindView(click=true,id=R.id.txt_tab_unuseable)
	private TextView txtTabUnuseable;

	private CommonProgressDialog progressDialog;
	/**
	 * Last response whose code was 0, cached so a tab switch can redraw without a network call; it
	 * stays null until the first such response.
	 */
	private ResultUserCoupon result;
	/**
	 * Taken from the launching intent's "type" extra; while it is empty, getResult never queries
	 * and shows the no-data view instead.
	 */
	private String couponType;
	/**
	 * Selected tab, either MODE_USABLE or MODE_UNUSABLE; setCouponList reads it when a response
	 * arrives, so it decides which tab the reply is drawn into.
	 */
	private String curMode;
	private static final String MODE_UNUSABLE="UNUSABLE";
	private static final String MODE_USABLE="USABLE";

	@Override
	public void setRootView() {
		setContentView(R.layout.account_coupons_list);
	}

	@Override
	public void initData() {
		super.initData();
		if(getIntent()!=null){
			couponType=getIntent().getStringExtra("type");
			String title=getIntent().getStringExtra("title");
			if(!StringUtils.isEmpty(title)){
				txtTitle.setText(title);
			}
		}
		// initWidget passes this value to setMode, which calls equals on it, so it must not be
		// null by then.
		curMode=MODE_USABLE;
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setBackAction();
		progressDialog=new CommonProgressDialog(aty);
		// Retry from the empty view forces a new request for the tab that is currently selected.
		layoutEmpty.setOnClicked(new EmptyView.OnClicked() {			
			@Override
			public void onBtnClicked() {
				setMode(curMode,true);
			}
		});
		// needRefresh true forces a request even if a result is already cached.
		setMode(curMode,true);
	}

	/**
	 * One handler serves every coupon query; it is the only place that writes the result field.
	 */
	AsyncHttpResponseHandler couponHandler=new TextHttpResponseHandler("UTF-8"){

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			LogUtils.d(TAG,"queryUserCoupon result = "+responseString);
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			try{
				ResultUserCoupon couponResult=JSON.parseObject(responseString, ResultUserCoupon.class); 
				// Only response code 0 replaces the cache; any other code keeps the previous
				// result and shows the server's error message.
				if(couponResult.getResponseCode()==0){
					result=couponResult;
					setCouponList(result);
				}else{
					PublicUtil.showErrorMsg(aty, couponResult);
				}
			}catch(Exception e){
				LogUtils.e(TAG, e.getMessage());
				PublicUtil.showToastServerBusy();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString,
				Throwable throwable) {
			LogUtils.e(TAG, throwable.getMessage());
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			// Any network failure replaces the list with the no-internet view; its retry button
			// then calls setMode(curMode, true).
			showEmpty(EmptyView.EmptyMode.NO_INTERNET);
		}
	};
	
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch(v.getId()){
		case R.id.txt_tab_useable:
			// needRefresh false, so a tab tap reuses the cached result when one exists.
			setMode(MODE_USABLE,false);
			break;
		case R.id.txt_tab_unuseable:
			setMode(MODE_UNUSABLE,false);
			break;
		default:break;
		}
	}

	private void setBackAction() {
		ImageView backAction = (ImageView) findViewById(R.id.back_action);
		backAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * The list is made visible first, and a later showEmpty hides it again. Usable mode needs a
	 * non-empty usable list; unusable mode needs any of the using, used or overdue lists to be
	 * non-empty; otherwise the no-data view is shown.
	 */
	private void setCouponList(ResultUserCoupon result){
		if(result==null){
			showEmpty(EmptyView.EmptyMode.NO_DATA);
		}else{
			this.listViewCoupon.setVisibility(View.VISIBLE);
			this.layoutEmpty.setVisibility(View.GONE);
			if(MODE_USABLE.equals(curMode)&&result.getUsableList()!=null&&result.getUsableList().size()>0){
				listViewCoupon.setAdapter(new CouponAdapter(result,MODE_USABLE));
			}else if(MODE_UNUSABLE.equals(curMode)&&((result.getUsingList()!=null&&result.getUsingList().size()>0)
					||(result.getUsedList()!=null&&result.getUsedList().size()>0)
					||(result.getOverdueList()!=null&&result.getOverdueList().size()>0))){
				listViewCoupon.setAdapter(new CouponAdapter(result,MODE_UNUSABLE));
			}else{
				showEmpty(EmptyView.EmptyMode.NO_DATA);
			}
		}
	}
	
	/**
	 * Tabs are restyled only when the mode changes or a refresh is forced. Data comes from the
	 * cache only when a result exists and needRefresh is false. Example: tapping the unusable tab
	 * after a successful load gives a changed mode, needRefresh false and a non-null result, so
	 * setCouponList runs without a request.
	 */
	private void setMode(String mode,boolean needRefresh){
		if(!mode.equals(curMode)||needRefresh){
			curMode=mode;
			clearTabStyle();
			if(MODE_USABLE.equals(curMode)){
				txtTabUseable.setTextColor(getResources().getColor(R.color.text_blue));
				viewTabUseable.setBackgroundColor(getResources().getColor(R.color.btn_blue_selected));
			}else if(MODE_UNUSABLE.equals(curMode)){
				txtTabUnuseable.setTextColor(getResources().getColor(R.color.text_blue));
				viewTabUnuseable.setBackgroundColor(getResources().getColor(R.color.btn_blue_selected));
			}
		}
		if(result!=null&&!needRefresh){
			setCouponList(result);
		}else{
			// Reached when nothing is cached yet or a refresh was asked for; a tab tap before the
			// first successful response therefore sends another request.
			getResult(true);
		}
	}
	
	/**
	 * With needLogin true and no token, it opens the login screen with request code 1.
	 * onActivityResult then calls back with needLogin false, so a still-missing token shows the
	 * no-data view rather than reopening login. The query runs only when both the token and
	 * couponType are non-empty.
	 */
	public void getResult(boolean needLogin){
		String token = ClientStateManager.getLoginToken(aty);
		if(StringUtils.isEmpty(token)&&needLogin){
			PublicUtil.showLoginForResult(aty, 1);
		}else if(!StringUtils.isEmpty(token)&&!StringUtils.isEmpty(couponType)){
			if(progressDialog!=null){
				progressDialog.show();
			}
			HouseApi.queryUserCoupon(token, couponType, couponHandler);
		}else{
			showEmpty(EmptyView.EmptyMode.NO_DATA);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the login screen opened by getResult.
		if(requestCode==1){
			getResult(false);
		}
	}

	/**
	 * Adapter over a flattened coupon list for one mode. In unusable mode the list holds using,
	 * then used, then expired coupons. getCount and getView add a header row before the
	 * using-and-used group and another before the expired group, each only when that group is
	 * non-empty.
	 */
	class CouponAdapter extends BaseAdapter{
		LayoutInflater mInflater = LayoutInflater.from(aty);
		private List<UserCoupon> list;
		private List<UserCoupon> listUsable;
		private List<UserCoupon> listUsing;
		private List<UserCoupon> listUsed;
		private List<UserCoupon> listExpire;
		private String mode;

		public CouponAdapter(ResultUserCoupon result,String mode){
			super();
			this.mode=mode;
			list=getList(result);
		}
		
		@Override
		public int getCount() {
			int count=list.size();
			// unusable mode adds a header row per non-empty group
			if(MODE_UNUSABLE.equals(mode)){
				// Example: 2 using, 1 used and 3 expired give 6 coupons plus 2 headers, so the
				// count is 8.
				if(listUsed.size()+listUsing.size()>0){
					count=count+1;
				}
				if(listExpire.size()>0){
					count=count+1;
				}
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if(MODE_UNUSABLE.equals(mode)){
				// Maps a row to an index in list by subtracting the headers above it. With 2
				// using, 1 used and 3 expired, row 0 is the used header and rows 1 to 3 become
				// indices 0 to 2. Row 4 is the expired header, and rows 5 to 7 become indices 3 to
				// 5.
				if(listUsed.size()+listUsing.size()>0&&listExpire.size()>0){
					if(position==0){
						// Header rows are inflated and returned at once, without reading list.
						view = mInflater.inflate(R.layout.line_txt_item, null);
						TextView txt = (TextView) view.findViewById(R.id.txt);
						txt.setText(getString(R.string.coupon_title_used));
						return view;
					}else if(position>0&&position<=listUsed.size()+listUsing.size()){
						position=position-1;
					}else if(position==listUsed.size()+listUsing.size()+1){
						view = mInflater.inflate(R.layout.line_txt_item, null);
						TextView txt = (TextView) view.findViewById(R.id.txt);
						txt.setText(getString(R.string.coupon_title_expired));
						return view;
					}else if(position>listUsed.size()+listUsing.size()+1){
						position=position-2;
					}
				}else if(listUsed.size()+listUsing.size()==0&&listExpire.size()>0){
					if(position==0){
						view = mInflater.inflate(R.layout.line_txt_item, null);
						TextView txt = (TextView) view.findViewById(R.id.txt);
						txt.setText(getString(R.string.coupon_title_expired));
						return view;
					}else if(position>0){
						position=position-1;
					}
				}else if(listUsed.size()+listUsing.size()>0&&listExpire.size()==0){
					if(position==0){
						view = mInflater.inflate(R.layout.line_txt_item, null);
						TextView txt = (TextView) view.findViewById(R.id.txt);
						txt.setText(getString(R.string.coupon_title_used));
						return view;
					}else if(position>0){
						position=position-1;
					}
				}
			}
			// A new row is inflated on every call; convertView is not reused.
			view = mInflater.inflate(R.layout.account_coupons_list_item, null);
			// Copied to a final local so the click listener captures the index after header
			// adjustment.
			final int index=position;
			TextView txtCouponTitle = (TextView) view.findViewById(R.id.txt_coupon_title);
			TextView txtCouponTime = (TextView) view.findViewById(R.id.txt_coupon_time);
			RelativeLayout reRight = (RelativeLayout) view.findViewById(R.id.re_right);
			ImageView imgRight = (ImageView) view.findViewById(R.id.image_right);
			ImageView imgIcon = (ImageView) view.findViewById(R.id.img_icon);
			
			txtCouponTitle.setText(list.get(position).getCouponName());
			txtCouponTime.setText(String.format(getString(R.string.coupon_date),
			DateUtil.getTime(list.get(position).getStartTime()),DateUtil.getTime(list.get(position).getEndTime())));
			
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the usable tab opens the detail screen; rows in the unusable tab ignore
					// taps.
					if(!MODE_UNUSABLE.equals(mode)){
						PublicUtil.showCouponDetailView(aty, list.get(index));
					}
				}
			});
			
			if(CouponType.off_gift.toString().equals(list.get(position).getType())){
				imgIcon.setImageResource(R.drawable.coupon_offline_icon);
			}else{
				imgIcon.setImageResource(R.drawable.coupon_icon);
			}
			// getList stamped each coupon's state from the group it came from, so this choice
			// matches its section.
			if(CouponState.USABLE==list.get(position).getState()){
				if(CouponType.off_gift.toString().equals(list.get(position).getType())){
					reRight.setBackgroundResource(R.drawable.coupon_offline_right);
				}else{
					reRight.setBackgroundResource(R.drawable.coupon_right);
				}
				imgRight.setImageDrawable(null);	
			}else if(CouponState.USING==list.get(position).getState()){
				reRight.setBackgroundResource(R.drawable.coupon_right_gray);
				imgRight.setImageResource(R.drawable.coupon_using_icon);
			}else if(CouponState.USED==list.get(position).getState()){
				reRight.setBackgroundResource(R.drawable.coupon_right_gray);
				imgRight.setImageResource(R.drawable.coupon_used_icon);
			}else if(CouponState.EXPIRED==list.get(position).getState()){
				reRight.setBackgroundResource(R.drawable.coupon_right_gray);
				imgRight.setImageResource(R.drawable.coupon_expired_icon);
			}
			// Only the last coupon gets extra bottom padding; position is already the index into
			// list here.
			if(position==list.size()-1){
				view.setPadding(0, 0, 0, aty.getResources().getDimensionPixelOffset(R.dimen.dimen_20));
			}
			return view;
		}
		
		/**
		 * Sets each coupon's state from its source list and returns the list for the mode. In
		 * usable mode that is the response's own usable list; in unusable mode it is a new list of
		 * using, used, then expired coupons. The three group fields are filled only in unusable
		 * mode, the only mode in which getCount and getView read them. An empty result also
		 * switches the screen to the no-data view.
		 */
		private List<UserCoupon> getList(ResultUserCoupon result){
			List<UserCoupon> list=new ArrayList<UserCoupon>();
			if(result!=null){
				if(MODE_USABLE.equals(mode)){
					listUsable=result.getUsableList();
					if(listUsable==null){
						listUsable=new ArrayList<UserCoupon>();
					}
					for(int i=0;i<listUsable.size();i++){
						listUsable.get(i).setState(CouponState.USABLE);
					}
					list=listUsable;
				}else if(MODE_UNUSABLE.equals(mode)){
					listUsing=result.getUsingList();
					if(listUsing==null){
						listUsing=new ArrayList<UserCoupon>();
					}
					for(int i=0;i<listUsing.size();i++){
						listUsing.get(i).setState(CouponState.USING);
					}
					listUsed=result.getUsedList();
					if(listUsed==null){
						listUsed=new ArrayList<UserCoupon>();
					}
					for(int i=0;i<listUsed.size();i++){
						listUsed.get(i).setState(CouponState.USED);
					}
					listExpire=result.getOverdueList();
					if(listExpire==null){
						listExpire=new ArrayList<UserCoupon>();
					}
					for(int i=0;i<listExpire.size();i++){
						listExpire.get(i).setState(CouponState.EXPIRED);
					}
					list.addAll(listUsing);
					list.addAll(listUsed);
					list.addAll(listExpire);
				}
			}
			if(list.size()==0){
				showEmpty(EmptyView.EmptyMode.NO_DATA);
			}
			return list;
		}
	}
	
	public void clearTabStyle(){
		txtTabUseable.setTextColor(getResources().getColor(R.color.text_black));
		viewTabUseable.setBackgroundColor(getResources().getColor(R.color.view_bg));
		txtTabUnuseable.setTextColor(getResources().getColor(R.color.text_black));
		viewTabUnuseable.setBackgroundColor(getResources().getColor(R.color.view_bg));
	}
	
	public void showEmpty(EmptyView.EmptyMode mode){
		layoutEmpty.setMode(mode);
		// The no-internet mode keeps the EmptyView's own icon and text; every other mode gets the
		// coupon icon and message.
		if(EmptyView.EmptyMode.NO_INTERNET!=mode){
			layoutEmpty.setIcon(R.drawable.no_coupon_icon)
					   .setContentText(getString(R.string.coupon_no_data));
		}
		listViewCoupon.setVisibility(View.GONE);
		layoutEmpty.setVisibility(View.VISIBLE);
	}
	@Override
   	public void onResume() {
   		super.onResume();
   		MobclickAgent.onPageStart(TAG);
	}
	@Override
    public void onPause() {  
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		// Closes a progress dialog still showing when the screen goes to the background.
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
	}
}
