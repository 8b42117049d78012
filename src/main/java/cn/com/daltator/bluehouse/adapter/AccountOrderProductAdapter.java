/*
 * Binds an order's entries, both bought items and gifts, to rows that share one layout with two
 * sections; each bind shows the section matching the entry type and hides the other. The row count
 * is the list size unless setCount fixes another value. Tapping a bought item's row or image opens
 * ProductDetailActivity with that item's id.
 */
package cn.com.daltator.bluehouse.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.api.model.OrderItem;
import cn.com.daltator.bluehouse.api.model.cart.GoodAndGifInfo;
import cn.com.daltator.bluehouse.market.ProductDetailActivity;
import cn.com.daltator.bluehouse.utils.KJFUtil;
import cn.com.daltator.bluehouse.utils.PublicUtil;

import java.util.List;

/**
 * 订单详情中商品列表记录
 * 
 */
public class AccountOrderProductAdapter extends BaseAdapter {
	private Context context;
	private List<GoodAndGifInfo> list;
	/**
	 * A negative value means use the list size. A non-negative value set by setCount becomes the
	 * row count and must not exceed the list size, because getView indexes the list directly.
	 */
	private int size = -1;

	public AccountOrderProductAdapter(Context context, List<GoodAndGifInfo> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Passing a negative count restores the default of using the list size.
	 */
	public void setCount(int count) {
		size = count;
	}

	@Override
	public int getCount() {
		return size < 0 ? list.size() : size;
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId return the constant 0; this adapter does not look up entries
		// through them.
		return 0;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		final ViewProductHolder holder;
		if (view == null) {
			holder = new ViewProductHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.account_order_detail_product_item, null);
			holder.imgProduct = (ImageView) view
					.findViewById(R.id.img_product);
			holder.txtContent = (TextView) view.findViewById(R.id.txt_content);
			holder.txtMoney = (TextView) view.findViewById(R.id.txt_money);
			holder.txtCount = (TextView) view.findViewById(R.id.txt_count);
			holder.viewLine = view.findViewById(R.id.view_line);
			holder.txtMarketPrice = (TextView) view
					.findViewById(R.id.txt_market_price);
			
			//赠品信息
			holder.layoutBuyitems = (LinearLayout)view.findViewById(R.id.layout_buyitems);
			holder.layoutGifts = (LinearLayout)view.findViewById(R.id.layout_gifts);

			holder.btnSourceType = (Button)view
					.findViewById(R.id.btn_source_type);
			holder.giftImg = (ImageView) view .findViewById(R.id.gift_img);
			holder.giftContent = (TextView)view.findViewById(R.id.gift_content);
			holder.txtGiftAmount = (TextView) view .findViewById(R.id.txt_gift_amount);
			view.setTag(holder);
		} else {
			holder = (ViewProductHolder) view.getTag();
		}
		
		final GoodAndGifInfo order = list.get(position);
		// Besides being the last entry of its group, the list's first entry must be a bought item
		// for the divider to appear.
		if (order.isLast() && list.get(0).isBuyItem()) { // 该条产品的最后项目须显示分隔线
			holder.viewLine.setVisibility(View.VISIBLE);
		} else {
			holder.viewLine.setVisibility(View.GONE);
		}
		
		//赠品处理
		if(!order.isBuyItem()) {
			holder.layoutBuyitems.setVisibility(View.GONE);
			holder.layoutGifts.setVisibility(View.VISIBLE);
			holder.btnSourceType.setText(order.getSourceType());
			if(order.getImgUrl() != null) {
				KJFUtil.getUtil().getKJB().display(holder.giftImg, order.getImgUrl());
			}
			holder.giftContent.setText(order.getContent());
			holder.txtGiftAmount.setText("x" + order.getNum());
			
		} else {//购买商品处理
			holder.layoutBuyitems.setVisibility(View.VISIBLE);
			holder.layoutGifts.setVisibility(View.GONE);
			holder.txtContent.setText(order.getContent()); //productName
			holder.txtMoney.setText(PublicUtil.getPriceFrom(order.getMemberPrice(), context.getResources().getDimensionPixelOffset(R.dimen.price_12)));
			holder.txtCount.setText("x" + order.getNum());
			
			// The market price gets the order_price_start prefix. setFlags replaces all paint
			// flags with strike-through alone.
			holder.txtMarketPrice.setText(context.getResources().getString(R.string.order_price_start) + PublicUtil.getPriceFrom(order.getMarketPrice()));
			holder.txtMarketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
			KJFUtil.getUtil().getKJB().display(holder.imgProduct, order.getImgUrl());
			
			holder.imgProduct.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// For bought items, getInfo is cast to OrderItem to read the product id.
					toProductDetail(((OrderItem) order.getInfo()).getItemId());
				}
			});
		}

		// A click listener is attached to every row, but only bought items open the detail screen;
		// tapping a gift row does nothing.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (order.isBuyItem()) {
					toProductDetail(((OrderItem) order.getInfo()).getItemId());
				}
			}
		});
		return view;
	}

	/**
	 * Starts ProductDetailActivity from the adapter's context, passing the product id under the
	 * "id" extra.
	 */
	private void toProductDetail(String id) {
		Intent intent = new Intent();
		intent.setClass(context, ProductDetailActivity.class);
		intent.putExtra("id", id);
		context.startActivity(intent);
	}
}
