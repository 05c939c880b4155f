package com.obvanix.sdk.channel.platform.ui.activity;

import android.app.Activity;

/**
 * Base of the platform layer's own activities.
 */
public class PdPlatformBaseActivity extends Activity {
}
