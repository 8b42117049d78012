/*
 * A LinearLayout that inflates order_empty_view to fill itself and exposes its icon, text and
 * button through setters that return this for chaining. setMode fills all three for one of two
 * preset states and gives the button a listener that calls mOnClicked. The listener reads the
 * field at click time, so setOnClicked may come before or after setMode. Without setMode the
 * button has no listener, so setOnClicked alone has no effect.
 */
package cn.com.daltator.bluehouse.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.daltator.bluehouse.R;

public class EmptyView extends LinearLayout {
	private ImageView			imgEmptyOrder;
	private TextView 			txtOrderContent;
	private Button 				btnEmptyOrder;
	/**
	 * Callback run by the button listener that setMode installs; null means clicks do nothing.
	 */
	public OnClicked 			mOnClicked;
	public interface OnClicked {
		public void onBtnClicked();
	}
	
	public EmptyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public EmptyView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context) {
		// Inflating with a null root drops the layout's own root layout parameters, so explicit
		// MATCH_PARENT params are passed to addView.
		final View view 	= LayoutInflater.from(context).inflate(R.layout.order_empty_view, null);
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(view, params);
		imgEmptyOrder  		=(ImageView)view.findViewById(R.id.img_empty_order);
    	txtOrderContent 	=(TextView)view.findViewById(R.id.txt_order_content);
    	btnEmptyOrder  		=(Button)view.findViewById(R.id.btn_empty_order);
	}
	
	/**
	 * Both modes share the refresh button text and click behaviour and differ only in icon and
	 * message. Any other value, including null, changes nothing and still returns this.
	 */
	public EmptyView setMode(EmptyMode mode){
		if(mode == EmptyMode.NO_INTERNET){
			imgEmptyOrder.setImageResource(R.drawable.no_internet_icon);
			txtOrderContent.setText(getContext().getString(R.string.order_null_content));
			btnEmptyOrder.setText(getContext().getString(R.string.order_refresh));
			btnEmptyOrder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mOnClicked != null)
						mOnClicked.onBtnClicked();
				}
			});
		}else if(mode == EmptyMode.NO_DATA){
			imgEmptyOrder.setImageResource(R.drawable.no_order_icon);
			txtOrderContent.setText(getContext().getString(R.string.get_no_data));
			btnEmptyOrder.setText(getContext().getString(R.string.order_refresh));
			btnEmptyOrder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mOnClicked != null)
						mOnClicked.onBtnClicked();
				}
			});
		}
		return this;
	}
	
	/**
	 * These setters overwrite whatever setMode set, so to customise a preset call them after
	 * setMode.
	 */
	public EmptyView setIcon(int rid) {
		imgEmptyOrder.setImageResource(rid);
		return this;
	}
	
	public EmptyView setContentText(String txt) {
		txtOrderContent.setText(txt);
		return this;
	}
	
	public EmptyView setButtonText(String txt) {
		btnEmptyOrder.setText(txt);
		return this;
	}
	
	public EmptyView setOnClicked(OnClicked onClicked) {
		mOnClicked = onClicked;
		return this;
	}
	
	public enum EmptyMode{
		NO_DATA,
		NO_INTERNET;
	}
}
