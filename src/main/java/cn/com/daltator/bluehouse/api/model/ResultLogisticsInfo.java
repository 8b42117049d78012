/*
 * Logistics query response holding a single LogisticsInfo object in logisticsList.
 */
package cn.com.daltator.bluehouse.api.model;

/**
 * 物流信息结果
 */
public class ResultLogisticsInfo extends ResultBase {
	private LogisticsInfo logisticsList;

	public LogisticsInfo getLogisticsList() {
		return logisticsList;
	}

	public void setLogisticsList(LogisticsInfo logisticsList) {
		this.logisticsList = logisticsList;
	}
}
