package com.telvovex.plugin.core;

import android.app.Application;

/**
 * Builds the class loader, Resources and context of a plug-in descriptor, and keeps the descriptor
 * last loaded for the activities that the plug-in starts.
 */
public class NoxPluginLoaderFactory {

	private static NoxPluginDescriptor loadedDescriptor;

	/** Forgets the previous load, so that the next one builds a new context. */
	public static void recoverState() {
		if (loadedDescriptor != null) {
			loadedDescriptor.setPluginContext(null);
			loadedDescriptor = null;
		}
	}

	public static void initLoader(NoxPluginDescriptor descriptor, Application application, ClassLoader parentLoader) {
		String path = descriptor.getInstalledPath();
		descriptor.setPluginClassLoader(NoxPluginCreator.createPluginClassLoader(application, parentLoader, path));
		descriptor.setPluginResources(NoxPluginCreator.createPluginResource(
				NoxPluginCreator.createPluginAssetManager(application, path), application));
		loadedDescriptor = descriptor;
	}

	public static void ensurePluginInited(NoxPluginDescriptor descriptor) {
		if (descriptor.getPluginContext() == null) {
			descriptor.setPluginContext(NoxPluginCreator.createPluginApplicationContext(descriptor,
					descriptor.getPluginApplication(), descriptor.getPluginResources(),
					descriptor.getPluginClassLoader()));
		}
	}

	static NoxPluginDescriptor getLoadedDescriptor() {
		return loadedDescriptor;
	}
}
