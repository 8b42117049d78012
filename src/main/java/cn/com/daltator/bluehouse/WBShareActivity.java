/*
 * Inherits everything from the share library's WBShareCallBackActivity and adds nothing.
 */
package cn.com.daltator.bluehouse;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
