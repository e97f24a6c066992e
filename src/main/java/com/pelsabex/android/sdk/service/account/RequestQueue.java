package com.pelsabex.android.sdk.service.account;

import com.pelsabex.android.sdk.request.BaseRequest2;

import java.util.ArrayList;

/**
 * API请求的序列化队列
 * 
 */
public final class RequestQueue {
	private static RequestQueue instance = null;
	/**
	 * A plain list that is read and changed both from the worker thread and from callers, under
	 * the class lock.
	 */
	ArrayList pendingRequests = new ArrayList();

	/**
	 * 请求队列的私有构造方法，启动工作线程
	 */
	private RequestQueue() {
		QueueWorkerThread workerThread = new QueueWorkerThread(this);
		workerThread.start();
	}

	private static synchronized RequestQueue getInstance() {
		// Lazy creation under the class lock; the first call starts the worker thread.
		if (instance == null) {
			instance = new RequestQueue();
		}
		return instance;
	}

	/**
	 * 加入请求队列
	 * 
	 * @param request
	 */
	public static synchronized void enqueue(BaseRequest2 request) {
		getInstance().pendingRequests.add(request);
	}

	/**
	 * 依次取出并发送队列中的所有请求
	 * 
	 * @param queue
	 */
	static void processPending(RequestQueue queue) {
		while (queue.pendingRequests.size() > 0) {
			// Requests are handled FIFO; each one is removed before it is sent, so a request
			// re-queued during sending runs on a later pass. It is taken under the class lock and
			// sent outside it.
			BaseRequest2 currentReq;
			synchronized (RequestQueue.class) {
				if (queue.pendingRequests.size() == 0) {
					break;
				}
				currentReq = (BaseRequest2) queue.pendingRequests.get(0);
				queue.pendingRequests.remove(0);
			}
			WifiAccountService.sendRequest(currentReq.getApi(), currentReq);
		}
	}

	/**
	 * 移除所有指定类型的请求
	 * 
	 * @param requestClass
	 */
	public static synchronized void removePending(Class requestClass) {
		RequestQueue queue = getInstance();
		int size = queue.pendingRequests.size();
		ArrayList toBeRemoved = new ArrayList();

		for (int i = 0; i < size; i++) {
			BaseRequest2 req = (BaseRequest2) queue.pendingRequests.get(i);

			// Matches the exact class only; subclasses are kept.
			if (req.getClass().equals(requestClass)) {
				toBeRemoved.add(req);
			}
		}

		queue.pendingRequests.removeAll(toBeRemoved);
	}
}
