/*
 * Fills in the host app's identity, then records the archive named by the launch intent as a
 * finished download of version 321, with the archive's own MD5. Only after that does it initialise
 * the SDK, set to look for NoxActivity as the check class. The recording has to come first because
 * init() loads whatever download is recorded at that moment. With nothing recorded, the tests show
 * init falling back to the bundled asset archive. Finally, it starts NoxActivity, with the Intent
 * built from the class the plug-in's class loader returns.
 */
package com.telvovex.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telvovex.plugin.NoxConcretePluginContext;
import com.telvovex.plugin.entity.KSLoaderEntity;
import com.telvovex.plugin.host.NoxLoaderContext;
import com.telvovex.plugin.host.NoxLoaderStorageAgent;
import com.telvovex.plugin.utils.AppUtils;
import com.telvovex.plugin.utils.MD5Tools;
import com.telvovex.sdk.export.entity.KSAppEntity;

import java.io.File;

/**
 * An example host app's activity whose plug-in download has finished: it records the archive as
 * version 321, starts the SDK, shows the check and starts the plug-in's NoxActivity.
 */
public class ExampleHostActivity extends Activity {

	/**
	 * Holds the archive's file path. A launch intent without this extra makes new File(null) throw
	 * a NullPointerException in onCreate.
	 */
	public static final String EXTRA_ARCHIVE = "archive";

	/**
	 * The same name is used as the check class that init verifies and as the activity started from
	 * the plug-in loader.
	 */
	public static final String NOX_ACTIVITY = "com.telvovex.sdk.ui.common.activity.NoxActivity";

	NoxConcretePluginContext sdk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		KSAppEntity app = new KSAppEntity();
		app.setAppId("10001");
		app.setAppName("Example host");
		app.setPackageName(getPackageName());
		app.setChannelNum(AppUtils.getMergeChannel(this));
		sdk = new NoxConcretePluginContext(this, app);

		// The MD5 is taken from the archive itself, as SdkTestSupport.recordDownload does.
		// getFileMD5 gives null when the file can't be read.
		File archive = new File(getIntent().getStringExtra(EXTRA_ARCHIVE));
		KSLoaderEntity version = new KSLoaderEntity();
		version.setVersionCode(321);
		version.setApkFileMd5(MD5Tools.getFileMD5(archive));
		NoxLoaderStorageAgent storage = new NoxLoaderStorageAgent(new NoxLoaderContext(this, sdk.getDescriptor()));
		storage.saveDownloadId(version, 1L);
		storage.saveFinishedDownload(archive.getPath());

		sdk.setCheckClass(NOX_ACTIVITY);
		sdk.init();
		System.out.println("SDK loaded from " + sdk.getDescriptor().getInstalledPath());
		System.out.println("checkSDK(): " + sdk.checkSDK());
		try {
			// The class must come from the plug-in's loader, so the Intent names the class inside
			// the archive. If the loader can't find it, the error is printed and no activity
			// starts.
			startActivity(new Intent(this, sdk.getNoxClassLoader().loadClass(NOX_ACTIVITY)));
		} catch (ClassNotFoundException e) {
			System.out.println("NoxActivity is not in the plug-in: " + e);
		}
	}
}
