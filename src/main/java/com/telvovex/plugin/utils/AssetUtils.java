/*
 * Copies a file from the app's "nox_data/" assets into the internal files directory. The copy is
 * returned only if CertificateUtils.check accepts it against the given MD5 string. Steps run in
 * order: make sure the files directory exists, delete any old target, read the whole asset into
 * memory, write it out, then verify it. Any failed step yields null.
 */
package com.telvovex.plugin.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetUtils {
	private static final String TAG=AssetUtils.class.getName();
	public static File copyAndFetch(Context ctx,String fromFileName,String fileName,String certificateMd5){
		return getAssetLib(ctx,fromFileName,fileName,certificateMd5);
	}
	
	/**
	 * A null file, meaning the copy failed, counts as a failed check.
	 */
	private static boolean checkFile(File file,String certificateMd5){
		if(file == null) {
			return false;
		}

		return CertificateUtils.check(file.getPath(), certificateMd5);
	}
	
	/**
	 * 读取asset下面的资源
	 */
	private static byte[] readAssetByte(Context context, String apkName) {
		// The whole asset is held in memory. A missing asset or a read error returns null.
		ByteArrayOutputStream bout = null;
		InputStream fi = null;
		try {
			fi = context.getAssets().open("nox_data/" + apkName,
					AssetManager.ACCESS_BUFFER);
			bout = new ByteArrayOutputStream();
			byte[] buff = new byte[4096];
			int rc = 0;
			while ((rc = fi.read(buff, 0, buff.length)) > 0)
				bout.write(buff, 0, rc);
			return bout.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fi != null) {
				try {
					fi.close();
				} catch (IOException e) {
				}
			}

			if (bout != null) {
				try {
					bout.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}
	
	private static File getAssetLib(Context context,String fromFileName,String targetFileName,String certificateMd5) {
		// Without a usable files directory nothing is copied.
		File tmpLibDir = context.getFilesDir();
		if (tmpLibDir == null) {
			return null;
		}

		if (!tmpLibDir.exists()) {
			boolean r = tmpLibDir.mkdir();
			if (!r) {
				return null;
			}
		}

		NoxLog.i(TAG, "validate exist libFile fail.We will re copy one.");

		// Recopies from assets on every call, replacing any existing target, and only then
		// verifies the copy.
		File libFile = copyPluginFromAsset(context,fromFileName,targetFileName);

		// 校验通过
		if (checkFile(libFile,certificateMd5)) {
			NoxLog.i(TAG, "validate libFile success.");
			return libFile;
		}
		return null;
	}
	
	private static File copyPluginFromAsset(Context context,String fromFileName,String targetFileName) {
		File resultFile = new File(context.getFilesDir(),targetFileName);
		// 保证目标目录的可写性
		if (!resultFile.getParentFile().canWrite()) {
			return null;
		}

		if (resultFile.exists()) {
			resultFile.delete();
		}

		// 直接拷贝一份发到对应目录下
		byte[] libBody = readAssetByte(context,fromFileName);
		if (libBody == null) {
			return null;
		}

		FileOutputStream out = null;
		try {
			// Write errors are only printed, and the possibly partial file is still returned; the
			// check in getAssetLib then decides whether it is used.
			out = new FileOutputStream(resultFile);
			out.write(libBody, 0, libBody.length);
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Throwable e) {
				}
			}
		}

		return resultFile;
	}

}
