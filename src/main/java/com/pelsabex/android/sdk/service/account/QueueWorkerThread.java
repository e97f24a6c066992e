/*
 * Background loop started by the RequestQueue constructor that drains the queue through
 * RequestQueue.processPending every 3000 ms; an interrupt is printed and the loop keeps going.
 */
package com.pelsabex.android.sdk.service.account;

/** 
 * 内部处理线程，每3秒处理一次队列
 */
final class QueueWorkerThread extends Thread {
	private RequestQueue queue;

	QueueWorkerThread(RequestQueue queue) {
		super();
		this.queue = queue;
	}

	@Override
	public final void run() {
		while (true) {
			try {
				sleep(3000);
				RequestQueue.processPending(queue);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
