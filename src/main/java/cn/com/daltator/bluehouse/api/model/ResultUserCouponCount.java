/*
 * Wraps the server's coupon statistics as a list of UserCouponCount entries, each pairing a coupon
 * type with its count, next to the shared ResultBase fields; the list is null until set.
 */
package cn.com.daltator.bluehouse.api.model;

import java.util.List;

/**
 * 服务器端返回的用户卡券信息统计数
 *
 *
 */
public class ResultUserCouponCount extends ResultBase {
    private List<UserCouponCount> userCouponCounts;

    public List<UserCouponCount> getUserCouponCounts() {
        return userCouponCounts;
    }

    public void setUserCouponCounts(List<UserCouponCount> userCouponCounts) {
        this.userCouponCounts = userCouponCounts;
    }
}
