// Stand-in for the mall's backend: orders, balance ("月票") and recharge orders, payments, receive
// codes, logistics, delivery reminders, comments on bought items, and the admin calls that move an
// order on where the app has no call (the shop marks it paid, ships it, hands it over).
// Third-party payments are stand-ins: a pay-result report from the app is only recorded, so only
// the balance path and the admin path move an order to paid.
package cn.com.daltator.mallserver;

import cn.com.daltator.mallserver.MallState.Coupon;
import cn.com.daltator.mallserver.MallState.MallError;
import cn.com.daltator.mallserver.MallState.User;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MallOrders {

	static final String PAY = "WAIT_BUYER_PAY", SEND = "WAIT_SELLER_SEND_GOODS", SEND_PART = "SEND_CONSIGNED_PART",
			RECEIVE = "WAIT_BUYER_CONFIRM_GOODS", COMMENT = "WAIT_BUYER_EVALUATION", FINISHED = "TRADE_COMMENT_OVER",
			DELETE = "ORDER_DELETE", CANCEL = "TRADE_CLOSED";

	/** 订单；card 不为空时是充值单（不进订单列表） */
	static class Order {
		String code, state = PAY, payKey = "", recommendCode = "", buyerMsg = "", receiveCode;
		User user;
		JSONObject card, address;
		long createTime, payTime, consignTime, receiveTime;
		int payTotal, needPay, totalMarketPrice, couponDiscount, postFee;
		boolean codeUsed, reminded;
		final List<JSONObject> items = new ArrayList<>();
		final List<Coupon> coupons = new ArrayList<>();
		final List<JSONObject> logistics = new ArrayList<>();
		final List<JSONObject> payReports = new ArrayList<>();
	}

	final MallState s;
	final Map<String, Order> orders = new LinkedHashMap<>();
	final Map<String, Order> recharges = new HashMap<>();

	MallOrders(MallState s) {
		this.s = s;
	}

	// ---------------------------------------------------------------- helpers

	/** 支付方式的中文名；未知为 null */
	String payName(String key) {
		for (JSONObject p : MallState.list(s.seed, "payments")) {
			if (p.getString("payName").equals(key)) {
				return p.getString("payCnName");
			}
		}
		return key == null || key.isEmpty() ? "" : null;
	}

	/** 用户的订单（u 为 null 时不限用户）；充值单不在其中 */
	Order order(User u, String code) {
		return check(u, orders.get(code));
	}

	/** 订单或充值单 */
	Order payable(User u, String code) {
		return check(u, orders.containsKey(code) ? orders.get(code) : recharges.get(code));
	}

	Order check(User u, Order o) {
		if (o == null || u != null && o.user != u || DELETE.equals(o.state)) {
			throw new MallError(3005, "订单不存在");
		}
		return o;
	}

	Order inState(Order o, String... states) {
		for (String st : states) {
			if (st.equals(o.state)) {
				return o;
			}
		}
		throw new MallError(3004, "订单当前状态不能进行此操作");
	}

	void setState(Order o, String state) {
		o.state = state;
		for (JSONObject item : o.items) {
			if (!FINISHED.equals(item.getString("state"))) {
				item.put("state", state);
			}
		}
	}

	void track(Order o, String message, String status) {
		JSONObject l = new JSONObject(true);
		l.put("deliveryMessage", message);
		l.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		l.put("status", status);
		o.logistics.add(l);
	}

	JSONObject json(Order o) {
		JSONObject r = new JSONObject(true);
		r.put("outerCode", o.code);
		r.put("state", o.state);
		r.put("reminderFlag", SEND.equals(o.state));
		r.put("createTime", o.createTime);
		r.put("payTime", o.payTime);
		r.put("consignTime", o.consignTime);
		r.put("receiveTime", o.receiveTime);
		r.put("payTotal", o.payTotal);
		r.put("needPay", o.needPay);
		r.put("totalMarketPrice", o.totalMarketPrice);
		r.put("couponDiscount", o.couponDiscount);
		int activityDiscount = 0;
		for (JSONObject i : o.items) {
			activityDiscount += i.getIntValue("num") * (i.getIntValue("marketPrice") - i.getIntValue("memberPrice"));
		}
		r.put("activityDiscount", activityDiscount);
		r.put("postFee", o.postFee);
		for (String k : MallState.ADDRESS_KEYS) {
			r.put(k, o.address.getString(k));
		}
		r.put("payType", payName(o.payKey));
		r.put("recommendCode", o.recommendCode);
		r.put("buyerMsg", o.buyerMsg);
		JSONArray items = new JSONArray();
		for (JSONObject i : o.items) {
			JSONObject item = new JSONObject(true);
			item.putAll(i);
			item.put("itemPic", s.pic((String) item.remove("pic")));
			items.add(item);
		}
		r.put("items", items);
		r.put("gifts", s.gifts(o.coupons));
		r.put("receiveCode", receiveCode(o));
		return r;
	}

	JSONObject receiveCode(Order o) {
		JSONObject code = new JSONObject(true);
		code.put("code", o.receiveCode);
		code.put("state", o.codeUsed ? "used" : "unused");
		return code;
	}

	JSONObject withOrder(Order o, String msg) {
		JSONObject r = MallState.ok(msg);
		r.put("orderInfo", json(o));
		return r;
	}

	/** 标记已付：订单进入待发货；充值单给用户加面值（marketPrice + giftMoney） */
	void paid(Order o, String payKey) {
		o.payKey = payKey;
		o.needPay = 0;
		o.payTime = s.now();
		if (o.card != null) {
			o.state = "PAID";
			o.user.remainMoney += Integer.parseInt(o.card.getString("marketPrice")) + o.card.getIntValue("giftMoney");
			o.user.hasPrepaid = true;
			return;
		}
		setState(o, SEND);
		track(o, "订单已支付，等待商家发货", "待发货");
		for (JSONObject item : o.items) {
			JSONObject p = s.products.get(item.getString("itemId"));
			p.put("amount", p.getIntValue("amount") + item.getIntValue("num"));
		}
	}

	/** 月票支付：密码为 md5 小写，与登录密码相同；2204 密码错误，8005 余额不足 */
	void payByBalance(Order o, String password) {
		if (o.card != null) {
			throw new MallError(3008, "充值订单不能用月票支付");
		}
		if (!PAY.equals(o.state)) {
			throw new MallError(3004, "订单当前状态不能进行此操作");
		}
		if (password == null || !password.equalsIgnoreCase(o.user.password)) {
			throw new MallError(2204, "支付密码错误");
		}
		if (o.user.remainMoney < o.needPay) {
			throw new MallError(8005, "月票余额不足");
		}
		o.user.remainMoney -= o.needPay;
		paid(o, "prepaid");
	}

	/** 给第三方支付 SDK 的替身参数（不能真的完成支付） */
	String payInfo(Order o, String payKey) {
		if ("wxpay".equals(payKey)) {
			return wxPayInfo(o).toJSONString();
		}
		if ("alipay".equals(payKey)) {
			return "out_trade_no=\"" + o.code + "\"&total_fee=\"" + String.format("%.2f", o.needPay / 100.0)
					+ "\"&subject=\"商城订单\"&sign=\"stand-in\"";
		}
		return "TN" + o.code + s.now();
	}

	JSONObject wxPayInfo(Order o) {
		JSONObject w = new JSONObject(true);
		w.put("return_code", "SUCCESS");
		w.put("result_code", "SUCCESS");
		w.put("prepay_id", "wx" + o.code);
		w.put("nonceStr", Long.toHexString(s.random.nextLong()));
		w.put("timeStamp", String.valueOf(s.now() / 1000));
		w.put("sign", "stand-in");
		return w;
	}

	// ---------------------------------------------------------------- create and pay

	/** 勾选的购物车商品生成订单并支付；勾选为空而有待付款订单时答 6202 */
	JSONObject genOrderAndPay(JSONObject req) {
		User u = s.auth(req);
		String payType = req.getString("payType") == null ? "" : req.getString("payType");
		MallState.Price p;
		try {
			p = s.price(u, req.getJSONArray("couponCodes"));
		} catch (MallError e) {
			if (e.code == 3001 && !mine(u, PAY).isEmpty()) {
				throw new MallError(6202, "订单已生成，请到待付款订单中支付");
			}
			throw e;
		}
		Order o = new Order();
		o.address = s.address(u, MallState.need(req, "addressId")).clone();
		if (payName(payType) == null) {
			throw new MallError(3003, "不支持该支付方式");
		}
		o.code = s.nextCode("");
		o.user = u;
		o.createTime = s.now();
		o.payKey = payType;
		o.recommendCode = req.getString("recommendCode") == null ? "" : req.getString("recommendCode");
		o.buyerMsg = req.getString("buyerMsg") == null ? "" : req.getString("buyerMsg");
		o.payTotal = o.needPay = p.total();
		o.totalMarketPrice = p.market;
		o.couponDiscount = Math.min(p.goods, p.couponDiscount);
		o.postFee = p.postFee;
		o.receiveCode = String.format("%06d", s.random.nextInt(1000000));
		for (MallState.CartLine l : p.lines) {
			JSONObject item = s.buyItem(l);
			item.put("pic", s.thumb(l.product));
			item.remove("imageVo");
			item.put("state", PAY);
			o.items.add(item);
			u.cart.remove(l.product.getString("itemId"));
		}
		for (Coupon c : p.coupons) {
			c.orderCode = o.code;
			o.coupons.add(c);
		}
		orders.put(o.code, o);
		JSONObject pay = new JSONObject(true);
		pay.put("payType", payType);
		pay.put("payInfo", "");
		pay.put("payResponseCode", 0);
		pay.put("payResponseMsg", "下单成功");
		if (o.payTotal == 0) {
			paid(o, payType);
			pay.put("payResponseMsg", "订单无需支付");
		} else if ("prepaid".equals(payType)) {
			try {
				payByBalance(o, req.getString("password"));
				pay.put("payResponseMsg", "支付成功");
			} catch (MallError e) {
				pay.put("payResponseCode", e.code);
				pay.put("payResponseMsg", e.getMessage());
			}
		} else if (!payType.isEmpty()) {
			pay.put("payInfo", payInfo(o, payType));
		}
		JSONObject base = new JSONObject(true);
		base.put("outerCode", o.code);
		base.put("needPay", o.needPay);
		base.put("payTotal", o.payTotal);
		JSONObject r = MallState.ok("下单成功");
		r.put("order", base);
		r.put("payResponse", pay);
		return r;
	}

	/** 旧接口：useMoonCard 为真时按月票支付，否则只下单 */
	JSONObject genOrder(JSONObject req) {
		req.put("payType", req.getBooleanValue("useMoonCard") ? "prepaid" : "");
		return genOrderAndPay(req);
	}

	JSONObject cardPay(JSONObject req) {
		User u = s.auth(req);
		payByBalance(payable(u, MallState.need(req, "outerCode")), req.getString("password"));
		return MallState.ok("支付成功");
	}

	JSONObject aliPay(JSONObject req) {
		Order o = inState(payable(s.auth(req), MallState.need(req, "outerCode")), PAY);
		o.payKey = o.card == null ? "alipay" : o.payKey;
		JSONObject r = MallState.ok();
		r.put("payInfo", payInfo(o, "alipay"));
		return r;
	}

	JSONObject weixinPay(JSONObject req) {
		Order o = inState(payable(s.auth(req), MallState.need(req, "outerCode")), PAY);
		o.payKey = o.card == null ? "wxpay" : o.payKey;
		JSONObject r = MallState.ok();
		r.put("payInfo", wxPayInfo(o));
		return r;
	}

	JSONObject unionpayPay(JSONObject req) {
		Order o = inState(payable(s.auth(req), MallState.need(req, "outerCode")), PAY);
		o.payKey = o.card == null ? "unionpay" : o.payKey;
		JSONObject r = MallState.ok();
		r.put("tn", payInfo(o, "unionpay"));
		return r;
	}

	/** 只记录 App 报来的第三方支付结果，不改订单状态 */
	JSONObject tellPayResult(JSONObject req) {
		Order o = payable(s.auth(req), MallState.need(req, "outerCode"));
		JSONObject report = new JSONObject(true);
		for (String k : new String[] {"payType", "thirdIsSuccess", "thirdMsg", "sign"}) {
			report.put(k, req.get(k));
		}
		report.put("time", s.now());
		o.payReports.add(report);
		System.out.println("[mall-server] 支付结果报告 " + o.code + ": " + report.toJSONString());
		return MallState.ok("支付结果已记录");
	}

	JSONObject getAllPayment(JSONObject req) {
		JSONObject r = MallState.ok();
		r.put("paymentList", s.seed.getJSONArray("payments"));
		return r;
	}

	// ---------------------------------------------------------------- balance and recharge

	JSONObject queryUserRemainMoney(JSONObject req) {
		JSONObject r = MallState.ok();
		r.put("remainMoney", s.auth(req).remainMoney);
		return r;
	}

	JSONObject getAllPrepaidInfo(JSONObject req) {
		s.auth(req);
		JSONArray cards = new JSONArray();
		for (JSONObject c : MallState.list(s.seed, "prepaidCards")) {
			cards.add(c);
		}
		JSONObject r = MallState.ok();
		r.put("userPrepaidCard", cards);
		return r;
	}

	/** 生成待支付的充值单，用 aliPay/weixinPay/unionpayPay 支付，admin/order/pay 标记已付 */
	JSONObject buyPrepaid(JSONObject req) {
		User u = s.auth(req);
		String cardType = MallState.need(req, "cardType");
		Order o = new Order();
		for (JSONObject c : MallState.list(s.seed, "prepaidCards")) {
			if (c.getString("cardType").equals(cardType)) {
				o.card = c;
			}
		}
		if (o.card == null) {
			throw new MallError(5004, "充值卡不存在");
		}
		o.code = s.nextCode("R");
		o.user = u;
		o.createTime = s.now();
		o.payTotal = o.needPay = o.card.getIntValue("price");
		recharges.put(o.code, o);
		JSONObject r = MallState.ok();
		r.put("prepaidOId", o.code);
		return r;
	}

	// ---------------------------------------------------------------- order lists and actions

	/** 用户的订单，新的在前；ALL 为未删除的全部，待收货含部分发货 */
	List<Order> mine(User u, String state) {
		List<Order> list = new ArrayList<>();
		for (Order o : orders.values()) {
			if (o.user == u && !DELETE.equals(o.state) && ("ALL".equals(state) || state.equals(o.state)
					|| RECEIVE.equals(state) && SEND_PART.equals(o.state))) {
				list.add(o);
			}
		}
		Collections.reverse(list);
		return list;
	}

	JSONObject orderList(List<Order> list) {
		JSONArray orders = new JSONArray();
		for (Order o : list) {
			orders.add(json(o));
		}
		JSONObject r = MallState.ok();
		r.put("orders", orders);
		return r;
	}

	JSONObject getByStateWithPage(JSONObject req) {
		List<Order> all = mine(s.auth(req), MallState.need(req, "state"));
		int size = req.getIntValue("pageSize") > 0 ? req.getIntValue("pageSize") : 10;
		int from = Math.min(all.size(), (Math.max(1, req.getIntValue("pageNo")) - 1) * size);
		return orderList(all.subList(from, Math.min(all.size(), from + size)));
	}

	JSONObject getByState(JSONObject req) {
		return orderList(mine(s.auth(req), MallState.need(req, "state")));
	}

	JSONObject getCountByOrderStatus(JSONObject req) {
		User u = s.auth(req);
		JSONArray counts = new JSONArray();
		for (String st : new String[] {PAY, SEND, SEND_PART, RECEIVE, COMMENT, FINISHED, CANCEL}) {
			JSONObject c = new JSONObject(true);
			c.put("state", st);
			c.put("count", mine(u, st).size());
			counts.add(c);
		}
		JSONObject r = MallState.ok();
		r.put("counts", counts);
		return r;
	}

	JSONObject getById(JSONObject req) {
		return withOrder(order(s.auth(req), MallState.need(req, "outerCode")), "成功");
	}

	JSONObject getReceiveCode(JSONObject req) {
		Order o = order(s.auth(req), MallState.need(req, "outerCode"));
		JSONObject r = MallState.ok();
		r.put("receiveCode", receiveCode(o));
		return r;
	}

	/** 取消待付款订单，退回用过的券 */
	JSONObject cancel(JSONObject req) {
		Order o = inState(order(s.auth(req), MallState.need(req, "outerCode")), PAY);
		setState(o, CANCEL);
		for (Coupon c : o.coupons) {
			c.orderCode = null;
		}
		return MallState.ok("订单已取消");
	}

	void receive(Order o) {
		setState(o, COMMENT);
		o.receiveTime = s.now();
		o.codeUsed = true;
		track(o, "买家已签收", "已签收");
	}

	JSONObject confirmGoods(JSONObject req) {
		receive(inState(order(s.auth(req), MallState.need(req, "outerCode")), RECEIVE, SEND_PART));
		return MallState.ok("已确认收货");
	}

	JSONObject deleteOrder(JSONObject req) {
		setState(inState(order(s.auth(req), MallState.need(req, "outerCode")), FINISHED, CANCEL), DELETE);
		return MallState.ok("订单已删除");
	}

	/** 提醒发货：待发货订单第一次答 0，再次答 4401 */
	JSONObject pushDelivery(JSONObject req) {
		Order o = order(s.auth(req), MallState.need(req, "orderId"));
		if (!SEND.equals(o.state)) {
			throw new MallError(4402, "该订单当前无需提醒发货");
		}
		if (o.reminded) {
			throw new MallError(4401, "您已经提醒过卖家发货了，请耐心等待");
		}
		o.reminded = true;
		System.out.println("[mall-server] 买家提醒发货 " + o.code);
		return MallState.ok("已提醒卖家尽快发货");
	}

	JSONObject getLogistics(JSONObject req) {
		Order o = order(null, MallState.need(req, "orderId"));
		JSONObject info = new JSONObject(true);
		info.put("inventoryName", s.seed.getString("inventoryName"));
		info.put("itemList", o.logistics);
		JSONObject r = MallState.ok();
		r.put("logisticsList", info);
		return r;
	}

	// ---------------------------------------------------------------- comments

	void comment(User u, Order o, JSONObject c) {
		String itemId = MallState.need(c, "itemId");
		for (JSONObject item : o.items) {
			if (item.getString("itemId").equals(itemId) && COMMENT.equals(item.getString("state"))) {
				JSONObject saved = new JSONObject(true);
				saved.put("createTime", s.now());
				saved.put("nickName", u.profile.getString("nickName"));
				saved.put("star", c.getIntValue("star") > 0 ? Math.min(5, c.getIntValue("star")) : 5);
				saved.put("content", MallState.need(c, "content"));
				saved.put("avatar", u.avatar);
				s.commentsOf(itemId).add(0, saved);
				item.put("state", FINISHED);
				return;
			}
		}
		throw new MallError(5005, "该商品已评价或不能评价");
	}

	void afterComments(Order o) {
		for (JSONObject item : o.items) {
			if (!FINISHED.equals(item.getString("state"))) {
				return;
			}
		}
		o.state = FINISHED;
	}

	JSONObject addItemComment(JSONObject req) {
		User u = s.auth(req);
		Order o = inState(order(u, MallState.need(req, "orderCode")), COMMENT);
		comment(u, o, req);
		afterComments(o);
		return MallState.ok("评价成功");
	}

	// ---------------------------------------------------------------- admin (the shop's side; the app has no such calls)

	/** {"orderCode"}：待付款订单标为已付（付款方式用请求的 payType 或订单选的）；充值单给余额加面值 */
	JSONObject adminPay(JSONObject req) {
		Order o = inState(payable(null, MallState.need(req, "orderCode")), PAY);
		paid(o, req.getString("payType") != null ? req.getString("payType") : o.payKey);
		if (o.card != null) {
			JSONObject r = MallState.ok("充值已到账");
			r.put("remainMoney", o.user.remainMoney);
			return r;
		}
		return withOrder(o, "订单已付款");
	}

	/** {"orderCode","part":false}：发货，写物流；part 为真时先部分发货 */
	JSONObject adminShip(JSONObject req) {
		Order o = inState(order(null, MallState.need(req, "orderCode")), SEND, SEND_PART);
		if (o.consignTime == 0) {
			o.consignTime = s.now();
		}
		if (req.getBooleanValue("part") && SEND.equals(o.state)) {
			setState(o, SEND_PART);
			track(o, "部分商品已出库", "部分发货");
		} else {
			setState(o, RECEIVE);
			track(o, "商品已出库", "已发货");
			track(o, "配送员正在派送，请保持电话畅通", "配送中");
		}
		return withOrder(o, "已发货");
	}

	/** {"orderCode"}：货已交给买家（收货码用掉），订单进入待评价 */
	JSONObject adminReceive(JSONObject req) {
		Order o = inState(order(null, MallState.need(req, "orderCode")), RECEIVE, SEND_PART);
		receive(o);
		return withOrder(o, "已签收");
	}

	/** {"mobile","type"}：查看最近发出的短信验证码（type 默认 register） */
	JSONObject adminVailCode(JSONObject req) {
		String type = req.getString("type") == null ? "register" : req.getString("type");
		String code = s.vailCodes.get(MallState.need(req, "mobile") + "|" + type);
		if (code == null) {
			throw new MallError(2101, "没有发出的验证码");
		}
		JSONObject r = MallState.ok();
		r.put("vailCode", code);
		return r;
	}
}
