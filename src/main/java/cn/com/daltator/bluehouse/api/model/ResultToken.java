/*
 * Login or registration reply that adds a token string to the ResultBase status fields.
 */
package cn.com.daltator.bluehouse.api.model;

/**
 * 登录、注册返回的令牌
 */
public class ResultToken extends ResultBase {

	private String token; // 登录令牌

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
