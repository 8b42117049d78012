/*
 * Full order detail on top of OrderBase's number and amounts: state, timestamps, a price
 * breakdown, a flattened delivery address, payment and note fields, and the product, gift and
 * receive-code lists. Unlike Address, it keeps only region names, not ids. It is a plain bean with
 * no logic; any totals or display text are built by the code that uses it.
 */
package cn.com.daltator.bluehouse.api.model;

import cn.com.daltator.bluehouse.api.model.cart.GiftItem;

import java.util.List;

/**
 * 订单信息
 */
public class OrderInfo extends OrderBase {

	/**
	 * A public field with no accessor, unlike every other field here, so it is read and written
	 * directly.
	 */
	public boolean reminderFlag; // 是否显示配送提醒
	/**
	 * Held as a raw string; this class defines no values for it.
	 */
	private String state; // 订单状态
	private long createTime; // 下单时间（毫秒）
	/**
	 * A long left at 0 if the server leaves it out; the same holds for consign and receive time.
	 */
	private long payTime; // 支付时间
	private long consignTime; // 发货时间
	private long receiveTime; // 收货时间
	/**
	 * These four amounts are plain ints with no unit stated in this class, unlike the fen fields
	 * in OrderBase.
	 */
	private int totalMarketPrice; // 商品总价
	private int couponDiscount; // 优惠券金额
	private int activityDiscount; // 活动优惠
	private int postFee; // 运费
	/**
	 * The receiver and address fields copy the delivery address onto the order, names only.
	 */
	private String receiver; // 收货人
	private String receiverMobile; // 收货人手机
	private String provinceName; // 省
	private String cityName; // 市
	private String countyName; // 县
	private String streetName; // 街道
	private String villageName; // 村
	private String address; // 详细地址
	/**
	 * The payment method is a raw string; its codes are not defined here.
	 */
	private String payType; // 支付方式
	private String recommendCode; // 推荐码
	private String buyerMsg; // 买家留言
	/**
	 * Each list may be null when the order has none, since nothing in this class initializes it.
	 */
	private List<OrderItem> items; // 订单中的商品
	private List<GiftItem> gifts; // 赠送礼品
	private ReceiveCode receiveCode; // 收货码

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getPayTime() {
		return payTime;
	}

	public void setPayTime(long payTime) {
		this.payTime = payTime;
	}

	public long getConsignTime() {
		return consignTime;
	}

	public void setConsignTime(long consignTime) {
		this.consignTime = consignTime;
	}

	public long getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(long receiveTime) {
		this.receiveTime = receiveTime;
	}

	public int getTotalMarketPrice() {
		return totalMarketPrice;
	}

	public void setTotalMarketPrice(int totalMarketPrice) {
		this.totalMarketPrice = totalMarketPrice;
	}

	public int getCouponDiscount() {
		return couponDiscount;
	}

	public void setCouponDiscount(int couponDiscount) {
		this.couponDiscount = couponDiscount;
	}

	public int getActivityDiscount() {
		return activityDiscount;
	}

	public void setActivityDiscount(int activityDiscount) {
		this.activityDiscount = activityDiscount;
	}

	public int getPostFee() {
		return postFee;
	}

	public void setPostFee(int postFee) {
		this.postFee = postFee;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getReceiverMobile() {
		return receiverMobile;
	}

	public void setReceiverMobile(String receiverMobile) {
		this.receiverMobile = receiverMobile;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCountyName() {
		return countyName;
	}

	public void setCountyName(String countyName) {
		this.countyName = countyName;
	}

	public String getStreetName() {
		return streetName;
	}

	public void setStreetName(String streetName) {
		this.streetName = streetName;
	}

	public String getVillageName() {
		return villageName;
	}

	public void setVillageName(String villageName) {
		this.villageName = villageName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getRecommendCode() {
		return recommendCode;
	}

	public void setRecommendCode(String recommendCode) {
		this.recommendCode = recommendCode;
	}

	public String getBuyerMsg() {
		return buyerMsg;
	}

	public void setBuyerMsg(String buyerMsg) {
		this.buyerMsg = buyerMsg;
	}

	public List<OrderItem> getItems() {
		return items;
	}

	/**
	 * Stores the list reference as given, without copying it.
	 */
	public void setItems(List<OrderItem> items) {
		this.items = items;
	}

	public List<GiftItem> getGifts() {
		return gifts;
	}

	public void setGifts(List<GiftItem> gifts) {
		this.gifts = gifts;
	}

	public ReceiveCode getReceiveCode() {
		return receiveCode;
	}

	public void setReceiveCode(ReceiveCode receiveCode) {
		this.receiveCode = receiveCode;
	}
}
