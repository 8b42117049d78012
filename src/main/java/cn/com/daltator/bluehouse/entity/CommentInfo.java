package cn.com.daltator.bluehouse.entity;

/**
 * 旧接口的商品评论
 */
public class CommentInfo {
}
