/*
 * Holds the latest version string and a string-valued force-update flag, both compared as text
 * rather than numbers.
 */
package cn.com.daltator.bluehouse.api.model;

/**
 * 版本更新信息
 */
public class MallAppVersionUpdate {

	private String version; // 版本号
	private String mustUpdate; // 是否强制更新（1:强制）

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getMustUpdate() {
		return mustUpdate;
	}

	public void setMustUpdate(String mustUpdate) {
		this.mustUpdate = mustUpdate;
	}
}
