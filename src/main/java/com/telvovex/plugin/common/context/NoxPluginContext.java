/*
 * Holds the Android context and app entity that SDK requests share, and gathers a device record
 * once at construction from device and network utilities. copyAppInfo hands request code a fresh
 * entity carrying six of the app entity's fields rather than the stored instance.
 */
package com.telvovex.plugin.common.context;

import android.content.Context;

import com.telvovex.plugin.entity.KSDeviceEntity;
import com.telvovex.plugin.utils.DeviceUtils;
import com.telvovex.plugin.utils.NetworkUtils;
import com.telvovex.sdk.export.entity.KSAppEntity;

/**
 * SDK的全局数据
 * 
 */
public class NoxPluginContext {

	protected Context context;

	/** App的基础数据 */
	protected KSAppEntity appEntity;

	/** 设备信息 */
	protected KSDeviceEntity deviceInfo = null;

	public NoxPluginContext(Context context, KSAppEntity appEntity) {
		this.context = context;
		this.appEntity = appEntity;
		initDeviceInfo();
	}

	public Context getContext() {
		return context;
	}

	public KSAppEntity getAppEntity() {
		return appEntity;
	}

	public KSAppEntity copyAppInfo() {
		KSAppEntity app = new KSAppEntity();
		app.setAppId(appEntity.getAppId());
		app.setAppName(appEntity.getAppName());
		app.setPackageName(appEntity.getPackageName());
		app.setPackageSign(appEntity.getPackageSign());
		app.setSign(appEntity.getSign());
		app.setChannelNum(appEntity.getChannelNum());
		return app;
	}

	protected void initDeviceInfo() {
		deviceInfo = new KSDeviceEntity();
		deviceInfo.setMac(DeviceUtils.getMacAddress(context));
		deviceInfo.setModel(DeviceUtils.getModel());
		deviceInfo.setDeviceVersion(DeviceUtils.getDeviceVersion());
		deviceInfo.setImei(DeviceUtils.getImei(context));
		deviceInfo.setImsi(DeviceUtils.getImsi(context));
		// The integer density is stored as text.
		deviceInfo.setDpi(String.valueOf(DeviceUtils.getDensityDpi(context)));
		deviceInfo.setIp(NetworkUtils.getHostIp());
	}

	/**
	 * The record is rebuilt only when it is null at call time, which the constructor's call to
	 * initDeviceInfo normally prevents.
	 */
	public KSDeviceEntity getDeviceInfo() {
		if (deviceInfo == null) {
			initDeviceInfo();
		}
		return deviceInfo;
	}

}
