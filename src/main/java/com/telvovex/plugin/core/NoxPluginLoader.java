/*
 * Loads a plugin APK into the host by setting its path on a NoxPluginDescriptor, running the
 * NoxPluginLoaderFactory steps, and then checking that the descriptor's check class can be
 * obtained through the plugin class loader. load chooses between a caller-supplied path and the
 * package bundled in the host's assets. Both routes end in doLoad, and the loadDefault flag
 * records which route ran. The plugin class loader stays null until a doLoad has run, so check
 * returns false before any load.
 */
package com.telvovex.plugin.core;

import android.app.Activity;
import android.app.Application;

import com.telvovex.plugin.utils.AssetUtils;
import com.telvovex.plugin.utils.NoxLog;

import java.io.File;

/**
 * *******************************************************
 * 档案名称：NoxPluginLoader.java
 * 机能描述：热更新主要逻辑操作器，负责对插件的加载和安装校验
 */
public class NoxPluginLoader {
    //宿主的Activity
    private Activity activity;
    //宿主的application，默认地将使用宿主的application对象
    private Application application;

    //对插件进行包装，并作为插件管理的描述类
    private NoxPluginDescriptor pluginDescripter;

    //类加载器的包装
    private NoxPluginClassLoader noxClassLoader;

    //默认资源包
    private static final String NAME_ASSETS_DEFAULT = "NoxPayAssets";

    //默认的热更新资源包名称
    private static final String NAME_ASSETS_DEFAULT_APK = NAME_ASSETS_DEFAULT + ".apk";
    //默认热更新资源包在assets中的文件名称
    private static final String NAME_ASSETS_DEFAULT_BIN = NAME_ASSETS_DEFAULT + ".bin";

    //默认资源包的md5值
    private static final String MD5_DEFAULT = "A67F69CB7921FA303843C424B7EA64C6";

    //类加载器的父容器
    private ClassLoader parentLoader = null;

    //是否加载默认资源包
    private boolean loadDefault = false;

    /**
     * The descriptor gets the host activity before NoxPluginInjector.initInjector receives this
     * loader.
     */
    public NoxPluginLoader(Activity activity, NoxPluginDescriptor pluginDescripter) {
        this.activity = activity;
        this.application = activity.getApplication();
        this.pluginDescripter = pluginDescripter;
        this.pluginDescripter.setHostActivity(activity);
        NoxPluginInjector.initInjector(this);
    }

    /**
     * 热更新的类加载父容器为宿主的类加载器
     */
    public ClassLoader getParentLoader() {
        // Resolved lazily from the activity and cached, so every later doLoad passes the same
        // parent to initLoader.
        if (parentLoader == null) {
            parentLoader = activity.getClassLoader();
        }
        return parentLoader;
    }

    /**
     * 获取热更新的类加载器
     */
    public NoxPluginClassLoader getPluginClassLoader() {
        return noxClassLoader;
    }

    /**
     * 获取application对象
     */
    public Application getApplication() {
        return application;
    }

    /**
     * 加载热更新资源包
     */
    public boolean load(String installedPath) {
        // Null or empty means no usable downloaded package. On the path branch, exceptions from
        // doLoad reach the caller, while the default branch catches them.
        if (installedPath == null || installedPath.equals("")) {
            return loadDefault();
        } else {
            loadDefault = false;
            return doLoad(installedPath);
        }
    }

    /**
     * 加载宿主apk中assets里的默认的热更新资源包
     */
    public boolean loadDefault() {
        // The flag is set before copying, so isLoadDefault reports true even when the copy or the
        // load fails.
        loadDefault = true;
        File curr = AssetUtils.copyAndFetch(activity, NAME_ASSETS_DEFAULT_BIN, NAME_ASSETS_DEFAULT_APK, MD5_DEFAULT);

        if (curr != null && curr.exists()) {
            try {
                return doLoad(curr.getAbsolutePath());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 校验hook class
     */
    public boolean check() {
        boolean exist = false;
        if (noxClassLoader != null) {
            Object obj = noxClassLoader.getClassObject(pluginDescripter.getCheckClass());
            if (obj == null) {
                NoxLog.d("loading", "class not load ok");
            } else {
                exist = true;
            }
        }
        return exist;
    }

    /**
     * 实际的资源包加载方式
     * *********************
     * @param installedPath 代为资源apk文件的路径
     * @return SDK的检测校验结果
     */
    private boolean doLoad(String installedPath) {
        // The installed path is set before the descriptor is handed to the factory. The class
        // loader is read back only after ensurePluginInited, so check tests the result of this
        // load, not an earlier one.
        pluginDescripter.setInstalledPath(installedPath);
        NoxPluginLoaderFactory.recoverState();
        NoxPluginLoaderFactory.initLoader(pluginDescripter, application, getParentLoader());
        NoxPluginLoaderFactory.ensurePluginInited(pluginDescripter);

        noxClassLoader = pluginDescripter.getPluginClassLoader();
        return check();
    }

    /**
     * 是否加载默认资源包
     * **************************
     * @return true 加载默认； false 加载的是服务器下载的资源包
     */
    public boolean isLoadDefault() {
        return loadDefault;
    }
}
