/*
 * A View drawn as a full-width horizontal line with AbsListView layout params, meant for list
 * rows. While a field is -1, the height defaults to 2 px and the color to the line_bg resource.
 * Each setter stores its value, then rebuilds both the params and the background from both fields.
 */
package cn.com.daltator.bluehouse.widget;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import cn.com.daltator.bluehouse.R;

public class LineView extends View{
	int color 		= -1;
	int height 		= -1;
	
	public LineView(Context context) {
		super(context);
		setView();
	}
	
	public View setLineHeight(int heightpx) {
		this.height = heightpx;
		setView(color, height);
		return this;
	}
	
	/**
	 * The argument is a color resource id, since setView passes it to getResources().getColor, not
	 * a packed color value.
	 */
	public View setLineColor(int color) {
		this.color = color;
		setView(color, height);
		return this;
	}
	
	private void setView() {
		setView(-1, -1);
	}
	
	private void setView(int color, int height) {
		AbsListView.LayoutParams lParams = null;
		// -1 means unset. For example, calling only setLineColor keeps a height of 2.
		if(height == -1){
			height = 2;
		}
		lParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
		setLayoutParams(lParams);
		
		if(color == -1) {
			color = R.color.line_bg;
		}
		setBackgroundColor(getResources().getColor(color));
	}
}
