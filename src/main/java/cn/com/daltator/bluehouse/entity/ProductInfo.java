package cn.com.daltator.bluehouse.entity;

/**
 * 旧接口的商品信息
 */
public class ProductInfo {
}
