package com.zaltatro.ktv.android.request;

/**
 * description:错误类型
 *
 */
public enum ErrorType {
	/**协议异常*/
	protocol,  
	/**服务器异常*/	
	server,    
	/**客户端异常*/
	client,    
	/**离线异常*/
	offline,   
	/**缓存异常*/
	cache,

	/**网络异常*/
	network,

	/**文件大小超限*/
	fileSize
	}
