package com.telvovex.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.telvovex.plugin.core.NoxPluginInstrumentationWrapper;
import com.telvovex.plugin.entity.KSLoaderEntity;
import com.telvovex.plugin.host.NoxLoaderStorageAgent;
import com.telvovex.plugin.log.LogAgent;
import com.telvovex.plugin.log.crash.LogFileStorage;
import com.telvovex.plugin.utils.MD5Tools;
import com.telvovex.sdk.export.entity.KSAppEntity;
import com.telvovex.stubs.LogPointServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URI;
import java.util.concurrent.Callable;

/** The host's part in the tests, and the stub log server that they post to. */
public final class SdkTestSupport {

	public static final String NOX_ACTIVITY = "com.telvovex.sdk.ui.common.activity.NoxActivity";

	public static final LogPointServer SERVER = startServer();

	private static LogPointServer startServer() {
		try {
			return LogPointServer.start(URI.create(System.getProperty("nox.kserver.host")).getPort());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A host activity; the SDK's singletons forget the previous test's application. */
	public static Activity host() {
		ReflectionHelpers.setStaticField(LogAgent.class, "logAgent", null);
		ReflectionHelpers.setStaticField(LogFileStorage.class, "sInstance", null);
		SERVER.bodies().clear();
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Gives ActivityThread back its own Instrumentation, which Robolectric finishes after each test. */
	public static void restoreInstrumentation() {
		Object thread = RuntimeEnvironment.getActivityThread();
		Object current = ReflectionHelpers.getField(thread, "mInstrumentation");
		if (current instanceof NoxPluginInstrumentationWrapper) {
			ReflectionHelpers.setField(thread, "mInstrumentation", ReflectionHelpers.getField(current, "realInstrumention"));
		}
	}

	public static KSAppEntity app() {
		KSAppEntity app = new KSAppEntity();
		app.setAppId("A9");
		app.setAppName("Host");
		app.setPackageName("com.telvovex.plugin");
		app.setChannelNum("C1");
		return app;
	}

	public static File plugin(String name) {
		return new File(System.getProperty("nox.plugin.dir"), name);
	}

	/** Records a finished download of the archive as the given version, as a host would. */
	public static void recordDownload(NoxLoaderStorageAgent agent, int versionCode, File archive, long downloadId) {
		KSLoaderEntity loader = new KSLoaderEntity();
		loader.setVersionCode(versionCode);
		loader.setApkFileMd5(MD5Tools.getFileMD5(archive));
		agent.saveDownloadId(loader, downloadId);
		agent.saveFinishedDownload(archive.getPath());
	}

	/** Waits for the stub server to keep a record of the log point whose message holds the text. */
	public static JSONObject awaitRecord(String bcode, String text) {
		return await(() -> {
			for (String body : SERVER.bodies()) {
				JSONObject record = new JSONObject(body);
				if (bcode.equals(record.optString("bcode")) && record.optString("message").contains(text)) {
					return record;
				}
			}
			return null;
		});
	}

	/** Runs the main looper until the supplier gives a value. */
	public static <T> T await(Callable<T> value) {
		try {
			for (int i = 0; i < 400; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				T result = value.call();
				if (result != null) {
					return result;
				}
				Thread.sleep(25);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("timed out; the server kept " + SERVER.bodies());
	}
}
