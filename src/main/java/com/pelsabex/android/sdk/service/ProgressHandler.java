package com.pelsabex.android.sdk.service;

import android.os.Handler;
import android.os.Message;

/**
 * 上传结果Handler
 *
 */
final class ProgressHandler extends Handler {

	/**
	 * 服务
	 */
	private PelsaBexLogService service;

	/**
	 * 构造函数
	 * @param service 服务
	 */
	ProgressHandler(PelsaBexLogService service) {
		this.service = service;
	}

	/**
	 * The upload ends on either result, so the service stops.
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public final void handleMessage(Message msg) {
		// msg is never read: any message on this handler forwards 1280 to the service's
		// workerHandler.
		this.service.workerHandler.sendEmptyMessage(1280);
	}
}
