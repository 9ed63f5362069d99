/*
 * Resources subclass that only forwards the asset manager, display metrics and configuration to
 * the Resources constructor and adds no behavior of its own.
 */
package com.telvovex.plugin.core;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * *******************************************************
 * 档案名称：NoxPluginResourceWrapper.java
 * 机能描述：热更新插件资源包装类，用于保存插件的资源对象
 */
public class NoxPluginResourceWrapper extends Resources {

	public NoxPluginResourceWrapper(AssetManager assets,
			DisplayMetrics metrics, Configuration config) {
		super(assets, metrics, config);
	}
}
