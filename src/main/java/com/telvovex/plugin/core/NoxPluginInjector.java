/*
 * Reaches framework fields outside the public API through RefInvoker:
 * ActivityThread.mInstrumentation, an Activity's own mInstrumentation, and ContextWrapper.mBase.
 * initInjector acts process-wide and has to run before plug-in activities are created. The other
 * two methods change a single activity. Reflection failures are printed by RefInvoker, not thrown.
 */
package com.telvovex.plugin.core;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContextWrapper;

import com.telvovex.plugin.utils.RefInvoker;

/**
 * Puts NoxPluginInstrumentationWrapper in place of the process's Instrumentation, and gives the
 * plug-in's activities the plug-in's context.
 */
public class NoxPluginInjector {

	private static final String ACTIVITY_THREAD = "android.app.ActivityThread";

	/** Installs the wrapper once, so that activities created afterwards go through it. */
	public static void initInjector(NoxPluginLoader loader) {
		// currentActivityThread is static, so the target passed is null.
		Object activityThread = RefInvoker.invokeMethod(null, ACTIVITY_THREAD, "currentActivityThread", null, null);
		Object current = RefInvoker.getFieldObject(activityThread, ACTIVITY_THREAD, "mInstrumentation");
		// The wrapper is installed only over a plain Instrumentation, so calling this again never
		// wraps the wrapper a second time.
		if (current instanceof Instrumentation && !(current instanceof NoxPluginInstrumentationWrapper)) {
			RefInvoker.setFieldObject(activityThread, ACTIVITY_THREAD, "mInstrumentation",
					new NoxPluginInstrumentationWrapper((Instrumentation) current, new NoxPluginDefaultThirdWrapper()));
		}
	}

	public static void checkAndInjectInstrumetion(Activity activity, Instrumentation instrumentation) {
		String activityClass = Activity.class.getName();
		// Compares by identity and writes only when the activity holds a different instance.
		if (RefInvoker.getFieldObject(activity, activityClass, "mInstrumentation") != instrumentation) {
			RefInvoker.setFieldObject(activity, activityClass, "mInstrumentation", instrumentation);
		}
	}

	public static void injectActivityContext(Activity activity) {
		// Builds a fresh plug-in context from the descriptor that
		// NoxPluginLoaderFactory.initLoader stored last. Before any load, that descriptor is null.
		RefInvoker.setFieldObject(activity, ContextWrapper.class.getName(), "mBase",
				NoxPluginCreator.getNewPluginContext(NoxPluginLoaderFactory.getLoadedDescriptor()));
	}
}
