package com.umeng.socialize.media;

import android.app.Activity;

/**
 * Stand-in for the share SDK's Weibo callback screen. No Weibo client calls back here, so it is
 * a plain Activity.
 */
public class WBShareCallBackActivity extends Activity {

}
