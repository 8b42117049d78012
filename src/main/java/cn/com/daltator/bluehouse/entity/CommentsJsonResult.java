/*
 * Wraps the list of buyer comments returned by the server, next to the shared BaseAPIResult
 * fields; the list stays null until it is set.
 */
package cn.com.daltator.bluehouse.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 获取商品购买者评论的Json结果类
 */
public class CommentsJsonResult extends BaseAPIResult implements Serializable {

    private List<CommentInfo> itemList;

    public List<CommentInfo> getItemList() {
        return itemList;
    }

    public void setItemList(List<CommentInfo> itemList) {
        this.itemList = itemList;
    }
}
