/*
 * Declares a final activity with no members, inheriting everything from BaseActivity.
 */
package com.ixrivia.pay.push;

import com.ads.sdk.BaseActivity;

public final class PushMessageActivity extends BaseActivity {
}
