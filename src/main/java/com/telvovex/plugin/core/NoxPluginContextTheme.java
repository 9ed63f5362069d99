/*
 * Wraps the host context with theme resource 0 and overrides just three things: resources, assets
 * and class loader. Views and class lookups made through it therefore see the plug-in archive,
 * while every other call goes to the base context.
 */
package com.telvovex.plugin.core;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;

/**
 * The plug-in's context: the host's context with the plug-in's Resources and class loader.
 */
public class NoxPluginContextTheme extends ContextThemeWrapper {

	private final Resources pluginResources;

	private final ClassLoader pluginClassLoader;

	public NoxPluginContextTheme(NoxPluginDescriptor descriptor, Context base, Resources pluginResources,
			ClassLoader pluginClassLoader) {
		super(base, 0);
		this.pluginResources = pluginResources;
		this.pluginClassLoader = pluginClassLoader;
	}

	@Override
	public Resources getResources() {
		return pluginResources;
	}

	@Override
	public AssetManager getAssets() {
		// Assets are taken from the plug-in Resources, so they always match what getResources()
		// returns.
		return pluginResources.getAssets();
	}

	@Override
	public ClassLoader getClassLoader() {
		return pluginClassLoader;
	}
}
