/*
 * Turns a typed request model into a signed JSON envelope, which HttpSyncTask sends on a
 * background thread. The reply is then parsed into a NoxResultModel whose data type is the
 * subclass's last generic argument. makeRequestParams builds the envelope from the shared context,
 * and makeResponseParams wraps the raw status and text. On the UI thread, onPostExecute maps those
 * to a result and picks the callback branch. Any caller of getThreadPool gets the one static
 * cached pool.
 */
package com.telvovex.plugin.common.task;

import com.telvovex.plugin.common.NoxResultModel;
import com.telvovex.plugin.common.NoxStatus;
import com.telvovex.plugin.common.callback.ICallback;
import com.telvovex.plugin.common.context.NoxPluginContext;
import com.telvovex.plugin.common.task.entry.TaskParamEntry;
import com.telvovex.plugin.common.task.entry.TaskResultEntry;
import com.telvovex.plugin.entity.KSBaseEntity;
import com.telvovex.plugin.entity.KSBodyEntity;
import com.telvovex.plugin.entity.KSDeviceEntity;
import com.telvovex.plugin.entity.KSResponseResult;
import com.telvovex.plugin.setting.SystemAttributes;
import com.telvovex.plugin.utils.JSONUtils;
import com.telvovex.plugin.utils.MD5Tools;
import com.telvovex.plugin.utils.NoxLog;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SDK HTTP请求处理类，封装后的接口请求使用此类
 * 
 * Task请求过程为: <br>
 * 1.registerCallback方法注册回调，<br>
 * 2.execute发送数据，<br>
 * 3.调用父类的doInBackground方法请求http接口<br>
 * 4.调用onPostExecute返回数据。
 * 
 */
public abstract class BaseTask<T extends KSBaseEntity, V extends KSBaseEntity>
		extends HttpSyncTask {

	
	private static ExecutorService exec =Executors.newCachedThreadPool();
	
	public static ExecutorService getThreadPool() {
		return exec;
	}


	NoxPluginContext noxContext;

	ICallback<V> callback;

	public BaseTask(NoxPluginContext context) {
		this(context, null);
	}

	public BaseTask(NoxPluginContext context, String url) {
		this(context, url, false);
	}

	public BaseTask(NoxPluginContext context, String url, boolean useHttps) {
		super(context.getContext(), url, useHttps);
		noxContext = context;
	}

	/** 注册回调 */
	public void registerCallback(ICallback<V> call) {
		callback = call;
	}

	@Override
	public String convertTaskFailure(Throwable err, String msg) {
		return "";
	}

	/** 处理Task返回数据切换到回调 */
	@Override
	protected void onPostExecute(TaskResultEntry res) {

		NoxResultModel<V> nRes = taskResultToNoxResult(res);

		if (getResultStatue(nRes)) {
			// A callback must be registered before the task finishes, since it is used here
			// without a null check.
			callback.success(nRes);
		} else {
			callback.failure(nRes);
		}
	}


	protected boolean getResultStatue(NoxResultModel<V> nRes) {
		// Success means the mapped status equals STATUS_OK (0). Transport errors, an unparsable
		// reply and any nonzero server errNum all go to failure.
		return nRes.getErrNum() == NoxStatus.STATUS_OK;
	}


	/**
	 * 将结果转成{@link KSResponseResult}通用返回数据
	 * 
	 * @param json
	 * @return {@link KSResponseResult}
	 */
	public KSResponseResult getResultObject(String json) {
		KSResponseResult result;
		try {
			result = JSONUtils.jsonToObject(json, KSResponseResult.class);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	@Override
	protected String makeRequestParams(TaskParamEntry param) {

		KSDeviceEntity device = noxContext.getDeviceInfo();
		KSBodyEntity bodyObj = new KSBodyEntity();
		// The envelope carries a copy of the app entity and the shared device record, and
		// signMethod is fixed at 1.
		bodyObj.setSignMethod(1);
		bodyObj.setApp(noxContext.copyAppInfo());
		bodyObj.setDevice(device);
		bodyObj.setVersion(SystemAttributes.SDK_VERSION);

		KSBaseEntity noxParam = null;
		// Without a param or its model, the envelope goes out with no content body.
		if (param != null && (noxParam = param.getModel()) != null) {
			String precontent = noxParam.toString();
			// The hash is taken over toString before the new sign is set, and characters 8 to 23
			// of the digest string, 16 in all, become the sign that is serialised.
			noxParam.setSign(MD5Tools.generateMD5(precontent).substring(8, 24));
			String content = JSONUtils.objectToJson(noxParam);
			NoxLog.d("bodyJson",content);
			bodyObj.setContentBody(content);
		}
		return JSONUtils.objectToJson(bodyObj);
	}

	@Override
	protected TaskResultEntry makeResponseParams(int httpStatus, String result) {

		return new TaskResultEntry(httpStatus, result);
	}

	/** 将Task的无类型结果转换成统一的返回数据 */
	protected NoxResultModel<V> taskResultToNoxResult(TaskResultEntry result) {

		NoxResultModel<V> pluginResult = new NoxResultModel<V>();

		// A transport status such as STATUS_REQUEST_TIMEOUT passes through unchanged, and the
		// reply is not parsed.
		if (result.getState() != NoxStatus.STATUS_OK) {
			pluginResult.setErrNum(result.getState());
		} else {
			Object resultObject = result.getResultObject(KSResponseResult.class);
			// Anything that is not a KSResponseResult, null included, is reported as
			// STATUS_SERVER_DOWN.
			if (!(resultObject instanceof KSResponseResult)) {
				pluginResult.setErrNum(NoxStatus.STATUS_SERVER_DOWN);
			} else {
				KSResponseResult resultEntity = (KSResponseResult) resultObject;
				String retData = resultEntity.getContentBody();

				// The content body goes to setRetData with V's class, and the server errNum passes
				// through toSDKStatus, which subclasses can override to remap codes.
				pluginResult.setRetData(retData, getType());
				pluginResult.setErrNum(toSDKStatus(resultEntity.getErrNum()));
				pluginResult.setMessage(resultEntity.getMessage());

			}
		}
		return pluginResult;
	}

	protected int toSDKStatus(int errNum) {
		return errNum;
	}



	@SuppressWarnings("unchecked")
	protected Class<V> getType() {
		// Reads the type arguments of the direct superclass: for X extends BaseTask<A, B> it
		// returns B. This requires the concrete class to extend BaseTask directly with type
		// arguments.
		Type type = getClass().getGenericSuperclass();
		Type[] trueType = ((ParameterizedType) type).getActualTypeArguments();
		return (Class<V>) trueType[trueType.length - 1];
	}

}
