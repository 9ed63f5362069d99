package com.telvovex.plugin.common;

/**
 * Http、线程状态类
 * 
 */
public class NoxStatus {

	/** 程序正常结束 */
	public static final int STATUS_OK = 0;
	/** 程序异常 */
	public static final int STATUS_ERROR = 1;
	
	/** 网络异常 */
	public static final int STATUS_NETWORK_ERROR = 1001;

	/** 请求超时 */
	public static final int STATUS_REQUEST_TIMEOUT = 1002;
	/** 下载成功, 下载文件不存在 */
	public static final int STATUS_DOWNLOAD_SUCCESS = 0, STATUS_DOWNLOAD_NOT_EXIST = -3;
	/** 正在下载 */
	public static final int STATUS_DOWNLOADING = 1;
	/** 需要下载, 无需下载 */
	public static final int STATUS_DOWNLOAD_TO_DO = 2,STATUS_DOWNLOAD_NO_NEED = 3;
	
	/** 服务器下线中 */
	public static final int STATUS_SERVER_DOWN = 4;

	/** 服务校验错误 */
	public static final int STATUS_RETDATA_SIGNERROR = 5;

}
