package cn.com.daltator.bluehouse.shadows;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import android.widget.TabHost;

/**
 * Robolectric 自带的 ShadowTabHost 把标签直接加在 TabHost 上，切换时只通知监听器：主界面底部的标签栏
 * 因此不显示，标签也点不了。这个空替身取代它（robolectric.properties 的 shadows），TabHost 运行自己的代码。
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {

	/** 同样取代自带的 ShadowTabSpec */
	@Implements(TabHost.TabSpec.class)
	public static class ShadowRealTabSpec {
	}
}
