package cn.com.daltator.bluehouse.entity;

/**
 * This does not extend BaseAPIResult. It wraps a single result.
 */
public class PrePayJsonResult {

private PrepayOrder result;

/**
* @return result
*/
public PrepayOrder getResult() {
return result;
}

/**
* @param result the result to set
*/
public void setResult(PrepayOrder result) {
this.result = result;
}

}
