// Stand-in for the mall's backend: one local HTTP server for the three services the app calls
// (moonMall-gateway/..., moonRegion/....action, bluemoon-control/...), the pages it opens in
// WebViews (App/..., the terms page), the pictures (img/<name>.png) and the admin calls (admin/...).
// Routes on the path only; a body of any Content-Type is read as JSON, an empty one as {}.
// Run alone: java -cp <compiled classes>:stubs/mall-server/resources:<fastjson jar>
// cn.com.daltator.mallserver.MallServer [port] (port 8080 by default; mall-seed.json must be on the
// class path). Try user: 13800000000 / 123456, also the pay password (see mall-seed.json).
package cn.com.daltator.mallserver;

import cn.com.daltator.mallserver.MallState.MallError;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class MallServer {

	/** 月票购买条款页 */
	private static final String TNC_PAGE = "moonMall/appInterface/jsps/agreement.html";

	private final HttpServer server;
	private MallState state;
	private MallOrders orders;
	private final Map<String, Function<JSONObject, JSONObject>> routes = new HashMap<>();

	private MallServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", this::handle);
		seed();
	}

	/** 从 mall-seed.json 重新开始：新的状态，路由指向它 */
	private void seed() {
		state = new MallState();
		orders = new MallOrders(state);
		MallState s = state;
		MallOrders o = orders;
		String g = "moonMall-gateway/";
		routes.put(g + "user/ssoLogin", s::ssoLogin);
		routes.put(g + "user/ssoRegist", s::ssoRegist);
		routes.put(g + "user/getVailCode", s::getVailCode);
		routes.put(g + "user/ssoResetPwd", s::ssoResetPwd);
		routes.put(g + "user/ssoModifyPwd", s::ssoModifyPwd);
		routes.put(g + "user/getUser", s::getUser);
		routes.put(g + "user/logout", s::logout);
		routes.put(g + "user/uploadHeader", s::uploadHeader);
		routes.put(g + "user/updateUserInfo", s::updateUserInfo);
		routes.put(g + "address/getAll", s::getAllAddress);
		routes.put(g + "address/addAddress", s::addAddress);
		routes.put(g + "address/updateAddress", s::updateAddress);
		routes.put(g + "address/setAddressDefault", s::setAddressDefault);
		routes.put(g + "address/deleteAddress", s::deleteAddress);
		routes.put(g + "item/getRecommendItem", s::getRecommendItem);
		routes.put(g + "item/findById", s::findById);
		routes.put(g + "category/getCategory", s::getCategory);
		routes.put(g + "category/getAllItemCategory", s::getAllItemCategory);
		routes.put(g + "comment/getCommentPageByItemId", s::getComments);
		routes.put(g + "comment/getByItemId", s::getComments);
		routes.put(g + "comment/addItemComment", o::addItemComment);
		routes.put(g + "cart/addCart", s::addCart);
		routes.put(g + "cart/changAmount", s::changAmount);
		routes.put(g + "cart/getTotalItems", s::getTotalItems);
		routes.put(g + "cart/getCart", s::getCart);
		routes.put(g + "cart/deleteByIds", s::deleteByIds);
		routes.put(g + "cart/tickCartItem", s::tickCartItem);
		routes.put(g + "cart/clearing", s::cartClearing);
		routes.put(g + "activity/checkActivityCoupon", s::checkActivityCoupon);
		routes.put(g + "activity/queryActivityCoupon", s::queryActivityCoupon);
		routes.put(g + "activity/getCoupon", s::getCoupon);
		routes.put(g + "activity/queryUserCouponCount", s::queryUserCouponCount);
		routes.put(g + "activity/queryUserCoupon", s::queryUserCoupon);
		routes.put(g + "activity/queryUsableCoupon", s::queryUsableCoupon);
		routes.put(g + "activity/getPriceWithCoupon", s::getPriceWithCoupon);
		routes.put(g + "qrcode/qrCodeService", s::qrCodeService);
		routes.put(g + "order/genOrderAndPay", o::genOrderAndPay);
		routes.put(g + "order/genOrder", o::genOrder);
		routes.put(g + "order/getByStateWithPage", o::getByStateWithPage);
		routes.put(g + "order/getByState", o::getByState);
		routes.put(g + "order/getCountByOrderStatus", o::getCountByOrderStatus);
		routes.put(g + "order/getById", o::getById);
		routes.put(g + "order/getReceiveCode", o::getReceiveCode);
		routes.put(g + "order/cancel", o::cancel);
		routes.put(g + "order/confirmGoods", o::confirmGoods);
		routes.put(g + "order/deleteOrder", o::deleteOrder);
		routes.put(g + "prepaid/getAllPrepaidInfo", o::getAllPrepaidInfo);
		routes.put(g + "prepaid/buyPrepaid", o::buyPrepaid);
		routes.put(g + "prepaid/queryUserRemainMoney", o::queryUserRemainMoney);
		routes.put(g + "pay/getAllPayment", o::getAllPayment);
		routes.put(g + "pay/cardPay", o::cardPay);
		routes.put(g + "pay/aliPay", o::aliPay);
		routes.put(g + "pay/weixinPay", o::weixinPay);
		routes.put(g + "pay/unionpayPay", o::unionpayPay);
		routes.put(g + "pay/tellPayResult", o::tellPayResult);
		routes.put("moonRegion/region/getRegionSelect.action", s::getRegionSelect);
		routes.put("moonRegion/logistics/getLogistics.action", o::getLogistics);
		routes.put("moonRegion/qrcode/customerBinding.action", s::customerBinding);
		routes.put("moonRegion/qrcode/findBindingState.action", s::findBindingState);
		routes.put("bluemoon-control/order/pushDelivery", o::pushDelivery);
		routes.put("admin/order/pay", o::adminPay);
		routes.put("admin/order/ship", o::adminShip);
		routes.put("admin/order/receive", o::adminReceive);
		routes.put("admin/user/vailCode", o::adminVailCode);
		routes.put("admin/item/off", s::adminItemOff);
		routes.put("admin/reset", req -> {
			seed();
			return MallState.ok();
		});
	}

	/** 启动服务；port 为 0 时用任一空闲端口 */
	public static MallServer start(int port) {
		try {
			MallServer m = new MallServer(port);
			m.server.start();
			System.out.println("[mall-server] listening on http://127.0.0.1:" + m.getPort() + "/");
			return m;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
	}

	// The default executor handles one exchange at a time, so the state needs no locking.
	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
			String host = ex.getRequestHeaders().getFirst("Host");
			state.base = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/";
			Function<JSONObject, JSONObject> api = routes.get(path);
			byte[] picture;
			if (api != null) {
				String body = new String(MallState.readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
				JSONObject result;
				try {
					JSONObject req = body.isEmpty() ? new JSONObject() : JSON.parseObject(body);
					result = api.apply(req == null ? new JSONObject() : req);
				} catch (MallError e) {
					result = new JSONObject(true);
					result.put("responseCode", e.code);
					result.put("responseMsg", e.getMessage());
					result.put("isSuccess", false);
				} catch (JSONException e) {
					result = new JSONObject(true);
					result.put("responseCode", 1000);
					result.put("responseMsg", "请求格式错误");
					result.put("isSuccess", false);
				}
				String json = JSON.toJSONString(result, SerializerFeature.WriteMapNullValue);
				System.out.println("[mall-server] " + path + " -> " + (json.length() > 300 ? json.substring(0, 300) + "..." : json));
				send(ex, 200, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
			} else if (path.matches("img/[\\w-]+\\.png") && (picture = state.picture(path.substring(4, path.length() - 4))) != null) {
				send(ex, 200, "image/png", picture);
			} else if (path.startsWith("App/") || path.equals(TNC_PAGE)) {
				send(ex, 200, "text/html;charset=UTF-8", page(path).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain;charset=UTF-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// 不保持连接：客户端连接池里不会留下服务端已关掉的空闲连接
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** App 里 WebView 打开的页面：首页（推荐商品）、朋友页、帮助中心、月票购买条款 */
	private String page(String path) {
		StringBuilder body = new StringBuilder();
		String title;
		if (path.equals("App/zjyf.html")) {
			title = "商城首页";
			for (JSONObject p : state.products.values()) {
				if (p.getString("banner") != null) {
					body.append("<p><img src=\"").append(state.pic(p.getString("banner")).getString("picUrl"))
							.append("\" style=\"width:100%\"><br>").append(p.getString("itemName"))
							.append(String.format(" ￥%.2f", p.getIntValue("memberPrice") / 100.0)).append("</p>");
				}
			}
		} else if (path.equals("App/ylzy.html")) {
			title = "朋友";
			body.append("<p>邀请好友注册商城，一起领取优惠券。</p>");
		} else if (path.equals(TNC_PAGE)) {
			title = "月票购买条款";
			body.append("<p>月票在“我的余额”中购买，按所选面值付款，付款成功后计入月票余额。</p>")
					.append("<p>月票可用于商城购物，不能兑换现金，已购买的月票不退款。</p>");
		} else if (path.startsWith("App/mall/")) {
			title = "帮助中心";
			body.append("<p>如何下单：把商品加入购物车，勾选后去结算。</p><p>如何取消订单：待付款的订单可在订单列表中取消。</p>")
					.append("<p>月票：在“我的”中充值，下单时可用月票支付。</p>");
		} else {
			title = "商城";
		}
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
	}
}
