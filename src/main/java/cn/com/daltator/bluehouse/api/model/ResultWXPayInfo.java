/*
 * Carries the WeChat Pay parameters the server returns as one WXPayInfo object, on top of the
 * common ResultBase fields.
 */
package cn.com.daltator.bluehouse.api.model;

/**
 * 服务器端返回的微信支付信息
 *
 *
 */
public class ResultWXPayInfo extends ResultBase {

    private WXPayInfo payInfo;

    public WXPayInfo getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(WXPayInfo payInfo) {
        this.payInfo = payInfo;
    }
}
