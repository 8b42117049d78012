/*
 * Response to a new-version check, carrying one MallAppVersionUpdate object in addition to the
 * ResultBase fields.
 */
package cn.com.daltator.bluehouse.api.model;

/**
 * 检查是否有新版本结果
 */
public class ResultMallAppVersionUpdate extends ResultBase {
	private MallAppVersionUpdate mallAppVersionUpdate;

	public MallAppVersionUpdate getMallAppVersionUpdate() {
		return mallAppVersionUpdate;
	}

	public void setMallAppVersionUpdate(
			MallAppVersionUpdate mallAppVersionUpdate) {
		this.mallAppVersionUpdate = mallAppVersionUpdate;
	}
}
