package cn.com.daltator.bluehouse.api.model.cart;

import cn.com.daltator.bluehouse.api.model.ImageUrl;

/**
 * 赠品图片，与商品图片相同
 */
public class ImageVo extends ImageUrl {
}
