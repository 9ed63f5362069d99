/*
 * Ties a host activity to one NoxPluginLoader and one NoxLoaderStorageAgent. loadSdk asks the
 * storage agent for a verified downloaded package and hands it to the loader. When a downloaded
 * package fails, it rolls the version records back and retries; a missing path makes the loader
 * use the bundled package, and each outcome is sent to LogAgent.
 */
package com.telvovex.plugin.host;

import android.app.Activity;
import android.content.Context;

import com.telvovex.plugin.common.context.NoxPluginContext;
import com.telvovex.plugin.core.NoxPluginDescriptor;
import com.telvovex.plugin.core.NoxPluginLoader;
import com.telvovex.plugin.log.LogAgent;
import com.telvovex.plugin.utils.NoxLog;
import com.telvovex.sdk.export.entity.KSAppEntity;

/**
 * *******************************************************
 * 档案名称：NoxLoaderContext.java
 * 机能描述：热更新的热更新请求包装类
 */
public class NoxLoaderContext extends NoxPluginContext {

    /**
     * 热更新版本信息
     */
    public static final String NAME_LOADER_SDK = "NoxPayAssets";

    /**
     * 例：3.2
     */
    public static final String SDK_VERSION = "3.2";

    private static final String TAG = NoxLoaderContext.class.getName();

    private NoxLoaderStorageAgent storageAgent;

    private NoxPluginLoader pluginLoader;

    /**
     * The storage agent is built last because its constructor reads getContext(), which returns
     * the context field assigned just above.
     */
    public NoxLoaderContext(Activity context, NoxPluginDescriptor pluginDescripter) {
        super(context, pluginDescripter.getAppEntity());
        this.context = context;
        pluginLoader = new NoxPluginLoader(context, pluginDescripter);
        storageAgent = new NoxLoaderStorageAgent(this);
    }

    public NoxLoaderStorageAgent getStorageAgent() {
        return storageAgent;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public KSAppEntity getAppEntity() {
        return appEntity;
    }

    public NoxPluginLoader getPluginLoader() {
        return pluginLoader;
    }

    public boolean loadSdk() {
        //判断NoxPayAssets SDK 是否OK
        boolean result;
        NoxLog.d(TAG, "loading开始加载SDK");
        //失败的话先尝试回滚版本号，再次验证
        String installedPath = storageAgent.readLegalVersionFile();
        // readLegalVersionFile returns null unless it finds a finished, existing, MD5-matching
        // download newer than the built-in version; a null path routes load to the bundled
        // package.
        result = pluginLoader.load(installedPath);
        String msg;
        if (pluginLoader.isLoadDefault()) {
            if (result) {
                NoxLog.d(TAG, "loading系统默认SDK检查通过");
                msg = "default sdk load pass";
            } else {
                NoxLog.d(TAG, "loading系统默认SDK检查失败");
                msg = "default sdk load fail";
            }
        } else {
            if (!result) {
                NoxLog.d(TAG, "loading SDK " + installedPath + " 检查失败");
                msg = "sdk " + installedPath + " load fail; rollback version";
                //本地不通过，那么回滚到上个版本
                storageAgent.rollbackVersion();
                // Each failed package is logged before the retry, in addition to the final entry.
                // Rollback swaps using and used: with using 330 and used 320, the retry reads the
                // 320 record. Once the re-read path is null, the default package loads and that
                // call returns without retrying.
                LogAgent.getInstance(this).submitLog(LogAgent.BCODE_LOADER_LOADED, msg);
                //尝试再次加载
                return loadSdk();
            } else {
                NoxLog.d(TAG, "loading SDK " + installedPath + " 检查通过");
                msg = "sdk " + installedPath + " load pass";
            }
        }
        LogAgent.getInstance(this).submitLog(LogAgent.BCODE_LOADER_LOADED, msg);
        return result;
    }
}
