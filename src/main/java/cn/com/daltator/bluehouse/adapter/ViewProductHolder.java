package cn.com.daltator.bluehouse.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row can hold goods (layoutBuyitems) and gifts (layoutGifts); the gift fields belong to the
 * gift part.
 */
class ViewProductHolder {
	LinearLayout layoutBuyitems; // 商品布局
	LinearLayout layoutGifts; // 礼品布局
	ImageView imgProduct; // 商品图片
	TextView txtContent; // 商品描述
	TextView txtMarketPrice; // 商品市价
	TextView txtMoney; // 商品现价（会员价）
	TextView txtCount; // 商品数量
	View viewLine; // 商品之间的分割线
	Button btnSourceType; // 商品按钮
	TextView giftContent; // 赠品描述
	ImageView giftImg; // 赠品图片
	/**
	 * txtGiftAmount belongs to the gift part, next to giftContent and giftImg.
	 */
	TextView txtGiftAmount;
}
