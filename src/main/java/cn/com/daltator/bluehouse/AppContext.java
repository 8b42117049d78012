/*
 * Keeps the running Application in a static field from onCreate on, so code without a Context,
 * such as the request helpers, can read package info and screen width through getInstance.
 */
package cn.com.daltator.bluehouse;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 全局应用程序类：用于保存全局的应用实例
 */
public class AppContext extends Application {

	private static AppContext instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/**
	 * 获得当前应用实例，在onCreate之前为null
	 */
	public static AppContext getInstance() {
		return instance;
	}

	/**
	 * 获取当前应用的包信息
	 */
	public PackageInfo getPackageInfo() {
		PackageInfo info = null;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// A failed lookup only prints the trace; the method then returns null.
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 获取屏幕宽度（像素）
	 */
	public int getDisplayWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}
}
