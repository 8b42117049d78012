/*
 * Holds the coupon lists the server returns for a user, on top of the common result fields
 * inherited from ResultBase. Four lists sort coupons by state: in use, usable, used and expired. A
 * fifth list carries no state of its own. Each getter and setter only reads or replaces a list
 * reference, and nothing here initializes the lists, so any list never set stays null.
 */
package cn.com.daltator.bluehouse.api.model;

import java.util.List;

/**
 * 服务器端返回的用户卡券信息
 *
 *
 */
public class ResultUserCoupon extends ResultBase {


    /**
     * 使用中的优惠券
     */
    private List<UserCoupon> usingList;

    /**
     * 可用的优惠券
     */
    private List<UserCoupon> usableList;
    /**
     * 已使用优惠券
     */
    private List<UserCoupon> usedList;

    /**
     * 已失效的优惠券
     */
    private List<UserCoupon> overdueList;

    /**
     * Has no Javadoc state of its own, and no code in this class ties its contents to the four
     * state lists above.
     */
    private List<UserCoupon> userCoupons;


    public List<UserCoupon> getUsingList() {
        return usingList;
    }

    public void setUsingList(List<UserCoupon> usingList) {
        this.usingList = usingList;
    }

    public List<UserCoupon> getUsableList() {
        return usableList;
    }

    public void setUsableList(List<UserCoupon> usableList) {
        this.usableList = usableList;
    }


    public List<UserCoupon> getUsedList() {
        return usedList;
    }

    public void setUsedList(List<UserCoupon> usedList) {
        this.usedList = usedList;
    }

    public List<UserCoupon> getOverdueList() {
        return overdueList;
    }

    public void setOverdueList(List<UserCoupon> overdueList) {
        this.overdueList = overdueList;
    }

    public List<UserCoupon> getUserCoupons() {
        return userCoupons;
    }

    public void setUserCoupons(List<UserCoupon> userCoupons) {
        this.userCoupons = userCoupons;
    }
}
