/*
 * Runs one HTTP request on an AsyncTask worker thread. Subclasses build the request text and wrap
 * the raw reply, while doInBackground sends the text through NoxHttpClient.netWork and turns
 * exceptions into NoxStatus codes. The stored URL is passed to netWork as its target, so it needs
 * a "GET:" or "POST:" prefix.
 */
package com.telvovex.plugin.common.task;

import android.content.Context;
import android.os.AsyncTask;

import com.telvovex.plugin.common.NoxStatus;
import com.telvovex.plugin.common.net.NoxHttpClient;
import com.telvovex.plugin.common.task.entry.TaskParamEntry;
import com.telvovex.plugin.common.task.entry.TaskResultEntry;
import com.telvovex.plugin.utils.NoxLog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

/**
 * Nox请求父类，通常子类不直接使用，通过{@link BaseTask}使用
 * 
 */
public abstract class HttpSyncTask extends

AsyncTask<TaskParamEntry, Void, TaskResultEntry> {

	protected String mUrl;

	private Context context;

	protected boolean mUseHttps = false;

	public HttpSyncTask(Context context) {

		this(context, null);

	}

	public HttpSyncTask(Context context, String url) {

		this(context, url, false);

	}

	public HttpSyncTask(Context context, String url, boolean useHttps) {

		this.context = context;

		mUrl = url;

		mUseHttps = useHttps;

	}

	public void setUrl(String url) {

		mUrl = url;

	}

	public String getUrl() {

		return mUrl;

	}

	public void setUserHttps(boolean useHttps) {

		mUseHttps = useHttps;

	}

	public boolean isHttps() {

		return mUseHttps;

	}

	/**
	 * 网络请求，返回响应数据
	 */

	@Override
	protected TaskResultEntry doInBackground(TaskParamEntry... args) {
		// Only the first execute argument reaches makeRequestParams, so at least one argument,
		// even null, must be passed.
		long t1 = System.currentTimeMillis();

		// 子类生成请求参数
		String content = this.makeRequestParams(args[0]);
		String result = "";

		int state = NoxStatus.STATUS_OK;

		// 网络请求
		try {
			String url = getUrl();

			NoxLog.d("Task", url);

			NoxLog.d("Task", "Content:" + content);

			// On any exception, result stays "", so makeResponseParams receives the error state
			// with an empty body.
			result = NoxHttpClient.netWork(url, content);

		} catch (SocketTimeoutException e) {

			state = NoxStatus.STATUS_REQUEST_TIMEOUT;

		} catch (ConnectException e) {

			state = NoxStatus.STATUS_NETWORK_ERROR;

		} catch (Exception e) {

			// Any other failure, such as a malformed URL or an HTTP error status raised by the
			// stream, counts as a network error.
			state = NoxStatus.STATUS_NETWORK_ERROR;

		}
		if(result!=null){
			NoxLog.v("httpclient", result);
		}
		NoxLog.v("httpclient", "used time:" + (System.currentTimeMillis() - t1));

		// 生成响应数据
		return this.makeResponseParams(state, result);

	}

	public abstract String convertTaskFailure(Throwable err, String msg);

	protected abstract String makeRequestParams(TaskParamEntry args);

	protected abstract TaskResultEntry makeResponseParams(int state,
			String result);

}
