/*
 * Central table of server endpoint URLs for the app's mall features: user accounts, categories and
 * products, cart, addresses, orders, free suites, prepaid balance, payment, comments, SSO, avatar
 * upload and binding. Every constant is the shared base plus a path, and most paths end in
 * ".biz.ext". The class has no methods or state; callers read the fields statically when building
 * requests. Because DOMAIN is a compile-time constant, each concatenation below is also a constant
 * expression that javac inlines into calling classes, so a changed base only takes effect in code
 * that is recompiled.
 */
package cn.com.daltator.bluehouse.utils;

/**
 * Holds only static final strings, so it is never instantiated for its values; callers reference
 * fields as UrlString.NAME.
 */
public class UrlString {

    /**
     * Base for every endpoint below; it has no trailing slash, so each appended path must begin
     * with "/" or the host and path would run together.
     */
    public static final String DOMAIN = "https://bps.mall.example/moonMall";

    /**
     * Unlike the action constants, this points to a static HTML page under the same base rather
     * than a ".biz.ext" service path.
     */
    public static final String TNC_URL = DOMAIN + "/appInterface/jsps/agreement.html";
    /**
     * Phone-based login, kept separate from the username login path on the next constant.
     */
    public static final String LOGIN_PHONE_ACTION = DOMAIN
            + "/cn.com.daltator.appInterface.user.loginByPhone.biz.ext";
    /**
     * Writing "final public static" instead of "public static final" only reorders modifiers; the
     * field is the same kind of inlined constant.
     */
    final public static String LOGIN_USERNAME_ACTION = DOMAIN
            + "/cn.com.daltator.appInterface.user.login.biz.ext";
    /**
     * Pairs with the phone login and password reset flows; callers read this endpoint's path as it
     * stands here.
     */
    public static final String SEND_MSG_ACTION = DOMAIN
            + "/cn.com.daltator.appInterface.user.getVailCode.biz.ext";

    /**
     * Reset goes to resetPwd while change goes to modifyPwd on the next constant, so the two flows
     * must not share a URL.
     */
    public static final String RESET_PASSWORD_ACTION = DOMAIN
            + "/cn.com.daltator.appInterface.user.resetPwd.biz.ext";
    /**
     * Password change for a user, distinct from the reset endpoint above and from the SSO variant
     * further down.
     */
    public static final String CHANGE_PASSWORD_ACTION = DOMAIN
            + "/cn.com.daltator.appInterface.user.modifyPwd.biz.ext";
    /**
     * Update and fetch of user info are separate paths; a screen that edits the profile typically
     * pairs this with GET_USERINFO_ACTION.
     */
    final public static String UPDATE_USERINFO_ACTION = DOMAIN
            + "/cn.com.daltator.appInterface.user.updateUserInfo.biz.ext";
    /**
     * Reads the user record from the same user module path as the login and update endpoints.
     */
    final public static String GET_USERINFO_ACTION = DOMAIN
            + "/cn.com.daltator.appInterface.user.getUser.biz.ext";
    /**
     * Logout path in the same user module; the constant name and the server path use different
     * words for the same action.
     */
    final public static String UNLOGIN_ACTION = DOMAIN
            + "/cn.com.daltator.appInterface.user.logout.biz.ext";

    // 获取分类接口
    public static final String GET_CATEGORY = DOMAIN
            + "/cn.com.daltator.appInterface.category.category.biz.ext";

    // 查询指定分类下的商品
    public static final String GET_PRODUCT_BY_CATEGORY = DOMAIN
            + "/cn.com.daltator.appInterface.category.getAllProductCategory.biz.ext";

    // 获取推荐商品
    public static final String GET_RECOMMEND_PRODUCT = DOMAIN
            + "/cn.com.daltator.appInterface.product.getRecommendProduct.biz.ext";
    // 添加购物车
    public static final String ADD_PRODUCT_TO_CAR = DOMAIN
            + "/cn.com.daltator.appInterface.cart.addCart.biz.ext";
    // 单品推荐
    public static final String GET_SINGLE_PRODUCT = DOMAIN
            + "/cn.com.daltator.appInterface.product.getRecommendSingleProduct.biz.ext";
    // 获取商品详情信息接口
    public static final String GET_PRODUCT_BY_ID = DOMAIN
            + "/cn.com.daltator.appInterface.product.findById.biz.ext";

    /********************************** 购物车操作 *******************************************/
    // 获取购物车信息
    public static final String GET_CART_ACTION = DOMAIN
            + "/cn.com.daltator.appInterface.cart.getCart.biz.ext";
    // 删除购物车的商品
    public static final String DELETE_CART_ACTION = DOMAIN
            + "/cn.com.daltator.appInterface.cart.deleteByIds.biz.ext";
    // 加减购物车数量
    public static final String CHANGE_AMOUNT_CART_ACTION = DOMAIN
            + "/cn.com.daltator.appInterface.cart.changeAmount.biz.ext";
    // 获取购物车内商品总数
    public static final String GET_CART_TOTAL_ACTION = DOMAIN
            + "/cn.com.daltator.appInterface.cart.getTotalItems.biz.ext";

    /********************************** 检查版本 *******************************************/
    public static final String CHECK_VERSION_ACTION = DOMAIN
            + "/cn.com.daltator.appInterface.app.checkUpdate.biz.ext";

    /********************************** 获取地区 *******************************************/

    public static final String GET_REGION_ACTION = DOMAIN
            + "/cn.com.daltator.regionaldivision.region.getResionSelect.biz.ext";
    /********************************** 收货地址管理 *******************************************/

    // 收货地址添加
    public static final String ADD_ADDRESS_ACTION = DOMAIN
            + "/cn.com.daltator.appInterface.address.addAddress.biz.ext";
    // 收货地址修改
    public static final String UPDATE_ADDRESS_ACTION = DOMAIN
            + "/cn.com.daltator.appInterface.address.updateAddress.biz.ext";
    // 收货地址删除
    public static final String DELETE_ADDRESS_ACTION = DOMAIN
            + "/cn.com.daltator.appInterface.address.deleteAddress.biz.ext";
    // 收货地址列表
    public static final String GET_ALL_ADDRESS_ACTION = DOMAIN
            + "/cn.com.daltator.appInterface.address.getAll.biz.ext";
    // 设置默认地址
    public static final String SET_DEFAULT_ADDRESS_ACTION = DOMAIN
            + "/cn.com.daltator.appInterface.address.setAddressDefault.biz.ext";
    /********************************** 订单操作 *******************************************/
    // 获取指定状态下的订单数
    final public static String ORDER_COUNT_BYSTATE_ACTION = DOMAIN
            + "/cn.com.daltator.appInterface.order.getCountByOrderStatus.biz.ext";
    // 生成订单
    final public static String ORDER_GENERATE_ACTION = DOMAIN
            + "/cn.com.daltator.appInterface.order.genOrder.biz.ext";
    // 根据ID查看单个订单
    final public static String ORDER_GET_BYID_ACTION = DOMAIN
            + "/cn.com.daltator.appInterface.order.getById.biz.ext";
    // 获取全部订单
    final public static String ORDER_GET_ALL_ACTION = DOMAIN
            + "/cn.com.daltator.appInterface.order.getAll.biz.ext";
    // 获取全部订单
    final public static String GET_ALL_ORDER_ACTION = DOMAIN
            + "/cn.com.daltator.appInterface.order.getAll.biz.ext";
    // 根据状态获取订单
    final public static String ORDER_GET_BYSTATE_ACTION = DOMAIN
            + "/cn.com.daltator.appInterface.order.getByState.biz.ext";
    // 取消订单
    final public static String ORDER_CANCEL_ACTION = DOMAIN
            + "/cn.com.daltator.appInterface.order.cancel.biz.ext";
    // 修改订单状态
    final public static String ORDER_UPDATA_ACTION = DOMAIN
            + "/cn.com.daltator.appInterface.order.updateOrderState.biz.ext";
    // 获取配送信息
    final public static String GET_DELIVERY = DOMAIN
            + "/cn.com.daltator.appInterface.delivery.getDelivery.biz.ext";

    // 获取免单产品列表
    final public static String GET_FREE_SUITES = DOMAIN
            + "/cn.com.daltator.appInterface.freeSuite.getFreeSuites.biz.ext";

    // 根据免单产品ID，取产品列表
    final public static String GET_RANGE_PRODUCTS_BY_FSID = DOMAIN
            + "/cn.com.daltator.appInterface.freeSuite.getRangeProductsByFsId.biz.ext";
    // 加入临时购物车
    final public static String ADD_TEMP_CARTITEMS = DOMAIN
            + "/cn.com.daltator.appInterface.freeSuite.addTempCartItems.biz.ext";
    // 获取套餐价格
    final public static String GET_FREE_SUITE_PRICE = DOMAIN
            + "/cn.com.daltator.appInterface.freeSuite.getFreeSuitePrice.biz.ext";
    // 生成订单
    final public static String GEN_FREE_SUITE_ORDER = DOMAIN
            + "/cn.com.daltator.appInterface.freeSuite.genFreeSuiteOrder.biz.ext";

    /**********************************
     * 预付费余额
     * *******************************************/
    // 检查余额
    final public static String CHECK_BANLANCE = DOMAIN
            + "/cn.com.daltator.appInterface.prepaid.queryUserRemainMoney.biz.ext";
    // 查询
    final public static String GET_ALL_TICKET_INFO = DOMAIN
            + "/cn.com.daltator.appInterface.prepaid.getAllPrepaidInfo.biz.ext";
    // 购买
    final public static String GET_BUY_PREPAID = DOMAIN
            + "/cn.com.daltator.appInterface.prepaid.buyPrepaid.biz.ext";
    /***************************************** 支付 *************************/
    // 使用预付款支付
    final public static String BALANCE_PAY = DOMAIN
            + "/cn.com.daltator.appInterface.prepaid.payOrderFromPrepaid.biz.ext";
    // 微信统一下单
    public static final String GET_PREPAYID_BY_ORDERID = DOMAIN
            + "/cn.com.daltator.onlinepay.service.wxpay.wxpay.wxUnifiedOrder.biz.ext";
    // 查询订单
    final public static String NOTIFY_ORDER = DOMAIN
            + "/cn.com.daltator.onlinepay.service.wxpay.wxpay.queryOrder.biz.ext";

    /**
     * Unlike the two wxpay.wxpay paths above, this one sits under wxpay.onlinePay, so editing one
     * payment path does not move the others.
     */
    final public static String NOTIFY_ORDER_STATE = DOMAIN
            + "/cn.com.daltator.onlinepay.service.wxpay.onlinePay.sync_notify_url.biz.ext";
    /****************************************
     * 阿里支付
     ******************************/
    final public static String ALIPAY_ACTION = DOMAIN
            + "/cn.com.daltator.onlinepay.service.wxpay.alipay.getRequestParameters.biz.ext";

    /*******************************************
     * 评论
     **************************/
    final public static String ADD_COMMENT_ACTION = DOMAIN
            + "/cn.com.daltator.appInterface.comment.addComment.biz.ext";
    /**
     * Reads comments from the same comment module as ADD_COMMENT_ACTION; the method segment is
     * given verbatim and must match the server exactly.
     */
    final public static String GET_COMMENT_BY_ID = DOMAIN
            + "/cn.com.daltator.appInterface.comment.getByProdcutId.biz.ext";
    /*****************************************
     * SSOLOGIN
     *******************************/
    final public static String SSOREGIST_ACTION = DOMAIN
            + "/cn.com.daltator.appInterface.user.ssoRegister.biz.ext";
    /**
     * SSO login parallels LOGIN_USERNAME_ACTION but goes through ssoLogin on the user module.
     */
    final public static String LOGIN_SSO_NAME_ACTION = DOMAIN
            + "/cn.com.daltator.appInterface.user.ssoLogin.biz.ext";
    /**
     * SSO counterpart of RESET_PASSWORD_ACTION, sent to ssoResetPwd instead of resetPwd.
     */
    final public static String RESET_SSO_PASSWORD_ACTION = DOMAIN
            + "/cn.com.daltator.appInterface.user.ssoResetPwd.biz.ext";
    /**
     * SSO counterpart of CHANGE_PASSWORD_ACTION, sent to ssoModifyPwd instead of modifyPwd.
     */
    final public static String CHANGE_SSO_PASSWORD_ACTION = DOMAIN
            + "/cn.com.daltator.appInterface.user.ssoModifyPwd.biz.ext";

    /**************************************** 头像上传 ****************************/
    final public static String UPLOAD_HEADER = DOMAIN + "/cn.com.daltator.appInterface.user.uploadHeader.biz.ext";

    /***************************************************
     * 绑定月球家
     ************************************************/
    // 扫描二维码后，请求绑定
    final public static String BINDING_MOONHOME = DOMAIN + "/cn.com.daltator.dispatch.app.qrcode.customerBindingMoonhome.biz.ext";
    // 查询绑定状态
    final public static String FIND_BINGDING_STATE = DOMAIN + "/cn.com.daltator.dispatch.app.qrcode.findCustomerBindingState.biz.ext";
}
