/*
 * Declares an activity whose whole behavior comes from Umeng's WXCallbackActivity; it adds no
 * members.
 */
package com.zensavik.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
