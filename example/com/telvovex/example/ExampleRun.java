package com.telvovex.example;

import static com.telvovex.plugin.SdkTestSupport.*;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the example host under Robolectric against the stub log server on loopback (see README).
 * Robolectric plays the system: it creates the host activity, then the NoxActivity that it started.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void run() throws Exception {
		Intent launch = new Intent().putExtra(ExampleHostActivity.EXTRA_ARCHIVE, plugin("nox-plugin.jar").getPath());
		ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class, launch).setup().get();
		try {
			Class<? extends Activity> noxClass = host.sdk.getNoxClassLoader().loadClass(NOX_ACTIVITY)
					.asSubclass(Activity.class);
			Activity nox = Robolectric.buildActivity(noxClass).setup().get();
			System.out.println("NoxActivity's class loader: " + nox.getClassLoader());
			awaitRecord("82", "");
			awaitRecord("81", "load pass");
			System.out.println("The stub log server received " + SERVER.bodies().size() + " log records.");
		} finally {
			restoreInstrumentation();
		}
	}
}
