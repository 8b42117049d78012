/*
 * Groups the warehouse name with its tracking entries for one shipment.
 */
package cn.com.daltator.bluehouse.api.model;

import java.util.List;

/**
 * 物流信息
 */
public class LogisticsInfo {

	private String inventoryName; // 仓库名称
	private List<Logistics> itemList; // 物流记录，最后一条为最新

	public String getInventoryName() {
		return inventoryName;
	}

	public void setInventoryName(String inventoryName) {
		this.inventoryName = inventoryName;
	}

	public List<Logistics> getItemList() {
		return itemList;
	}

	/**
	 * Keeps the given list reference itself, so later changes to that list show up here.
	 */
	public void setItemList(List<Logistics> itemList) {
		this.itemList = itemList;
	}
}
