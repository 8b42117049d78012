package cn.com.daltator.bluehouse.entity;

/**
 * 旧接口的广告图片
 */
public class AdImageInfo {
}
