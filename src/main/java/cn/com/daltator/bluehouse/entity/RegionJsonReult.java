/*
 * Holds a list of sub-regions under the field lists; it does not extend BaseAPIResult.
 */
package cn.com.daltator.bluehouse.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 地址对象
 */
public class RegionJsonReult implements Serializable {
    public List<SubRegion> lists;
}
