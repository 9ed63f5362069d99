/*
 * Manages a single crash log file, loading_crash.log, in the app's internal files directory. A
 * shared instance bound to the application context can append text to the file, return it, read it
 * whole into a string, or delete it. getLogFile and readLogFile return null when the file does not
 * exist.
 */
package com.telvovex.plugin.log.crash;

import android.content.Context;

import com.telvovex.plugin.utils.NoxLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class LogFileStorage {

	private static final String TAG = LogFileStorage.class.getName();
	
	private Context mContext;
	
	public static final String LOG_SUFFIX = ".log";
	
	public static final String LOG_NAME = "loading_crash";
	
	private static LogFileStorage sInstance;
	
	/**
	 * Keeps the application context so the shared instance does not hold a shorter-lived context.
	 */
	private LogFileStorage(Context context){
		mContext = context.getApplicationContext();
	}
	
	/**
	 * A null context returns null and creates nothing. After the first successful call, any
	 * context passed later is ignored.
	 */
	public synchronized static LogFileStorage getInstance(Context context){
		if(null == context){
			NoxLog.e(TAG, "Context is null");
			return null;
		}
		
		if(null == sInstance){
			sInstance = new LogFileStorage(context);
		}
		
		return sInstance;
	}
	
	/**
	 * Returns null when the file is absent, so callers must check for null.
	 */
	public File getLogFile(){
		File file = null;
		File baseDir = mContext.getFilesDir();
		File targetFile = new File(baseDir, LOG_NAME + LOG_SUFFIX);
		
		if(targetFile.exists()){
			file = targetFile;
		}
		
		return file;
	}
	
	public boolean deleteLogFile(){
		File baseDir = mContext.getFilesDir();
		File targetFile = new File(baseDir, LOG_NAME + LOG_SUFFIX);
		
		// Returns false if the file is missing or cannot be deleted.
		return targetFile.delete();
	}
	
	public boolean saveLogFile2Internal(String logString){
		boolean isSaved = false;
		
		try {
			File dir = mContext.getFilesDir();
			if(!dir.exists()){
				dir.mkdirs();
			}
			
			File target = new File(dir, LOG_NAME + LOG_SUFFIX);
			// Opens in append mode, so each call adds to the end; entries are only separated if
			// logString contains its own separators.
			FileOutputStream fos = new FileOutputStream(target, true);
			try {
				// Encodes with the platform default charset.
				fos.write(logString.getBytes());
			} finally {
				fos.close();
			}
			isSaved = true;
		} catch (Exception e) {
			e.printStackTrace();
			NoxLog.e(TAG, "saveLogFile2Internal failed!");
			isSaved = false;
		}
		
		return isSaved;
	}
	
	/**
	 * If reading fails partway, the bytes already read are still returned, possibly as an empty
	 * string. Decoding uses the default charset.
	 */
	public String readLogFile(){
		String logString = null;
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		File file = getLogFile();
		if(null != file){
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				byte[] buffer = new byte[8192];
				int len = -1;
				while((len = fis.read(buffer)) != -1){
					bos.write(buffer, 0, len);
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			} finally {
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
	
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			logString = bos.toString();
		}
		
		return logString;
	}

}
