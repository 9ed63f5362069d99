/*
 * Builds what a plugin package needs in order to run inside the host application. It creates an
 * AssetManager that reads the deployed plugin file together with the host APK, and a Resources
 * object over that AssetManager that uses the host's display metrics and configuration. It also
 * creates a class loader over the deployed file, given the freshly emptied cache directory, and a
 * plugin Context. The AssetManager from createPluginAssetManager is meant to be passed to
 * createPluginResource. Both of those methods print the stack trace and return null on any
 * exception, so callers must check for null.
 */
package com.telvovex.plugin.core;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.telvovex.plugin.utils.NoxLog;
import com.telvovex.plugin.utils.RefInvoker;

import java.io.File;

public class NoxPluginCreator {

	public static AssetManager createPluginAssetManager(Application application, String deployedLibPath) {
		AssetManager targetAssetManager = null;
		try {
			// Passing false selects the two-entry layout, with the deployed plugin file first and
			// the host APK second.
			String[] addAssetPath = buildAssetPath(false, application.getApplicationInfo().sourceDir, deployedLibPath);

			// Creates the AssetManager through reflection and adds both paths through
			// addAssetPaths, which is not part of the public SDK and so is called by name with an
			// exact String[] parameter type.
			targetAssetManager = AssetManager.class.newInstance();
			RefInvoker.invokeMethod(targetAssetManager, AssetManager.class.getName(), "addAssetPaths",
					new Class[] { String[].class }, new Object[] { addAssetPath });
		} catch (Exception e) {
			e.printStackTrace();
			targetAssetManager = null;
		}

		return targetAssetManager;
	}

	public static Resources createPluginResource(AssetManager assetManager, Application application) {
		Resources targetResource = null;
		try {
			Resources hostResources = application.getResources();
			// The plugin resources take the host's current display metrics and configuration, so
			// density and locale match the host at the moment of creation.
			targetResource = new NoxPluginResourceWrapper(assetManager, hostResources.getDisplayMetrics(),
					hostResources.getConfiguration());
		} catch (Exception e) {
			e.printStackTrace();
			targetResource = null;
		}

		return targetResource;
	}

	private static String[] buildAssetPath(boolean useHostResource, String sourceDir, String deployedLibPath) {
		// Example: useHostResource false gives length 2 holding [deployedLibPath, sourceDir]; true
		// gives length 1 holding only deployedLibPath.
		String[] arr = new String[useHostResource ? 1 : 2];
		if (!useHostResource) {
			arr[0] = deployedLibPath;
			arr[1] = sourceDir;
			NoxLog.d("create Plugin Resource from: ", arr[0], arr[1]);
		} else {
			arr[0] = deployedLibPath;
			NoxLog.d("create Plugin Resource from: ", arr[0]);
		}

		return arr;
	}

	private static void cleanCacheDir(Context context) {
		File targetFiles = new File(context.getCacheDir().getAbsolutePath());
		// Only direct entries of the cache directory are deleted, and File.delete does not remove
		// a non-empty subdirectory, so nested content survives.
		if (targetFiles != null && targetFiles.exists() && targetFiles.isDirectory()) {
			File[] tmpFiles = targetFiles.listFiles();
			for (File file : tmpFiles) {
				file.delete();
			}
		}

	}

	public static NoxPluginClassLoader createPluginClassLoader(Context context, ClassLoader currentLoader,
			String deployedLibPath) {
		// Empties the cache directory before its path is handed to the new loader as the second
		// constructor argument.
		cleanCacheDir(context);
		NoxLog.d("user currentLoader " + currentLoader.getClass().getName());

		return new NoxPluginClassLoader(deployedLibPath, context.getCacheDir()
				.getAbsolutePath(), null, currentLoader);
	}

	public static Context getNewPluginContext(NoxPluginDescriptor descriptor) {

		// Reuses the resources and class loader of the descriptor's existing plugin context, so
		// the plugin context and plugin application must already be set, either directly or
		// through setHostActivity.
		return createPluginApplicationContext(descriptor, descriptor.getPluginApplication(), descriptor
				.getPluginContext().getResources(), descriptor.getPluginContext().getClassLoader());
	}

	static Context createPluginApplicationContext(NoxPluginDescriptor descriptor, Application app,
			final Resources pluginResources, ClassLoader pluginClassLoader) {
		// Wraps the application's own application context, not the app object itself, together
		// with the plugin resources and loader.
		return new NoxPluginContextTheme(descriptor, app.getApplicationContext(), pluginResources, pluginClassLoader);
	}
}
