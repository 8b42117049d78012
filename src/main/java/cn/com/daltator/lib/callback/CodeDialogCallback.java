/*
 * QR code dialog callback whose two hooks do nothing unless a subclass overrides them.
 */
package cn.com.daltator.lib.callback;

/**
 * 二维码控件回调
 *
 */
public abstract class CodeDialogCallback {
	public void showResult(){}
	public void dismissResult(){}
}
