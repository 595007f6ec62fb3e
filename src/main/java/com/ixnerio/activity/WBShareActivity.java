/*
 * Empty subclass; all its behaviour comes from the Umeng social library's WBShareCallBackActivity.
 */
package com.ixnerio.activity;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {


}
