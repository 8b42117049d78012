package cn.com.daltator.bluehouse.entity;

/**
 * 旧接口的预支付订单
 */
public class PrepayOrder {
}
