/*
 * Wraps the list of products returned by the server, next to the BaseAPIResult fields; the list is
 * null until set, so a caller must check before iterating.
 */
package cn.com.daltator.bluehouse.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 商品列表Json请求结果类
 * 
 */
public class ProductsJsonResult extends BaseAPIResult implements Serializable {

    private List<ProductInfo> itemList;

    public List<ProductInfo> getItemList() {
        return itemList;
    }

    public void setItemList(List<ProductInfo> itemList) {
        this.itemList = itemList;
    }
}
