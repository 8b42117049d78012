package cn.com.daltator.bluehouse.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.TextHttpResponseHandler;

import cn.com.daltator.bluehouse.MallTestCase;
import cn.com.daltator.bluehouse.api.model.Address;
import cn.com.daltator.bluehouse.api.model.BuyItem;
import cn.com.daltator.bluehouse.api.model.CategoryProduct;
import cn.com.daltator.bluehouse.api.model.OrderState;
import cn.com.daltator.bluehouse.api.model.ResultActivityCoupon;
import cn.com.daltator.bluehouse.api.model.ResultAddress;
import cn.com.daltator.bluehouse.api.model.ResultBase;
import cn.com.daltator.bluehouse.api.model.ResultCartItem;
import cn.com.daltator.bluehouse.api.model.ResultCategory;
import cn.com.daltator.bluehouse.api.model.ResultCategoryProduct;
import cn.com.daltator.bluehouse.api.model.ResultLogisticsInfo;
import cn.com.daltator.bluehouse.api.model.ResultOrderBase;
import cn.com.daltator.bluehouse.api.model.ResultOrderState;
import cn.com.daltator.bluehouse.api.model.ResultRemainMoney;
import cn.com.daltator.bluehouse.api.model.ResultToken;
import cn.com.daltator.bluehouse.api.model.ResultTotalNum;
import cn.com.daltator.bluehouse.api.model.ResultUser;
import cn.com.daltator.bluehouse.api.model.ResultUserCouponCount;
import cn.com.daltator.bluehouse.api.model.UserCouponCount;
import cn.com.daltator.bluehouse.api.model.cart.ResultCartSettle;

/** HouseApi 的每组调用经 ApiHttpClient 到服务替身，应答由 App 自己的模型解析 */
public class HouseApiTest extends MallTestCase {

	/** 发出一个请求并等待应答，按 type 解析 */
	private static <T extends ResultBase> T call(Class<T> type, Request request) {
		final String[] body = new String[1];
		request.send(new TextHttpResponseHandler("UTF-8") {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				body[0] = responseString;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				body[0] = "{\"responseCode\":-1,\"responseMsg\":\"HTTP " + statusCode + "\"}";
			}
		});
		waitUntil(() -> body[0] != null);
		return JSON.parseObject(body[0], type);
	}

	private interface Request {
		void send(TextHttpResponseHandler handler);
	}

	private static BuyItem buyItem(String itemId, int num) {
		BuyItem item = new BuyItem();
		item.setItemId(itemId);
		item.setNum(num);
		return item;
	}

	@Test
	public void userLogsInAndReadsHisProfile() {
		ResultToken login = call(ResultToken.class, h -> HouseApi.ssoLogin(SEED_MOBILE, SEED_PASSWORD, "", h));
		assertEquals(0, login.getResponseCode());
		assertTrue(login.isSuccess);
		ResultUser user = call(ResultUser.class, h -> HouseApi.getUser(login.getToken(), h));
		assertEquals(SEED_MOBILE, user.getUser().getMobile());

		assertEquals(2302, call(ResultToken.class, h -> HouseApi.ssoLogin(SEED_MOBILE, "654321", "", h)).getResponseCode());
		assertEquals(2301, call(ResultUser.class, h -> HouseApi.getUser("unknown-token", h)).getResponseCode());
	}

	@Test
	public void categoryListsItsProducts() {
		ResultCategory categories = call(ResultCategory.class, h -> HouseApi.getCategory("", h));
		assertFalse(categories.getCategorys().isEmpty());
		String cid = categories.getCategorys().get(0).getCid();
		ResultCategoryProduct products = call(ResultCategoryProduct.class, h -> HouseApi.getAllItemCategory("", "", cid, h));
		assertFalse(products.getItems().isEmpty());
		for (CategoryProduct p : products.getItems()) {
			assertNotNull(p.getItemName());
		}
	}

	@Test
	public void cartTotalFollowsAddedItems() {
		String token = loginSeedUser();
		String itemId = firstProductId();
		assertEquals(0, call(ResultBase.class, h -> HouseApi.addCart(token, Arrays.asList(buyItem(itemId, 3)), h)).getResponseCode());
		assertEquals(3, call(ResultTotalNum.class, h -> HouseApi.getTotalItems(token, h)).getTotal());
		ResultCartItem cart = call(ResultCartItem.class, h -> HouseApi.getCart(token, h));
		assertEquals(itemId, cart.getBuyItems().get(0).getItemId());
	}

	@Test
	public void orderPaidFromBalanceWaitsForShipping() {
		String token = loginSeedUser();
		String itemId = firstProductId();
		call(ResultBase.class, h -> HouseApi.addCart(token, Arrays.asList(buyItem(itemId, 1)), h));
		ResultCartSettle settle = call(ResultCartSettle.class, h -> HouseApi.cartSettle(token, h));
		assertEquals(0, settle.getResponseCode());
		int before = call(ResultRemainMoney.class, h -> HouseApi.queryUserRemainMoney(token, h)).getRemainMoney();

		List<String> noCoupons = new ArrayList<String>();
		ResultOrderBase order = call(ResultOrderBase.class, h -> HouseApi.genOrderAndPay(token, "1001", "", noCoupons, "",
				"prepaid", "e10adc3949ba59abbe56e057f20f883e", h));
		assertEquals(0, order.getResponseCode());
		int paid = order.getOrder().getPayTotal();
		assertTrue(paid > 0);
		assertEquals(before - paid, call(ResultRemainMoney.class, h -> HouseApi.queryUserRemainMoney(token, h)).getRemainMoney());

		int waiting = 0;
		for (OrderState s : call(ResultOrderState.class, h -> HouseApi.getCountByOrderStatus(token, h)).getCounts()) {
			if ("WAIT_SELLER_SEND_GOODS".equals(s.getState())) {
				waiting = s.getCount();
			}
		}
		assertEquals(1, waiting);

		String code = order.getOrder().getOuterCode();
		admin("admin/order/ship", "{\"orderCode\":\"" + code + "\"}");
		ResultLogisticsInfo logistics = call(ResultLogisticsInfo.class, h -> HouseApi.getLogistics(code, h));
		assertFalse(logistics.getLogisticsList().getItemList().isEmpty());
	}

	@Test
	public void addedAddressIsListedAndBecomesDefault() {
		String token = loginSeedUser();
		Address address = new Address();
		address.setReceiver("李四");
		address.setReceiverMobile("13900000001");
		address.setProvinceId("440000");
		address.setProvinceName("广东省");
		address.setAddress("体育西路 1 号");
		address.setIsDefault(1);
		assertEquals(0, call(ResultAddress.class, h -> HouseApi.addAddress(token, address, h)).getResponseCode());
		List<Address> all = call(ResultAddress.class, h -> HouseApi.getAll(token, "", "", h)).getAddressList();
		assertEquals(2, all.size());
		for (Address a : all) {
			assertEquals("李四".equals(a.getReceiver()) ? 1 : 2, a.getIsDefault());
		}
	}

	@Test
	public void claimedCouponIsCountedOnce() {
		String token = loginSeedUser();
		String actCode = call(ResultActivityCoupon.class, h -> HouseApi.queryActivityCoupon(h)).getActCoupons().get(0).getActCode();
		int before = couponCount(token);
		assertEquals(0, call(ResultBase.class, h -> HouseApi.getCoupon(token, actCode, h)).getResponseCode());
		assertEquals(before + 1, couponCount(token));
		assertEquals(5002, call(ResultBase.class, h -> HouseApi.getCoupon(token, actCode, h)).getResponseCode());
	}

	private static int couponCount(String token) {
		int count = 0;
		for (UserCouponCount c : call(ResultUserCouponCount.class, h -> HouseApi.queryUserCouponCount(token, h)).getUserCouponCounts()) {
			count += c.getCount();
		}
		return count;
	}

	private static String firstProductId() {
		String cid = call(ResultCategory.class, h -> HouseApi.getCategory("", h)).getCategorys().get(0).getCid();
		return call(ResultCategoryProduct.class, h -> HouseApi.getAllItemCategory("", "", cid, h)).getItems().get(0).getItemId();
	}
}
