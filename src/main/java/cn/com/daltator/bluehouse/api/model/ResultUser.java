/*
 * Reply that carries one user's profile on top of the ResultBase status fields.
 */
package cn.com.daltator.bluehouse.api.model;

/**
 * 用户信息查询结果
 */
public class ResultUser extends ResultBase {

	private User user;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
