/*
 * Binds a list of orders to list rows and shows a single empty-state row instead when no list has
 * been set or the list is empty. getCount records which case applies in the empty field, and
 * getView reads that value to choose between an EmptyView and an order row. Each order row shows
 * the order's date, total and state. setState then chooses the buttons, state marker and product
 * area from the order state, using setImageList or setCommonList to fill the products. User
 * actions leave the adapter only through the OnClicked callback given to setOnClicked.
 */
package cn.com.daltator.bluehouse.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.daltator.bluehouse.R;
import cn.com.daltator.bluehouse.api.model.OrderInfo;
import cn.com.daltator.bluehouse.api.model.OrderStateType;
import cn.com.daltator.bluehouse.api.model.cart.GoodAndGifInfo;
import cn.com.daltator.bluehouse.utils.DateUtil;
import cn.com.daltator.bluehouse.utils.KJFUtil;
import cn.com.daltator.bluehouse.utils.PublicUtil;
import cn.com.daltator.bluehouse.utils.ViewUtil;
import cn.com.daltator.bluehouse.widget.EmptyView;

import java.util.List;

/**
 * 订单列表项记录
 */
public class AccountOrderAdapter extends BaseAdapter {
	private Context context;
	private List<OrderInfo> items;
	/**
	 * The value is -1 when the list is null, 0 when it is empty, and otherwise the list size. It
	 * is written only in getCount, so getView branches on whatever the latest getCount call saw;
	 * any value below 1 means the one row is an empty-state view.
	 */
	private int empty;
	/**
	 * Holds the adapter most recently created by setImageList or setCommonList; every bind of a
	 * nested list replaces it, so it refers only to the last bound row.
	 */
	private OrderListProductAdapter listProductAdapter;

	public AccountOrderAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Stores the list reference as given; this method does not notify observers, so rows change
	 * only when the list is next redrawn.
	 */
	public void setList(List<OrderInfo> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		// Example: a null list gives one row with empty = -1, an empty list gives one row with
		// empty = 0, and three orders give three rows with empty = 3.
		if (items == null) {
			empty = -1;
			return 1;
		} else if (items.size() == 0) {
			empty = 0;
			return 1;
		} else {
			empty = items.size();
			return items.size();
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the order; order lookups in this adapter go through
		// items.get(position) directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		final ViewOrderHolder holder;
		// An EmptyView is built fresh on every call instead of reusing the passed view, because a
		// recycled order row cannot serve as an empty-state view.
		if (empty < 1) {
			EmptyView emptyView = new EmptyView(context);
			// A null list is treated as a failed load and offers a refresh, while an empty list
			// offers a trip to the market; both callbacks are null-checked here.
			if (empty == -1) {
				emptyView.setMode(EmptyView.EmptyMode.NO_INTERNET).setOnClicked(new EmptyView.OnClicked() {
					@Override
					public void onBtnClicked() {
						if (mOnClicked != null) {
							mOnClicked.onBtnRefresh();
						}
					}
				});
			} else if (empty == 0) {
				emptyView.setMode(EmptyView.EmptyMode.NO_DATA)
                        .setContentText(context.getString(R.string.order_no_data))
                        .setButtonText(context.getString(R.string.go_to_market))
						.setOnClicked(new EmptyView.OnClicked() {
							@Override
							public void onBtnClicked() {
								if (mOnClicked != null) {
									mOnClicked.onBtnToMarket();
								}
							}
						});
			}
			view = emptyView;
		} else {
			// Rows are recycled, so every field below must be set again on each bind. Otherwise
			// values from the previous order would remain. A recycled empty-state row has no
			// holder, so an order row is inflated in its place.
			if (view == null || view.getTag() == null) {
				holder = new ViewOrderHolder();
				view = LayoutInflater.from(context).inflate(
						R.layout.account_order_list_item, null);
				holder.txtDate = (TextView) view
						.findViewById(R.id.txt_createtime);
				holder.txtMoney = (TextView) view.findViewById(R.id.txt_money);
				holder.txtDelivery = (TextView) view
						.findViewById(R.id.txt_delivery);
				// Paint.setFlags replaces every paint flag with the underline flag alone, which
				// clears anti-aliasing, so the next line turns it back on.
				holder.txtDelivery.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
				holder.txtDelivery.getPaint().setAntiAlias(true);// 抗锯齿
				holder.txtState = (TextView) view.findViewById(R.id.txt_state);
				holder.btnGray = (Button) view.findViewById(R.id.btn_grey);
				holder.btnRed = (Button) view.findViewById(R.id.btn_red);
				holder.imgState = (ImageView) view.findViewById(R.id.img_state);
				holder.imgDelete = (ImageView) view
						.findViewById(R.id.img_delete);
				holder.layoutProductDetail = (LinearLayout) view
						.findViewById(R.id.product_detail);
				holder.layoutProduct = (LinearLayout) view
						.findViewById(R.id.layout_product);
				holder.layoutBottom = (LinearLayout) view
						.findViewById(R.id.layout_bottom);
				holder.listViewProduct = (ListView) view
						.findViewById(R.id.listview_product);
				view.setTag(holder);
			} else {
				holder = (ViewOrderHolder) view.getTag();
			}

			// The delivery link appears only for orders with reminderFlag set; its click reports
			// the order through onBtnDelivery.
			if (items.get(position).reminderFlag) {
				holder.txtDelivery.setVisibility(View.VISIBLE);
			} else {
				holder.txtDelivery.setVisibility(View.GONE);
			}
			holder.txtDate.setText(DateUtil.getOrderTime(items.get(position)
					.getCreateTime()));
			// The total is formatted by PublicUtil.getPriceFrom, with the price_12 dimension in
			// pixels as its size argument.
			holder.txtMoney.setText(PublicUtil.getPriceFrom(items.get(position)
					.getPayTotal(), context.getResources()
					.getDimensionPixelOffset(R.dimen.price_12)));
			// setState sets the buttons, state text or image, and the product area for this order
			// before the row-level listeners below are attached.
			setState(holder, items.get(position), position);
			// The listeners capture position and call items.get(position) only when clicked, so
			// they read the list held at click time. mOnClicked must be set before an order row is
			// tapped.
			holder.layoutProductDetail.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							mOnClicked.onBtnDetails(items.get(position));
						}
					});
			holder.txtDelivery.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mOnClicked.onBtnDelivery(items.get(position));
				}
			});
			holder.imgDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mOnClicked.onBtnDelete(items.get(position));
				}
			});
			// Tapping the state image reports the same onBtnDelete as the delete icon;
			// setStateImage(true) shows both of them together.
			holder.imgState.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mOnClicked.onBtnDelete(items.get(position));
				}
			});
		}
		return view;
	}

	/**
	 * Maps the raw state through PublicUtil.getOrderStateType; an unmapped state gives null, which
	 * leaves the text empty and falls through to the last branch. Every branch sets the visibility
	 * of both buttons, so a recycled row drops buttons left over from another state. For example,
	 * a SEND_PART order shows the gray logistics button, the red receive button and the product
	 * images.
	 */
	public void setState(final ViewOrderHolder holder,
			final OrderInfo item, final int position) {
		OrderStateType status = PublicUtil.getOrderStateType(item.getState());
		if (status != null) {
			holder.txtState.setText(status.getName());
		} else {
			holder.txtState.setText("");
		}
		// An order awaiting payment shows only the red button, which reports the order to
		// onBtnPay.
		if (OrderStateType.PAY.equals(status)) {// 待支付
			holder.btnGray.setVisibility(View.GONE);
			holder.btnRed.setVisibility(View.VISIBLE);
			holder.btnRed.setText(context.getString(R.string.order_pay_btn));
			holder.btnRed.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mOnClicked.onBtnPay(item);
				}
			});
			setImageList(holder, item, position);
			setStateImage(holder, false);
		} else if (OrderStateType.SEND.equals(status)) {// 待用户收货
			holder.btnRed.setVisibility(View.GONE);
			holder.btnGray.setVisibility(View.VISIBLE);
			holder.btnGray.setText(context.getString(R.string.order_logistics_btn));
			holder.btnGray.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mOnClicked.onBtnLogistics(item.getOuterCode());
				}
			});
			setImageList(holder, item, position);
			setStateImage(holder, false);
		} else if (OrderStateType.RECEIVE.equals(status) || OrderStateType.SEND_PART.equals(status)) {
			holder.btnGray.setVisibility(View.VISIBLE);
			holder.btnRed.setVisibility(View.VISIBLE);
			holder.btnGray.setText(context.getString(R.string.order_logistics_btn));
			holder.btnRed.setText(context.getString(R.string.order_receive_btn));
			holder.btnGray.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mOnClicked.onBtnLogistics(item.getOuterCode());
				}
			});
			holder.btnRed.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mOnClicked.onBtnReceive(item);
				}
			});
			setImageList(holder, item, position);
			setStateImage(holder, false);
		} else if (OrderStateType.COMMENT.equals(status)) {// 待评价，仅显示列表
			holder.btnGray.setVisibility(View.GONE);
			holder.btnRed.setVisibility(View.GONE);
			setCommonList(holder, item);
			setStateImage(holder, false);
		} else if (OrderStateType.FINISHED.equals(status)) {// 已完成，仅显示列表，并显示“完成”标识
			holder.btnGray.setVisibility(View.GONE);
			holder.btnRed.setVisibility(View.GONE);
			// A drawable is set on imgState only here and in CANCEL, the only branches that pass
			// true to setStateImage, so the image is always filled in whenever it is shown.
			holder.imgState.setImageResource(R.drawable.order_finish_icon);
			setCommonList(holder, item);
			setStateImage(holder, true);
		} else if (OrderStateType.CANCEL.equals(status)) {// 已撤销
			holder.btnGray.setVisibility(View.GONE);
			holder.btnRed.setVisibility(View.GONE);
			holder.imgState.setImageResource(R.drawable.order_cancel_icon);
			setImageList(holder, item, position);
			setStateImage(holder, true);
		} else { // 其他未知状态
			holder.btnGray.setVisibility(View.GONE);
			holder.btnRed.setVisibility(View.GONE);
			setImageList(holder, item, position);
			setStateImage(holder, false);
		}
	}

	/**
	 * 设置订单图片显示类型：单图或者多图
	 * 
	 * @param holder
	 * @param item
	 * @param position
	 */
	private void setImageList(final ViewOrderHolder holder,
			final OrderInfo item, final int position) {
		// A single entry is shown as a nested ListView backed by OrderListProductAdapter; any
		// other count is shown as a row of thumbnails in layoutProduct with the nested list
		// hidden. With three entries, three thumbnails are added; with zero, the list is hidden
		// and no thumbnails are added.
		List<GoodAndGifInfo> list = PublicUtil.getGoodAndGifInfo(item);

		holder.layoutBottom.setVisibility(View.VISIBLE);
		// The thumbnails from a recycled row's earlier order are removed first; without this, they
		// would pile up with each bind.
		holder.layoutProduct.removeAllViews();
		if (list.size() == 1) {
			holder.listViewProduct.setVisibility(View.VISIBLE);
			listProductAdapter = new OrderListProductAdapter(context, item);
			holder.listViewProduct.setAdapter(listProductAdapter);
			ViewUtil.setListViewHeight(holder.listViewProduct);
		} else {
			holder.listViewProduct.setVisibility(View.GONE);
			for (int i = 0; i < list.size(); i++) {
				View view = LayoutInflater.from(context).inflate(
						R.layout.account_order_product_img_item, null);
				ImageView img = (ImageView) view
						.findViewById(R.id.img_product_list);
				String imgurl = list.get(i).getImgUrl();

				// Each thumbnail is loaded asynchronously through the KJFUtil image loader.
				KJFUtil.getUtil().getKJB().display(img, imgurl);

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A thumbnail tap opens the order details, just as a tap on the product
						// detail area does.
						mOnClicked.onBtnDetails(items.get(position));
					}
				});
				holder.layoutProduct.addView(view);
			}
		}
	}

	/**
	 * 设置非单图模式(仅显示订单列表信息)
	 * 
	 * @param holder
	 * @param item
	 */
	private void setCommonList(final ViewOrderHolder holder,
			final OrderInfo item) {
		// Used for orders that need no action: the button bar is hidden, and the nested list is
		// used whatever the entry count. Thumbnails are still cleared, so none remain from a
		// recycled row.
		holder.layoutBottom.setVisibility(View.GONE);
		holder.listViewProduct.setVisibility(View.VISIBLE);
		holder.layoutProduct.removeAllViews();
		listProductAdapter = new OrderListProductAdapter(context, item);
		holder.listViewProduct.setAdapter(listProductAdapter);
		ViewUtil.setListViewHeight(holder.listViewProduct);
	}

	public void setOnClicked(OnClicked onClicked) {
		mOnClicked = onClicked;
	}

	/**
	 * Stays null until setOnClicked is called; only the empty-state buttons check it for null.
	 */
	public OnClicked mOnClicked;

	/**
	 * Passing true shows the state image and the delete icon and hides the state text; passing
	 * false does the reverse.
	 */
	private void setStateImage(ViewOrderHolder holder, boolean isShow) {
		if (isShow) {
			holder.txtState.setVisibility(View.GONE);
			holder.imgState.setVisibility(View.VISIBLE);
			holder.imgDelete.setVisibility(View.VISIBLE);
		} else {
			holder.txtState.setVisibility(View.VISIBLE);
			holder.imgState.setVisibility(View.GONE);
			holder.imgDelete.setVisibility(View.GONE);
		}
	}

	/**
	 * Callbacks that receive user actions from the list; onBtnLogistics gets the order's outer
	 * code, while the other order callbacks get the whole OrderInfo.
	 */
	public interface OnClicked {
		void onBtnPay(OrderInfo info);

		void onBtnLogistics(String outCode);

		void onBtnDelivery(OrderInfo info);

		void onBtnReceive(OrderInfo info);

		void onBtnDetails(OrderInfo info);

		void onBtnRefresh();

		void onBtnCancel(OrderInfo info);

        void onBtnToMarket();

        void onBtnDelete(OrderInfo info);
    }
    
}
