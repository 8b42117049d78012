/*
 * Describes one coupon type for a user: its type code, its readable name, how many coupons of that
 * type there are, and the background image that goes with it.
 */
package cn.com.daltator.bluehouse.api.model;

/**
 * 用户卡券类型以及卡券统计数信息
 */
public class UserCouponCount {


    /**
     * 卡券类型
     */
    private String couponType;

    /**
     * 卡券类型名字
     */
    private String couponTypeName;

    /**
     * 每类卡券统计数
     */
    private int count;

    /**
     * 卡券背景图
     */
    private ImageUrl background;

    public String getCouponType() {
        return couponType;
    }

    public void setCouponType(String couponType) {
        this.couponType = couponType;
    }

    /**
     * count is a primitive int, so an entry whose count was never set reads as 0, never null, and
     * a missing count cannot be told apart from a real zero.
     */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ImageUrl getBackground() {
        return background;
    }

    public void setBackground(ImageUrl background) {
        this.background = background;
    }

    public String getCouponTypeName() {
        return couponTypeName;
    }

    public void setCouponTypeName(String couponTypeName) {
        this.couponTypeName = couponTypeName;
    }
}
