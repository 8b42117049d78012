package cn.com.daltator.bluehouse.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 订单列表item的holder
 */
class ViewOrderHolder {
	/**
	 * Holds the views of one order row. listViewProduct nests the order's goods as a list inside
	 * the row.
	 */
	TextView txtState; // 状态
	TextView txtDelivery; // 快递方式
	LinearLayout layoutProductDetail; // 点击查看订单详情的布局
	LinearLayout layoutProduct; // 商品布局
	LinearLayout layoutBottom; // 底部布局
	TextView txtDate; // 下单日期
	TextView txtCount; // 订单商品数量
	TextView txtMoney; // 订单总金额
	Button btnRed; // 确认收货
	Button btnGray; // 取消订单
	ListView listViewProduct; // 商品列表
	// 交易关闭后进行删除
	ImageView imgDelete;
	/**
	 * imgState is separate from txtState, so a state can show as an image, as text, or both.
	 */
	ImageView imgState;
}
