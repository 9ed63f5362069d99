/*
 * Checks NoxPluginInstrumentationWrapper under Robolectric. The first test swaps the activity
 * thread's Instrumentation for a wrapper around the real one and drives a hooked activity and a
 * plain one through their lifecycles. It expects each hook of the third-party wrapper to run just
 * before the matching activity callback, and only for the activity that the wrapper names. The
 * second test calls the wrapper's execStartActivity overloads directly from an application context
 * and expects null rather than an exception.
 */
package com.telvovex.plugin.core;

import static com.telvovex.plugin.SdkTestSupport.restoreInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoxPluginInstrumentationWrapperTest {

	/**
	 * The activity and the hooks share this list, so it shows their relative order; it is static,
	 * so it is cleared after the swap and only this run's events are compared.
	 */
	static final List<String> EVENTS = new ArrayList<>();

	public static class ThirdActivity extends Activity {
		@Override
		protected void onCreate(Bundle icicle) {
			EVENTS.add("onCreate");
			super.onCreate(icicle);
		}

		@Override
		protected void onResume() {
			EVENTS.add("onResume");
			super.onResume();
		}

		@Override
		protected void onDestroy() {
			EVENTS.add("onDestroy");
			super.onDestroy();
		}
	}

	@Test
	public void theThirdWrapperHooksRunBeforeTheWrapperActivitysCallbacks() {
		INoxPluginThirdWrapper third = new NoxPluginThirdWrapperAdapter() {
			@Override
			public String getWrapperActivity() {
				// Only activities of this class should get the hooks, so the plain Activity built
				// later must add no hook events.
				return ThirdActivity.class.getName();
			}

			@Override
			public void wrapperOnCreate(Activity activity, Bundle icicle) {
				EVENTS.add("hook onCreate");
			}

			@Override
			public void wrapperOnResume(Activity activity) {
				EVENTS.add("hook onResume");
			}

			@Override
			public void wrapperOnDestroy(Activity activity) {
				EVENTS.add("hook onDestroy");
			}
		};
		Object thread = RuntimeEnvironment.getActivityThread();
		// The current field is read by reflection before it is replaced, so the wrapper can
		// forward calls to the real Instrumentation.
		Instrumentation real = ReflectionHelpers.getField(thread, "mInstrumentation");
		ReflectionHelpers.setField(thread, "mInstrumentation", new NoxPluginInstrumentationWrapper(real, third));
		EVENTS.clear();
		try {
			Robolectric.buildActivity(ThirdActivity.class).setup().pause().stop().destroy();
			// A plain Activity records nothing itself, so any hook fired for it would show up as
			// an extra entry in the list checked below.
			Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy();
		} finally {
			// Called in finally, so the swap is undone even if building an activity throws.
			restoreInstrumentation();
		}
		assertEquals(List.of("hook onCreate", "onCreate", "hook onResume", "onResume", "hook onDestroy", "onDestroy"),
				EVENTS);
	}

	@Test
	public void olderPlatformStartsFromANonActivityContextHaveNoTargetAndDoNotCrash() {
		Application app = RuntimeEnvironment.getApplication();
		Instrumentation real = ReflectionHelpers.getField(RuntimeEnvironment.getActivityThread(), "mInstrumentation");
		NoxPluginInstrumentationWrapper wrapper = new NoxPluginInstrumentationWrapper(real, new NoxPluginDefaultThirdWrapper());
		// FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a non-activity
		// context such as the application.
		Intent intent = new Intent(app, ThirdActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Neither overload is on SDK 35, so both forwards give null.
		assertNull(wrapper.execStartActivity(app, null, null, (Activity) null, intent, -1, null, Process.myUserHandle()));
		// As above, casting null to Activity selects the overload whose target is an Activity;
		// this one has no user handle.
		assertNull(wrapper.execStartActivity(app, null, null, (Activity) null, intent, -1));
	}
}
