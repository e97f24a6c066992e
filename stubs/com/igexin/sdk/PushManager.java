// Stand-in for Getui's PushManager: no push service here; a receipt is taken when it names its task and message.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
	private static final PushManager instance = new PushManager();

	public static PushManager getInstance() {
		return instance;
	}

	public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
		return taskId != null && messageId != null;
	}
}
