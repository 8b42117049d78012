/*
 * Models delivery tracking for an order: one LogisticsItem naming the courier and phone number,
 * which holds a list of status messages, each carrying its own time string.
 */
package cn.com.daltator.bluehouse.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 按订单查询物流Json结果类
 * 
 * 
 */
public class LogisticsJsonResult extends BaseAPIResult implements Serializable {

	public LogisticsItem delivery;

	/**
	 * Both nested classes are inner classes, not static ones, so each instance is bound to an
	 * enclosing instance. All three levels implement Serializable.
	 */
	public class LogisticsItem implements Serializable { 
		public ArrayList<LogMsgItem> deliveryInfo;
		public String phoneNo;
		public String postMan;
		public String postManId;

		public class LogMsgItem implements Serializable {
			public String deliveryMessage;
			public String status;
			public String time;

		}
	}
}
