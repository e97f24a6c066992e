/*
 * Wraps one shared WebView that drives a portal's web login and logout page by page and hands the
 * HTML of each loaded page to a WebLoginListener. Callers run doPreLogin, doLogin, doPreLogout and
 * doLogout, each of which posts a load to mHandler that sets stage to 1, 2, 3 or 4. When a page
 * finishes, a script sends its HTML back through the local_obj bridge, or below API 17 through a
 * prompt caught by MyWebChromeClient. showHtml then posts the listener call with the current stage
 * and URL. Cookies are accepted, and session cookies are dropped when the view is created.
 */
package com.pelsabex.android.sdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelsabex.android.sdk.i.WebLoginListener;
import com.pelsabex.android.sdk.login.AppConfig;
import com.pelsabex.android.sdk.network.Logger;

public class PelsaBexWebView extends WebView {
	
	/**
	 * One instance is shared by all callers; the first get call creates it and nothing replaces
	 * it.
	 */
	private static PelsaBexWebView sInstance;
	
	private InJavaScriptLocalObj localObj;
	
	/**
	 * Holds the step of the last posted load: 1 from doPreLogin, 2 doLogin, 3 doPreLogout, 4
	 * doLogout, and 0 before any of them. showHtml reads it to label each page.
	 */
	int stage = 0;
	
	/**
	 * Bound to the thread that builds the instance, so that thread needs a Looper; every load,
	 * stop and listener call below is posted here.
	 */
	Handler mHandler = new Handler();
	
	WebLoginListener listener;
	
	WebView webView;
	CookieManager cookieManager;
	
	/**
	 * The context and listener are used only when the instance is first created. Later calls get
	 * the existing view with its first listener, whatever they pass.
	 */
	public static PelsaBexWebView get(Context context, WebLoginListener listener) {
		if (sInstance == null) {
			sInstance = new PelsaBexWebView(context, listener);
		}
		
		return sInstance;
	}
	
	private PelsaBexWebView(Context context, WebLoginListener listener) {
		super(context);
		
		this.listener = listener;
		this.webView = this;
		
		CookieSyncManager.createInstance(context);  
		this.cookieManager = CookieManager.getInstance();  
		// Session cookies are removed once, at creation, while persistent cookies stay.
		cookieManager.removeSessionCookie();  
		cookieManager.setAcceptCookie(true);  
		
		init();
	}
	
	private void init() {
		WebSettings webSettings = webView.getSettings();    
        webSettings.setJavaScriptEnabled(true);    
        webSettings.setSavePassword(false);    
        webSettings.setSaveFormData(false);    
        webSettings.setDomStorageEnabled(true);    
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);    
        // Images are not fetched, and nothing is served from cache.
        webSettings.setBlockNetworkImage(true);
        webSettings.setUserAgentString(AppConfig.userAgent);
        
        webView.setWebChromeClient(new MyWebChromeClient(this));
        
        webView.setWebViewClient(new WebViewClient() 
        {
			@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Returning false lets redirects load inside this view, so they keep its cookies
                // and stage.
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) 
            {
                // A certificate error cancels the load, and the listener hears nothing through
                // this callback.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                if (listener != null) {
                	// Every load error is reported as -1, whatever errorCode was.
                	listener.onPageFailed(-1);
                }
            }
            
            //当开始载入时，该函数会回调
            @Override
            public void onPageStarted(WebView view, String url,
            		Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                Logger.trace("onPageStarted: " + url);
            }

            //当载入结束时，该函数会回调
            @Override
            @SuppressLint("NewApi")
			public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                Logger.trace("onPageFinished " + url);
               
                // Cookies are written out after each page: API 21 and up uses CookieManager.flush,
                // and older versions use CookieSyncManager.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {  
                    cookieManager.flush();
                } else {  
                    CookieSyncManager.getInstance().sync();  
                }  

                // After every page load, the page's HTML is pushed back through the "local_obj"
                // bridge, or below API 17 through a prompt of that name. The bridge is registered
                // below and must keep that name.
                webView.loadUrl(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? "javascript:window.local_obj.showHtml('<html>'+"
                                + "document.getElementsByTagName('html')[0].innerHTML+'</html>');"
                                : "javascript:void(prompt('local_obj','<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'));");
            }
        

        });
        
        localObj = new InJavaScriptLocalObj(this);
        // Below API 17 a page's script reaches every public method of a bridge, getClass() included,
        // so there no bridge is exposed (the platform's own ones removed too) and the HTML comes
        // back through MyWebChromeClient.onJsPrompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        	webView.addJavascriptInterface(localObj, "local_obj");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	webView.removeJavascriptInterface("searchBoxJavaBridge_");
        	webView.removeJavascriptInterface("accessibility");
        	webView.removeJavascriptInterface("accessibilityTraversal");
        }
	} 
	
	public void cancel() {
		// Posted so that stopLoading runs on the handler's thread; stage is left unchanged.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				webView.stopLoading();
			}
		});
	}
	
	public void doLogin(String script) {
		Logger.trace("doLogin");
		// stage is set in the posted load, on the handler's thread, so a showHtml for an earlier
		// page that is queued before it is still reported under the earlier stage.
		
		final String fScript = script;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				stage = 2;
				webView.loadUrl(fScript);
			}
		});
	}
	
	public void doLogout(String script) {
		Logger.trace("doLogout");
		
		final String fScript = script;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				stage = 4;
				webView.loadUrl(fScript);
			}
		});
	}
	
	public void doPreLogin(String url) {
		Logger.trace("doPreLogin: " + url);
		
		final String fUrl = url;
		
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				stage = 1;
				webView.stopLoading();
				webView.loadUrl(fUrl);
			}
		});
	}
	
	public void doPreLogout(String baseUrl, final String html) {
		Logger.trace("doPreLogout");
		
		final String fBaseUrl = baseUrl;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				stage = 3;
				webView.stopLoading();
				// The HTML is loaded with baseUrl as its origin, so relative links and cookies in
				// it resolve against that URL.
				webView.loadDataWithBaseURL(fBaseUrl, html, "text/html", "utf-8", null);
			}
		});
	}
	
	final class InJavaScriptLocalObj {
		final PelsaBexWebView owner;
		
		public InJavaScriptLocalObj(PelsaBexWebView owner) {
			this.owner = owner;
		}
		
		@JavascriptInterface
	    public final void showHtml(final String html) {  
            // Bridge calls arrive on a WebView background thread, so the listener call is posted
            // to mHandler, where reading stage and getUrl is allowed. stage is read when the post
            // runs, not when the HTML arrived.
            owner.mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (owner.listener != null) {
						owner.listener.onPageFinised(owner.stage, owner.webView.getUrl(), html);
					}
				}
			});
	    } 
	} 
	
	final class MyWebChromeClient extends WebChromeClient {
		
		final PelsaBexWebView owner;
		
		MyWebChromeClient(PelsaBexWebView owner) {
			this.owner = owner;
		}

	    /**
	     * Alerts are confirmed without showing anything, so page scripts never wait for a user.
	     * Confirm dialogs and before-unload prompts below are answered the same way, with confirm
	     * always meaning OK.
	     */
	    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
	        result.confirm();
	         
	        return true;
	    };
	     
	    public final boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            result.confirm();
             
            return true;
        };
	     
        public final boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            result.confirm();
             
            return true;
        };

        /** Below API 17 the page's HTML comes back here, as a prompt named after the bridge. */
        public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 || !"local_obj".equals(message)) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
            // The prompt's default value carries the HTML, which takes the same posted path as a
            // bridge call. Confirming the prompt lets the page script continue.
            owner.localObj.showHtml(defaultValue);
            result.confirm();

            return true;
        };
	}
}
