/*
 * Base for the API requests. Each subclass supplies its endpoint URL and headers, and turns the
 * parsed JSON reply into a message for the handler given at construction. The handler, params,
 * context and client are stored for subclasses to use. The three send helpers post only when a
 * handler is present, so those sends are skipped for a request built with a null handler.
 */
package com.pelsabex.yiwifi.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelsabex.yiwifi.api.ApiClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest2 {

    private int retryCount = 0;
    
    protected Context context = null;
    
    protected ApiClient client = null;
    
    private Handler handler = null;
    
    private HashMap<String,Object> params = null;
    
    public BaseRequest2(Handler handler, HashMap<String,Object> params, Context context, ApiClient client) {
        this.handler = handler;
        this.params = params;
        this.context = context;
        this.client = client;
    }
    
    public abstract String getUrl();

    public abstract Map<String, String> getHeaders();
        
    /**
     * The default does nothing with the reply; each request here overrides it to map response
     * codes to handler messages.
     */
    public void handleResponse(JSONObject jsonObject) throws JSONException {}
    
    protected void sendEmpty(int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }
    
    protected void sendMessage(Message msg) {
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    protected void sendWithArgs(int what, int arg1, int arg2) {
        if (handler != null) {
            // Packs what, arg1 and arg2 into one message and posts it to this handler.
            handler.obtainMessage(what, arg1, arg2).sendToTarget();
        }
    }
    
	public Handler getHandler() {
		return handler;
	}
	
	public HashMap<String,Object> getParams() {
        return params;
    }

}
