/*
 * Holds the state of one plugin. This covers its app entity, installed path and host activity,
 * plus the plugin context, application, class loader and resources that are filled in after
 * creation. NoxPluginCreator.getNewPluginContext reads the context and application back from it.
 * setHostActivity also derives the plugin application from the host activity, so calling it
 * overwrites any application that setPluginApplication stored earlier.
 */
package com.telvovex.plugin.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.telvovex.sdk.export.entity.KSAppEntity;

/**
 * 管理Activity插件对象
 */
public class NoxPluginDescriptor {
	/**
	 * File names for the packaged plugin and its asset, exposed as public constants for other
	 * classes.
	 */
	public static final String LOCAL_APK_LIB_NAME = "NoxPayAssets.apk";
	public static final String LOCAL_ASSET_NAME = "NoxPayAssets.bin";
	public static final String DEFAULT_CERTIFICATE_MD5 = "A67F69CB7921FA303843C424B7EA64C6";

	/**
	 * Starts as an empty string rather than null, so string methods can be called on it before
	 * setCheckClass runs.
	 */
	private String checkClass = "";
	/**
	 * Package-private, so classes in this package can read it directly as well as through the
	 * getter.
	 */
	KSAppEntity appEntity;
	/**
	 * These live runtime objects are transient, so any serializer that honours that modifier skips
	 * them.
	 */
	private transient Context pluginContext;
	private transient Application pluginApplication;
	private transient NoxPluginClassLoader pluginClassLoader;
	private transient Resources pluginResources;
	private String installedPath;
	private Activity hostActivity;

	public NoxPluginDescriptor(KSAppEntity appInfo) {
		this.appEntity = appInfo;

	}

	public String getCheckClass() {
		return checkClass;
	}

	public void setCheckClass(String checkClass) {
		this.checkClass = checkClass;
	}

	public KSAppEntity getAppEntity() {
		return appEntity;
	}

	public void setAppEntity(KSAppEntity appEntity) {
		this.appEntity = appEntity;
	}

	public Context getPluginContext() {
		return pluginContext;
	}

	public void setPluginContext(Context pluginContext) {
		this.pluginContext = pluginContext;
	}

	public Application getPluginApplication() {
		return pluginApplication;
	}

	public void setPluginApplication(Application pluginApplication) {
		this.pluginApplication = pluginApplication;
	}

	public NoxPluginClassLoader getPluginClassLoader() {
		return pluginClassLoader;
	}

	public void setPluginClassLoader(NoxPluginClassLoader pluginClassLoader) {
		this.pluginClassLoader = pluginClassLoader;
	}

	public String getInstalledPath() {
		return installedPath;
	}

	public void setInstalledPath(String installedPath) {
		this.installedPath = installedPath;
	}

	public Activity getHostActivity() {
		return hostActivity;
	}

	public void setHostActivity(Activity hostActivity) {
		this.hostActivity = hostActivity;
		// The host activity must be non-null; its Application replaces any value set through
		// setPluginApplication.
		this.pluginApplication = hostActivity.getApplication();
	}

	public Resources getPluginResources() {
		return pluginResources;
	}

	public void setPluginResources(Resources pluginResources) {
		this.pluginResources = pluginResources;
	}

}
