/*
 * Carries the verification code string returned by the server, alongside the common result fields
 * inherited from ResultBase.
 */
package cn.com.daltator.bluehouse.api.model;

/**
 * 服务器端返回的验证码
 *
 *
 */
public class ResultVailCode extends ResultBase {

    private String vailCode;

    public String getVailCode() {
        return vailCode;
    }

    public void setVailCode(String vailCode) {
        this.vailCode = vailCode;
    }
}
