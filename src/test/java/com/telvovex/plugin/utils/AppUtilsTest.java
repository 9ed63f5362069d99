/*
 * Checks the order in which AppUtils.getMergeChannel picks the channel: the NOX_THIRD_CHANNEL
 * meta-data first, another source when that key is absent, and a fixed default when there is no
 * meta-data at all. The app's meta-data is changed in place between calls.
 */
package com.telvovex.plugin.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

	@Test
	public void theChannelComesFromMetaDataElseTheApkMarkerElseTheDefault() {
		Application app = RuntimeEnvironment.getApplication();
		// The package manager's mutable package info is edited directly, so the next call sees
		// each change without reinstalling.
		ApplicationInfo info = shadowOf(app.getPackageManager())
				.getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
		info.metaData = new Bundle();
		info.metaData.putString("NOX_THIRD_CHANNEL", "NOX12NOX");
		// The value "NOX12NOX" must yield "12".
		assertEquals("12", AppUtils.getMergeChannel(app));

		info.metaData.remove("NOX_THIRD_CHANNEL");
		// With the key removed but a Bundle still present, "0200" is expected; with no Bundle, the
		// longer default is expected.
		assertEquals("0200", AppUtils.getMergeChannel(app));

		info.metaData = null;
		assertEquals("020010000000000001", AppUtils.getMergeChannel(app));
	}
}
