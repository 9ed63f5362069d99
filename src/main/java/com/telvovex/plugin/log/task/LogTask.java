/*
 * Sends one KSLogEntity, serialised to JSON, to the API_LOADER_LOG endpoint through BaseTask.
 * Response handling is BaseTask's default. The result conversion ignores the server response and
 * returns an empty NoxResultModel, so callbacks receive no server data.
 */
package com.telvovex.plugin.log.task;

import com.telvovex.plugin.common.NoxResultModel;
import com.telvovex.plugin.common.context.NoxPluginContext;
import com.telvovex.plugin.common.task.BaseTask;
import com.telvovex.plugin.common.task.entry.TaskParamEntry;
import com.telvovex.plugin.common.task.entry.TaskResultEntry;
import com.telvovex.plugin.entity.KSLogEntity;
import com.telvovex.plugin.setting.NoxServerApis;
import com.telvovex.plugin.utils.JSONUtils;

public class LogTask extends BaseTask<KSLogEntity, KSLogEntity> {
	
	public LogTask(NoxPluginContext context) {
		super(context, NoxServerApis.KServer.API_LOADER_LOG);
	}

	@Override
	protected String makeRequestParams(TaskParamEntry params) {
		return JSONUtils.objectToJson(params.getModel());
	}

	@Override
	protected TaskResultEntry makeResponseParams(int httpStatus,
			String result) {
		return super.makeResponseParams(httpStatus, result);
	}

	@Override
	protected NoxResultModel<KSLogEntity> taskResultToNoxResult(
			TaskResultEntry result) {
		return new NoxResultModel<KSLogEntity>();
	}

}
