/*
 * Drives NoxConcretePluginContext under Robolectric against the stub log server. It checks loading
 * of a recorded download, rollback when the check class is missing, refusal of the bundled asset
 * SDK, the loader and instrumentation of a plug-in activity, and crash reporting across starts.
 * Each test starts from a fresh host and ends by giving ActivityThread its own Instrumentation
 * back, because init swaps in the wrapper. Log results arrive asynchronously and are observed
 * through awaitRecord.
 */
package com.telvovex.plugin;

import static com.telvovex.plugin.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.telvovex.plugin.core.NoxPluginInstrumentationWrapper;
import com.telvovex.plugin.host.NoxLoaderContext;
import com.telvovex.plugin.host.NoxLoaderStorageAgent;
import com.telvovex.plugin.log.crash.CrashCollector;
import com.telvovex.plugin.utils.MD5Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoxConcretePluginContextTest {

	private Activity host;

	private NoxConcretePluginContext sdk;

	private NoxLoaderStorageAgent storage;

	@Before
	public void startHost() {
		// host() clears the LogAgent and LogFileStorage singletons and the server's kept bodies,
		// so an earlier test's records can't satisfy awaitRecord.
		host = host();
		sdk = new NoxConcretePluginContext(host, app());
		// Set before init because a loaded archive passes only when this class is found in it, as
		// the rollback test shows.
		sdk.setCheckClass(NOX_ACTIVITY);
		storage = new NoxLoaderStorageAgent(new NoxLoaderContext(host, sdk.getDescriptor()));
	}

	@After
	public void restore() {
		// Without this, the wrapper that init installed would stay in ActivityThread through
		// Robolectric's teardown and into later tests.
		restoreInstrumentation();
	}

	@Test
	public void initLoadsTheDownloadedVersionThroughThePluginClassLoader() throws Exception {
		String archive = plugin("nox-plugin.jar").getPath();
		// The stored MD5 is the archive's own, so version 321 is the one init loads.
		recordDownload(storage, 321, new File(archive), 7L);
		sdk.init();

		assertEquals(Build.MODEL, sdk.getDeviceInfo().getModel());
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashCollector);
		Object instrumentation = ReflectionHelpers.getField(RuntimeEnvironment.getActivityThread(), "mInstrumentation");
		assertTrue(instrumentation instanceof NoxPluginInstrumentationWrapper);
		// awaitRecord keeps idling the main looper until the server holds a matching record,
		// because the log is posted asynchronously.
		awaitRecord("81", "sdk " + archive + " load pass");
		assertTrue(sdk.checkSDK());
		assertEquals(archive, sdk.getDescriptor().getInstalledPath());
		ClassLoader loader = sdk.getNoxClassLoader();
		// The class's defining loader is the plug-in loader itself, showing the host's loader did
		// not supply it.
		assertSame(loader, loader.loadClass(NOX_ACTIVITY).getClassLoader());

		assertTrue(sdk.reload());
		// reload() has to build a new loader instance, not hand back the old one.
		assertNotSame(loader, sdk.getNoxClassLoader());
	}

	@Test
	public void aVersionWhoseCheckFailsIsRolledBackToThePreviousOne() {
		String good = plugin("nox-plugin.jar").getPath();
		String bad = plugin("no-activity-plugin.jar").getPath();
		recordDownload(storage, 321, new File(good), 7L);
		// Version 322 lacks the check class. init tries it first, logs the failure with a rollback
		// and falls back to 321, which becomes the version in use.
		recordDownload(storage, 322, new File(bad), 8L);
		sdk.init();

		awaitRecord("81", "sdk " + bad + " load fail; rollback version");
		awaitRecord("81", "sdk " + good + " load pass");
		assertTrue(sdk.checkSDK());
		assertEquals(321, storage.getUsingVersion());
		assertEquals(good, sdk.getDescriptor().getInstalledPath());
	}

	@Test
	public void theDefaultSdkIsCopiedFromAssetsAndRefusedWithoutTheVendorsCertificate() {
		// With no recorded download, init copies the bundled archive to files/NoxPayAssets.apk.
		// That copy must have the same MD5 as signed-plugin.jar. It is then refused, which leaves
		// checkSDK() false and the class loader null.
		sdk.init();

		File copy = new File(host.getFilesDir(), "NoxPayAssets.apk");
		assertEquals(MD5Tools.getFileMD5(plugin("signed-plugin.jar")), MD5Tools.getFileMD5(copy));
		awaitRecord("81", "default sdk load fail");
		assertFalse(sdk.checkSDK());
		assertNull(sdk.getNoxClassLoader());
	}

	@Test
	public void thePluginActivityRunsOnThePluginContext() throws Exception {
		recordDownload(storage, 321, plugin("nox-plugin.jar"), 7L);
		sdk.init();
		ClassLoader pluginLoader = sdk.getNoxClassLoader();
		Class<? extends Activity> activityClass = pluginLoader.loadClass(NOX_ACTIVITY).asSubclass(Activity.class);

		Bundle saved = new Bundle();
		// The assertions below require the plug-in loader on the activity, on its intent's extras,
		// and on the bundle passed to setup.
		Activity activity = Robolectric.buildActivity(activityClass, new Intent().putExtra("k", "v")).setup(saved).get();

		assertSame(pluginLoader, activity.getClassLoader());
		assertSame(pluginLoader, activity.getIntent().getExtras().getClassLoader());
		assertSame(pluginLoader, saved.getClassLoader());
		Object wrapper = ReflectionHelpers.getField(activity, "mInstrumentation");
		assertTrue(wrapper instanceof NoxPluginInstrumentationWrapper);

		Intent next = new Intent(activity, Activity.class);
		activity.startActivity(next);
		restoreInstrumentation();
		// assertSame demands the very Intent object, so the wrapper must pass it on rather than a
		// copy.
		assertSame(next, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void anUncaughtExceptionIsKeptAndReportedAtTheNextStart() throws Exception {
		List<Throwable> handedOn = new ArrayList<>();
		// A previous handler that records what it receives, used to prove that the collector hands
		// each crash on.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
		sdk.init();
		// nanoTime makes the message unique, so awaitRecord can't match a crash from some other
		// run.
		RuntimeException crash = new RuntimeException("boom " + System.nanoTime());
		// Called directly on this thread instead of throwing, so the test keeps running.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

		assertEquals(List.of(crash), handedOn);
		File log = new File(host.getFilesDir(), "loading_crash.log");
		assertTrue(Files.readString(log.toPath()).contains(crash.getMessage()));

		// A second instance's init plays the part of the next start. It must report the kept log
		// under "83" and delete the file.
		new NoxConcretePluginContext(host, app()).init();
		awaitRecord("83", crash.getMessage());
		assertFalse(log.exists());
	}
}
