package cn.com.daltator.bluehouse.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class MineWebView extends WebView{
	boolean mIgnoreTouchCancel = false;
	
	public MineWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }  
       
    /**
     * Set by ParentViewOnViewPager while it forwards move events to this view.
     */
    public void ignoreTouchCancel(boolean val) {
        mIgnoreTouchCancel = val;  
    } 
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// The cancel sent when ParentViewOnViewPager takes over the gesture is ignored, so the
    	// moves it forwards still scroll the page.
    	if (mIgnoreTouchCancel && event.getAction() == MotionEvent.ACTION_CANCEL) {
    		return true;
    	}
    	return super.onTouchEvent(event);
    }  
}
