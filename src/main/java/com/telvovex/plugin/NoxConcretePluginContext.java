/*
 * Builds a plugin descriptor from the app entity and host activity, wraps both in a loader
 * context, and routes SDK loading, checking and class-loader access through that loader context.
 * Since the loader context is built from the descriptor, replacing the descriptor also rebuilds
 * it.
 */
package com.telvovex.plugin;

import android.app.Activity;

import com.telvovex.plugin.common.context.NoxPluginContext;
import com.telvovex.plugin.core.NoxPluginClassLoader;
import com.telvovex.plugin.core.NoxPluginDescriptor;
import com.telvovex.plugin.host.NoxLoaderContext;
import com.telvovex.plugin.log.crash.CrashCollector;
import com.telvovex.sdk.export.entity.KSAppEntity;

public class NoxConcretePluginContext extends NoxPluginContext {
	private NoxPluginDescriptor descriptor;
	private NoxLoaderContext	noxLoaderContext;
	public NoxConcretePluginContext(Activity context, KSAppEntity appEntity) {
		super(context, appEntity);
		descriptor = new NoxPluginDescriptor(appEntity);
		descriptor.setHostActivity(context);
		noxLoaderContext = new NoxLoaderContext(context, descriptor);
	}
	
	/**
	 * Crash collection is set up with the loader context before the first load, and loadSdk's
	 * boolean result is dropped here, unlike in reload.
	 */
	public void init(){
		CrashCollector.init(noxLoaderContext);
		noxLoaderContext.loadSdk();
	}
	
	public void setPluginDescripter(NoxPluginDescriptor descrip){
		descriptor = descrip;
		// The cast holds because the constructor only accepts an Activity; a later init or reload
		// then loads with the new descriptor.
		noxLoaderContext = new NoxLoaderContext((Activity) context, descriptor);
	}
	
	public void setCheckClass(String checkClass){
		this.descriptor.setCheckClass(checkClass);
	}
	
	public boolean reload(){
		return noxLoaderContext.loadSdk();
		
	}
	
	public boolean checkSDK(){
		return noxLoaderContext.getPluginLoader().check();
	}
	
	public NoxPluginClassLoader getNoxClassLoader(){
		return noxLoaderContext.getPluginLoader().getPluginClassLoader();
	}
	
	public NoxPluginDescriptor getDescriptor(){
		return descriptor;
	}
}
