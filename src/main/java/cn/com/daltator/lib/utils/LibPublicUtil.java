package cn.com.daltator.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import cn.com.daltator.lib.qrcode.R;
import cn.com.daltator.lib.view.CommonAlertDialog;

/**
 * 公共工具类：提示、网络、电话、微信、版本号、价格等静态方法。The app's PublicUtil extends it.
 */
public class LibPublicUtil {
	/** 两次点击间隔小于该值（毫秒）视为重复点击 */
	private static final long FAST_CLICK_INTERVAL = 500;
	private static final String WEIXIN_PACKAGE = "com.tencent.mm";
	/** 11 位手机号：1 开头，第二位 3-9 */
	private static final Pattern PHONE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");
	private static long lastClickTime;

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToastServerBusy(Context context) {
		showToast(context, context.getString(R.string.request_server_busy));
	}

	public static void showToastServerOvertime(Context context) {
		showToast(context, context.getString(R.string.request_server_overtime));
	}

	public static void showToastNoInternet(Context context) {
		showToast(context, context.getString(R.string.request_no_internet));
	}

	/**
	 * 是否有可用网络（当前网络已连接）
	 */
	public static boolean hasInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 无网络提示框：左边取消，右边打开系统网络设置（与全局约定一致：positive 为取消，negative 为确定）。
	 */
	public static void showMessageNoInternet(final Activity aty) {
		new CommonAlertDialog.Builder(aty)
			.setMessage(aty.getString(R.string.content_can_not_to_network_setting))
			.setPositiveButton(R.string.btn_cancel, null)
			.setNegativeButton(R.string.btn_internet, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					aty.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				}
			}).show();
	}

	/**
	 * 自定义样式的提示，不带图标
	 */
	public static void showCustomToast(Context context, String msg) {
		showIconToast(context, msg, 0);
	}

	/**
	 * 自定义样式的提示，success 为 true 显示成功图标，false 显示失败图标
	 */
	public static void showCustomToast(Context context, String msg, boolean success) {
		showIconToast(context, msg, success ? R.drawable.pass : R.drawable.error2);
	}

	private static void showIconToast(Context context, String msg, int iconRes) {
		View view = LayoutInflater.from(context).inflate(R.layout.toast_custome, null);
		ImageView ivIcon = (ImageView) view.findViewById(R.id.ivForToast);
		TextView tvMsg = (TextView) view.findViewById(R.id.tvForToast);
		if (iconRes == 0) {
			ivIcon.setVisibility(View.GONE);
		} else {
			ivIcon.setImageResource(iconRes);
		}
		tvMsg.setText(msg);
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * 只有一个确定按钮的提示框
	 */
	public static void showMessage(Context context, String msg) {
		new CommonAlertDialog.Builder(context)
			.setMessage(msg)
			.setNegativeButton(R.string.btn_ok, null)
			.show();
	}

	/**
	 * 是否为 11 位手机号
	 */
	public static boolean isPhone(String phone) {
		return phone != null && PHONE_PATTERN.matcher(phone).matches();
	}

	/**
	 * 是否重复点击：距上一次（未被判为重复的）点击不足 FAST_CLICK_INTERVAL 毫秒时返回 true
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < FAST_CLICK_INTERVAL) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * 是否安装了微信
	 */
	public static boolean isExistWeiXin(Context context) {
		try {
			context.getPackageManager().getPackageInfo(WEIXIN_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 版本名去掉后缀，如 "1.2.0-beta" 得到 "1.2.0"（只保留开头的数字和点）
	 */
	public static String getAppVersionNoSuffix(Context context) {
		String versionName;
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
		if (versionName == null) {
			return "";
		}
		int end = 0;
		while (end < versionName.length()
				&& (Character.isDigit(versionName.charAt(end)) || versionName.charAt(end) == '.')) {
			end++;
		}
		return versionName.substring(0, end);
	}

	/**
	 * 打开拨号界面并填好号码（ACTION_DIAL 不需要运行时的电话权限）
	 */
	public static void callPhone(Activity aty, String number) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		aty.startActivity(intent);
	}

	/**
	 * 打开微信；没有安装时提示 notFoundMsg
	 */
	public static void showWeixinApp(Context context, String notFoundMsg) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(WEIXIN_PACKAGE);
		if (intent == null) {
			showToast(context, notFoundMsg);
			return;
		}
		context.startActivity(intent);
	}

	/**
	 * 以当前时间命名的文件名，如 "20240101123059.jpg"
	 */
	public static String getPhotoName(String ext) {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ext;
	}

	/**
	 * 价格保留两位小数，19.99 得到 "19.99"
	 */
	public static String getPriceFrom(double price) {
		return String.format(Locale.US, "%.2f", price);
	}
}
