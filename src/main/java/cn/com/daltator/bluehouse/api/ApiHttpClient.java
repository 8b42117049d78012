/*
 * Sends all API calls through one static AsyncHttpClient, building each URL by appending a
 * relative path to SERVER; POST bodies are UTF-8 JSON strings.
 */
package cn.com.daltator.bluehouse.api;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.entity.StringEntity;

import java.util.concurrent.Executors;

/**
 * 网络请求客户端：所有接口都发往同一个服务器
 */
public class ApiHttpClient {

	/**
	 * 服务器地址，取系统属性 bluehouse.server（须以"/"结尾），默认为本机
	 */
	private static final String SERVER = System.getProperty("bluehouse.server", "http://127.0.0.1:8080/");

	/**
	 * 接口地址格式，%s 为相对路径
	 */
	public static final String API_URL = SERVER + "%s";

	private static final String CONTENT_TYPE = "application/json";

	private static AsyncHttpClient client = new AsyncHttpClient();

	static {
		// 所有请求共用一个 HttpContext，其中的连接属性不能被并发的请求互相覆盖，故逐个发送
		client.setThreadPool(Executors.newSingleThreadExecutor());
	}

	/**
	 * POST 请求，请求体为 JSON 字符串
	 */
	public static void post(Context context, String subUrl, String requestData, AsyncHttpResponseHandler res) {
		// subUrl is appended to SERVER exactly as given, so a path such as a/b must not start with
		// a slash or the URL gets a double slash.
		client.post(context, String.format(API_URL, subUrl), new StringEntity(requestData, "UTF-8"), CONTENT_TYPE, res);
	}

	/**
	 * GET 请求
	 */
	public static void get(String subUrl, AsyncHttpResponseHandler res) {
		client.get(String.format(API_URL, subUrl), res);
	}

	/**
	 * 天使服务的 POST 请求，与商城接口同一服务器
	 */
	public static void postAngel(Context context, String subUrl, String requestData, AsyncHttpResponseHandler res) {
		// Only delegates to post, so angel calls share the server, the content type and the
		// single-thread queue.
		post(context, subUrl, requestData, res);
	}
}
