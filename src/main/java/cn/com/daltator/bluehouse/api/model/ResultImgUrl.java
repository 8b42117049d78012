/*
 * Response carrying a single ImageUrl object alongside the ResultBase fields.
 */
package cn.com.daltator.bluehouse.api.model;

public class ResultImgUrl extends ResultBase {
	private ImageUrl imageVo;

	public ImageUrl getImageVo() {
		return imageVo;
	}

	public void setImageVo(ImageUrl imageVo) {
		this.imageVo = imageVo;
	}
	
}
