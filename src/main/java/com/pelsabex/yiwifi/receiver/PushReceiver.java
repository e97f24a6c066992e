/*
 * Handles push broadcasts by their integer "action" extra: payload messages are acknowledged
 * through PushManager and their text appended to a shared log, and client id messages are only
 * logged. Other actions are ignored.
 */
package com.pelsabex.yiwifi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.igexin.sdk.PushManager;

/** 
 * 继承 BroadcastReceiver, 用来接收 android 相关的 Intent. 
 *
 * 收到的透传消息保存在内存中
 */
public class PushReceiver extends BroadcastReceiver {

	/** 收到的透传数据保存在此 */
	public static StringBuilder payloadLog = new StringBuilder();

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();   
		Log.d("PushReceiver", "onReceive() action=" + bundle.getInt("action"));

		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");
			String taskid = bundle.getString("taskid"); 
			String messageid = bundle.getString("messageid"); 
			// Acknowledges by task and message id with feedback code 90001 before the payload is
			// checked, so messages without a payload are acknowledged too.
			boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
			
			//result 为 true 表示执行成功，为 false 表示执行失败 
			System.out.println("第三方回执接口调用" + (result ? "成功" : "失败")  ); 
			if (payload != null) {
				// Bytes are decoded with the platform default charset.
				String data = new String(payload);
				Log.d("PushReceiver", "receiver payload : " + data);
				// payloadLog is static, so it is shared by all receiver instances and keeps
				// growing for the life of the process, one payload per line.
				payloadLog.append(data+"\n");
			}
			break;
		case 10002:
			// 获取 ClientID(CID)
			String cid = bundle.getString("clientid");
			// The client id is only logged here, not stored.
			Log.d("PushReceiver", "Getui demo: " + cid);
			break;
		default:
			break;
		}
	}
}
