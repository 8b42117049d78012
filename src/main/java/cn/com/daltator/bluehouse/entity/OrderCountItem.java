package cn.com.daltator.bluehouse.entity;

/**
 * 旧接口的各状态订单数量
 */
public class OrderCountItem {
}
