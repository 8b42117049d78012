/*
 * Carries a list of ad image entries under freeSuites, together with a success flag and a total,
 * on top of the BaseAPIResult fields.
 */
package cn.com.daltator.bluehouse.entity;

import java.io.Serializable;
import java.util.List;

public class AdImageJsonResult extends BaseAPIResult implements Serializable{
	public boolean isSuccess;
	public int total;
	public List<AdImageInfo> freeSuites;
}
