/*
 * Keeps hot-update version bookkeeping in SharedPreferences in two layers. The
 * LoaderUpgradeVersionList file holds the set of known versions plus the using, to-use and used
 * version numbers. Each LoaderUpgrade_<version> file holds that download's id, URL, MD5, version
 * code, status, finished flag and file path. saveDownloadId records a download and makes it the
 * to-use version; saveFinishedDownload marks it finished and promotes it to using via
 * applyNewVersion. readLegalVersionFile validates the using record at load time, and
 * rollbackVersion swaps using and used after a failed load.
 */
package com.telvovex.plugin.host;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvovex.plugin.common.NoxStatus;
import com.telvovex.plugin.common.callback.IAspectCallback;
import com.telvovex.plugin.entity.KSLoaderEntity;
import com.telvovex.plugin.log.LogAgent;
import com.telvovex.plugin.setting.SystemAttributes;
import com.telvovex.plugin.utils.MD5Tools;
import com.telvovex.plugin.utils.NoxLog;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

/**
 * *******************************************************
 * 档案名称：NoxLoaderStorageAgent.java
 * 机能描述：热更新的已下载版本列表缓存记录
 */
public class NoxLoaderStorageAgent {

    /**
     * NAME_UPGRADE_LOADER is the prefix for per-version files, completed as
     * LoaderUpgrade_<version> by the storage-name methods.
     */
    public static class NAMES {

        /**
         * 热更新SP文件命名
         */
        public static final String NAME_UPGRADE_LOADER = "LoaderUpgrade";

        /**
         * 热更新版本列表信息SP。
         * 保存当前正在使用的版本号、需要使用的版本号、用过的版本号
         */
        public static final String NAME_UPGRADE_VERSION_LIST = "LoaderUpgradeVersionList";

    }

    /**
     * 存储的key值命名
     */
    public static class FIELDS {
        /**
         * Stored as a string set; the other three keys hold ints in the same file.
         */
        public static final String FIELD_UPGRADE_LIST_VERSIONS = "versionList";

        public static final String FIELD_UPGRADE_LIST_USING = "versionUsing";

        public static final String FIELD_UPGRADE_LIST_TO_USE = "versionToUse";

        public static final String FIELD_UPGRADE_LIST_USED = "versionUsed";
    }

    private NoxLoaderContext noxLoaderContext;

    private Context context;

    public NoxLoaderStorageAgent(NoxLoaderContext noxLoaderContext) {
        this.noxLoaderContext = noxLoaderContext;
        context = this.noxLoaderContext.getContext();
    }

    /**
     * 获取下载版本的缓存列表
     * **************************
     * @return 已下载版本列表
     */
    public Set<String> getUpgradeVersionList() {
        SharedPreferences sPreferences = context.getSharedPreferences(NAMES.NAME_UPGRADE_VERSION_LIST, Context.MODE_PRIVATE);
        // Returns null, not an empty set, when no version has been recorded yet.
        return sPreferences.getStringSet(FIELDS.FIELD_UPGRADE_LIST_VERSIONS, null);
    }

    /**
     * 向缓存中添加下载的版本
     * **************************
     * @param newUpgradeVersion 例：320，加一个新值到sdk version list里
     */
    private void addUpgradeVersion(int newUpgradeVersion) {
        String upgradeVersion = String.valueOf(newUpgradeVersion);
        Set<String> versionSet = getUpgradeVersionList();
        // TreeSet orders the versions as strings, so "1000" sorts before "330".
        if (versionSet == null) {
            versionSet = new TreeSet<String>();
        } else {
            //SP返回的集合不能直接修改，复制后再保存
            versionSet = new TreeSet<String>(versionSet);
        }
        if (!versionSet.contains(upgradeVersion)) {
            versionSet.add(upgradeVersion);
        }
        setUpgradeVersionList(versionSet);
    }

    /**
     * 记录下载版本列表，保存到sdk version 列表中
     * **************************
     * @param versionSet #需要的下载版本号
     */
    public void setUpgradeVersionList(Set<String> versionSet) {
        SharedPreferences sPreferences = context.getSharedPreferences(NAMES.NAME_UPGRADE_VERSION_LIST, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPreferences.edit();
        editor.putStringSet(FIELDS.FIELD_UPGRADE_LIST_VERSIONS, versionSet);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following read in this process sees the new value.
        editor.apply();
    }

    //设置本地SP文件中正在使用的sdk版本号
    public void setUsingVersion(int version) {
        SharedPreferences sPreferences = context.getSharedPreferences(NAMES.NAME_UPGRADE_VERSION_LIST, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPreferences.edit();
        editor.putInt(FIELDS.FIELD_UPGRADE_LIST_USING, version);
        editor.apply();
    }

    //获取本地SP文件中正在使用的sdk版本号
    public int getUsingVersion() {
        SharedPreferences sPreferences = context.getSharedPreferences(NAMES.NAME_UPGRADE_VERSION_LIST, Context.MODE_PRIVATE);
        // Defaults to SystemAttributes.SDK_VERSION_CODE, so before any promotion the using storage
        // name is LoaderUpgrade_ followed by the built-in code.
        return sPreferences.getInt(FIELDS.FIELD_UPGRADE_LIST_USING, SystemAttributes.SDK_VERSION_CODE);
    }

    //设置本地将要使用的版本号
    public void setToUseVersion(int version) {
        SharedPreferences sPreferences = context.getSharedPreferences(NAMES.NAME_UPGRADE_VERSION_LIST, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPreferences.edit();
        editor.putInt(FIELDS.FIELD_UPGRADE_LIST_TO_USE, version);
        editor.apply();
        //-1等无效版本号不记入已下载版本列表
        if (version > 0) {
            addUpgradeVersion(version);
        }
    }

    //获取本地将要使用的版本号
    public int getToUseVersion() {
        SharedPreferences sPreferences = context.getSharedPreferences(NAMES.NAME_UPGRADE_VERSION_LIST, Context.MODE_PRIVATE);
        // 0 means no to-use version; getToUseStorageName() treats it, like the -1 written by
        // clearToUserStorage, as no record.
        return sPreferences.getInt(FIELDS.FIELD_UPGRADE_LIST_TO_USE, 0);
    }

    //获取用过的版本号
    public int getUsedVersion() {
        SharedPreferences sPreferences = context.getSharedPreferences(NAMES.NAME_UPGRADE_VERSION_LIST, Context.MODE_PRIVATE);
        // 0 until applyNewVersion or rollbackVersion writes it.
        return sPreferences.getInt(FIELDS.FIELD_UPGRADE_LIST_USED, 0);
    }

    //设置用过的版本号
    public void setUsedVersion(int version) {
        SharedPreferences sPreferences = context.getSharedPreferences(NAMES.NAME_UPGRADE_VERSION_LIST, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPreferences.edit();
        editor.putInt(FIELDS.FIELD_UPGRADE_LIST_USED, version);
        editor.apply();
    }

    //获取正在使用的缓存名称
    public String getUsingStorageName() {
        int version = getUsingVersion();
        NoxLog.d("loading", "using version:" + version);
        return NAMES.NAME_UPGRADE_LOADER + "_" + version;
    }

    //获取将要使用的缓存名称
    public String getToUseStorageName(int version) {
        return NAMES.NAME_UPGRADE_LOADER + "_" + version;
    }

    //获取将要缓存存储信息key值
    public String getToUseStorageName() throws Exception {
        int version = getToUseVersion();
        // Throws for 0 and -1, so this overload never returns a name for a version of 0 or below.
        // Every caller in this class catches it and falls back to doing nothing or returning a
        // default.
        if (version <= 0) {
            throw new Exception("No ToUse Version Record");
        }
        return NAMES.NAME_UPGRADE_LOADER + "_" + version;
    }

    /**
     * 清除下载版本任务的存储信息
     * **************************
     * @param callback 回调接口，传入被清除任务的下载id
     */
    public void clearUpgradeTask(IAspectCallback<Long, Void> callback) {
        try {
            SharedPreferences sPreferences = context.getSharedPreferences(getToUseStorageName(), Context.MODE_PRIVATE);
            // The id is read before the record is cleared so it can still be handed to the
            // callback; the to-use version number itself is left unchanged.
            long downloadId = sPreferences.getLong("downloadId", 0L);
            //保存信息为空
            SharedPreferences.Editor editor = sPreferences.edit();
            editor.clear();
            editor.apply();
            // Only a positive id reaches the callback; with no to-use version the exception path
            // skips the callback entirely.
            if (downloadId > 0) {
                callback.call(new Long[]{downloadId});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 本地SDK版本文件检查，包括匹配本地的版本号与下载的apk文件是否存在
     * **************************
     * @return 已经下载apk的版本文件
     */
    public String readLegalVersionFile() {
        // Opens the using version's record, so after rollbackVersion this reads the previous
        // version's file.
        SharedPreferences sPreferences = context.getSharedPreferences(getUsingStorageName(), Context.MODE_PRIVATE);
        //确保是下载完成的任务
        boolean finished = sPreferences.getBoolean("finished", false);
        String filePath = sPreferences.getString("filePath", null);
        int versionCode = sPreferences.getInt("versionCode", -1);
        //本地apk文件是否存在
        if (finished && filePath != null && !filePath.equals("")) {
            File file = new File(filePath);
            // A missing file clears the record through clearUsingStorage and returns null, so
            // loadSdk falls back to the bundled package.
            if (!file.exists()) {
                clearUsingStorage();
                return null;
            }
            //校验apk文件的md5与下载记录一致
            String md5 = sPreferences.getString("md5", "");
            String fileMd5 = MD5Tools.getFileMD5(file);
            // An empty stored MD5 or a null computed one counts as a mismatch; letter case is
            // ignored here.
            if (md5.equals("") || fileMd5 == null || !fileMd5.equalsIgnoreCase(md5)) {
                clearUsingStorage();
                return null;
            }
            // Only a download newer than the built-in SDK is used: with SDK_VERSION_CODE 320, a
            // record for 330 returns its path, while one for 320 or lower is cleared.
            if (versionCode > SystemAttributes.SDK_VERSION_CODE) {
                return filePath;
            } else {
                clearUsingStorage();
                return null;
            }
        }
        // Reached for an unfinished download or an empty path, including a using version with no
        // record at all.
        clearUsingStorage();
        return null;
    }

    //正在使用的版本无效时清除它的记录；将要使用的是另一个版本时，那是等待中的下载，保留
    private void clearUsingStorage() {
        // On a fresh install, using defaults to the built-in code and to-use to 0, so they differ
        // and nothing is cleared.
        if (getToUseVersion() == getUsingVersion()) {
            clearToUserStorage();
        }
    }

    //清除将要使用版本号里的任务SDK数据
    public void clearToUserStorage() {
        // With no to-use version, getToUseStorageName() throws and the method does nothing.
        try {
            SharedPreferences sPreferences = context.getSharedPreferences(getToUseStorageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sPreferences.edit();
            editor.clear();
            editor.apply();
            // -1 marks no to-use version. setToUseVersion does not add it to the version list, and
            // later getToUseStorageName() calls throw until saveDownloadId records a new version.
            setToUseVersion(-1);
        } catch (Exception e) {

        }
    }

    /**
     * 比较已经下载的sdk文件安全性校验，比较MD5和版本号
     * **************************
     * @param md5 SDK包的MD5
     * @param versionCode SDK包的版本号
     * @return 传入的MD5版本号和与已经下载SDK文件的版本号是否一致
     */
    public boolean checkStorageVersionAndMd5(String md5, int versionCode) {
        // Looks up the record by the given version code, not the stored to-use version, and does
        // not check that the file still exists.
        SharedPreferences sPreferences = context.getSharedPreferences(getToUseStorageName(versionCode), Context.MODE_PRIVATE);
        //确保是下载完成的任务
        boolean finished = sPreferences.getBoolean("finished", false);
        String filePath = sPreferences.getString("filePath", null);
        //本地apk文件是否存在
        if (finished && filePath != null && !filePath.equals("")) {
            int versionCode_local = sPreferences.getInt("versionCode", 0);
            String md5_local = sPreferences.getString("md5", "");
            if (!md5_local.equals("")) {
                // Both must match exactly; the MD5 comparison is case-sensitive, and an empty
                // stored MD5 never matches.
                if (md5.equals(md5_local) && versionCode == versionCode_local) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 针对即将要下载的sdk版本查询本地的已下载版本列表历史记录，校验md5和版本号
     * ***********************
     * @param localFileMd5 已下载的热更新apk的md5
     * @param versionCode 本地版本号
     * @return 检测本地版本是否已下载，针对当前服务器指定版本（versionCode）
     */
    public int checkLoaderUpgradeTask(String localFileMd5, int versionCode) {
        //状态返回值常量定义
        final int STATUS_NONE = 2;
        final int STATUS_FINISHED = 0;
        // Every path but one leaves STATUS_NONE (2). STATUS_FINISHED (0) needs a positive download
        // id, a stored version code equal to the argument, an existing file, the finished flag,
        // and a computed file MD5 equal to localFileMd5 with matching case.
        int state = STATUS_NONE;

        SharedPreferences sPreferences = context.getSharedPreferences(getToUseStorageName(versionCode), Context.MODE_PRIVATE);
        long downloadId = sPreferences.getLong("downloadId", 0);
        //确保是下载完成的任务
        boolean finished = sPreferences.getBoolean("finished", false);
        int local_versionCode = sPreferences.getInt("versionCode", 0);
        String local_filePath = sPreferences.getString("filePath", null);

        if (downloadId > 0 && versionCode == local_versionCode) {
            if (local_filePath != null && !local_filePath.equals("")) {
                //本地apk文件是否存在
                File file = new File(local_filePath);
                if (!file.exists()) {
                    state = STATUS_NONE;
                } else {
                    String fileMd5 = MD5Tools.getFileMD5(new File(local_filePath));
                    //校验md5
                    if (finished && fileMd5 != null && fileMd5.equals(localFileMd5)) {
                        state = STATUS_FINISHED;
                    } else {
                        state = STATUS_NONE;
                    }
                }
            } else {
                state = STATUS_NONE;
            }
        } else {
            state = STATUS_NONE;
        }
        return state;
    }

    /**
     * 热更新服务器中返回需求的版本信息更新到本地缓存中
     * ***********************
     * @param loaderEntity 热更新服务器实体
     * @param downloadId 下载id
     */
    public void saveDownloadId(KSLoaderEntity loaderEntity, long downloadId) {
        // The record is keyed by the entity's version code, so saving the same version again
        // overwrites its download id and resets finished to false, while filePath is left as it
        // was. A positive version code is also added to the version list through setToUseVersion.
        int versionCode = loaderEntity.getVersionCode();

        SharedPreferences sPreferences = context.getSharedPreferences(getToUseStorageName(versionCode), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPreferences.edit();
        editor.putLong("downloadId", downloadId);
        editor.putString("upgradeUrl", loaderEntity.getApkUpgradeUrl());
        editor.putString("md5", loaderEntity.getApkFileMd5());
        editor.putInt("versionCode", loaderEntity.getVersionCode());
        editor.putInt("status", NoxStatus.STATUS_DOWNLOADING);
        editor.putBoolean("finished", false);
        editor.apply();
        //保存下载版本记录
        setToUseVersion(versionCode);
    }

    /**
     * 查询将要使用版本的下载任务id
     * **************************
     * @return 下载任务id，没有记录时为0
     */
    public long getDownloadId() {
        long downloadId = 0;
        try {
            SharedPreferences sPreferences = context.getSharedPreferences(getToUseStorageName(), Context.MODE_PRIVATE);
            downloadId = sPreferences.getLong("downloadId", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return downloadId;
    }

    /**
     * 保存已下载的热更新资源包文件
     * ***************************
     * @param filePath 已下载的热更新apk文件
     */
    public void saveFinishedDownload(String filePath) {
        try {
            // Writes into the to-use record, so saveDownloadId must have run first; otherwise the
            // name lookup throws and nothing is saved or promoted.
            SharedPreferences sPreferences = context.getSharedPreferences(getToUseStorageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sPreferences.edit();
            editor.putInt("status", NoxStatus.STATUS_DOWNLOAD_SUCCESS);
            editor.putString("filePath", filePath);
            editor.putBoolean("finished", true);
            editor.apply();
            // The version code is read back from the record just written; since apply updates
            // memory at once, this returns the value saved by saveDownloadId, and the built-in
            // code is used only if that record had none.
            int toUseVersion = sPreferences.getInt("versionCode", SystemAttributes.SDK_VERSION_CODE);
            NoxLog.d("loading", "download version code :" + toUseVersion);
            setToUseVersion(toUseVersion);
            //新版本启用
            applyNewVersion();
            // The download log is submitted only when every step above completed without throwing.
            LogAgent.getInstance(noxLoaderContext).submitLog(LogAgent.BCODE_LOADER_DOWNLOADED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * md5检查文件校验
     * ***************************
     * @param localFileMd5 已下载热更新资源包文件MD5值
     * @return 本地已下载的文件MD5与本地版本信息的MD5对比结果
     */
    public boolean checkLocalMd5(String localFileMd5) {
        try {
            boolean result = false;
            String toUseStorageName = getToUseStorageName();
            SharedPreferences sharedPreferences = context.getSharedPreferences(toUseStorageName, Context.MODE_PRIVATE);
            // An empty stored MD5 returns false, and a null argument throws inside the try and
            // also ends in false.
            String md5 = sharedPreferences.getString("md5", "");
            if (!md5.equals("")) {
                if (localFileMd5.equals(md5)) {
                    result = true;
                }
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //查询已下载热更新apk的路径
    public String getUsingFilePath() {
        // Returns the using record's path as stored, without the existence and MD5 checks done by
        // readLegalVersionFile.
        SharedPreferences sPreferences = context.getSharedPreferences(getUsingStorageName(), Context.MODE_PRIVATE);
        return sPreferences.getString("filePath", null);
    }

    /**
     * 应用新版本资源包，把本地保存的版本信息更新到正在使用中，并把之前的版本记录成使用过的版本
     */
    public void applyNewVersion() {
        // Example: using 320 and to-use 330 become used 320 and using 330. To-use stays 330, so
        // clearUsingStorage clears that record if it later fails validation.
        int toUseVersion = getToUseVersion();
        int usingVersion = getUsingVersion();
        setUsedVersion(usingVersion);
        setUsingVersion(toUseVersion);
    }

    /**
     * 回滚到版本资源包
     */
    public void rollbackVersion() {
        // Swaps using and used, so a second rollback undoes the first. With no used record yet,
        // using becomes 0 and the next read opens the LoaderUpgrade_0 record.
        int usingVersion = getUsingVersion();
        int usedVersion = getUsedVersion();
        setUsedVersion(usingVersion);
        setUsingVersion(usedVersion);
    }
}
