/*
 * Builds and sends every client request to the shopping backend through static methods that share
 * no state and can be called in any order. Each method checks its arguments, puts them into a map,
 * and turns the map into a JSON string with fastjson's JSONObject.toJSONString. It then appends
 * the ApiClientHelper.getParamUrl() suffix to an endpoint path and passes the path, the body and
 * the caller's AsyncHttpResponseHandler to ApiHttpClient, so results arrive only through that
 * handler. Bad input is handled in one of three ways, depending on the method: it throws
 * NullPointerException, skips the request silently, or returns early. The login, reset,
 * change-password and register methods hash passwords with MD5 before sending them.
 */
package cn.com.daltator.bluehouse.api;

import cn.com.daltator.bluehouse.AppContext;
import cn.com.daltator.bluehouse.ClientStateManager;
import cn.com.daltator.bluehouse.api.model.Address;
import cn.com.daltator.bluehouse.api.model.BuyItem;
import cn.com.daltator.bluehouse.api.model.SimpleComment;
import cn.com.daltator.bluehouse.api.model.User;
import cn.com.daltator.bluehouse.api.model.VailCodeType;
import cn.com.daltator.bluehouse.utils.MD5;
import cn.com.daltator.bluehouse.utils.StringUtil;
import cn.com.daltator.bluehouse.utils.Util;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Has no fields or constructor logic; every method is static and returns void, so callers keep no
 * instance and read every outcome from the handler they pass in.
 */
public class HouseApi {
	
	
	/**
	 * 1) 作用: 判断当前用户优惠券专享码是否已使用

	 * 
	 * @return void
	 */
	public static void queryActivityCoupon(AsyncHttpResponseHandler res) {
		// Sends the literal empty object as the body, so the endpoint still receives JSON even
		// though this call carries no token or other argument.
		String requestData = "{}";
		// The %s takes the suffix from getParamUrl(); every endpoint here is built the same way,
		// so a change to that suffix reaches all requests at once.
		String subUrl = String.format("moonMall-gateway/activity/queryActivityCoupon%s", ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
	}
	
	
	
	/**
	 * 2) 作用: 领取优惠券

	 * @param token
	 * @param actCode 专享码（即优惠券码）
	 * @return void
	 */
	public static void getCoupon(String token,String actCode,AsyncHttpResponseHandler res){
		// StringUtils.isEmpty counts both null and "" as missing, so a token of "" throws the same
		// NullPointerException as null, before any request is built, and the handler is never
		// called.
		if (StringUtils.isEmpty(token)||StringUtils.isEmpty(actCode)) {
			throw new NullPointerException("the param is not init");
		}
		Map<String, String> params = new HashMap<>();
		params.put("token", token);
		params.put("actCode",actCode);
		
		
		// fastjson turns the map into the request body; for example token "t1" and actCode "A9"
		// become one JSON object with those two string fields.
		String requestData = JSONObject.toJSONString(params); 
		String subUrl = String.format("moonMall-gateway/activity/getCoupon%s",
				ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
		
	}
	
	
	

	/**
	 * 3) 作用: 查询我的优惠券/红包数量

	 * 
	 * @param token
	 * @return void
	 */
	public static void queryUserCouponCount(String token,AsyncHttpResponseHandler res) {
		// Token is the only input; an empty or null token stops the call with
		// NullPointerException.
		if (StringUtils.isEmpty(token)) {
			throw new NullPointerException("the param is not init");
		}
		Map<String, String> params = new HashMap<>();
		params.put("token", token);

		String requestData = JSONObject.toJSONString(params); 
		String subUrl = String.format("moonMall-gateway/activity/queryUserCouponCount%s",
				ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
		
	}
	
	
	/**
	 * 4) 作用: 查询我的优惠券/红包列表

	 * 
	 * @param token 用户token
	 * @param couponType 优惠券/红包状态
	 * @return void
	 */
	public static void queryUserCoupon(String token, String couponType,AsyncHttpResponseHandler res) {
		// Both the token and the coupon status string must be non-empty; either one missing throws
		// before anything is sent.
		if (StringUtils.isEmpty(token) || StringUtils.isEmpty(couponType)) {
			throw new NullPointerException("the param is not init");
		}
		Map<String, String> params = new HashMap<>();
		params.put("token", token);
		params.put("couponType", couponType);
		
		
		String requestData = JSONObject.toJSONString(params); 
		String subUrl = String.format("moonMall-gateway/activity/queryUserCoupon%s",
				ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
		
	}
	
	

	/**
	 *  1) 作用: 查询用户可用的优惠券

	 * @param token
	 * @return void
	 */
	public static void queryUsableCoupon(String token, AsyncHttpResponseHandler res) {
		// Same token rule as the other coupon queries: null or "" throws, and no request goes out.
		if (StringUtils.isEmpty(token)) {
			throw new NullPointerException("the param is not init");
		}
		Map<String, String> params = new HashMap<>();
		params.put("token", token);

		String requestData = JSONObject.toJSONString(params); 
		String subUrl = String.format("moonMall-gateway/activity/queryUsableCoupon%s",
				ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
		
	}
	
	
	/**
	 * 2) 作用: 检查是否有当前活动优惠券

	 * 
	 * @return void
	 */
	public static void checkActivityCoupon(AsyncHttpResponseHandler res)  {
		String requestData = "{}";
		// Same form as queryActivityCoupon: a fixed empty JSON object with no token, sent to a
		// different activity path.
		String subUrl = String.format("moonMall-gateway/activity/checkActivityCoupon%s", ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
	}
	
	
	

	/**
	 *
	 * 1) 作用: 物品使用优惠券或红包之后的支付价格

	 * @param couponCodes 用户使用的优惠券或红包的唯一code
	 * @param payType 当前选择的支付类型
	 * @return void
	 */
	public static void getPriceWithCoupon(String token, List<String> couponCodes,String payType,AsyncHttpResponseHandler res) {
		// The coupon list must hold at least one code; an empty list throws just like a null one.
		// payType is not checked, and a null payType is dropped from the JSON because fastjson
		// leaves out null map values by default.
		if (StringUtils.isEmpty(token)||couponCodes==null||couponCodes.size()==0) {
			throw new NullPointerException("the param is not init");
		}
		Map<String, Object> params = new HashMap<>();
		params.put("token", token);
		// The list goes into the map unchanged, so it serializes as a JSON array of strings, for
		// example ["C1","C2"], not as one joined string.
		params.put("couponCodes", couponCodes);
		params.put("payType", payType);
		
		String requestData = JSONObject.toJSONString(params); 
		String subUrl = String.format("moonMall-gateway/activity/getPriceWithCoupon%s",
				ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
		
	}
	

	
	
	/**
	 * 地区查询

	 * 
	 * @param pid
	 * @param type 地区级别
	 * @return void
	 */
	public static void getRegionSelect(String pid, String type,AsyncHttpResponseHandler res) {
		Map<String, String> params = new HashMap<>();
		// Starts as an empty object so that a call with both arguments null sends "{}" instead of
		// a map with null entries.
		String requestData = "{}";
		// If only one argument is non-null, both keys are still put, but fastjson drops the null
		// one; pid "44" with type null sends just the pid field.
		if (pid != null || type != null) {
			params.put("pid", pid);
			params.put("type", type);
			requestData = JSONObject.toJSONString(params); 
		}
		
		String subUrl = String.format("moonRegion/region/getRegionSelect.action%s", ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
		
		
	}
	
	/**
	 * 返回下拉框的省市县
	 */
	public static void getRegionThreeLevel(AsyncHttpResponseHandler res) {
		String subUrl = String.format("moonRegion/region/getRegionThreeLevel.action%s", ApiClientHelper.getParamUrl());
		// Uses GET with no body and no context argument, unlike the POST calls around it; only the
		// formatted path and the handler are passed.
		ApiHttpClient.get(subUrl, res);
		
	}
	
	
	
	/**
	 * 物流查询

	 * 
	 * @param orderId
	 * @return void
	 */
	public static void getLogistics(String orderId,AsyncHttpResponseHandler res){
		// An empty or null order id throws before the logistics lookup is sent.
		if (StringUtils.isEmpty(orderId)) {
			throw new NullPointerException("the param is not init");
		}
		Map<String, String> params = new HashMap<>();
		params.put("orderId", orderId);
		
		String requestData = JSONObject.toJSONString(params); 
		String subUrl = String.format("moonRegion/logistics/getLogistics.action%s",
				ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
	
	}
	
	/**
	 * 查询绑定状态

	 * 
	 * @param customerCode
	 * @return void
	 */
	public static void findBindingState(String customerCode,AsyncHttpResponseHandler res){
		// Requires a non-empty customer code; the binding state is looked up by that code alone.
		if (StringUtils.isEmpty(customerCode)) {
			throw new NullPointerException("the param is not init");
		}
		Map<String, String> params = new HashMap<>();
		params.put("customerCode", customerCode);
		
		String requestData = JSONObject.toJSONString(params); 
		String subUrl = String.format("moonRegion/qrcode/findBindingState.action%s",
				ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
		
	}
	
	/**
	 * 客户端绑定/解绑功能

	 * 
	 * @param customerCode
	 * @param moonhomeCode
	 * @param inventoryCode
	 * @return void
	 */
	public static void customerBinding(String customerCode,String moonhomeCode,String inventoryCode,AsyncHttpResponseHandler res){
		// All three codes must be non-empty; one blank value is enough to throw, so partial bind
		// or unbind requests are never sent.
		if (StringUtils.isEmpty(customerCode)||StringUtils.isEmpty(moonhomeCode)||StringUtils.isEmpty(inventoryCode)) {
			throw new NullPointerException("the param is not init");
		}
		Map<String, String> params = new HashMap<>();
		params.put("customerCode", customerCode);
		params.put("moonhomeCode", moonhomeCode);
		params.put("inventoryCode", inventoryCode);
		
		String requestData = JSONObject.toJSONString(params); 
		String subUrl = String.format("moonRegion/qrcode/customerBinding.action%s",
				ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
		
	}
	
	
	/**
	 * 扫二维码接口

	 * @param token 用户的token
	 * @param message 扫描的字符串
	 * @return void
	 */
	public static void qrCodeService(String token,String message,AsyncHttpResponseHandler res){
		// A null token skips the request silently, with no exception and no handler callback. An
		// empty token still goes through, and message is not checked at all.
		if (token!=null) {
		
			Map<String, String> params = new HashMap<>();
			params.put("token", token);
			params.put("message", message);
			
			String requestData = JSONObject.toJSONString(params); 
			String subUrl = String.format("moonMall-gateway/qrcode/qrCodeService%s",
					ApiClientHelper.getParamUrl());
			ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
		
			
		}
	}
	
	/**
	 * 推送配送信息

	 * 
	 * @param token
	 * @param orderId
	 * @return void
	 */
	public static void  pushDelivery(String token,String orderId,AsyncHttpResponseHandler res) {
		// Both values must be non-null or nothing happens; empty strings pass and are sent.
		if (token!=null&&orderId!=null) {
			Map<String, String> params = new HashMap<>();
			params.put("token", token);
			params.put("orderId", orderId);
			
			String requestData = JSONObject.toJSONString(params); 
			String subUrl = String.format("bluemoon-control/order/pushDelivery%s",
					ApiClientHelper.getParamUrl());
			// Goes through postAngel instead of post and to a path outside the gateway used
			// elsewhere here; it is the only call in this class that uses that client method.
			ApiHttpClient.postAngel(AppContext.getInstance(), subUrl, requestData, res);
		}
	}
	
	
	/**
	 * 获取用户信息

	 * 
	 * @param token
	 * @return void
	 */
	public static void getUser(String token,AsyncHttpResponseHandler res){
		// Only null is rejected here; an empty token passes the check and is sent as "".
		if (token==null) {
			throw new NullPointerException("the param is not init");
		}
		Map<String, String> params = new HashMap<>();
		params.put("token", token);
		
		String requestData = JSONObject.toJSONString(params); 
		String subUrl = String.format("moonMall-gateway/user/getUser%s",
				ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
		
		
	}
	
	
	/**
	 * 退出登录

	 * 
	 * @param token
	 * @return void
	 */
	public static void logout(String token,AsyncHttpResponseHandler res){
		if (token==null) {
			throw new NullPointerException("the param is not init");
		}
		Map<String, String> params = new HashMap<>();
		params.put("token", token);
		// The device number comes from ClientStateManager.getChannelId for the app context, so
		// logout carries the device identity along with the token.
		params.put("deviceNum", ClientStateManager.getChannelId(AppContext.getInstance()));
		
		String requestData = JSONObject.toJSONString(params); 
		String subUrl = String.format("moonMall-gateway/user/logout%s",
				ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
		
		
	}
	
	
	
	/**
	 * 获取验证码

	 * 
	 * @param mobile
	 * @param type
	 * @return void
	 */
	public static void getVailCode(String mobile,VailCodeType type,AsyncHttpResponseHandler res){
		// A null mobile or type returns without sending and without notifying the handler, so the
		// caller gets no callback in that case.
		if (mobile==null||type==null) {
			return ;
		}
		Map<String, String> params = new HashMap<>();
		params.put("mobile", mobile);
		// name() yields the enum constant's declared name, so renaming a VailCodeType constant
		// changes the value the server receives.
		params.put("type", type.name());
		
		String requestData = JSONObject.toJSONString(params); 
		String subUrl = String.format("moonMall-gateway/user/getVailCode%s",
				ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
		
	}
	
	/**
	 * 上传头像

	 *
	 * @param token
	 * @param file 头像文件
	 * @return void
	 */
	public static void uploadHeader(String token, File file,AsyncHttpResponseHandler res) {
		// Only the token is checked; file is used directly on the next lines, so a null file fails
		// there rather than with this exception.
		if (token==null) {
			throw new NullPointerException("the param is not init");
		}
		Map<String, Object> params = new HashMap<>();
		params.put("token", token);
		// The file's content, obtained through Util.getBytes, is placed inside the JSON body
		// itself, so the request size grows with the image size.
		params.put("fileData", Util.getBytes(file));
		params.put("fileName", file.getName());
		
		String requestData = JSONObject.toJSONString(params); 
		String subUrl = String.format("moonMall-gateway/user/uploadHeader%s",
				ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
		
	}
	
	
	/**
	 * 修改个人资料

	 * 
	 * @param token
	 * @param user 只修改个人信息
	 * @return void
	 */
	public static void updateUserInfo(String token, User user,AsyncHttpResponseHandler res) {
		// Both the token and the user object must be non-null; an empty token still passes.
		if (token==null||user==null) {
			throw new NullPointerException("the param is not init");
		}
		Map<String, Object> params = new HashMap<>();
		params.put("token", token);
		// Each null text field is replaced by "" so its key is always present; without this,
		// fastjson would leave the key out, e.g. a null nick name would send no nickName field
		// instead of "nickName":"".
		params.put("nickName", user.getNickName()==null?"":user.getNickName());
		params.put("realName", user.getRealName()==null?"":user.getRealName());
		params.put("sex", user.getSex()==null?"":user.getSex());
		// The icon URL comes from the nested image object; when that object or its picUrl is null,
		// "" is sent instead.
		if (user.getImageVo()!=null) {
			params.put("iconUrl", user.getImageVo().getPicUrl()==null?"":user.getImageVo().getPicUrl());
		}else {
			params.put("iconUrl", "");
		}
	
		// The birthday is the only profile field without a "" default, so a null value drops the
		// key "brithday" from the JSON entirely.
		params.put("brithday", user.getBrithday());
		params.put("provinceId", user.getProvinceId()==null?"":user.getProvinceId());
		params.put("provinceName", user.getProvinceName()==null?"":user.getProvinceName());
		params.put("cityId", user.getCityId()==null?"":user.getCityId());
		params.put("cityName", user.getCityName()==null?"":user.getCityName());
		params.put("countyId", user.getCountyId()==null?"":user.getCountyId());
		params.put("countyName", user.getCountyName()==null?"":user.getCountyName());
		params.put("streetId", user.getStreetId()==null?"":user.getStreetId());
		params.put("streetName", user.getStreetName()==null?"":user.getStreetName());
		params.put("villageId", user.getVillageId()==null?"":user.getVillageId());
		params.put("villageName", user.getVillageName()==null?"":user.getVillageName());
		params.put("address", user.getAddress()==null?"":user.getAddress());
		
		
		String requestData = JSONObject.toJSONString(params); 
		String subUrl = String.format("moonMall-gateway/user/updateUserInfo%s",
				ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
		
	}
	
	
	/**
	 * 修改用户名称

	 * @param token
	 * @param nickName
	 * @return void
	 */
	public static void updateUserInfo(String token,String  nickName,AsyncHttpResponseHandler res) {
		// This overload posts to the same update endpoint but sends only the nick name, so the
		// other profile keys are absent from the body. A literal null second argument would not
		// compile, because it matches both this String form and the User form.
		if (token==null||nickName==null) {
			throw new NullPointerException("the param is not init");
		}
		Map<String, Object> params = new HashMap<>();
		params.put("token", token);
		params.put("nickName", nickName);
		String requestData = JSONObject.toJSONString(params); 
		String subUrl = String.format("moonMall-gateway/user/updateUserInfo%s",
				ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
	}
	/**
	 * 登录

	 * @param loginAccount 登录账号
	 * @param password 登录密码，发送前转为MD5
	 * @param deviceNum
	 * @return void
	 */
	public static void ssoLogin(String loginAccount, String password,String deviceNum,AsyncHttpResponseHandler res)  {
		// If either the account or the password is empty, nothing is sent and nothing is thrown,
		// unlike ssoRegist, which throws on the same kind of input.
		if (!StringUtils.isEmpty(loginAccount)&&!StringUtils.isEmpty(password)) {
			// The password leaves the device only as an MD5 digest of password.getBytes(), which
			// uses the platform default charset, and the digest is lowercased so its letter case
			// is fixed. The other three password methods hash in the same steps, so a change here
			// should be matched there.
			String hashedPassword = MD5.getMessageDigest(password.getBytes())
					.toLowerCase();
			Map<String, String> params = new HashMap<>();
			params.put("loginAccount", loginAccount);
			params.put("password", hashedPassword);
			// deviceNum is not checked; if it is null, fastjson leaves it out of the body.
			params.put("deviceNum", deviceNum);
			
			String requestData = JSONObject.toJSONString(params); 
			String subUrl = String.format("moonMall-gateway/user/ssoLogin%s",
					ApiClientHelper.getParamUrl());
			ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
			
	
		}
	}
	
	/**
	 * 重设密码

	 * @param loginAccount
	 * @param vailCode
	 * @param newPassword
	 * @return void
	 */
	public static void ssoResetPwd(String loginAccount,
			String vailCode, String newPassword,AsyncHttpResponseHandler res) {
		if (!StringUtils.isEmpty(loginAccount) && !StringUtils.isEmpty(vailCode)&&!StringUtils.isEmpty(newPassword)) {
			// Only the new password is hashed; the verification code is sent as given.
			String hashedNewPassword = MD5.getMessageDigest(newPassword.getBytes()).toLowerCase();
			Map<String, String> params = new HashMap<>();
			params.put("loginAccount", loginAccount);
			params.put("vailCode", vailCode);
			params.put("newPassword", hashedNewPassword);
			String requestData = JSONObject.toJSONString(params); 
			String subUrl = String.format("moonMall-gateway/user/ssoResetPwd%s",
					ApiClientHelper.getParamUrl());
			ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
		}
	}
	
	/**
	 * 修改密码
	 */
	public static void ssoModifyPwd(String token, String password,
			String newPassword,AsyncHttpResponseHandler res) {
		if (!StringUtils.isEmpty(token) && !StringUtils.isEmpty(password)&&!StringUtils.isEmpty(newPassword)) {
			// The old and new passwords are each hashed on their own, in the same way as in
			// ssoLogin.
			String hashedPassword = MD5.getMessageDigest(password.getBytes()).toLowerCase();
			String hashedNewPassword = MD5.getMessageDigest(newPassword.getBytes()).toLowerCase();
			Map<String, String> params = new HashMap<>();
			params.put("token", token);
			params.put("password", hashedPassword);
			params.put("newPassword", hashedNewPassword);
			String requestData = JSONObject.toJSONString(params); 
			String subUrl = String.format("moonMall-gateway/user/ssoModifyPwd%s",
					ApiClientHelper.getParamUrl());
			ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
		}
	}

	/**
	 * 注册
	 * 
	 */
	public static void ssoRegist(String mobile,
			String password, String vailCode,String nickName,AsyncHttpResponseHandler res) {
		// The nick name may be "" but not null, while the mobile, password and code must all be
		// non-empty.
		if (StringUtils.isEmpty(mobile) || StringUtils.isEmpty(password)||StringUtils.isEmpty(vailCode)||nickName==null)  {
			throw new NullPointerException("the param is not init");
		}
		String hashedPassword = MD5.getMessageDigest(password.getBytes()).toLowerCase();
		Map<String, String> params = new HashMap<>();
		params.put("mobile", mobile);
		params.put("vailCode", vailCode);
		params.put("password", hashedPassword);
		params.put("nickName", nickName);
		String requestData = JSONObject.toJSONString(params); 
		String subUrl = String.format("moonMall-gateway/user/ssoRegist%s",
				ApiClientHelper.getParamUrl());
		//执行请求，获取响应
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
	}

	
	/**
	 * 添加地址

	 * 
	 * @param token
	 * @param address
	 * @return void
	 */
	public static void addAddress(String token,Address address,AsyncHttpResponseHandler res) {
		// Adding requires a non-empty token, while updateAddress only rejects a null one, so an
		// empty token behaves differently between the two.
		if (StringUtils.isEmpty(token)||address==null) {
			throw new NullPointerException("the param is not init");
		}
		Map<String, Object> params = new HashMap<>();
		params.put("token", token);
		// Every text field of the address falls back to "" when null, so the server always
		// receives the full set of keys.
		params.put("receiver", address.getReceiver()==null?"":address.getReceiver());
		params.put("receiverMobile", address.getReceiverMobile()==null?"":address.getReceiverMobile());
		params.put("receiverPhone", address.getReceiverPhone()==null?"":address.getReceiverPhone());
		params.put("provinceId", address.getProvinceId()==null?"":address.getProvinceId());
		params.put("provinceName", address.getProvinceName()==null?"":address.getProvinceName());
		params.put("cityId", address.getCityId()==null?"":address.getCityId());
		params.put("cityName", address.getCityName()==null?"":address.getCityName());
		params.put("countyId", address.getCountyId()==null?"":address.getCountyId());
		params.put("countyName", address.getCountyName()==null?"":address.getCountyName());
		params.put("streetId", address.getStreetId()==null?"":address.getStreetId());
		params.put("streetName", address.getStreetName()==null?"":address.getStreetName());
		params.put("villageId", address.getVillageId()==null?"":address.getVillageId());
		params.put("villageName", address.getVillageName()==null?"":address.getVillageName());
		params.put("address", address.getAddress()==null?"":address.getAddress());
		params.put("postCode", address.getPostCode()==null?"":address.getPostCode());
		// The default flag is passed through as the getter returns it, without the "" fallback the
		// text fields get.
		params.put("isDefault", address.getIsDefault());
		String requestData = JSONObject.toJSONString(params); 
		String subUrl = String.format("moonMall-gateway/address/addAddress%s",
				ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
		
	}

	/**
	 * 修改收货地址

	 * 
	 * @param token
	 * @param address
	 * @return void
	 */
	public static void updateAddress(String token,Address address,AsyncHttpResponseHandler res) {
		// Only null is rejected here: an empty token passes, unlike in addAddress.
		if (token==null||address==null) {
			throw new NullPointerException("the param is not init");
		}
		Map<String, Object> params = new HashMap<>();
		params.put("token", token);
		// The address id that names the record to change is neither checked nor defaulted; if it
		// is null, the key is dropped from the body.
		params.put("addressId", address.getAddressId());
		params.put("receiver", address.getReceiver()==null?"":address.getReceiver());
		params.put("receiverMobile", address.getReceiverMobile()==null?"":address.getReceiverMobile());
		params.put("receiverPhone", address.getReceiverPhone()==null?"":address.getReceiverPhone());
		params.put("provinceId", address.getProvinceId()==null?"":address.getProvinceId());
		params.put("provinceName", address.getProvinceName()==null?"":address.getProvinceName());
		params.put("cityId", address.getCityId()==null?"":address.getCityId());
		params.put("cityName", address.getCityName()==null?"":address.getCityName());
		params.put("countyId", address.getCountyId()==null?"":address.getCountyId());
		params.put("countyName", address.getCountyName()==null?"":address.getCountyName());
		params.put("streetId", address.getStreetId()==null?"":address.getStreetId());
		params.put("streetName", address.getStreetName()==null?"":address.getStreetName());
		params.put("villageId", address.getVillageId()==null?"":address.getVillageId());
		params.put("villageName", address.getVillageName()==null?"":address.getVillageName());
		params.put("address", address.getAddress()==null?"":address.getAddress());
		params.put("postCode", address.getPostCode()==null?"":address.getPostCode());
		params.put("isDefault", address.getIsDefault());
		String requestData = JSONObject.toJSONString(params); 
		String subUrl = String.format("moonMall-gateway/address/updateAddress%s",
				ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
		
	
	}

	/**
	 * 设置默认地址

	 * 
	 * @param token
	 * @param addressId
	 * @return void
	 */
	public static void setAddressDefault(String token,String addressId,AsyncHttpResponseHandler res) {
		// Both the token and the address id must be non-empty for the default address to be
		// changed.
		if (StringUtils.isEmpty(token)||StringUtils.isEmpty(addressId)) {
			throw new NullPointerException("the param is not init");
		}
		Map<String, String> params = new HashMap<>();
		params.put("token", token);
		params.put("addressId", addressId);
		String requestData = JSONObject.toJSONString(params); 
		String subUrl = String.format("moonMall-gateway/address/setAddressDefault%s",
				ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
		
	}
	/**
	 * 删除地址

	 * 
	 * @param token
	 * @param addressId
	 * @return void
	 */
	public static void deleteAddress(String token,String addressId,AsyncHttpResponseHandler res) {
		// Same rule as setAddressDefault: a blank token or id throws, so no delete goes out
		// without a target.
		if (StringUtils.isEmpty(token)||StringUtils.isEmpty(addressId)) {
			throw new NullPointerException("the param is not init");
		}
		Map<String, String> params = new HashMap<>();
		params.put("token", token);
		params.put("addressId", addressId);
		String requestData = JSONObject.toJSONString(params); 
		String subUrl = String.format("moonMall-gateway/address/deleteAddress%s",
				ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
		
	}

	/**
	 *  获取当前用户地址列表

	 * 
	 * @param token
	 * @param addressId
	 * @param isDefault
	 */
	public static void getAll(String token, String addressId,String isDefault,AsyncHttpResponseHandler res) {
		// An empty or null token skips the call silently. With a token present, addressId and
		// isDefault must be non-null but may be empty, e.g. token "t", addressId "" and isDefault
		// "" still send a request.
		if (!StringUtils.isEmpty(token)) {
			if (addressId==null||isDefault==null) {
				throw new NullPointerException("the param is not init");
			}
			Map<String, String> params = new HashMap<>();
			params.put("token", token);
			params.put("addressId", addressId);
			params.put("isDefault", isDefault);
			
			String requestData = JSONObject.toJSONString(params); 
			String subUrl = String.format("moonMall-gateway/address/getAll%s",
					ApiClientHelper.getParamUrl());
			ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
			
		}
	}

  

    /**
     * 更新版本
     */
    public static void checkUpdate(AsyncHttpResponseHandler callback) {
		Map<String, String> params = new HashMap<>();
		// The only body field is the platform constant from ApiClientHelper.CLIENT; nothing else
		// about the installed app is put in the body here.
		params.put("platform", ApiClientHelper.CLIENT);
		String requestData = JSONObject.toJSONString(params); 
		String subUrl = String.format("moonMall-gateway/app/checkUpdate%s",
				ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, callback);

    }
	
	
	
	/**
	 * 添加购物车

	 * 
	 * @param token 用户token
	 * @param buyItems 商品列表(不能为空!!)
	 * @return void
	 */
	public static void addCart(String token,List<BuyItem> buyItems,AsyncHttpResponseHandler res) {
		// The item list must contain at least one entry; an empty list throws just like null.
		if (StringUtils.isEmpty(token)||buyItems==null||buyItems.size()==0) {
			throw new NullPointerException("the param is not init");
			
		}
		
		Map<String, Object> params = new HashMap<>();
		
		params.put("token", token);
		// The BuyItem list is serialized by fastjson from each item's getters into a JSON array of
		// objects.
		params.put("buyItems", buyItems);
		
		String requestData = JSONObject.toJSONString(params); 
		String subUrl = String.format("moonMall-gateway/cart/addCart%s",
				ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
		
		
	}

	
	/**
	 * 修改商品数量

	 * @param token
	 * @param buyItem
	 * @return void
	 */
	public static void changAmount(String token,BuyItem buyItem,AsyncHttpResponseHandler res) {
		// A negative quantity throws, but zero is accepted: num 0 is sent, while num -1 raises
		// NullPointerException like a missing argument.
		if (StringUtils.isEmpty(token)||buyItem==null||buyItem.getNum()<0) {
			throw new NullPointerException("the param is not init");
		}
		Map<String, Object> params = new HashMap<>();
		
		params.put("token", token);
		// Only the item id and the quantity are taken from the BuyItem; its other properties are
		// not sent.
		params.put("itemId", buyItem.getItemId());
		params.put("num", buyItem.getNum());
		
		String requestData = JSONObject.toJSONString(params); 
		String subUrl = String.format("moonMall-gateway/cart/changAmount%s",
				ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
	}
	
	/**
	 * 获取商品总数

	 * 
	 * @param token
	 * @return void
	 */
	public static void getTotalItems(String token,AsyncHttpResponseHandler res) {
		// An empty or null token skips the count request silently, and the handler is not called.
		if (!StringUtils.isEmpty(token)) {
			Map<String, Object> params = new HashMap<>();
			params.put("token", token);
			String requestData = JSONObject.toJSONString(params); 
			String subUrl = String.format("moonMall-gateway/cart/getTotalItems%s",
					ApiClientHelper.getParamUrl());
			ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
			
		}
	}
	
	/**
	 * 获取购物车

	 * 
	 * @param token
	 * @return void
	 */
	public static void getCart(String token,AsyncHttpResponseHandler res) {
		// Same silent skip as getTotalItems when the token is empty or null.
		if (!StringUtils.isEmpty(token)) {
			Map<String, String> params = new HashMap<>();
			params.put("token", token);
			String requestData = JSONObject.toJSONString(params); 
			String subUrl = String.format("moonMall-gateway/cart/getCart%s",
					ApiClientHelper.getParamUrl());
			ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
			
		}
	}
 
	
	
	/**
	 * 删除物品

	 * 
	 * @param token
	 * @param items
	 * @return void
	 */
	public static void deleteByIds(String token,List<String> items,AsyncHttpResponseHandler res){
		// At least one item id is required; an empty list throws rather than sending a no-op
		// delete.
		if (StringUtils.isEmpty(token)||items==null||items.size()==0) {
			throw new NullPointerException("the param is not init");
		}
		Map<String, String> params = new HashMap<>();
		params.put("token", token);
		// The ids are turned into one string by StringUtil.listToString instead of a JSON array,
		// unlike the coupon code lists elsewhere in this class.
		params.put("itemIds", StringUtil.listToString(items));
		
		String requestData = JSONObject.toJSONString(params); 
		String subUrl = String.format("moonMall-gateway/cart/deleteByIds%s",
				ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
		
		
	}
	
	/**
	 * 勾选购物车商品

	 * @param token
	 * @param items 勾选的商品ID，为空时不勾选任何商品
	 * @return void
	 */
	public static void tickCartItem(String token,List<String> items,AsyncHttpResponseHandler res){
		if (StringUtils.isEmpty(token)) {
			throw new NullPointerException("the param is not init");
		}
		Map<String, String> params = new HashMap<>();
		params.put("token", token);
		// A null or empty list sends itemIds as "", which by the parameter's note ticks no item,
		// so an empty list is a valid request here rather than an error.
		if (items==null||items.size()==0) {
			params.put("itemIds", "");
		}else{
			
		params.put("itemIds", StringUtil.listToString(items));
		}
		
		String requestData = JSONObject.toJSONString(params); 
		String subUrl = String.format("moonMall-gateway/cart/tickCartItem%s",
				ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
		
		
	}
		
	/**
	 * 购物车--结算

	 * 
	 * @param token
	 * @return void
	 */
	public static void cartSettle(String token,AsyncHttpResponseHandler res){
		// An empty or null token skips settlement silently, without an exception.
		if (!StringUtils.isEmpty(token)) {
			Map<String, String> params = new HashMap<>();
			params.put("token", token);
			String requestData = JSONObject.toJSONString(params); 
			// The endpoint path is cart/clearing, so the method name and the server path differ.
			String subUrl = String.format("moonMall-gateway/cart/clearing%s",
					ApiClientHelper.getParamUrl());
			ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
			
		}
	}

	
	/**
	 * 根据类目Id获取兄弟节点分类

	 * 
	 * @param categoryId
	 * @return void
	 */
	public static void getCategory(String categoryId,AsyncHttpResponseHandler res){
		// Only null is rejected; an empty category id is sent as "".
		if (categoryId==null) {
			throw new NullPointerException("the param is not init");
		}
		Map<String, String> params = new HashMap<>();
		params.put("categoryId", categoryId);
		String requestData = JSONObject.toJSONString(params); 
		String subUrl = String.format("moonMall-gateway/category/getCategory%s",
				ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
		
		
	}
	
	/**
	 * 根据商品品类别获取商品列表

	 * @param orderField
	 * @param orderType
	 * @param categoryId 必传
	 * @return void
	 */
	public static void getAllItemCategory(String orderField,String orderType,String categoryId,AsyncHttpResponseHandler res){
		// All three must be non-null, although only the category id is marked as required in the
		// parameter notes; empty strings still pass.
		if (categoryId==null||orderField==null||orderType==null) {
			throw new NullPointerException("the param is not init");
		}
		Map<String, String> params = new HashMap<>();
		params.put("orderField", orderField);
		params.put("orderType", orderType);
		params.put("categoryId", categoryId);
		String requestData = JSONObject.toJSONString(params); 
		String subUrl = String.format("moonMall-gateway/category/getAllItemCategory%s",
				ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
	}
	
	/**
	 * 根据商品品类别获取商品列表分页

	 * @param orderField
	 * @param orderType
	 * @param categoryId 必传
	 * @param pageSize
	 * @param currentPage
	 * @return void
	 */
	public static void getAllItemCategoryPage(String orderField,String orderType,String categoryId,int pageSize,int currentPage,AsyncHttpResponseHandler res){
		if (categoryId==null||orderField==null||orderType==null) {
			throw new NullPointerException("the param is not init");
		}
		Map<String, Object> params = new HashMap<>();
		params.put("orderField", orderField);
		params.put("orderType", orderType);
		params.put("categoryId", categoryId);
		// The paging values are not range-checked and go out as JSON numbers, unlike
		// getByStateWithPage, which rejects values below 1.
		params.put("pageSize", pageSize);
		params.put("currentPage", currentPage);
		String requestData = JSONObject.toJSONString(params); 
		String subUrl = String.format("moonMall-gateway/category/getAllItemCategoryPage%s",
				ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
	}
			
	
	/**
	 * 根据商品ID获取商品评论

	 * 
	 * @param itemId
	 * @return void
	 */
	public static void getByItemId(String itemId,AsyncHttpResponseHandler res){
		// A blank item id throws before the comment list is requested.
		if (StringUtils.isEmpty(itemId)) {
			throw new NullPointerException("the param is not init");
		}
		Map<String, String> params = new HashMap<>();
		params.put("itemId", itemId);
		String requestData = JSONObject.toJSONString(params); 
		String subUrl = String.format("moonMall-gateway/comment/getByItemId%s",
				ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);		
	}
	
	
	
	/**
	 * The paged overload of getByItemId posts to getCommentPageByItemId, a different endpoint from
	 * the unpaged form, and does not check that pageSize or currentPage is positive.
	 */
	public static void getByItemId(String itemId,int pageSize,int currentPage,AsyncHttpResponseHandler res){
		if (StringUtils.isEmpty(itemId)) {
			throw new NullPointerException("the param is not init");
		}
		Map<String, Object> params = new HashMap<>();
		params.put("itemId", itemId);
		params.put("pageSize", pageSize);
		params.put("currentPage", currentPage);
		String requestData = JSONObject.toJSONString(params); 
		String subUrl = String.format("moonMall-gateway/comment/getCommentPageByItemId%s",
				ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);		
	}

	
	/**
	 * 添加商品评论

	 * 
	 * @param token
	 * @param orderCode
	 * @param comment
	 * @return void
	 */
	public static void addItemComment(String token,String orderCode,SimpleComment comment,AsyncHttpResponseHandler res){
		// The token and order code must be non-empty and the comment non-null; the comment's own
		// fields are not checked.
		if (StringUtils.isEmpty(token)||comment==null||StringUtils.isEmpty(orderCode)) {
			throw new NullPointerException("the param is not init");
		}
		Map<String, Object> params = new HashMap<>();
		params.put("token", token);
		// A single comment is flattened into top-level keys (itemId, content, star) rather than
		// nested as an object.
		params.put("itemId", comment.getItemId());
		params.put("orderCode", orderCode);
		params.put("content", comment.getContent());
		params.put("star", comment.getStar());
		String requestData = JSONObject.toJSONString(params); 
		String subUrl = String.format("moonMall-gateway/comment/addItemComment%s",
				ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);		
	}
	
	
	
	/**
	 * The list form checks only for null and an empty list, so empty token or order code strings
	 * pass; the comments go out as one JSON array under "comments".
	 */
	public static void addItemComments(String token,String orderCode,List<SimpleComment> comments,AsyncHttpResponseHandler res){
		if (token==null||comments==null||orderCode==null||comments.size()==0) {
			throw new NullPointerException("the param is not init");
		}
		Map<String, Object> params = new HashMap<>();
		params.put("token", token);
		params.put("comments", comments);
		params.put("orderCode", orderCode);
		String requestData = JSONObject.toJSONString(params); 
		String subUrl = String.format("moonMall-gateway/comment/addItemComments%s",
				ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);		
	}
	
	
	
	/**
	 * 查询推荐品

	 * 
	 * @param recommendType 推荐类型
	 * @return void
	 */
	public static void getRecommendItem(String recommendType,AsyncHttpResponseHandler res){
		// Only null is rejected for the recommendation type; its value is passed through
		// unchecked.
		if (recommendType==null) {
			throw new NullPointerException("the param is not init");
		}
		Map<String, String> params = new HashMap<>();
		params.put("recommendType", recommendType);
		String requestData = JSONObject.toJSONString(params); 
		String subUrl = String.format("moonMall-gateway/item/getRecommendItem%s",
				ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
	}
	
	
	/**
	 * 根据商品id查询商品详情

	 * 
	 * @param itemId
	 * @return void
	 */
	public static void findById(String itemId,AsyncHttpResponseHandler res){
		// A null item id throws; an empty one is sent.
		if (itemId==null) {
			throw new NullPointerException("the param is not init");

		}
		Map<String, String> params = new HashMap<>();
		params.put("itemId", itemId);
		String requestData = JSONObject.toJSONString(params); 
		String subUrl = String.format("moonMall-gateway/item/findById%s",
				ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
	}
		
	/**
	 * 创建订单

	 *
	 * @param token
	 * @param addressId 收货地址ID
	 * @param couponCodes 优惠券list
	 * @param buyerMsg 买家留言
	 * @param recommendCode 推荐码
	 * @param useMoonCard 是否使用粉丝卡

	 * @param password
	 * @return void
	 */
	public static void genOrder(String token,String addressId,String recommendCode,
			List<String> couponCodes,String buyerMsg,boolean useMoonCard,String password,AsyncHttpResponseHandler res){
		// The coupon list may be empty but not null, and the message and recommend code may be ""
		// but not null. The password is not checked and is dropped from the body when it is null.
		if (StringUtils.isEmpty(token)||StringUtils.isEmpty(addressId)||couponCodes==null||buyerMsg==null||recommendCode==null) {
			throw new NullPointerException("the param is not init");
		}
		Map<String, Object> params = new HashMap<>();
		params.put("token", token);
		params.put("addressId", addressId);
		params.put("buyerMsg", buyerMsg);
		params.put("couponCodes", couponCodes);
	
		params.put("recommendCode", recommendCode);
		// The card flag is a primitive boolean, so it is always present and sent as JSON true or
		// false.
		params.put("useMoonCard", useMoonCard);
		params.put("password", password);
		String requestData = JSONObject.toJSONString(params); 
		String subUrl = String.format("moonMall-gateway/order/genOrder%s",
				ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
	}
			
	
	/**
	 * 根据订单编号查询订单

	 * 
	 * @param token
	 * @param outerCode
	 * @return void
	 */
	public static void getById(String token,String outerCode,AsyncHttpResponseHandler res){
		// The token and order code must both be non-empty to look up one order.
		if (StringUtils.isEmpty(token)||StringUtils.isEmpty(outerCode)) {
			throw new NullPointerException("the param is not init");
		}
		Map<String, String> params = new HashMap<>();
		params.put("token", token);
		params.put("outerCode", outerCode);
		String requestData = JSONObject.toJSONString(params); 
		String subUrl = String.format("moonMall-gateway/order/getById%s",
				ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
	}
			
	
	/**
	 * 分状态获取订单数量

	 * 
	 * @param token
	 * @return void
	 */
	public static void getCountByOrderStatus(String token,AsyncHttpResponseHandler res){
		if (StringUtils.isEmpty(token)) {
			throw new NullPointerException("the param is not init");
		}
		Map<String, String> params = new HashMap<>();
		params.put("token", token);
		String requestData = JSONObject.toJSONString(params); 
		String subUrl = String.format("moonMall-gateway/order/getCountByOrderStatus%s",
				ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
	}
		
	
	/**
	 * 分状态获取订单

	 * 
	 * @param token
	 * @param state 订单状态码
	 * @return void
	 */
	public static void getByState(String token,String state,AsyncHttpResponseHandler res){
		// The state code must be non-empty; its value is not checked against any list of known
		// states.
		if (StringUtils.isEmpty(token)||StringUtils.isEmpty(state)) {
			throw new NullPointerException("the param is not init");
		}
		Map<String, String> params = new HashMap<>();
		params.put("token", token);
		params.put("state", state);
		String requestData = JSONObject.toJSONString(params); 
		String subUrl = String.format("moonMall-gateway/order/getByState%s",
				ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
	}
		
	/**
	 * 取消订单

	 * 
	 * @param token
	 * @param outerCode
	 * @return void
	 */
	public static void cancel(String token,String outerCode,AsyncHttpResponseHandler res){
		if (StringUtils.isEmpty(token)||StringUtils.isEmpty(outerCode)) {
			throw new NullPointerException("the param is not init");
		}
		Map<String, String> params = new HashMap<>();
		params.put("token", token);
		params.put("outerCode", outerCode);
		String requestData = JSONObject.toJSONString(params); 
		String subUrl = String.format("moonMall-gateway/order/cancel%s",
				ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
	}
			
	
	/**
	 * 确定收货

	 * 
	 * @param token
	 * @param outerCode
	 * @param orderDetailId
	 * @return void
	 */
	public static void confirmGoods(String token,String outerCode,String orderDetailId,AsyncHttpResponseHandler res){
		// The detail id only has to be non-null, so "" passes, while the token and order code must
		// be non-empty.
		if (StringUtils.isEmpty(token)||StringUtils.isEmpty(outerCode)||orderDetailId==null) {
			throw new NullPointerException("the param is not init");
		}
		Map<String, String> params = new HashMap<>();
		params.put("token", token);
		params.put("outerCode", outerCode);
		params.put("orderDetailId", orderDetailId);
		String requestData = JSONObject.toJSONString(params); 
		String subUrl = String.format("moonMall-gateway/order/confirmGoods%s",
				ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
	}
			
	/**
	 * 删除订单

	 * @param token
	 * @param outerCode
	 * @return void
	 */
	public static void deleteOrder(String token,String outerCode,AsyncHttpResponseHandler res){
		if (StringUtils.isEmpty(token)||StringUtils.isEmpty(outerCode)) {
			throw new NullPointerException("the param is not init");
		}
		Map<String, String> params = new HashMap<>();
		params.put("token", token);
		params.put("outerCode", outerCode);
		String requestData = JSONObject.toJSONString(params); 
		String subUrl = String.format("moonMall-gateway/order/deleteOrder%s",
				ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
	}
				
	/**
	 * 分状态获取订单--分页

	 * 
	 * @param token
	 * @param state 订单状态码
	 * @param pageNo 第几页
	 * @param pageSize 每页大小
	 * @return void
	 */
	public static void getByStateWithPage(String token,String state,int pageNo,int pageSize,AsyncHttpResponseHandler res){
		// Both paging values must be at least 1: pageNo 0 or pageSize 0 throws the same
		// NullPointerException used for missing arguments.
		if (StringUtils.isEmpty(token)||StringUtils.isEmpty(state)||pageSize<=0||pageNo<=0) {
			throw new NullPointerException("the param is not init");
		}
		Map<String, Object> params = new HashMap<>();
		params.put("token", token);
		params.put("state", state);
		params.put("pageNo", pageNo);
		params.put("pageSize", pageSize);
		String requestData = JSONObject.toJSONString(params); 
		String subUrl = String.format("moonMall-gateway/order/getByStateWithPage%s",
				ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
	}
	
	/**
	 * 根据订单外部编号获取收货验证码

	 * 
	 * @param token
	 * @param outerCode
	 * @return void
	 */
	public static void getReceiveCode(String token,String outerCode,AsyncHttpResponseHandler res){
		if (StringUtils.isEmpty(token)||StringUtils.isEmpty(outerCode)) {
			throw new NullPointerException("the param is not init");
		}
		Map<String, String> params = new HashMap<>();
		params.put("token", token);
		params.put("outerCode", outerCode);
		String requestData = JSONObject.toJSONString(params); 
		String subUrl = String.format("moonMall-gateway/order/getReceiveCode%s",
				ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
	}
	
	/**
	 * 创建订单并支付

	 * @param token 用户Token
	 * @param addressId 收货地址ID
	 * @param couponCodes 优惠券List
	 * @param buyerMsg 买家留言
	 * @param payType 支付类型
	 * @param password 粉丝卡支付 密码  
	 * @return void
	 */
	public static void genOrderAndPay(String token,String addressId,String recommendCode,
			List<String> couponCodes,String buyerMsg,String payType,String password,AsyncHttpResponseHandler res){
		// Uses the same checks as genOrder; the payment type replaces the card flag, and neither
		// payType nor password is checked.
		if (StringUtils.isEmpty(token)||StringUtils.isEmpty(addressId)||couponCodes==null||buyerMsg==null||recommendCode==null) {
			throw new NullPointerException("the param is not init");
		}
		Map<String, Object> params = new HashMap<>();
		params.put("token", token);
		params.put("addressId", addressId);
		params.put("buyerMsg", buyerMsg);
		params.put("couponCodes", couponCodes);
		params.put("recommendCode", recommendCode);
		params.put("payType", payType);
		params.put("password", password);
		String requestData = JSONObject.toJSONString(params); 
		String subUrl = String.format("moonMall-gateway/order/genOrderAndPay%s",
				ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
	}

	
	
	/**
	 * 查询所有预付卡信息

	 * 
	 * @param token
	 * @return void
	 */
	public static void getAllPrepaidInfo(String token,AsyncHttpResponseHandler res){
		if (StringUtils.isEmpty(token)) {
			throw new NullPointerException("the param is not init");
		}
		Map<String, String> params = new HashMap<>();
		params.put("token", token);
		String requestData = JSONObject.toJSONString(params); 
		String subUrl = String.format("moonMall-gateway/prepaid/getAllPrepaidInfo%s",
				ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
	}
	
	/**
	 * 购买预付卡

	 * @param token
	 * @param cardType
	 * @return void
	 */
	public static void buyPrepaid(String token,String cardType,AsyncHttpResponseHandler res){
		if (StringUtils.isEmpty(token)||StringUtils.isEmpty(cardType)) {
			throw new NullPointerException("the param is not init");
		}
		Map<String, String> params = new HashMap<>();
		params.put("token", token);
		params.put("cardType", cardType);
		String requestData = JSONObject.toJSONString(params); 
		String subUrl = String.format("moonMall-gateway/prepaid/buyPrepaid%s",
				ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
	}
	
	/**
	 * 余额支付订单

	 * 
	 * @param token
	 * @param outerCode
	 * @param password
	 * @return void
	 */
	public static void payOrderFromPrepaid(String token,String outerCode,String password,AsyncHttpResponseHandler res){
		// The password is neither checked nor hashed here, unlike the login methods, and the
		// request goes to the pay/cardPay path.
		if (StringUtils.isEmpty(token)||StringUtils.isEmpty(outerCode)) {
			throw new NullPointerException("the param is not init");
		}
		Map<String, String> params = new HashMap<>();
		params.put("token", token);
		params.put("outerCode", outerCode);
		params.put("password", password);
		String requestData = JSONObject.toJSONString(params); 
		String subUrl = String.format("moonMall-gateway/pay/cardPay%s",
				ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
	}
	
	
	/**
	 * 查询用户余额

	 * 
	 * @param token
	 * @return void
	 */
	public static void queryUserRemainMoney(String token,AsyncHttpResponseHandler res){
		if (StringUtils.isEmpty(token)) {
			throw new NullPointerException("the param is not init");
		}
		Map<String, String> params = new HashMap<>();
		params.put("token", token);
		
		String requestData = JSONObject.toJSONString(params); 
		String subUrl = String.format("moonMall-gateway/prepaid/queryUserRemainMoney%s",
				ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
		
	}
	
	
	/**
	 * 微信支付订单

	 * 
	 * @param token
	 * @param outerCode
	 * @return void
	 */
	public static void weixinPay(String token,String outerCode,AsyncHttpResponseHandler res){
		if (StringUtils.isEmpty(token)||StringUtils.isEmpty(outerCode)) {
			throw new NullPointerException("the param is not init");
		}
		Map<String, String> params = new HashMap<>();
		params.put("token", token);
		params.put("outerCode", outerCode);
		// Three keys are sent with empty string values, so each is present in the body rather than
		// missing.
		params.put("tradeType", "");
		params.put("openId", "");
		params.put("isMP", "");
		
		String requestData = JSONObject.toJSONString(params); 
		String subUrl = String.format("moonMall-gateway/pay/weixinPay%s",
				ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
		
	}
	
	/**
	 * 支付宝支付订单

	 * 
	 * @param token
	 * @param outerCode
	 * @return void
	 */
	public static void aliPay(String token,String outerCode,AsyncHttpResponseHandler res){
		if (StringUtils.isEmpty(token)||StringUtils.isEmpty(outerCode)) {
			throw new NullPointerException("the param is not init");
		}
		Map<String, String> params = new HashMap<>();
		params.put("token", token);
		params.put("outerCode", outerCode);
		
		// Only the token and order code are sent, with none of the extra empty keys that weixinPay
		// adds.
		String requestData = JSONObject.toJSONString(params); 
		String subUrl = String.format("moonMall-gateway/pay/aliPay%s",
				ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
		
	}
	
	
	
	/**
	 * 银联支付订单

	 * 
	 * @param token
	 * @param outerCode
	 * @return void
	 */
	public static void unionpayPay(String token,String outerCode,AsyncHttpResponseHandler res){
		if (StringUtils.isEmpty(token)||StringUtils.isEmpty(outerCode)) {
			throw new NullPointerException("the param is not init");
		}
		Map<String, String> params = new HashMap<>();
		params.put("token", token);
		params.put("outerCode", outerCode);
		
		// Same body as aliPay, sent to the union pay path.
		String requestData = JSONObject.toJSONString(params); 
		String subUrl = String.format("moonMall-gateway/pay/unionpayPay%s",
				ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
		
	}
	
	
	
	
	/**
	 * 支付宝/微信/银联支付结果回调

	 * 
	 * @param token
	 * @param outerCode
	 * @param isSuccess 成功还是失败
	 * @param payType 支付类型
	 * @param thirdMsg 第三方支付返回信息
	 * @param sign 第三方支付返回的签名，为空时不传
	 * @return void
	 */
	public static void payCallback(String token,String outerCode,boolean isSuccess,String payType,
			String thirdMsg,String sign,AsyncHttpResponseHandler res){
		if (StringUtils.isEmpty(token)||StringUtils.isEmpty(outerCode)) {
			throw new NullPointerException("the param is not init");
		}
		Map<String, Object> params = new HashMap<>();
		params.put("token", token);
		params.put("outerCode", outerCode);
		// The outcome is sent under the key thirdIsSuccess as a JSON boolean, not under the
		// parameter's own name.
		params.put("thirdIsSuccess", isSuccess);
		params.put("payType", payType);
		params.put("thirdMsg", thirdMsg);
		// The sign is added only when it is non-null, so "" is still sent as an empty sign; a null
		// thirdMsg or payType is dropped by fastjson instead.
		if (sign!=null) {
			params.put("sign", sign);

		}
		
		String requestData = JSONObject.toJSONString(params); 
		// The endpoint is pay/tellPayResult, so the path does not match the method name.
		String subUrl = String.format("moonMall-gateway/pay/tellPayResult%s",
				ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
		
	}
	
	/**
	 * 查询所有支付方式

	 * @return void
	 */
	public static void getAllPayment(AsyncHttpResponseHandler res){
		Map<String, String> params = new HashMap<>();
		// An empty map serializes to "{}", the same body the activity coupon calls send as a
		// literal.
		String requestData = JSONObject.toJSONString(params); 
		String subUrl = String.format("moonMall-gateway/pay/getAllPayment%s",
				ApiClientHelper.getParamUrl());
		ApiHttpClient.post(AppContext.getInstance(), subUrl, requestData, res);
		
	}
	
	
}
