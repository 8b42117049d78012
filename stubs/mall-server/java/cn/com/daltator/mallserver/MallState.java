// Stand-in for the mall's backend: the state it keeps in memory (users and tokens, catalogue, carts,
// coupons, addresses, regions, pictures) and the rules of those calls. Seeded from mall-seed.json;
// orders, payments and balances are in MallOrders.
package cn.com.daltator.mallserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

public class MallState {

	static final long DAY = 24L * 3600 * 1000;
	static final String[] ADDRESS_KEYS = {"receiver", "receiverMobile", "receiverPhone", "provinceId", "provinceName",
			"cityId", "cityName", "countyId", "countyName", "streetId", "streetName", "villageId", "villageName",
			"address", "postCode"};
	static final String[] PROFILE_KEYS = {"nickName", "realName", "sex", "brithday", "provinceId", "provinceName",
			"cityId", "cityName", "countyId", "countyName", "streetId", "streetName", "villageId", "villageName", "address"};

	/** 请求出错：带返回码和中文提示 */
	static class MallError extends RuntimeException {
		final int code;

		MallError(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	static class User {
		/** password 是 md5 小写，也是月票支付密码 */
		String mobile, password, avatar;
		JSONObject profile = new JSONObject(true);
		int remainMoney;
		boolean hasPrepaid;
		final List<JSONObject> addresses = new ArrayList<>();
		final Map<String, CartLine> cart = new LinkedHashMap<>();
		final List<Coupon> coupons = new ArrayList<>();
	}

	static class CartLine {
		JSONObject product;
		int num;
		boolean tick;
	}

	static class Coupon {
		String code, orderCode;
		JSONObject act;
	}

	/** 勾选商品的价格 */
	static class Price {
		final List<CartLine> lines = new ArrayList<>();
		final List<Coupon> coupons = new ArrayList<>();
		int goods, market, couponDiscount, postFee;

		int total() {
			return Math.max(0, goods - couponDiscount) + postFee;
		}
	}

	final JSONObject seed;
	final long startTime = System.currentTimeMillis();
	final Random random = new Random();
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, User> tokens = new HashMap<>();
	final Map<String, String> vailCodes = new HashMap<>();
	final Map<String, JSONObject> products = new LinkedHashMap<>();
	final Map<String, JSONObject> activities = new LinkedHashMap<>();
	final Map<String, List<JSONObject>> comments = new HashMap<>();
	final Map<String, byte[]> uploads = new HashMap<>();
	final Map<String, String> bindings = new HashMap<>();
	int seq = 1000;
	/** 本次请求的地址前缀（http://host:port/），图片地址用它 */
	String base = "";

	MallState() {
		try (InputStream in = MallState.class.getResourceAsStream("/mall-seed.json")) {
			if (in == null) {
				throw new IllegalStateException("mall-seed.json is not on the class path");
			}
			seed = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8), Feature.OrderedField);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		for (JSONObject p : list(seed, "products")) {
			products.put(p.getString("itemId"), p);
		}
		for (JSONObject a : list(seed, "activityCoupons")) {
			a.put("denomination", a.getIntValue("denomination"));
			a.put("startDate", startTime + a.getLongValue("startDays") * DAY);
			a.put("endDate", startTime + a.getLongValue("endDays") * DAY);
			activities.put(a.getString("actCode"), a);
		}
		for (JSONObject c : list(seed, "comments")) {
			c.put("createTime", startTime + c.getLongValue("days") * DAY);
			commentsOf(c.getString("itemId")).add(0, c);
		}
		for (JSONObject s : list(seed, "users")) {
			User u = newUser(s.getString("mobile"), md5(s.getString("password")), s.getString("nickName"));
			u.avatar = s.getString("avatar");
			u.remainMoney = s.getIntValue("remainMoney");
			u.hasPrepaid = s.getBooleanValue("hasPrepaid");
			for (JSONObject a : list(s, "addresses")) {
				addAddress(u, a);
			}
			for (Object actCode : s.getJSONArray("coupons")) {
				giveCoupon(u, activities.get(actCode));
			}
		}
	}

	// ---------------------------------------------------------------- helpers

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static List<JSONObject> list(JSONObject o, String key) {
		List<JSONObject> result = new ArrayList<>();
		JSONArray a = o.getJSONArray(key);
		if (a != null) {
			for (int i = 0; i < a.size(); i++) {
				result.add(a.getJSONObject(i));
			}
		}
		return result;
	}

	static JSONObject ok() {
		JSONObject r = new JSONObject(true);
		r.put("responseCode", 0);
		r.put("responseMsg", "成功");
		r.put("isSuccess", true);
		return r;
	}

	static JSONObject ok(String msg) {
		JSONObject r = ok();
		r.put("responseMsg", msg);
		return r;
	}

	/** 必填参数 */
	static String need(JSONObject req, String key) {
		String v = req.getString(key);
		if (v == null || v.trim().isEmpty()) {
			throw new MallError(1001, "参数不完整：" + key);
		}
		return v.trim();
	}

	/** token 对应的用户；未知或已注销的 token 返回 2301 */
	User auth(JSONObject req) {
		User u = tokens.get(req.getString("token"));
		if (u == null) {
			throw new MallError(2301, "登录已失效，请重新登录");
		}
		return u;
	}

	long now() {
		return System.currentTimeMillis();
	}

	String nextCode(String prefix) {
		return prefix + new SimpleDateFormat("yyyyMMdd").format(new Date()) + (++seq);
	}

	/** 图片对象 {picUrl,width,height}；name 为空时为 null */
	JSONObject pic(String name) {
		if (name == null || name.isEmpty()) {
			return null;
		}
		JSONObject r = new JSONObject(true);
		r.put("picUrl", base + "img/" + name + ".png");
		String spec = seed.getJSONObject("pictures").getString(name);
		r.put("width", spec == null ? 0 : Integer.parseInt(spec.replaceAll(".* (\\d+)x\\d+", "$1")));
		r.put("height", spec == null ? 0 : Integer.parseInt(spec.replaceAll(".*x(\\d+)", "$1")));
		return r;
	}

	JSONArray pics(JSONArray names) {
		JSONArray r = new JSONArray();
		for (Object n : names) {
			r.add(pic((String) n));
		}
		return r;
	}

	/** 图片内容：上传的头像，或按种子里的颜色和尺寸生成的单色 PNG */
	byte[] picture(String name) throws IOException {
		if (uploads.containsKey(name)) {
			return uploads.get(name);
		}
		String spec = seed.getJSONObject("pictures").getString(name);
		if (spec == null) {
			return null;
		}
		String[] p = spec.split("[ x]");
		BufferedImage img = new BufferedImage(Integer.parseInt(p[1]), Integer.parseInt(p[2]), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.decode(p[0]));
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	JSONObject product(String itemId) {
		JSONObject p = products.get(itemId);
		if (p == null) {
			throw new MallError(4001, "商品不存在或已下架");
		}
		return p;
	}

	String thumb(JSONObject product) {
		return product.getJSONArray("intro").getString(0);
	}

	// ---------------------------------------------------------------- user

	User newUser(String mobile, String passwordMd5, String nickName) {
		User u = new User();
		u.mobile = mobile;
		u.password = passwordMd5;
		for (String k : PROFILE_KEYS) {
			u.profile.put(k, "");
		}
		u.profile.put("nickName", nickName == null || nickName.isEmpty() ? "用户" + mobile.substring(7) : nickName);
		u.profile.put("brithday", 0L);
		users.put(mobile, u);
		return u;
	}

	JSONObject token(User u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, u);
		JSONObject r = ok("登录成功");
		r.put("token", token);
		return r;
	}

	JSONObject ssoLogin(JSONObject req) {
		User u = users.get(need(req, "loginAccount"));
		if (u == null || !u.password.equals(need(req, "password"))) {
			throw new MallError(2302, "账号或密码错误");
		}
		return token(u);
	}

	JSONObject getVailCode(JSONObject req) {
		String mobile = need(req, "mobile");
		String type = need(req, "type");
		if (!mobile.matches("1\\d{10}")) {
			throw new MallError(1002, "手机号码格式不正确");
		}
		if ("register".equals(type) && users.containsKey(mobile)) {
			throw new MallError(2303, "该手机号已注册");
		}
		if ("modifyPwd".equals(type) && !users.containsKey(mobile)) {
			throw new MallError(2304, "该手机号尚未注册");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		vailCodes.put(mobile + "|" + type, code);
		System.out.println("[mall-server] 短信验证码 " + type + " " + mobile + ": " + code);
		return ok("验证码已发送");
	}

	/** 核对并用掉验证码 */
	void checkVailCode(String mobile, String type, String code) {
		if (code == null || code.isEmpty()) {
			throw new MallError(2100, "验证码不能为空");
		}
		if (!code.equals(vailCodes.get(mobile + "|" + type))) {
			throw new MallError(2101, "验证码错误或已失效");
		}
		vailCodes.remove(mobile + "|" + type);
	}

	JSONObject ssoRegist(JSONObject req) {
		String mobile = need(req, "mobile");
		if (users.containsKey(mobile)) {
			throw new MallError(2303, "该手机号已注册");
		}
		checkVailCode(mobile, "register", req.getString("vailCode"));
		return token(newUser(mobile, need(req, "password"), req.getString("nickName")));
	}

	JSONObject ssoResetPwd(JSONObject req) {
		User u = users.get(need(req, "loginAccount"));
		if (u == null) {
			throw new MallError(2304, "该手机号尚未注册");
		}
		checkVailCode(u.mobile, "modifyPwd", req.getString("vailCode"));
		u.password = need(req, "newPassword");
		return ok("密码已重置");
	}

	JSONObject ssoModifyPwd(JSONObject req) {
		User u = auth(req);
		if (!u.password.equals(need(req, "password"))) {
			throw new MallError(2305, "原密码错误");
		}
		u.password = need(req, "newPassword");
		return ok("密码已修改");
	}

	JSONObject getUser(JSONObject req) {
		User u = auth(req);
		JSONObject user = new JSONObject(true);
		user.put("mobile", u.mobile);
		user.putAll(u.profile);
		user.put("imageVo", pic(u.avatar));
		JSONObject r = ok();
		r.put("user", user);
		return r;
	}

	JSONObject logout(JSONObject req) {
		auth(req);
		tokens.remove(req.getString("token"));
		return ok("已退出登录");
	}

	JSONObject uploadHeader(JSONObject req) {
		User u = auth(req);
		byte[] data = Base64.getMimeDecoder().decode(need(req, "fileData"));
		u.avatar = "avatar-" + u.mobile + "-" + (++seq);
		uploads.put(u.avatar, data);
		JSONObject r = ok("头像已上传");
		r.put("imageVo", pic(u.avatar));
		return r;
	}

	/** 只改请求里带的资料字段 */
	JSONObject updateUserInfo(JSONObject req) {
		User u = auth(req);
		if (req.containsKey("nickName") && need(req, "nickName").length() < 2) {
			throw new MallError(1003, "昵称至少两个字");
		}
		for (String k : PROFILE_KEYS) {
			if (req.containsKey(k)) {
				u.profile.put(k, req.get(k));
			}
		}
		return ok("资料已修改");
	}

	// ---------------------------------------------------------------- addresses

	JSONObject addAddress(User u, JSONObject req) {
		JSONObject a = new JSONObject(true);
		a.put("addressId", String.valueOf(++seq));
		u.addresses.add(a);
		fillAddress(u, a, req);
		return a;
	}

	void fillAddress(User u, JSONObject a, JSONObject req) {
		for (String k : ADDRESS_KEYS) {
			a.put(k, req.getString(k) == null ? "" : req.getString(k));
		}
		a.put("isDefault", 2);
		if (req.getIntValue("isDefault") == 1 || defaultAddress(u) == null) {
			makeDefault(u, a);
		}
	}

	void makeDefault(User u, JSONObject a) {
		for (JSONObject o : u.addresses) {
			o.put("isDefault", o == a ? 1 : 2);
		}
	}

	JSONObject defaultAddress(User u) {
		for (JSONObject a : u.addresses) {
			if (a.getIntValue("isDefault") == 1) {
				return a;
			}
		}
		return null;
	}

	JSONObject address(User u, String addressId) {
		for (JSONObject a : u.addresses) {
			if (a.getString("addressId").equals(addressId)) {
				return a;
			}
		}
		throw new MallError(3002, "收货地址不存在");
	}

	JSONObject addressList(User u, String msg) {
		JSONObject r = ok(msg);
		List<JSONObject> sorted = new ArrayList<>(u.addresses);
		sorted.sort(Comparator.comparingInt(a -> a.getIntValue("isDefault")));
		r.put("addressList", sorted);
		return r;
	}

	JSONObject addAddress(JSONObject req) {
		User u = auth(req);
		need(req, "receiver");
		need(req, "receiverMobile");
		addAddress(u, req);
		return addressList(u, "地址已添加");
	}

	JSONObject updateAddress(JSONObject req) {
		User u = auth(req);
		fillAddress(u, address(u, need(req, "addressId")), req);
		return addressList(u, "地址已修改");
	}

	JSONObject setAddressDefault(JSONObject req) {
		User u = auth(req);
		makeDefault(u, address(u, need(req, "addressId")));
		return ok("已设为默认地址");
	}

	JSONObject deleteAddress(JSONObject req) {
		User u = auth(req);
		u.addresses.remove(address(u, need(req, "addressId")));
		if (defaultAddress(u) == null && !u.addresses.isEmpty()) {
			makeDefault(u, u.addresses.get(0));
		}
		return ok("地址已删除");
	}

	/** addressId / isDefault=1 过滤；"" 和 "2" 表示不过滤 */
	JSONObject getAllAddress(JSONObject req) {
		User u = auth(req);
		JSONObject r = addressList(u, "成功");
		String id = req.getString("addressId");
		boolean onlyDefault = "1".equals(req.getString("isDefault"));
		for (Iterator<Object> it = r.getJSONArray("addressList").iterator(); it.hasNext(); ) {
			JSONObject a = (JSONObject) it.next();
			if (id != null && !id.isEmpty() && !id.equals(a.getString("addressId"))
					|| onlyDefault && a.getIntValue("isDefault") != 1) {
				it.remove();
			}
		}
		return r;
	}

	// ---------------------------------------------------------------- regions

	/** pid 为空时给省份，否则给 pid 的下一级 */
	JSONObject getRegionSelect(JSONObject req) {
		String pid = req.getString("pid");
		JSONArray level = seed.getJSONArray("regions");
		JSONArray lists = new JSONArray();
		String type = "province";
		if (pid != null && !pid.isEmpty() && !"0".equals(pid)) {
			JSONObject parent = findRegion(level, pid);
			if (parent == null) {
				throw new MallError(1004, "地区不存在");
			}
			level = parent.getJSONArray("children") == null ? new JSONArray() : parent.getJSONArray("children");
			type = seed.getJSONArray("regions").contains(parent) ? "city" : "county";
		}
		for (Object o : level) {
			JSONObject reg = (JSONObject) o;
			JSONObject item = new JSONObject(true);
			item.put("id", reg.getString("id"));
			item.put("name", reg.getString("name"));
			item.put("pid", pid == null ? "0" : pid);
			item.put("type", type);
			lists.add(item);
		}
		JSONObject r = ok();
		r.put("lists", lists);
		return r;
	}

	JSONObject findRegion(JSONArray level, String id) {
		if (level == null) {
			return null;
		}
		for (Object o : level) {
			JSONObject reg = (JSONObject) o;
			if (id.equals(reg.getString("id"))) {
				return reg;
			}
			JSONObject found = findRegion(reg.getJSONArray("children"), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- catalogue and comments

	JSONObject getRecommendItem(JSONObject req) {
		JSONArray list = new JSONArray();
		for (JSONObject p : products.values()) {
			if (p.getString("banner") != null) {
				JSONObject item = new JSONObject(true);
				item.put("itemId", p.getString("itemId"));
				item.put("itemName", p.getString("itemName"));
				item.put("rePicUrlInfo", pic(p.getString("banner")));
				list.add(item);
			}
		}
		JSONObject r = ok();
		r.put("itemRecommentList", list);
		return r;
	}

	/** categoryId 为空给顶级类目，否则给它的兄弟类目 */
	JSONObject getCategory(JSONObject req) {
		String parent = "";
		for (JSONObject c : list(seed, "categories")) {
			if (c.getString("cid").equals(req.getString("categoryId"))) {
				parent = c.getString("parent") == null ? "" : c.getString("parent");
			}
		}
		JSONArray list = new JSONArray();
		for (JSONObject c : list(seed, "categories")) {
			if (parent.equals(c.getString("parent") == null ? "" : c.getString("parent"))) {
				JSONObject item = new JSONObject(true);
				item.put("cid", c.getString("cid"));
				item.put("name", c.getString("name"));
				list.add(item);
			}
		}
		JSONObject r = ok();
		r.put("categorys", list);
		return r;
	}

	/** 类目下的商品，按 orderField（position/marketPrice/memberPrice/amount）和 orderType 排序；带 pageSize 时分页 */
	JSONObject getAllItemCategory(JSONObject req) {
		String cid = req.getString("categoryId");
		String field = req.getString("orderField");
		final String key = "marketPrice".equals(field) || "memberPrice".equals(field) || "amount".equals(field) ? field : "position";
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject p : products.values()) {
			if (cid == null || cid.isEmpty() || cid.equals(p.getString("cid"))) {
				found.add(p);
			}
		}
		Comparator<JSONObject> order = Comparator.comparingInt(p -> p.getIntValue(key));
		found.sort("desc".equalsIgnoreCase(req.getString("orderType")) ? order.reversed() : order);
		int size = req.getIntValue("pageSize");
		if (size > 0) {
			int from = Math.min(found.size(), (Math.max(1, req.getIntValue("currentPage")) - 1) * size);
			found = found.subList(from, Math.min(found.size(), from + size));
		}
		JSONArray items = new JSONArray();
		for (JSONObject p : found) {
			JSONObject item = new JSONObject(true);
			item.put("itemId", p.getString("itemId"));
			item.put("itemName", p.getString("itemName"));
			item.put("memberPrice", p.getIntValue("memberPrice"));
			item.put("marketPrice", p.getIntValue("marketPrice"));
			item.put("amount", p.getIntValue("amount"));
			item.put("imageVo", pic(thumb(p)));
			items.add(item);
		}
		JSONObject r = ok();
		r.put("items", items);
		return r;
	}

	JSONObject findById(JSONObject req) {
		JSONObject p = product(need(req, "itemId"));
		JSONObject item = new JSONObject(true);
		for (String k : new String[] {"itemId", "itemName", "memberPrice", "marketPrice", "isShiiping", "amount"}) {
			item.put(k, p.get(k));
		}
		item.put("introImgUrlsInfo", pics(p.getJSONArray("intro")));
		item.put("artImgUrls", pics(p.getJSONArray("art")));
		JSONObject r = ok();
		r.put("itemInfoList", Collections.singletonList(item));
		return r;
	}

	List<JSONObject> commentsOf(String itemId) {
		List<JSONObject> list = comments.get(itemId);
		if (list == null) {
			list = new ArrayList<>();
			comments.put(itemId, list);
		}
		return list;
	}

	/** 评论，新的在前；pageCount 是评论总条数（客户端按它算页数）；带 pageSize 时分页 */
	JSONObject getComments(JSONObject req) {
		List<JSONObject> all = commentsOf(need(req, "itemId"));
		int size = req.getIntValue("pageSize");
		int from = 0, to = all.size();
		if (size > 0) {
			from = Math.min(all.size(), (Math.max(1, req.getIntValue("currentPage")) - 1) * size);
			to = Math.min(all.size(), from + size);
		}
		JSONArray list = new JSONArray();
		for (JSONObject c : all.subList(from, to)) {
			JSONObject item = new JSONObject(true);
			item.put("createTime", c.getLongValue("createTime"));
			item.put("nickName", c.getString("nickName"));
			item.put("star", c.getIntValue("star"));
			item.put("content", c.getString("content"));
			item.put("imageVo", pic(c.getString("avatar")));
			list.add(item);
		}
		JSONObject r = ok();
		r.put("pageCount", all.size());
		r.put("itemCommentList", list);
		return r;
	}

	// ---------------------------------------------------------------- cart

	List<String> ids(JSONObject req) {
		List<String> ids = new ArrayList<>();
		for (String s : String.valueOf(req.getString("itemIds")).split("[,;\\s]+")) {
			if (!s.isEmpty() && !"null".equals(s)) {
				ids.add(s);
			}
		}
		return ids;
	}

	/** 购物车合计：只算勾选的行 */
	JSONObject cartTotals(User u, String msg) {
		int total = 0, member = 0, market = 0;
		for (CartLine l : u.cart.values()) {
			total += l.num;
			if (l.tick) {
				member += l.num * l.product.getIntValue("memberPrice");
				market += l.num * l.product.getIntValue("marketPrice");
			}
		}
		JSONObject r = ok(msg);
		r.put("total", total);
		r.put("totalMemberPrice", member);
		r.put("totalMarketPrice", market);
		r.put("discountFee", 0);
		r.put("totalPrice", member);
		return r;
	}

	/** 加入购物车：已有的行加数量（最多 99），新行为勾选状态 */
	JSONObject addCart(JSONObject req) {
		User u = auth(req);
		List<JSONObject> items = list(req, "buyItems");
		if (items.isEmpty()) {
			throw new MallError(1001, "参数不完整：buyItems");
		}
		for (JSONObject b : items) {
			JSONObject p = product(need(b, "itemId"));
			int num = Math.max(1, b.getIntValue("num"));
			CartLine l = u.cart.get(p.getString("itemId"));
			if (l == null) {
				l = new CartLine();
				l.product = p;
				l.tick = true;
				u.cart.put(p.getString("itemId"), l);
			}
			l.num = Math.min(99, l.num + num);
		}
		return ok("已加入购物车");
	}

	CartLine line(User u, String itemId) {
		CartLine l = u.cart.get(itemId);
		if (l == null) {
			throw new MallError(3006, "购物车中没有该商品");
		}
		return l;
	}

	JSONObject changAmount(JSONObject req) {
		User u = auth(req);
		CartLine l = line(u, need(req, "itemId"));
		int num = req.getIntValue("num");
		if (num < 1 || num > 99) {
			throw new MallError(3007, "商品数量须在1到99之间");
		}
		l.num = num;
		return cartTotals(u, "数量已修改");
	}

	JSONObject getTotalItems(JSONObject req) {
		return cartTotals(auth(req), "成功");
	}

	JSONObject getCart(JSONObject req) {
		User u = auth(req);
		JSONObject r = cartTotals(u, "成功");
		JSONArray items = new JSONArray();
		for (CartLine l : u.cart.values()) {
			JSONObject item = buyItem(l);
			item.put("num", String.valueOf(l.num));
			item.put("state", l.tick ? "tick" : "valid");
			item.put("isOff", l.product.getIntValue("isOff"));
			items.add(item);
		}
		r.put("buyItems", items);
		return r;
	}

	/** admin（店家下架商品，App 没有这个调用）：{"itemId"}，购物车中的该商品显示为已下架 */
	JSONObject adminItemOff(JSONObject req) {
		product(need(req, "itemId")).put("isOff", 1);
		return ok("已下架");
	}

	JSONObject buyItem(CartLine l) {
		JSONObject item = new JSONObject(true);
		item.put("itemId", l.product.getString("itemId"));
		item.put("itemName", l.product.getString("itemName"));
		item.put("imageVo", pic(thumb(l.product)));
		item.put("memberPrice", l.product.getIntValue("memberPrice"));
		item.put("marketPrice", l.product.getIntValue("marketPrice"));
		item.put("num", l.num);
		return item;
	}

	JSONObject deleteByIds(JSONObject req) {
		User u = auth(req);
		for (String id : ids(req)) {
			u.cart.remove(id);
		}
		return cartTotals(u, "已删除");
	}

	/** 勾选的集合整体替换 */
	JSONObject tickCartItem(JSONObject req) {
		User u = auth(req);
		List<String> ids = ids(req);
		for (CartLine l : u.cart.values()) {
			l.tick = ids.contains(l.product.getString("itemId"));
		}
		return cartTotals(u, "成功");
	}

	/** 勾选商品按优惠券计价；空的券号忽略；含不包邮商品时收运费 */
	Price price(User u, JSONArray couponCodes) {
		Price p = new Price();
		for (CartLine l : u.cart.values()) {
			if (l.tick) {
				p.lines.add(l);
				p.goods += l.num * l.product.getIntValue("memberPrice");
				p.market += l.num * l.product.getIntValue("marketPrice");
				if (l.product.getIntValue("isShiiping") == 0) {
					p.postFee = seed.getIntValue("postFee");
				}
			}
		}
		if (p.lines.isEmpty()) {
			throw new MallError(3001, "请先选择要结算的商品");
		}
		for (Object o : couponCodes == null ? new JSONArray() : couponCodes) {
			if (o == null || o.toString().isEmpty()) {
				continue;
			}
			Coupon c = usableCoupon(u, o.toString());
			if (c == null || c.act.getIntValue("threshold") > p.goods) {
				throw new MallError(5003, "该优惠券不可用");
			}
			p.coupons.add(c);
			p.couponDiscount += c.act.getIntValue("denomination");
		}
		return p;
	}

	JSONObject priceJson(Price p, String msg) {
		JSONObject r = ok(msg);
		r.put("isMutex", false);
		JSONArray items = new JSONArray();
		for (CartLine l : p.lines) {
			items.add(buyItem(l));
		}
		r.put("buyItems", items);
		r.put("gifts", gifts(p.coupons));
		r.put("shouldPay", p.goods);
		r.put("couponDiscount", Math.min(p.goods, p.couponDiscount));
		r.put("postFee", p.postFee);
		r.put("totalPrice", p.total());
		r.put("totalMemberPrice", p.goods);
		r.put("totalMarketPrice", p.market);
		r.put("discountFee", 0);
		return r;
	}

	/** 赠品券带来的赠品行 */
	JSONArray gifts(List<Coupon> coupons) {
		JSONArray gifts = new JSONArray();
		for (Coupon c : coupons) {
			if ("on_gift".equals(c.act.getString("type"))) {
				JSONObject g = new JSONObject(true);
				g.put("giftSku", c.act.getString("actCode"));
				g.put("giftName", c.act.getString("giftName"));
				g.put("giftNum", String.valueOf(c.act.getIntValue("num")));
				g.put("sourceType", "1");
				g.put("giftPic", pic(c.act.getString("giftPic")));
				gifts.add(g);
			}
		}
		return gifts;
	}

	JSONObject cartClearing(JSONObject req) {
		User u = auth(req);
		JSONObject r = priceJson(price(u, null), "成功");
		r.put("defaultAddress", defaultAddress(u));
		JSONObject account = new JSONObject(true);
		account.put("remainMoney", u.remainMoney);
		account.put("hasPrepaid", u.hasPrepaid);
		r.put("userAccount", account);
		r.put("paymentList", seed.getJSONArray("payments"));
		return r;
	}

	JSONObject getPriceWithCoupon(JSONObject req) {
		User u = auth(req);
		return priceJson(price(u, req.getJSONArray("couponCodes")), "成功");
	}

	// ---------------------------------------------------------------- coupons

	boolean running(JSONObject act) {
		return act.getLongValue("startDate") <= now() && now() <= act.getLongValue("endDate");
	}

	Coupon giveCoupon(User u, JSONObject act) {
		Coupon c = new Coupon();
		c.code = "C" + (++seq);
		c.act = act;
		u.coupons.add(c);
		return c;
	}

	/** usableList / usingList（已用、活动未结束）/ usedList / overdueList */
	String group(Coupon c) {
		boolean ended = c.act.getLongValue("endDate") < now();
		if (c.orderCode != null) {
			return ended ? "usedList" : "usingList";
		}
		return ended ? "overdueList" : "usableList";
	}

	Coupon usableCoupon(User u, String code) {
		for (Coupon c : u.coupons) {
			if (c.code.equals(code) && "usableList".equals(group(c)) && running(c.act)
					&& "online".equals(c.act.getString("listType")) && !"off_gift".equals(c.act.getString("type"))) {
				return c;
			}
		}
		return null;
	}

	JSONObject couponJson(Coupon c) {
		JSONObject r = new JSONObject(true);
		r.put("couponCode", c.code);
		for (String k : new String[] {"couponName", "type", "denomination", "giftName", "num", "direction", "startDate", "endDate"}) {
			r.put(k, c.act.get(k));
		}
		r.put("startTime", c.act.getLongValue("startDate"));
		r.put("endTime", c.act.getLongValue("endDate"));
		return r;
	}

	JSONObject checkActivityCoupon(JSONObject req) {
		boolean display = false;
		for (JSONObject a : activities.values()) {
			display |= running(a);
		}
		JSONObject r = ok();
		r.put("isDisplay", display);
		return r;
	}

	JSONObject queryActivityCoupon(JSONObject req) {
		JSONArray list = new JSONArray();
		for (JSONObject a : activities.values()) {
			if (running(a)) {
				JSONObject item = new JSONObject(true);
				for (String k : new String[] {"actCode", "couponName", "type", "denomination", "giftName", "num", "direction", "startDate", "endDate"}) {
					item.put(k, a.get(k));
				}
				list.add(item);
			}
		}
		JSONObject r = ok();
		r.put("actCoupons", list);
		return r;
	}

	JSONObject getCoupon(JSONObject req) {
		User u = auth(req);
		JSONObject act = activities.get(need(req, "actCode"));
		if (act == null || !running(act)) {
			throw new MallError(5001, "活动不存在或已结束");
		}
		for (Coupon c : u.coupons) {
			if (c.act == act) {
				throw new MallError(5002, "您已领取过该优惠券");
			}
		}
		giveCoupon(u, act);
		return ok("领取成功");
	}

	JSONObject queryUserCouponCount(JSONObject req) {
		User u = auth(req);
		JSONArray counts = new JSONArray();
		for (JSONObject t : list(seed, "couponTypes")) {
			int all = 0, usable = 0;
			for (Coupon c : u.coupons) {
				if (t.getString("couponType").equals(c.act.getString("listType"))) {
					all++;
					usable += "usableList".equals(group(c)) ? 1 : 0;
				}
			}
			if (all > 0) {
				JSONObject item = new JSONObject(true);
				item.put("couponType", t.getString("couponType"));
				item.put("couponTypeName", t.getString("couponTypeName"));
				item.put("count", usable);
				item.put("background", pic(t.getString("background")));
				counts.add(item);
			}
		}
		JSONObject r = ok();
		r.put("userCouponCounts", counts);
		return r;
	}

	JSONObject queryUserCoupon(JSONObject req) {
		User u = auth(req);
		String type = need(req, "couponType");
		JSONObject r = ok();
		for (String g : new String[] {"usableList", "usingList", "usedList", "overdueList"}) {
			r.put(g, new JSONArray());
		}
		for (Coupon c : u.coupons) {
			if (type.equals(c.act.getString("listType"))) {
				r.getJSONArray(group(c)).add(couponJson(c));
			}
		}
		return r;
	}

	/** 结算页可用的券：线上、未用、未过期、满足勾选商品的门槛 */
	JSONObject queryUsableCoupon(JSONObject req) {
		User u = auth(req);
		int goods = 0;
		for (CartLine l : u.cart.values()) {
			goods += l.tick ? l.num * l.product.getIntValue("memberPrice") : 0;
		}
		JSONArray list = new JSONArray();
		for (Coupon c : u.coupons) {
			if (usableCoupon(u, c.code) != null && c.act.getIntValue("threshold") <= goods) {
				list.add(couponJson(c));
			}
		}
		JSONObject r = ok();
		r.put("userCoupons", list);
		return r;
	}

	// ---------------------------------------------------------------- QR codes and binding

	/** 扫码内容：种子里的设备码 → BM_ANGEL，http(s) → HTTP，其余 → TEXT */
	JSONObject qrCodeService(JSONObject req) {
		User u = auth(req);
		String message = req.getString("message") == null ? "" : req.getString("message").trim();
		JSONObject result = new JSONObject(true);
		String type = "TEXT";
		result.put("text", message);
		for (JSONObject m : list(seed, "moonhomes")) {
			if (message.equals(m.getString("qrText"))) {
				type = "BM_ANGEL";
				JSONObject q = new JSONObject(true);
				q.put("moonhomeCode", m.getString("moonhomeCode"));
				q.put("inventoryCode", m.getString("inventoryCode"));
				q.put("inventoryName", m.getString("inventoryName"));
				String bound = bindings.get(m.getString("moonhomeCode"));
				q.put("state", bound == null ? "newBinding" : bound.equals(u.mobile) ? "oldBinding" : "otherBinding");
				result.put("qrcodeResponse", q);
			}
		}
		if (message.matches("(?i)https?://.*")) {
			type = "HTTP";
			result.put("url", message);
		}
		JSONObject r = ok();
		r.put("type", type);
		r.put("result", result);
		return r;
	}

	JSONObject customerBinding(JSONObject req) {
		String customer = need(req, "customerCode");
		String moonhome = need(req, "moonhomeCode");
		need(req, "inventoryCode");
		if (!users.containsKey(customer)) {
			throw new MallError(2304, "该手机号尚未注册");
		}
		bindings.put(moonhome, customer);
		return ok("绑定成功");
	}

	JSONObject findBindingState(JSONObject req) {
		String customer = need(req, "customerCode");
		JSONArray list = new JSONArray();
		for (Map.Entry<String, String> e : bindings.entrySet()) {
			if (e.getValue().equals(customer)) {
				list.add(e.getKey());
			}
		}
		JSONObject r = ok();
		r.put("moonhomeCodes", list);
		return r;
	}
}
