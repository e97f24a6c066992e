// Stand-in for Getui's PushManager: no push service here; a receipt is taken when it names its task and message.
package com.igexin.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PushManager {
	private static final PushManager instance = new PushManager();

	/** The receipts taken, as taskId/messageId/actionId, that the push service would report. */
	public static final List<String> receipts = Collections.synchronizedList(new ArrayList<String>());

	public static PushManager getInstance() {
		return instance;
	}

	public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
		if (taskId == null || messageId == null)
			return false;
		receipts.add(taskId + "/" + messageId + "/" + actionId);
		return true;
	}
}
