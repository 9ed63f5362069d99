package com.telvovex.plugin.entity;

/**
 * A hot-update version offered by the server: its version code, download address and file MD5.
 */
public class KSLoaderEntity {
	private int versionCode;
	private String apkUpgradeUrl;
	private String apkFileMd5;

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getApkUpgradeUrl() {
		return apkUpgradeUrl;
	}

	public String getApkFileMd5() {
		return apkFileMd5;
	}

	public void setApkFileMd5(String apkFileMd5) {
		this.apkFileMd5 = apkFileMd5;
	}
}
