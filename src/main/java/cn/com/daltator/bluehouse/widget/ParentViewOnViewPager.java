/*
 * Lets a registered MineWebView receive horizontal drags that this layout would otherwise pass on.
 * Once preventParentTouchEvent registers the view, the first move seen here claims the gesture and
 * tells the web view to ignore the cancel it then receives. Later moves are forwarded to the web
 * view. The first other action reaching onTouchEvent is forwarded too, ends the forwarding and
 * clears the registration, so the view must be registered again for each gesture. With nothing
 * registered the layout behaves like a plain LinearLayout.
 */
package cn.com.daltator.bluehouse.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.LinearLayout;

/**
 * 解决在ViewPager中横向移动mWebView中的浏览图片及ViewPager切换v冲突问题
 */
public class ParentViewOnViewPager extends LinearLayout{
	private MineWebView mDispatchWebView;

	public ParentViewOnViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void preventParentTouchEvent(WebView webView) {
		// The cast means the argument must be a MineWebView.
		mDispatchWebView = (MineWebView) webView;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean res = false;
		
		switch(ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if(mDispatchWebView != null) {
				// Set before returning true, because intercepting makes the framework send
				// ACTION_CANCEL to the child, and the web view must skip that cancel.
				mDispatchWebView.ignoreTouchCancel(true);
				res = true;
			} else {
				res = false;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_DOWN:
			res = false;
			break;
		default:
			res = false;
			break;
		}
		return res;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean res = false;

		if (mDispatchWebView != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				mDispatchWebView.onTouchEvent(event);
				break;
			default:
				// Any other action ends the forwarding to the web view
				mDispatchWebView.ignoreTouchCancel(false);
				mDispatchWebView.onTouchEvent(event);
				mDispatchWebView = null;
				break;
			}
			// While a web view is registered, every event is consumed here whether or not the web
			// view handled it.
			res = true;
		} else {
			res = super.onTouchEvent(event);
		}
		return res;
	}
}
