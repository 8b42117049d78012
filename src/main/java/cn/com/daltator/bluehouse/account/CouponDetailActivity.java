/*
 * Shows the detail card for one coupon passed in the launching intent. That coupon is either a
 * user coupon (type 0) or an activity coupon converted to a UserCoupon (type 1). initData reads
 * the intent and finishes on any other type; initWidget then fills the views through setData,
 * which picks the layout from the coupon's type string. User coupons show their code and validity
 * time, while activity coupons hide the code and show a period of use.
 */
package cn.com.daltator.bluehouse.account;

import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.api.model.ActivityCoupon;
import cn.com.daltator.bluehouse.api.model.CouponType;
import cn.com.daltator.bluehouse.api.model.UserCoupon;
import cn.com.daltator.bluehouse.utils.DateUtil;
import cn.com.daltator.bluehouse.utils.PublicUtil;
import cn.com.daltator.lib.qrcode.utils.BarcodeUtil;
import cn.com.daltator.lib.view.CommonProgressDialog;

import com.umeng.analytics.MobclickAgent;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;

public class CouponDetailActivity extends KJActivity {
	private String TAG="CouponDetailActivity";
	
	@BindView(id=R.id.img_icon)
	private ImageView imgIcon;
	@BindView(id=R.id.txt_coupon_name)
	private TextView txtCouponName;
	@BindView(id=R.id.txt_coupon_time)
	private TextView txtCouponTime;
	@BindView(click=true,id=R.id.layout_title)
	private LinearLayout layoutTitle;
	@BindView(id=R.id.txt_code_title)
	private TextView txtCodeTitle;
	@BindView(id=R.id.txt_code)
	private TextView txtCode;
	@BindView(id=R.id.txt_product)
	private TextView txtProduct;
	@BindView(id=R.id.txt_price)
	private TextView txtPrice;
	@BindView(id=R.id.img_qrcode)
	private ImageView imgQrcode;
	@BindView(id=R.id.txt_content)
	private TextView txtContent;

	private CommonProgressDialog progressDialog;
	private UserCoupon item;
	private int type;		//0-user、1-activity
	
	@Override
	public void setRootView() {
		setContentView(R.layout.account_coupon_details);
	}
	
	@Override
	public void initData() {
		super.initData();
		if(getIntent()!=null){
			// A missing extra yields -1, which falls to the else branch: a no-data toast and
			// finish.
			type=getIntent().getIntExtra("type",-1);
			if(type==0){
				item=(UserCoupon)getIntent().getSerializableExtra("item");
			}else if(type==1){
				ActivityCoupon info=(ActivityCoupon)getIntent().getSerializableExtra("item");
				// The conversion lets setData read a single model for both kinds of coupon.
				item=PublicUtil.changeToUserCoupon(info);
			}else{
				PublicUtil.showToast(getString(R.string.no_data));
				finish();
			}
		}
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setBackAction();
		progressDialog=new CommonProgressDialog(aty);
		//special padding for vivo X5Pro D
		if("vivo X5Pro D".contains(Build.MODEL)){
			// The test asks whether Build.MODEL is a substring of this literal, not the reverse.
			txtCouponName.setPadding(0, 0, 0, aty.getResources().getDimensionPixelOffset(R.dimen.linepaddingbutton_vivo));
		}
		// Runs after initData has set item and type; a null item shows a toast and finishes.
		setData();
	}	
	
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
	}
	
	private void setData() {
		if(item==null){
			PublicUtil.showToast(getString(R.string.no_data));
			finish();
		}else{
			// Discount coupons show a price. on_gift and off_gift show the gift name and count,
			// and off_gift also turns the header green. For user coupons only, off_gift adds a QR
			// code built from the coupon code.
			if(CouponType.on_discount.toString().equals(item.getType())){
				txtPrice.setText("￥"+PublicUtil.getPriceFrom(item.getDenomination()));
				txtCodeTitle.setText(getString(R.string.coupon_name_coupon));
				txtPrice.setVisibility(View.VISIBLE);
			}else if(CouponType.on_gift.toString().equals(item.getType())){
				txtProduct.setText(item.getGiftName()+"\n"+"x"+item.getNum());
				txtCodeTitle.setText(getString(R.string.coupon_name_product));
				txtProduct.setVisibility(View.VISIBLE);
			}else if(CouponType.off_gift.toString().equals(item.getType())){
				layoutTitle.setBackgroundResource(R.drawable.btn_green_shape_large);
				txtProduct.setText(item.getGiftName()+"\n"+"x"+item.getNum());
				txtCodeTitle.setText(getString(R.string.coupon_name_exchange));
				imgIcon.setImageResource(R.drawable.coupon_detail_green_icon);
				if(type==1){
					imgQrcode.setVisibility(View.GONE);
				}else{
					imgQrcode.setImageBitmap(BarcodeUtil.createQRCode(item.getCouponCode()));
					imgQrcode.setVisibility(View.VISIBLE);
				}
				txtProduct.setVisibility(View.VISIBLE);
			}else{
				PublicUtil.showToast(getString(R.string.no_data));
				// An unknown type stops here after the toast, leaving name, time, code and content
				// unset while the screen stays open.
				return;
			}
			txtCouponName.setText(item.getCouponName());
			// User coupons use start and end time and show the code; activity coupons use start
			// and end date and hide both the code title and the code.
			if(type==0){
				txtCouponTime.setText(String.format(getString(R.string.coupon_date),
						DateUtil.getTime(item.getStartTime()),DateUtil.getTime(item.getEndTime())));
				txtCode.setText(item.getCouponCode());
			}else if(type==1){
				txtCouponTime.setText(String.format(getString(R.string.coupon_period_of_use),
						DateUtil.getTime(item.getStartDate()),DateUtil.getTime(item.getEndDate())));
				txtCodeTitle.setVisibility(View.GONE);
				txtCode.setVisibility(View.GONE);
			}
			txtContent.setText(item.getDirection());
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
