/*
 * Response with one public boolean flag, read directly rather than through a getter.
 */
package cn.com.daltator.bluehouse.api.model;

public class ResultIsDisplay extends ResultBase{
	public boolean isDisplay;
}
