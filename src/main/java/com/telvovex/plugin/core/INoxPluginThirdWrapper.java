package com.telvovex.plugin.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Lifecycle hooks of a third party's activity. NoxPluginInstrumentationWrapper calls each hook
 * before the callback of the activity whose class name getWrapperActivity() gives.
 */
public interface INoxPluginThirdWrapper {

	String getWrapperActivity();

	void wrapperOnCreate(Activity activity, Bundle icicle);

	void wrapperOnDestroy(Activity activity);

	void wrapperOnRestoreInstanceState(Activity activity, Bundle savedInstanceState);

	void wrapperOnPostCreate(Activity activity, Bundle icicle);

	void wrapperOnNewIntent(Activity activity, Intent intent);

	void wrapperOnStart(Activity activity);

	void wrapperOnRestart(Activity activity);

	void wrapperOnResume(Activity activity);

	void wrapperOnStop(Activity activity);

	void wrapperOnSaveInstanceState(Activity activity, Bundle outState);

	void wrapperOnPause(Activity activity);

	void wrapperOnUserLeaving(Activity activity);

	void wrapperOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
