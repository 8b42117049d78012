/*
 * A picture URL with its width and height; being Serializable lets it sit inside other
 * Serializable beans such as BuyItem.
 */
package cn.com.daltator.bluehouse.api.model;

import java.io.Serializable;

/**
 * 图片信息
 */
public class ImageUrl implements Serializable {

	private String picUrl; // 图片地址
	private int width; // 宽
	private int height; // 高

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
