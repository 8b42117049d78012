/*
 * Builds one row per product of a single order, choosing the product list in the constructor from
 * the order's state and binding it in getView. Each row's child views are cached in an
 * OrderListProductHolder stored as the row's tag, so recycled rows skip the lookups. The order's
 * state decides whether a row shows a quantity, nothing, or a per-item comment button that opens
 * OrderCommentActivity.
 */
package cn.com.daltator.bluehouse.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.account.OrderCommentActivity;
import cn.com.daltator.bluehouse.api.model.OrderInfo;
import cn.com.daltator.bluehouse.api.model.OrderItem;
import cn.com.daltator.bluehouse.api.model.OrderStateType;
import cn.com.daltator.bluehouse.api.model.cart.GoodAndGifInfo;
import cn.com.daltator.bluehouse.utils.KJFUtil;
import cn.com.daltator.bluehouse.utils.PublicUtil;

import java.util.List;

/**
 * 订单列表中每个订单的商品清单
 */
public class OrderListProductAdapter extends BaseAdapter {
	private OrderInfo item;
	private Context context;
	/**
	 * Fixed at construction; its size is the row count and getView indexes into it by position.
	 */
	private List<GoodAndGifInfo> list;

	public OrderListProductAdapter(Context context, OrderInfo item) {
		this.context = context;
		this.item = item;
		// In the waiting-for-comment state getView casts each entry's info to OrderItem, so the
		// getGoodInfo list must hold OrderItem infos.
		if (OrderStateType.COMMENT.getValue().equals(item.getState())) {
			list = PublicUtil.getGoodInfo(item);
		} else {
			list = PublicUtil.getGoodAndGifInfo(item);
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return 0;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		OrderListProductHolder holder;
		if (convertView == null) {
			holder = new OrderListProductHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.account_order_list_item_product, null);
			holder.imgProduct = (ImageView) convertView
					.findViewById(R.id.img_product);
			holder.txtContent = (TextView) convertView
					.findViewById(R.id.txt_content);
			holder.txtCount = (TextView) convertView
					.findViewById(R.id.txt_count);
			holder.btnComment = (Button) convertView
					.findViewById(R.id.btn_common);
			holder.lineDotted = convertView.findViewById(R.id.line_dotted);
			convertView.setTag(holder);
		} else {
			holder = (OrderListProductHolder) convertView.getTag();
		}
		// Only the last row hides its dotted divider: with 3 items position 2 hides it. Both
		// branches set visibility because a recycled row keeps its old setting.
		if (getCount() > 0 && position == getCount() - 1) {
			holder.lineDotted.setVisibility(View.GONE);
		} else {
			holder.lineDotted.setVisibility(View.VISIBLE);
		}
		// Reset on every bind so a recycled row opens this adapter's order.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PublicUtil.showOrderDetailView(context, item.getOuterCode(),
						item);
			}
		});
		holder.txtContent.setText(list.get(position).getContent());
		KJFUtil.getUtil().getKJB()
				.display(holder.imgProduct, list.get(position).getImgUrl());
		if (OrderStateType.FINISHED.getValue().equals(item.getState())) {
			holder.txtCount.setVisibility(View.GONE);
			holder.btnComment.setVisibility(View.GONE);
		} else if (OrderStateType.COMMENT.getValue().equals(item.getState())) {
			holder.txtCount.setVisibility(View.GONE);
			// Throws ClassCastException if the entry's info is not an OrderItem.
			final OrderItem orderItem = (OrderItem) list.get(position)
					.getInfo();
			// Only items still waiting for comment get the button; the listener is rebound so it
			// captures this row's position and item.
			if (OrderStateType.COMMENT.getValue().equals(orderItem.getState())) {
				holder.btnComment.setVisibility(View.VISIBLE);
				holder.btnComment.setText(context
						.getString(R.string.order_comment_btn));
				holder.btnComment.setClickable(true);
				holder.btnComment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(context, OrderCommentActivity.class);
						intent.putExtra("orderCode", item.getOuterCode());
						intent.putExtra("productId", orderItem.getItemId());
						intent.putExtra("url", list.get(position).getImgUrl());
						// Request code 2 applies when the context is an Activity; otherwise the
						// cast throws, is caught, and the screen starts without a result.
						try {
							((Activity) context).startActivityForResult(intent,
									2);
						} catch (Exception ex) {
							context.startActivity(intent);
						}
					}
				});
			} else {
				holder.btnComment.setVisibility(View.GONE);
			}
		} else {
			holder.btnComment.setVisibility(View.GONE);
			holder.txtCount.setVisibility(View.VISIBLE);
			// Any other order state shows the quantity, e.g. num 3 displays "x3".
			holder.txtCount.setText("x" + list.get(position).getNum());
		}
		return convertView;
	}
}
