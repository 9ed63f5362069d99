package com.telvovex.sdk.ui.common.activity;

import android.app.Activity;

/**
 * Stand-in for the vendor's plug-in activity, which can't be had. The build puts it into
 * target/plugin/nox-plugin.jar, off the host's class path, so that only the plug-in class loader
 * finds it.
 */
public class NoxActivity extends Activity {
}
