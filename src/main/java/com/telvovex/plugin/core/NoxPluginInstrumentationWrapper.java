/*
 * An Instrumentation subclass that wraps a real Instrumentation in order to hook activity
 * lifecycle events and activity starts. In each lifecycle callback for the SDK activity class
 * named in the check, it first re-runs NoxPluginInjector and points any Intent or Bundle at that
 * activity's class loader. It then calls the optional third-party wrapper when the activity's
 * class name equals the wrapper's activity name, and finally calls the base Instrumentation
 * method. Start calls are forwarded by reflection to the wrapped instance. Several of them pass a
 * returned ActivityResult back to the wrapper through wrapperOnActivityResult.
 */
package com.telvovex.plugin.core;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.Instrumentation;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.UserHandle;

import com.telvovex.plugin.utils.NoxLog;
import com.telvovex.plugin.utils.RefInvoker;

public class NoxPluginInstrumentationWrapper extends Instrumentation {
	/**
	 * The wrapped instrumentation; all of the exec* start calls below are forwarded to it by
	 * reflection because those methods are not part of the public SDK.
	 */
	private final Instrumentation realInstrumention;
	/**
	 * May be null; each hook checks for null before calling it.
	 */
	private final INoxPluginThirdWrapper thirdWrapper;

	public NoxPluginInstrumentationWrapper(Instrumentation realInstrument, INoxPluginThirdWrapper thirdWrapper) {
		this.realInstrumention = realInstrument;
		this.thirdWrapper = thirdWrapper;
	}

	@Override
	public boolean onException(Object obj, Throwable e) {
		// A failing activity is finished, or a failing service is stopped, before the base class
		// decides whether the exception counts as handled.
		if (obj instanceof Activity) {
			Activity activity = (Activity) obj;
			activity.finish();
		} else if (obj instanceof Service) {
			Service service = (Service) obj;
			service.stopSelf();
		}
		return super.onException(obj, e);
	}

	@Override
	public void callActivityOnCreate(Activity activity, Bundle icicle) {
		// The comparison uses the exact fully qualified class name, so a subclass of that activity
		// does not get this handling.
		if (activity.getClass().getName().equals("com.telvovex.sdk.ui.common.activity.NoxActivity")) {
			// 替换Instrumentation
			NoxPluginInjector.checkAndInjectInstrumetion(activity, this);
			// Runs after the injector has been given this wrapper and before the intent extras are
			// touched, so the extras use the activity's class loader as it stands after injection.
			NoxPluginInjector.injectActivityContext(activity);
			Intent intent = activity.getIntent();
			if (intent != null) {
				// Extras are unparcelled with the activity's class loader, so Parcelable or
				// Serializable classes known only to that loader can be read.
				intent.setExtrasClassLoader(activity.getClassLoader());
			}
		}

		NoxLog.d("thirdWrapper is null:" + (thirdWrapper != null));
		if (thirdWrapper != null) {
			NoxLog.d("Current Activity:" + activity.getClass().getName());
			NoxLog.d("Wrapper Activity:" + thirdWrapper.getWrapperActivity());
			// The wrapper's onCreate hook runs before the base call below, so it runs before the
			// activity's own onCreate.
			if (activity.getClass().getName().equals(thirdWrapper.getWrapperActivity())) {
				thirdWrapper.wrapperOnCreate(activity, icicle);
			}
		}
		// The lifecycle call goes to super, not to realInstrumention, so the wrapped instance
		// takes no part in lifecycle dispatch.
		super.callActivityOnCreate(activity, icicle);
	}

	@Override
	public void callActivityOnDestroy(Activity activity) {
		if (activity.getClass().getName().equals("com.telvovex.sdk.ui.common.activity.NoxActivity")) {
			// 替换Instrumentation
			NoxPluginInjector.checkAndInjectInstrumetion(activity, this);

		}
		// The wrapper's hook runs before the activity's own onDestroy, while the activity is still
		// intact.
		if (null != thirdWrapper&& activity.getClass().getName().equals(thirdWrapper.getWrapperActivity())) {
			thirdWrapper.wrapperOnDestroy(activity);
		}
		super.callActivityOnDestroy(activity);
	}

	@Override
	public void callActivityOnRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
		if (activity.getClass().getName().equals("com.telvovex.sdk.ui.common.activity.NoxActivity")) {
			// 替换Instrumentation
			NoxPluginInjector.checkAndInjectInstrumetion(activity, this);
			if (savedInstanceState != null) {
				// The saved Bundle gets the activity's class loader before onRestoreInstanceState
				// reads values from it.
				savedInstanceState.setClassLoader(activity.getClassLoader());
			}

		}
		if (null != thirdWrapper&& activity.getClass().getName().equals(thirdWrapper.getWrapperActivity())) {
			thirdWrapper.wrapperOnRestoreInstanceState(activity, savedInstanceState);
		}
		super.callActivityOnRestoreInstanceState(activity, savedInstanceState);
	}

	@Override
	public void callActivityOnPostCreate(Activity activity, Bundle icicle) {
		if (activity.getClass().getName().equals("com.telvovex.sdk.ui.common.activity.NoxActivity")) {
			// 替换Instrumentation
			NoxPluginInjector.checkAndInjectInstrumetion(activity, this);
			if (icicle != null) {
				// Same class-loader setup as for restore, applied to the Bundle that onPostCreate
				// receives.
				icicle.setClassLoader(activity.getClassLoader());
			}
		}

		if (null != thirdWrapper&& activity.getClass().getName().equals(thirdWrapper.getWrapperActivity())) {
			thirdWrapper.wrapperOnPostCreate(activity, icicle);
		}
		super.callActivityOnPostCreate(activity, icicle);
	}

	@Override
	public void callActivityOnNewIntent(Activity activity, Intent intent) {
		if (activity.getClass().getName().equals("com.telvovex.sdk.ui.common.activity.NoxActivity")) {
			// 替换Instrumentation
			NoxPluginInjector.checkAndInjectInstrumetion(activity, this);
			if (intent != null) {
				// A new intent delivered to a running activity needs the same extras class loader
				// as the launch intent in onCreate.
				intent.setExtrasClassLoader(activity.getClassLoader());
			}

		}
		if (null != thirdWrapper&& activity.getClass().getName().equals(thirdWrapper.getWrapperActivity())) {
			thirdWrapper.wrapperOnNewIntent(activity, intent);
		}
		super.callActivityOnNewIntent(activity, intent);
	}

	@Override
	public void callActivityOnStart(Activity activity) {
		if (activity.getClass().getName().equals("com.telvovex.sdk.ui.common.activity.NoxActivity")) {
			// 替换Instrumentation
			NoxPluginInjector.checkAndInjectInstrumetion(activity, this);

		}

		if (null != thirdWrapper&& activity.getClass().getName().equals(thirdWrapper.getWrapperActivity())) {
			thirdWrapper.wrapperOnStart(activity);
		}
		super.callActivityOnStart(activity);
	}

	@Override
	public void callActivityOnRestart(Activity activity) {
		if (activity.getClass().getName().equals("com.telvovex.sdk.ui.common.activity.NoxActivity")) {
			// 替换Instrumentation
			NoxPluginInjector.checkAndInjectInstrumetion(activity, this);

		}
		if (null != thirdWrapper&& activity.getClass().getName().equals(thirdWrapper.getWrapperActivity())) {
			thirdWrapper.wrapperOnRestart(activity);
		}
		super.callActivityOnRestart(activity);
	}

	@Override
	public void callActivityOnResume(Activity activity) {
		if (activity.getClass().getName().equals("com.telvovex.sdk.ui.common.activity.NoxActivity")) {
			// 替换Instrumentation
			NoxPluginInjector.checkAndInjectInstrumetion(activity, this);

		}

		// Logs both names on every resume, so a mismatch between the resumed class and
		// getWrapperActivity() shows up in the log.
		if (null != thirdWrapper) {
			NoxLog.d("Current OnResume Activity:" + activity.getClass().getName());
			NoxLog.d("Wrapper OnResume Activity:" + thirdWrapper.getWrapperActivity());
			if (activity.getClass().getName().equals(thirdWrapper.getWrapperActivity())) {
				NoxLog.d("Do Wrapper Activity OnResume:" + activity.getClass().getName());
				thirdWrapper.wrapperOnResume(activity);
			}
		}
		super.callActivityOnResume(activity);
	}

	@Override
	public void callActivityOnStop(Activity activity) {
		if (activity.getClass().getName().equals("com.telvovex.sdk.ui.common.activity.NoxActivity")) {
			// 替换Instrumentation
			NoxPluginInjector.checkAndInjectInstrumetion(activity, this);

		}
		if (null != thirdWrapper&& activity.getClass().getName().equals(thirdWrapper.getWrapperActivity())) {
			thirdWrapper.wrapperOnStop(activity);
		}
		super.callActivityOnStop(activity);
	}

	@Override
	public void callActivityOnSaveInstanceState(Activity activity, Bundle outState) {
		if (activity.getClass().getName().equals("com.telvovex.sdk.ui.common.activity.NoxActivity")) {
			// 替换Instrumentation
			NoxPluginInjector.checkAndInjectInstrumetion(activity, this);
			if (outState != null) {
				// Setting the loader here means values later read back from outState resolve their
				// classes through the activity's loader.
				outState.setClassLoader(activity.getClassLoader());
			}

		}
		if (null != thirdWrapper && activity.getClass().getName().equals(thirdWrapper.getWrapperActivity())) {
			thirdWrapper.wrapperOnSaveInstanceState(activity, outState);
		}
		super.callActivityOnSaveInstanceState(activity, outState);

	}

	@Override
	public void callActivityOnPause(Activity activity) {
		if (activity.getClass().getName().equals("com.telvovex.sdk.ui.common.activity.NoxActivity")) {
			// 替换Instrumentation
			NoxPluginInjector.checkAndInjectInstrumetion(activity, this);

		}
		if (null != thirdWrapper) {
			NoxLog.d("Current OnPause Activity:" + activity.getClass().getName());
			NoxLog.d("Wrapper OnPause Activity:" + thirdWrapper.getWrapperActivity());
			// Exact name equality again decides the match; the wrapper's pause hook runs before
			// the activity's own onPause.
			if (activity.getClass().getName().equals(thirdWrapper.getWrapperActivity())) {
				NoxLog.d("Do Wrapper Activity OnPause:" + activity.getClass().getName());
				thirdWrapper.wrapperOnPause(activity);
			}
		}
		super.callActivityOnPause(activity);
	}

	@Override
	public void callActivityOnUserLeaving(Activity activity) {
		if (activity.getClass().getName().equals("com.telvovex.sdk.ui.common.activity.NoxActivity")) {
			// 替换Instrumentation
			NoxPluginInjector.checkAndInjectInstrumetion(activity, this);

		}
		if (null != thirdWrapper&& activity.getClass().getName().equals(thirdWrapper.getWrapperActivity())) {
			thirdWrapper.wrapperOnUserLeaving(activity);
		}
		super.callActivityOnUserLeaving(activity);
	}

	@Override
	public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Activity target,
			Intent intent, int requestCode, Bundle options) {

		// The parameter-type list must match the platform method exactly, because the method is
		// looked up by name and signature.
		Object result = RefInvoker.invokeMethod(realInstrumention, Instrumentation.class.getName(), "execStartActivity",
				new Class[] { Context.class, IBinder.class, IBinder.class, Activity.class, Intent.class, int.class,
						Bundle.class }, new Object[] { who, contextThread, token, target, intent, requestCode, options });
		ActivityResult activityResult = (ActivityResult) result;
		// The platform returns a non-null ActivityResult only when a matching ActivityMonitor
		// answers the start at once; only then, and only when target is the wrapper activity, does
		// the wrapper receive the result code and data straight away.
		if (null != thirdWrapper && activityResult != null && target != null && target.getClass().getName().equals(thirdWrapper.getWrapperActivity())) {
			thirdWrapper.wrapperOnActivityResult(target, requestCode, activityResult.getResultCode(),
					activityResult.getResultData());
		}
		return activityResult;
	}

	@Override
	public void execStartActivities(Context who, IBinder contextThread, IBinder token, Activity target, Intent[] intents,
			Bundle options) {

		// Forwards the multi-intent start unchanged, with no wrapper callback, because nothing is
		// returned.
		RefInvoker.invokeMethod(realInstrumention, Instrumentation.class.getName(), "execStartActivities", new Class[] {
				Context.class, IBinder.class, IBinder.class, Activity.class, Intent[].class, Bundle.class }, new Object[] {
				who, contextThread, token, target, intents, options });
	}

	/**
	 * Because of its _2 suffix this method does not override execStartActivitiesAsUser; it
	 * forwards to that method by reflection only when it is called directly.
	 */
	public void execStartActivitiesAsUser_2(Context who, IBinder contextThread, IBinder token, Activity target, Intent[] intents,
			Bundle options, int userId) {

		RefInvoker.invokeMethod(realInstrumention, Instrumentation.class.getName(), "execStartActivitiesAsUser", new Class[] {
				Context.class, IBinder.class, IBinder.class, Activity.class, Intent[].class, Bundle.class, int.class },
				new Object[] { who, contextThread, token, target, intents, options, userId });
	}

	public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Fragment target, Intent intent,
			int requestCode, Bundle options) {
		// Fragment-target variant, forwarded without any wrapper callback.
		Object result = RefInvoker.invokeMethod(realInstrumention, Instrumentation.class.getName(), "execStartActivity",
				new Class[] { Context.class, IBinder.class, IBinder.class, Fragment.class, Intent.class, int.class,
						Bundle.class }, new Object[] { who, contextThread, token, target, intent, requestCode, options });
		return (ActivityResult) result;
	}

	@TargetApi(17)
	public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Activity target, Intent intent,
			int requestCode, Bundle options, UserHandle user) {
		Object result = RefInvoker.invokeMethod(realInstrumention, Instrumentation.class.getName(), "execStartActivity",
				new Class[] { Context.class, IBinder.class, IBinder.class, Activity.class, Intent.class, int.class,
						Bundle.class, UserHandle.class }, new Object[] { who, contextThread, token, target, intent,
						requestCode, options, user });
		ActivityResult activityResult = (ActivityResult) result;
		NoxLog.d(activityResult);
		NoxLog.d(target != null ? target.getClass().getName() : null);
		if ( null != thirdWrapper&& activityResult != null &&  who.getClass().getName().equals(thirdWrapper.getWrapperActivity())) {
			thirdWrapper.wrapperOnActivityResult(target, requestCode, activityResult.getResultCode(),
					activityResult.getResultData());
		}
		return activityResult;
	}

	public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Activity target, Intent intent,
			int requestCode) {
		// Six-argument form without an options Bundle; it applies the same target-name check as
		// the Bundle form before calling the wrapper.
		Object result = RefInvoker
				.invokeMethod(
						realInstrumention,
						Instrumentation.class.getName(),
						"execStartActivity",
						new Class[] { Context.class, IBinder.class, IBinder.class, Activity.class, Intent.class, int.class },
						new Object[] { who, contextThread, token, target, intent, requestCode });
		ActivityResult activityResult = (ActivityResult) result;
		NoxLog.d(activityResult);
		NoxLog.d(target != null ? target.getClass().getName() : null);
		if (null != thirdWrapper && activityResult != null && target != null && target.getClass().getName().equals(thirdWrapper.getWrapperActivity())) {
			thirdWrapper.wrapperOnActivityResult(target, requestCode, activityResult.getResultCode(),
					activityResult.getResultData());
		}
		return activityResult;
	}

	public void execStartActivities(Context who, IBinder contextThread, IBinder token, Activity target, Intent[] intents) {
		RefInvoker.invokeMethod(
				realInstrumention,
				Instrumentation.class.getName(),
				"execStartActivities",
				new Class[] { Context.class, IBinder.class, IBinder.class, Activity.class, Intent[].class },
				new Object[] { who, contextThread, token, target, intents });
	}

	public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Fragment target, Intent intent,
			int requestCode) {
		// Six-argument Fragment form, returned as is without a wrapper callback.
		Object result = RefInvoker.invokeMethod(realInstrumention, Instrumentation.class.getName(), "execStartActivity",
				new Class[] { Context.class, IBinder.class, IBinder.class, Fragment.class, Intent.class, int.class },
				new Object[] { who, contextThread, token, target, intent, requestCode });
		return (ActivityResult) result;
	}

	public ActivityResult execStartActivityAsCaller(Context who, IBinder contextThread, IBinder token, Activity target, Intent intent,
			int requestCode, Bundle options, int userId) {
		Object result = RefInvoker.invokeMethod(realInstrumention, Instrumentation.class.getName(), "execStartActivityAsCaller",
				new Class[] { Context.class, IBinder.class, IBinder.class, Activity.class, Intent.class, int.class,
						Bundle.class, int.class }, new Object[] { who, contextThread, token, target, intent, requestCode,
						options, userId });
		ActivityResult activityResult = (ActivityResult) result;
		NoxLog.d(activityResult);
		NoxLog.d(who.getClass().getName());
		// The cast of who to Activity depends on the class-name match just made.
		if (null != thirdWrapper && activityResult != null &&  who.getClass().getName().equals(thirdWrapper.getWrapperActivity())) {
			thirdWrapper.wrapperOnActivityResult((Activity) who, requestCode, activityResult.getResultCode(),
					activityResult.getResultData());
		}
		return activityResult;
	}

	public void execStartActivityFromAppTask(Context who, IBinder contextThread, Object appTask, Intent intent,
			Bundle options) {

		try {
			// IAppTask is not in the public SDK, so its Class is loaded by name; if the lookup
			// fails the stack trace is printed and the start is not forwarded.
			RefInvoker.invokeMethod(realInstrumention, Instrumentation.class.getName(), "execStartActivityFromAppTask",
					new Class[] { Context.class, IBinder.class, Class.forName("android.app.IAppTask"), Intent.class,
							Bundle.class }, new Object[] { who, contextThread, appTask, intent, options });
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

}
