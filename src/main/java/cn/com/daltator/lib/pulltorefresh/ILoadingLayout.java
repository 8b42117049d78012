package cn.com.daltator.lib.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Setters for the labels, typeface and drawable a pull-to-refresh loading layout shows while
 * pulling, after release and while refreshing.
 */
public interface ILoadingLayout {

	/**
	 * Set 'Pull to Refresh' Label <var>label</var>
	 * 
	 * @param label - Label to set
	 */
	public abstract void setPullLabel(CharSequence label);

	/**
	 * Set 'Refreshing' Label to <var>refreshingLabel</var>
	 * 
	 * @param refreshingLabel - CharSequence to set
	 */
	public abstract void setRefreshingLabel(CharSequence refreshingLabel);

	/**
	 * Set 'Release To Refresh' Label to <var>releaseLabel</var>
	 * 
	 * @param releaseLabel - Label to set
	 */
	public abstract void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * Set the Typeface that should be used for the Loading Layout's Text Views
	 * 
	 * @param tf - Typeface
	 */
	public abstract void setTextTypeface(Typeface tf);
	
	
	/**
	 * Set the Drawable the Loading Layout shows alongside its labels.
	 */
	public abstract void setLoadingDrawable(Drawable drawable);
	
	/**
	 * Set the Label that displays the last refresh CharSequence
	 * @param time - CharSequence to display
	 */
	public abstract void setLastUpdatedLabel(CharSequence time);
}
