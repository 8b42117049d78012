/*
 * One product review as shown to other users: time, reviewer nickname and avatar, rating and text.
 */
package cn.com.daltator.bluehouse.api.model;

/**
 * 商品评论
 */
public class Comment {

	private long createTime; // 评论时间（毫秒）
	private String nickName; // 评论人昵称
	/**
	 * Stored as a float so half stars can be held, while the comment screen submits whole numbers
	 * only.
	 */
	private float star; // 评分
	private String content; // 评论内容
	private ImageUrl imageVo; // 评论人头像

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public float getStar() {
		return star;
	}

	public void setStar(float star) {
		this.star = star;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public ImageUrl getImageVo() {
		return imageVo;
	}

	public void setImageVo(ImageUrl imageVo) {
		this.imageVo = imageVo;
	}
}
