/*
 * Lists the purposes a verification code can be requested for: registering an account or changing
 * a password.
 */
package cn.com.daltator.bluehouse.api.model;

/**
 * 验证码的使用类型
 */
public enum  VailCodeType {
    register, modifyPwd
}
