/*
 * Callbacks for the scan screen's controls, each handing over the pressed button, plus a separate
 * call to close scanning.
 */
package cn.com.daltator.lib.qrcode.callback;

import android.widget.Button;
import android.widget.ImageButton;

/**
 * 扫描（左上角顶部关闭扫描）
 *
 */
public interface IScanMenuListener {
	public void onClick(Button btn);
	public void openPick(ImageButton btn);
	public void openLight(ImageButton btn);
	public void closeScan();
}
