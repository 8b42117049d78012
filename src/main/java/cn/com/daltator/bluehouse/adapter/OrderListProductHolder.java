/*
 * Holds the child views of one product row so OrderListProductAdapter can cache them in the row's
 * tag.
 */
package cn.com.daltator.bluehouse.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class OrderListProductHolder {
	ImageView imgProduct; // 商品图片
	TextView txtContent; // 商品描述
	TextView txtCount; // 商品数量
	Button btnComment; // 商品评论按钮
	View lineDotted;	// 底部的虚线
}
