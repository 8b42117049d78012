package cn.com.daltator.bluehouse.entity;

/**
 * This does not extend BaseAPIResult. It wraps a single result.
 */
public class PayParamsJsonResult{

	
private PayParams result;

/**
* @return result
*/
public PayParams getResult() {
return result;
}

/**
* @param result the result to set
*/
public void setResult(PayParams result) {
this.result = result;
}


}
