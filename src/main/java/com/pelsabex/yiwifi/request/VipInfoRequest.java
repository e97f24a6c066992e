/*
 * Fetches the user's membership records with the token header and caches each one as JSON under
 * one of two preference keys by type: 1 for mobile, 2 for PC.
 */
package com.pelsabex.yiwifi.request;

import android.content.Context;
import android.os.Handler;

import com.pelsabex.yiwifi.api.ApiClient;
import com.pelsabex.yiwifi.data.PreferenceStore;
import com.pelsabex.yiwifi.entity.CurrentUser;
import com.pelsabex.yiwifi.entity.Vip;
import com.pelsabex.yiwifi.pojo.VipInfoResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VipInfoRequest extends BaseRequest2 {

	public VipInfoRequest(Handler handler, HashMap<String, Object> args,
			Context context, ApiClient client) {
		super(handler, args, context, client);
	}

	@Override
	public String getUrl() {
		return "https://service.example/user/getVipInfo";
	}

	@Override
	public void handleResponse(JSONObject response) throws JSONException {
		VipInfoResponse result = new VipInfoResponse(response);
		PreferenceStore prefs = new PreferenceStore(context);

		switch (result.getCode()) {
		case 0:
			// 置空，重新更新
			prefs.putString("pref_mobile_vip_info", "");
			prefs.putString("pref_pc_vip_info", "");

			// Both keys are cleared before the loop, so a type absent from the reply keeps no
			// older record; with an empty list, both stay empty.
			List<Vip> vips = result.data.getVips();
			for (int i = 0; i < vips.size(); i++) {
				// If several records share a type, the last one wins; records of any other type
				// are skipped.
				if (vips.get(i).vipType == 1) {
					prefs.putString("pref_mobile_vip_info",
							vips.get(i).toJson());
				} else if (vips.get(i).vipType == 2) {
					prefs.putString("pref_pc_vip_info",
							vips.get(i).toJson());
				}
			}
			// Message 71 is sent after saving; codes 1001 and 1002 instead clear both keys and
			// send 72.
			sendEmpty(71);
			break;
		case 1001:
		case 1002:
			// 置空
			prefs.putString("pref_mobile_vip_info", "");
			prefs.putString("pref_pc_vip_info", "");
			sendEmpty(72);
			break;
		// Any other code leaves the cached records unchanged and sends no message.
		default:

			break;
		}
	}

	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("token", CurrentUser.getCurrentUser(context).getToken());
		return headers;
	}
}
