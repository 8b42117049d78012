// Stand-in for the Baidu push SDK: binds nothing, lets the app's call run.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
	}
}
