/*
 * Singleton list of weakly referenced activities. pushOneActivity adds one after pruning collected
 * entries, and finishAllActivity finishes every live entry and empties the list.
 */
package cn.com.daltator.bluehouse.manager;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 记录打开过的Activity，退出应用时一次全部关闭。
 * 没有出栈调用，所以只保存弱引用，已回收的在下次入栈时清掉。
 */
public class ActivityManager {

	private static ActivityManager instance;
	private List<WeakReference<Activity>> activityList = new ArrayList<WeakReference<Activity>>();

	private ActivityManager() {
	}

	/**
	 * Synchronized, so two threads cannot both create an instance; the list methods themselves are
	 * not synchronized.
	 */
	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	/**
	 * 入栈
	 */
	public void pushOneActivity(Activity activity) {
		Iterator<WeakReference<Activity>> it = activityList.iterator();
		while (it.hasNext()) {
			// get() returns null once the activity has been collected. Removing through the
			// iterator avoids a ConcurrentModificationException.
			if (it.next().get() == null) {
				it.remove();
			}
		}
		activityList.add(new WeakReference<Activity>(activity));
	}

	/**
	 * 关闭所有还未关闭的Activity
	 */
	public void finishAllActivity() {
		for (WeakReference<Activity> ref : activityList) {
			Activity activity = ref.get();
			// isFinishing skips activities that are already closing, so finish is not called on
			// them again.
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}
