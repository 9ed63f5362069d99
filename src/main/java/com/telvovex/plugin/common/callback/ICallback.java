/*
 * Receives a request's typed result on either the success or failure path.
 */
package com.telvovex.plugin.common.callback;

import com.telvovex.plugin.common.NoxResultModel;

/** 处理请求结果回调 */
public interface ICallback<T> {

	public void success(NoxResultModel<T> res);

	public void failure(NoxResultModel<T> res);

}
