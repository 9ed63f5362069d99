/*
 * Builds event log records and sends them to a remote log endpoint. One shared instance reads the
 * MAC address, the LAN IP, a channel-appId-version tag and a flattened string of device properties
 * once, when it is built. Each submitLog call copies these into a new KSLogEntity, sets the
 * business code, optionally appends a message, and runs a LogTask on the BaseTask thread pool. A
 * callback is optional; without one the result is ignored.
 */
package com.telvovex.plugin.log;

import com.telvovex.plugin.common.NoxResultModel;
import com.telvovex.plugin.common.callback.ICallback;
import com.telvovex.plugin.common.context.NoxPluginContext;
import com.telvovex.plugin.common.task.BaseTask;
import com.telvovex.plugin.common.task.entry.TaskParamEntry;
import com.telvovex.plugin.entity.KSDeviceEntity;
import com.telvovex.plugin.entity.KSLogEntity;
import com.telvovex.plugin.log.task.LogTask;
import com.telvovex.plugin.setting.SystemAttributes;
import com.telvovex.plugin.utils.DeviceUtils;
import com.telvovex.plugin.utils.NetworkUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LogAgent {
	public static final String BCODE_LOADER_INIT="80";
	public static final String BCODE_LOADER_LOADED="81";
	public static final String BCODE_LOADER_DOWNLOADED="82";
	public static final String BCODE_LOADER_CRASH="83";
	public static final String BCODE_THIRD_USER_INFO="201";
	/**
	 * Joins the key=value pairs of the device summary, and joins extra message text onto that
	 * summary.
	 */
	private static final String MSG_SEPARATOR="###";
	private static final String MODULE="SDK-CLIENT";
	/**
	 * Keyed by the BCODE_ constants above and filled once by the static block below.
	 */
	private static Map<String,String> actionMap=new HashMap<String,String>(16);
	private static LogAgent logAgent=null;
	
	private String mac="-";
	private String lanip="-";
	private String uid="-";
	private String tfile="-";
	private String version="-";
	private String defaultStatus="1";
	private String action="3.2";
	private String baseMessage="-";
	private NoxPluginContext context;
	
	static{
		actionMap.put(BCODE_LOADER_INIT, "loader_init");
		actionMap.put(BCODE_LOADER_LOADED, "loader_loaded");
		actionMap.put(BCODE_LOADER_DOWNLOADED, "login_download");
		actionMap.put(BCODE_LOADER_CRASH, "crash");
		actionMap.put(BCODE_THIRD_USER_INFO, "third_user_info");
	}
	
	/**
	 * Creates the instance lazily on the first call. The context passed on any later call is
	 * ignored, so the first caller's context fixes the device data and tfile for the whole
	 * process.
	 */
	public static synchronized LogAgent getInstance(NoxPluginContext context){
		if(logAgent==null){
			logAgent=new LogAgent(context);
		}
		return logAgent;
	}
	
	public LogAgent(NoxPluginContext context){
		this.context=context;
		this.mac=DeviceUtils.getMacAddress(context.getContext());
		this.lanip=NetworkUtils.getHostIp();
		String channel=this.context.getAppEntity().getChannelNum();
		this.version=SystemAttributes.SDK_VERSION;
		// For example, channel "c1" and appId "a9" give "c1-a9-3.2".
		this.tfile=channel+"-"+this.context.getAppEntity().getAppId()+"-"+this.version;
		KSDeviceEntity device=this.context.getDeviceInfo();
		// Reflection may throw, for instance when a getter is missing; the summary then falls back
		// to "-" so construction still succeeds.
		try {
			baseMessage=implodeDevice(device);
		} catch (Exception e) {
			e.printStackTrace();
			baseMessage="-";
		}
	}
	
	/**
	 * Walks the declared fields; for each private non-static one it calls the public getter named
	 * get plus the capitalised field name. Fields model="M1" and os="9" give "model=M1###os=9".
	 * Order follows getDeclaredFields, which Java does not guarantee.
	 */
	private String implodeDevice(KSDeviceEntity device) throws Exception{
		StringBuilder builder=new StringBuilder();
		Field[] fields=device.getClass().getDeclaredFields();
		for(Field field:fields){
			int modifiers=field.getModifiers();
			if(Modifier.isPrivate(modifiers) && !Modifier.isStatic(modifiers)){
				String name=field.getName();
				String methodNameGet="get"+name.substring(0, 1).toUpperCase(Locale.getDefault())
						+name.substring(1);
				// Needs a public no-argument getter; a field with only an isX accessor throws
				// NoSuchMethodException, which aborts the whole summary.
				Method methodGet=device.getClass().getMethod(methodNameGet, (Class<?>[])null);
				// A null property becomes the text "null".
				String value=String.valueOf(methodGet.invoke(device, (Object[])null));
				builder.append(name).append("=").append(value).append(MSG_SEPARATOR);
			}
		}
		
		// Removes the trailing separator; with no matching fields the result is the empty string.
		if(builder.length()>0){
			builder.delete(builder.length()-MSG_SEPARATOR.length(), builder.length());
		}
		
		return builder.toString();
	}
	
	/**
	 * Builds a new entity on every call, so concurrent tasks never share one record.
	 */
	private KSLogEntity getPrepareEntity(){
		KSLogEntity entity=new KSLogEntity();
		entity.setModule(MODULE);
		entity.setLanip(this.lanip);
		entity.setMac(this.mac);
		entity.setUid(this.uid);
		entity.setTfile(this.tfile);
		entity.setVersion(this.version);
		entity.setStatus(this.defaultStatus);
		entity.setAction(this.action);
		entity.setMessage(this.baseMessage);
		return entity;
	}
	
	/**
	 * The overloads pass null for a missing message or callback.
	 */
	public void submitLog(String bcode){
		submitLog(bcode,null,null);
	}
	
	public void submitLog(String bcode,String message){
		submitLog(bcode,message,null);
	}
	
	public void submitLog(String bcode,ICallback<KSLogEntity> callback){
		submitLog(bcode,null,callback);
	}
	
	public void submitLog(String bcode,String message,ICallback<KSLogEntity> callback){
		KSLogEntity entity=getPrepareEntity();
		// The uid is always sent as "-", whatever the field holds.
		entity.setUid("-");
		entity.setBcode(bcode);
		
		// "model=M1###os=9" plus message "boot" gives "model=M1###os=9###boot". A null message
		// leaves the summary unchanged; an empty one adds a bare separator.
		if(message!=null)
			entity.setMessage(entity.getMessage()+MSG_SEPARATOR+message);
		
		// Registers a no-op callback so that LogTask always has one.
		if(callback==null){
			callback=new ICallback<KSLogEntity>() {

				@Override
				public void success(NoxResultModel<KSLogEntity> resultModel) {

				}

				@Override
				public void failure(NoxResultModel<KSLogEntity> resultModel) {
			
				}
			};
		}
			
		LogTask task=new LogTask(context);
		task.registerCallback(callback);
		TaskParamEntry<KSLogEntity> paramEntry=new TaskParamEntry<KSLogEntity>();
		paramEntry.setModel(entity);
		// Runs asynchronously and returns before the request finishes; the outcome is only
		// reported through the callback.
		task.executeOnExecutor(BaseTask.getThreadPool(), new TaskParamEntry<?>[]{paramEntry});
	}
}
