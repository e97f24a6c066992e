/*
 * Runs on the Looper given to it, so log zipping happens on that looper's thread. Code 512 zips
 * with a fresh ZipTask whose callback is the service; code 1280 stops the service.
 */
package com.pelsabex.android.sdk.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelsabex.android.sdk.portal.ZipTask;

/**
 * 事件Handler 
 *
 */
final class ZipWorkerHandler extends Handler {

	/**
	 * 服务
	 */
	private PelsaBexLogService service;

	/**
	 * 构造函数
	 * @param looper Looper
	 * @param service 服务
	 */
	public ZipWorkerHandler(PelsaBexLogService service, Looper looper) {

		super(looper);

		this.service = service;
	}

	/**
	 * 处理事件
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {

		case 512:
			service.zipTask = new ZipTask();
			service.zipTask.setCallback(this.service);
			// A nonzero result calls stopSelf(arg1), which stops the service only if arg1 is its
			// latest start id.
			if(PelsaBexLogService.zipLogFiles(service)!=0)
				service.stopSelf(msg.arg1);
			break;
		case 1280:
			service.stopSelf();
			break;
		}
	}
}
