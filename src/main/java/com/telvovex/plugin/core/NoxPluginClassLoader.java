package com.telvovex.plugin.core;

import dalvik.system.DexClassLoader;

/**
 * Loads the classes of the hot-update archive, asking the host's loader first.
 */
public class NoxPluginClassLoader extends DexClassLoader {

	public NoxPluginClassLoader(String dexPath, String optimizedDirectory, String librarySearchPath,
			ClassLoader parent) {
		super(dexPath, optimizedDirectory, librarySearchPath, parent);
	}

	/** The loaded class, or null when it can't be loaded. */
	public Class<?> getClassObject(String className) {
		try {
			return loadClass(className);
		} catch (ClassNotFoundException | LinkageError e) {
			return null;
		}
	}
}
