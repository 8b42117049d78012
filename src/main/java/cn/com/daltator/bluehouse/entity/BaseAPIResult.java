package cn.com.daltator.bluehouse.entity;

/**
 * 旧接口返回结果的基类
 */
public class BaseAPIResult {
}
