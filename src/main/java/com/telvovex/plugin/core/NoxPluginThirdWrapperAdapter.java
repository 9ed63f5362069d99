/*
 * Lets a subclass override only the hooks it needs and inherit empty bodies for the rest of
 * INoxPluginThirdWrapper. As it stands, nothing is tied to any activity.
 */
package com.telvovex.plugin.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hooks that do nothing, for no wrapper activity; subclasses override what they need.
 */
public class NoxPluginThirdWrapperAdapter implements INoxPluginThirdWrapper {

	@Override
	public String getWrapperActivity() {
		// Null names no activity. A subclass returns the class name of the activity whose
		// callbacks its hooks should precede.
		return null;
	}

	@Override
	public void wrapperOnCreate(Activity activity, Bundle icicle) {
	}

	@Override
	public void wrapperOnDestroy(Activity activity) {
	}

	@Override
	public void wrapperOnRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void wrapperOnPostCreate(Activity activity, Bundle icicle) {
	}

	@Override
	public void wrapperOnNewIntent(Activity activity, Intent intent) {
	}

	@Override
	public void wrapperOnStart(Activity activity) {
	}

	@Override
	public void wrapperOnRestart(Activity activity) {
	}

	@Override
	public void wrapperOnResume(Activity activity) {
	}

	@Override
	public void wrapperOnStop(Activity activity) {
	}

	@Override
	public void wrapperOnSaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void wrapperOnPause(Activity activity) {
	}

	@Override
	public void wrapperOnUserLeaving(Activity activity) {
	}

	@Override
	public void wrapperOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}
}
