/*
 * Wraps a single product returned by the server; despite its name, itemList holds one ProductInfo,
 * not a list.
 */
package cn.com.daltator.bluehouse.entity;

import java.io.Serializable;

/**
 * 单个商品Json请求结果类
 * 
 */
public class ProductJsonResult extends BaseAPIResult implements Serializable {

    private ProductInfo itemList;

    public ProductInfo getItemList() {
        return itemList;
    }

    public void setItemList(ProductInfo itemList) {
        this.itemList = itemList;
    }

}
