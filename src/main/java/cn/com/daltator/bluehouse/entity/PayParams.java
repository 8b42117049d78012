package cn.com.daltator.bluehouse.entity;

/**
 * 旧接口的支付参数
 */
public class PayParams {
}
