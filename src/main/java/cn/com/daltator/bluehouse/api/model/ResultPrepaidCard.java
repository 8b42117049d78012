/*
 * Query result for the user's prepaid cards, returned as a list of PrepaidCard.
 */
package cn.com.daltator.bluehouse.api.model;

import java.util.List;

/**
 * 用户预付卡查询结果
 */

public class ResultPrepaidCard extends ResultBase {
	private List<PrepaidCard> userPrepaidCard;

	public List<PrepaidCard> getUserPrepaidCard() {
		return userPrepaidCard;
	}

	public void setUserPrepaidCard(List<PrepaidCard> userPrepaidCard) {
		this.userPrepaidCard = userPrepaidCard;
	}
}
