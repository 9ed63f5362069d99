/*
 * Resolves the app's distribution channel. getMergeChannel first reads the NOX_THIRD_CHANNEL
 * manifest meta-data value with "NOX" stripped out. If that value is missing or empty, it reads a
 * marker from the tail of the APK. DEFAULT_CHANNEL is returned whenever there is no meta-data
 * bundle, the package lookup fails, or no marker is found.
 */
package com.telvovex.plugin.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.RandomAccessFile;

public class AppUtils{
	private static final String DEFAULT_CHANNEL="020010000000000001";
	private static final String NOX_THIRD_CHANNEL_META_KEY="NOX_THIRD_CHANNEL";
	private static String getMetaChannelNum(Context ctx){
		String channel=null;
		try {
			ApplicationInfo appInfo=ctx.getPackageManager()
					.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			if(appInfo.metaData!=null){
			  channel=appInfo.metaData.getString(NOX_THIRD_CHANNEL_META_KEY);
			  // replaceAll removes every occurrence, not only the prefix, so "NOX12NOX3" becomes
			  // "123".
			  if(channel != null && !channel.equals("") && channel.startsWith("NOX")){
				  channel = channel.replaceAll("NOX", "");
	          }
			  NoxLog.d("channel:"+channel);
			  return channel;
			}else{
			  // When there is no meta-data bundle at all, the default is returned directly and the
			  // APK marker is never read.
			  return DEFAULT_CHANNEL;
			}
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return DEFAULT_CHANNEL;
	}
	
	public static String getMergeChannel(Context ctx) {
		String channel_third = getMetaChannelNum(ctx);
		NoxLog.d(channel_third);
		if (channel_third == null || channel_third.equals("")) {
			return getChannel(ctx);
		} else {
			return channel_third;
		}
	}
	
	// Reads the channel marker embedded in the last 100 bytes of the APK
	private static String getChannel(Context ctx){
		String startS="**NOX##";
		String endS="##XON**";
		try{ 
			String appFile = ctx.getApplicationContext().getPackageResourcePath();
			RandomAccessFile raf = null; 
			try{
				raf = new RandomAccessFile(appFile, "r");
				// A tail ending "**NOX##123##XON**" yields "123"; the bytes are decoded with the
				// default charset.
				raf.seek(raf.length() - 100); 
				byte[] buffer = new byte[100]; 
				raf.read(buffer); 
				String tmp = new String(buffer);
				int firstS=tmp.indexOf(startS);
				int firstE=tmp.indexOf(endS, firstS); 
				// If either marker is missing the default is returned. An exception is logged and
				// also ends with the default.
				if(firstS!=-1&&firstE!=-1){
					return tmp.substring(firstS + startS.length(),firstE);
				}else{
					return DEFAULT_CHANNEL;
				}
			}catch(Exception e){ 
				NoxLog.e("getchannel",e.toString()); 
			}finally{ 
				if(raf!=null){
					try{
						raf.close(); 
					}catch(Exception e){
						NoxLog.e("getchannel",e.toString()); 
					} 
				} 
			}
		}catch (Exception e) { 
			return DEFAULT_CHANNEL; 
		} 
		
		return DEFAULT_CHANNEL;
	}
}
