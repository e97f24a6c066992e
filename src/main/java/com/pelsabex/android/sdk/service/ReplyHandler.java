/*
 * On AppConstants.msgConnect, starts the asynchronous upload of the zipped log's metadata,
 * reporting progress to the service's progressHandler; other messages are ignored.
 */
package com.pelsabex.android.sdk.service;

import android.os.Handler;
import android.os.Message;

import com.pelsabex.android.sdk.config.AppConstants;

/**
 * 文件上传结果Handler
 *
 */
final class ReplyHandler extends Handler {

	/**
	 * 服务
	 */
	private PelsaBexLogService service;

	/**
	 * 构造函数
	 * @param service 服务
	 */
	ReplyHandler(PelsaBexLogService service) {
		this.service = service;
	}

	/**
	 * 处理事件
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public final void handleMessage(Message msg) {
		
		//开始发送请求
		if(msg.what == AppConstants.msgConnect) {
			// zipName and zipSize must already be set on the service when this message arrives.
			this.service.uploader.uploadFileMetaAsync(service.zipName, service.zipSize, service.progressHandler);
		}
	}	
}
