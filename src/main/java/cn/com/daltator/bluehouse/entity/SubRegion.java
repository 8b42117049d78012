package cn.com.daltator.bluehouse.entity;

/**
 * 旧接口的下级地区
 */
public class SubRegion {
}
