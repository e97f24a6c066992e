/*
 * Logs a device into a captive Wi-Fi portal and logs it out again. login clears cookies, then
 * tries tryStaticLogin (a frame/redirect page followed by a chain of staticlogin, formForce and
 * submitForm posts) and, if that does not return 0, tryFormLogin (a generic login form found by
 * findLoginForm). Both attempts write the shared fields wlanHost, opcode, opReason and logoutUrl,
 * which the getters expose, so the getters only carry results after login has run. logout takes
 * the URL from getLogoutUrl and picks one of two request sequences, depending on whether it
 * contains actiontype=LOGOUT.
 */
package com.pelsabex.android.sdk.login;

import com.pelsabex.android.sdk.config.AppConstants;
import com.pelsabex.android.sdk.database.HttpUtils;
import com.pelsabex.android.sdk.i.WlanProtocol;
import com.pelsabex.android.sdk.model.WebForm;
import com.pelsabex.android.sdk.network.AppState;
import com.pelsabex.android.sdk.network.Logger;
import com.pelsabex.android.sdk.portal.PortalHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PortalLoginProtocol implements WlanProtocol{
	/**
	 * Set only after a successful login; stays empty otherwise, and is later passed to logout.
	 */
	private String logoutUrl = "";
	/**
	 * Stays -1 until tryFormLogin parses a portal reply. It becomes -2 for a non-numeric portal
	 * code and -100 when a rooted device meets a non-HTTPS action.
	 */
	private int opcode = -1;
	private String opReason = "";
	/**
	 * Host of the last login form action, or empty if that action was not a valid URL.
	 */
	private String wlanHost = "";
	
	
	/**
	 * Returns msgDone when either attempt returns 0, and msgRetry only for -98. Every other result
	 * gives msgAuthenticate, including -100 and the -1 left behind when an exception escapes.
	 */
	@Override
	public int login(String username, String password, String challenge,
			String... params) {
		
		HttpUtils.clearCookies();
		int result = -1;
		
		try {
			// Any non-zero result, including -100 or -98, falls through to the form login. An
			// exception thrown here skips the form login entirely.
			result = tryStaticLogin(username, password,challenge);
			if (result == 0)
				return AppConstants.msgDone;
			
			result = tryFormLogin(username, password,challenge);
			if (result == 0)
				return AppConstants.msgDone;
			
			

		} catch (Exception e) {
			Logger.logException(e);
		}
		
		//-98表示页面解析失败，返回重试
		if(result == -98 ){
			return AppConstants.msgRetry;
		}else
		
		return AppConstants.msgAuthenticate;
	}
	/**
	 * Returns 0 only when the final page holds a formLogout form. Returns -98 when a page or form
	 * is missing, and -100 for the rooted-device refusal.
	 */
	private int tryStaticLogin(String username, String password, String challenge) {
		//先清除cookie
		HttpUtils.clearCookies();
		
		//请求头
		Map<String,String> httpHeader = new HashMap<String,String>();httpHeader.put("User-Agent", AppConfig.userAgentStatic);
		
		//第一次请求跳转的地址
		Map<String,String> redirectResult = HttpUtils.getForMap(challenge, httpHeader);
			// A blank status is taken as a failed request, so the request is made once more before
			// giving up.
			if(PortalHelper.isBlank(redirectResult.get("status"))){
				redirectResult = HttpUtils.getForMap(challenge, httpHeader); //retry again
			}
		
			String redirectHtml = "";
			if(PortalHelper.isBlank(redirectResult.get("status"))){
				return -98;
			}else{
				//查找下一层HTML代码
				redirectHtml = redirectResult.get("html");
				Logger.trace("redriectUrl page=" + redirectHtml);
				// Prefers a frame src. Otherwise it falls back to a redirect address found in the
				// page.
				String frameUrl = PortalHelper.findFrameSrc(redirectHtml);
				String pageUrl = "";
				if(!PortalHelper.isBlank(frameUrl)){
					pageUrl = frameUrl;
				}else{
					//找不到frame地址时查找页面中的跳转地址
					frameUrl = PortalHelper.extractRedirectUrl(redirectHtml);
					pageUrl = frameUrl;
				}
				Logger.trace("frameUrl=" + pageUrl);
				if(PortalHelper.isBlank(pageUrl)){
					return -98;
				}
				
				//获取staticLoginForm
				pageUrl= pageUrl.trim();
				Map<String,String> formPageResult = HttpUtils.getForMap(pageUrl, httpHeader);
				if(PortalHelper.isBlank(formPageResult.get("status"))){
					formPageResult =  HttpUtils.getForMap(pageUrl, httpHeader);
				}

				WebForm staticloginForm = PortalHelper.findFormByNameOrId(formPageResult.get("html"), "staticlogin");
				//如果不能获取staticloginForm表单，则该认证模式无法适用。
				if (staticloginForm == null) {
					return -98;
				}
				
				Logger.trace(staticloginForm.toString());
				
				//--------------------------------------------------------------------
				//初始化认证用参数
				//--------------------------------------------------------------------
				staticloginForm.action = PortalHelper.toAbsoluteUrl(staticloginForm.action, challenge);
				try {
					URL actionUrl = new URL(staticloginForm.action);
					this.wlanHost = actionUrl.getHost();
				} catch (MalformedURLException e) {
				}
				
				staticloginForm.attributes.put("userName", username);
				staticloginForm.attributes.put("userPwd", password);
				
				String newPostParams = PortalHelper.buildQueryString(staticloginForm.attributes, true);
				
				//已root的手机只允许https登陆
				boolean isRoot = AppState.isRooted();
				Logger.trace("phone is rooted=" + isRoot);
				if(isRoot && !staticloginForm.action.toLowerCase().startsWith("https")){
					this.opcode = -100;
				return -100;
				}
				
				//第一次提交登陆信息
				Map<String, String> modifyPost = HttpUtils.postForMap(staticloginForm.action,newPostParams,httpHeader);
	            Logger.trace("post1 URL=" + staticloginForm.action );
	            
	            //第2次登陆认证post
	            String location = modifyPost.get("Location");
	            if(!PortalHelper.isBlank(location)){
	            	modifyPost = HttpUtils.getForMap(location, httpHeader);
	            }
	            
	            String PostResult = modifyPost.get("html");
	            // formForce is optional: when it is absent, the submitForm search runs on the
	            // first post's reply instead.
	            WebForm forceForm = PortalHelper.findFormByNameOrId(PostResult, "formForce");
	            if(forceForm != null){
	            	Logger.debug("FormFace=" + forceForm.toString());
	            	forceForm.action = PortalHelper.toAbsoluteUrl(forceForm.action, challenge);
		            String forceParam = PortalHelper.buildQueryString(forceForm.attributes, true);
		            Logger.debug("formface param="+forceParam);
		            
		            
		            modifyPost = HttpUtils.postForMap(forceForm.action, forceParam,httpHeader,true);
		            if(PortalHelper.isBlank(modifyPost.get("status"))){
		            	modifyPost = HttpUtils.postForMap(forceForm.action, forceParam,httpHeader,true);
		            }    
		            
		            PortalHelper.logMap("CMCCEDUHAProtocol post2=", modifyPost);
		            PostResult = modifyPost.get("html");
	            }
	            //第三次登陆认证post
		            WebForm submitForm =  PortalHelper.findFormByNameOrId(PostResult, "submitForm");
		            if(submitForm ==null){
		            	return -98;
		            }else{
		            	Logger.trace(submitForm.toString());
		            	submitForm.action = PortalHelper.toAbsoluteUrl(submitForm.action, challenge);
		            	
		            	String submitParam = PortalHelper.buildQueryString(submitForm.attributes, true);
		            	
		            	Logger.trace("post2 URL=" + submitForm.action );
		            	
		            	modifyPost = HttpUtils.postForMap(submitForm.action, submitParam, httpHeader);
		            	
		            	 location = modifyPost.get("Location");
		 	            if(!PortalHelper.isBlank(location)){
		 	            	modifyPost = HttpUtils.getForMap(location, httpHeader);
		 	            }
		 	            
		 	            
		 	            PortalHelper.logMap("CMCCEDUHAProtocol post3=", modifyPost);
		 	           //post3 response
		            	WebForm logoutForm = PortalHelper.findFormById(
		            			modifyPost.get("html"), "formLogout");
		            	
		            	if (logoutForm != null) {
		            		Logger.trace("logoutForm = " + logoutForm.toString());
		            		//--------------------------------------------------------------------
		            		// 构造logoutUrl
		            		logoutForm.action = submitForm.action.replace("portalLoginRedirect",
		            				"portalLogout");
		            		this.logoutUrl = logoutForm.buildUrl();

		            		return 0;
		            	} else {
		            		return -98;
		            	}

		            }
		 	         

			}
			
	}
	
	
	/**
	 * 从portal的页面找到登陆的form表单，至多跟随20页
	 * @param htmlPage portal主页的html
	 * @return 登陆表单，找不到时为null
	 */
	private WebForm findLoginForm(String htmlPage) {
		// Walks at most 20 pages. It stops early on a blank page, and returns null when the 20
		// hops run out without reaching a login page.
		WebForm loginForm = null;
		for (int hops = 0; hops < 20 && ! PortalHelper.isBlank(htmlPage); hops++) {
			
			// 先检查一次是否是登陆表单界面的html文件
			if (PortalHelper.isLoginRequest(htmlPage)) {
				// 找到form
				loginForm = PortalHelper.findFormByNameOrId(htmlPage, "loginform");
				// Falls back to the first form on the page when none is named loginform.
				if (loginForm == null) {
					//如果根据名字查找不到form表单，则改为根据表单的下标0,这里只查找第一个form表单
					loginForm = PortalHelper.findFormByNameOrId(htmlPage, "");
				}

				break;
			}else
				
				//登陆认证之后的html页面
				if(PortalHelper.isLoginResponse(htmlPage)){
					
				// 找到form
				loginForm = PortalHelper.findFormByNameOrId(htmlPage, "loginform");
				if (loginForm == null) {
					//如果根据名字查找不到form表单，则改为根据表单的下标0,这里只查找第一个form表单
					loginForm = PortalHelper.findFormByNameOrId(htmlPage, "");
				}
				
				break;
			}
			// 获取第一层html页面下的form表单
			WebForm tempForm = PortalHelper.findFormByNameOrId(htmlPage, "");

			// 获取第二层html页面
			String redirectUrl = null;
			String refreshUrl = null;
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("User-Agent", AppConfig.userAgentRedirect);

			// 如果第一层下包含有form表单，则提交表单获取第二层html页面
			if (tempForm != null) {
				// redirectUrl only serves as a null check and for logging; the post itself goes to
				// tempForm.action.
				redirectUrl = tempForm.buildUrl();
				Logger.debug("CMCC redirectUrl= " + redirectUrl);
				String postParam = PortalHelper.buildQueryString(tempForm.attributes);

				if (redirectUrl != null) {
					htmlPage = HttpUtils.postHtml(tempForm.action, postParam,headers);
				} else {
					return null;
				}
			} else {
				// 第二层html页面，没有form表单则，查找<META http-equiv=refresh头的url地址
				refreshUrl = PortalHelper.extractMetaRefresh(htmlPage);
				Logger.debug("CMCC refreshUrl= " + refreshUrl);
				if (refreshUrl != null && !"".equals(refreshUrl)) {
					htmlPage = HttpUtils.getHtml(refreshUrl,headers);
				} else {
					return null;
				}
			}
		}

		return loginForm;
	}

	
	
    /**
     * 获取普通界面登录界面之后，进行form登录,返回登陆结果
     */
	private int tryFormLogin(String username, String password, String challenge) {
		
		//通过通过get请求登陆url地址，获取登陆服务信息。如info等字段
		 Map<String,String> portalHomePage = PortalHelper.fetchPage(challenge);
		 // Only status "200" counts as success here, stricter than the blank-status check used by
		 // the static path.
		 String status = portalHomePage.get("status");
		 if(!"200".equals(status)){
			 return -98;  //无法获取portal登陆主页面
		 }
		 
		 String homeHtml =  portalHomePage.get("html");
		 //找出登陆form表单，这里主要以名字形式进行form表单查找，这里也通过查找第一个form表单作为附加登陆表单。
		 WebForm loginForm = findLoginForm(homeHtml);
		 if(loginForm ==null){
			// This return value bypasses the -98 convention, so login treats it like any other
			// non-zero result.
			return AppConstants.msgRetry;
			
		 }
   				 		 	
        //--------------------------------------------------------------
         //填充form表单
         //--------------------------------------------------------------    
	     loginForm.attributes.put("USER", username);
	     // The USER, PWD, clienttype and actiontype fields are added or overwritten on top of
	     // whatever hidden fields the portal form already carried.
	     loginForm.attributes.put("PWD", password);
	     loginForm.attributes.put("clienttype", AppConfig.clientType);  //客户端类型
	     
	     //提交类型为登陆
		 loginForm.attributes.put("actiontype", "LOGIN");
		 
		//已root的手机只允许https登陆
		 boolean isRoot = AppState.isRooted();
		 Logger.trace("phone is rooted=" + isRoot);
		 if(isRoot && !loginForm.action.toLowerCase().startsWith("https")){
			 this.opcode = -100;
			 return -100;
		 }
		 
		 //--------------------------------------------------------------
         //获取登陆结果
         //--------------------------------------------------------------  
		  Map<String,String> httpHeader = new HashMap<String,String>();httpHeader.put("User-Agent", AppConfig.userAgentForm);
		  
		  try {
		   URL actionUrl = new URL(loginForm.action);   
		   this.wlanHost = actionUrl.getHost();
			} catch (MalformedURLException e) {   
			}
		 
			String LoginParam = PortalHelper.buildQueryString(loginForm.attributes);
			 Map<String,String> loginResult = HttpUtils.postForMap(loginForm.action,LoginParam ,httpHeader);
	         status = loginResult.get("status");
					if(!"200".equals(status)){
					// A non-200 reply is retried once, and whatever the second attempt returns is
					// used.
					loginResult = HttpUtils.postForMap(loginForm.action,LoginParam ,httpHeader);										
				}
					
			String resultHtml = loginResult.get("html");
			Logger.trace("login result:" + resultHtml);
			 //--------------------------------------------------------------
	         //解析登陆结果-解析opcode等
	         //--------------------------------------------------------------  
			if (PortalHelper.isBlank(resultHtml)) {
				return -98;
			}else{
				//获取opcode等信息
				String[] msg = PortalHelper.parseCmcccsComment(resultHtml);
				if(msg == null){
				
					return -98;
				}else{
				
					// A code such as "99999999999" matches the digit pattern but overflows int.
					// Integer.valueOf then throws, and the catch keeps the previous opcode.
					if(msg[0].matches("[0-9]+")){
                    	 try {
							this.opcode = Integer.valueOf(msg[0]);
						} catch (NumberFormatException e) {
						}
                     }else{
                    	 this.opcode = -2;
                     }
					 if(this.opcode!= 0)
						 this.opReason = msg[1];
					 else
						 this.opReason = msg[2];
						 
					 Logger.debug(this.opcode + "," + this.opReason);
						 //把 \"{\"acip\":\"x.x.x.x\",\"userip\":\"x.x.x.x\"}\" 改成 '{\"acip\":\"x.x.x.x\",\"userip\":\"x.x.x.x\"}' 进行格式化
						 if(this.opcode == 0){
							 
							 String REGEX = "[\"][{][\"]acip[\"]:[\"]\\d+\\.\\d+\\.\\d+\\.\\d+[\"],[\"]userip[\"]:[\"]\\d+\\.\\d+\\.\\d+\\.\\d+[\"][}][\"]";

							 Pattern p = Pattern.compile(REGEX, Pattern.CASE_INSENSITIVE);
							 Matcher m = p.matcher(resultHtml);

								if (m.find()) {
								    String group = m.group();
								    String newValue = "'" + group.substring(1, group.length()-1)+ "'";
								    Logger.trace("format newValue= " + newValue) ; 
								    resultHtml = resultHtml.replace(group, newValue);
								}
							 
				             // The result page's form becomes the logout request, falling back to
				             // the first form as findLoginForm does.
				             WebForm form = PortalHelper.findFormByNameOrId(resultHtml, "loginform");
				             if(form == null){
				            	 form = PortalHelper.findFormByNameOrId(resultHtml, "");
				             }
				             //移除不应该保存的密码
				           	 if (form != null) {

							// PWD is removed before building the URL, so the stored logout URL
							// does not carry the password.
							form.attributes.remove("PWD");
				           	 this.logoutUrl = form.buildUrl();
						 }
				           	 
				           	Logger.trace("logoutUrl:"+logoutUrl);
				           	 return this.opcode;
							
						}
				} 
		  }
       // Reached when the parsed code is non-zero; login then maps it to msgAuthenticate, or
       // msgRetry if it equals -98.
       return this.opcode;
	}

	
	@Override
	public String getExtraInfo() {
		return null;
	}


	@Override
	public String getLogoutUrl() {
		return logoutUrl;
	}


	@Override
	public String getOpReason() {
		return this.opReason;
	}


	@Override
	public String getOpcode() {
		// Concatenation turns the int into text, e.g. -1 becomes "-1".
		return this.opcode + "";
	}
	@Override
	public String getWlanHost() {
		return wlanHost;
		
	}
	
	
	@Override
	public boolean logout(String logoutUrl) {
		
		if(logoutUrl.contains("actiontype=LOGOUT")){
			try {
			URL url = new URL(logoutUrl);
			Logger.info("logoutUrl:"+logoutUrl);
			
			Map<String,String> httpHeader = new HashMap<String,String>();httpHeader.put("User-Agent", AppConfig.userAgentForm);
			String logoutHtml = HttpUtils.postHtml(logoutUrl.replace("?"+url.getQuery(), ""), url.getQuery(), httpHeader);
			
			Logger.debug("logoutByForm result:"+logoutHtml);
			if(!"".equals(logoutHtml)){
				String[] msg = PortalHelper.parseCmcccsComment(logoutHtml);
				if(msg == null){
					return false;
				}else{
					// Success requires the portal code to be exactly 0. An empty code passes
					// "[0-9]*", but Integer.valueOf then throws and the catch leads to false.
					if(!msg[0].matches("[0-9]*") || Integer.valueOf(msg[0]) != 0 ){
						return false;
					}
					return true;
			}
			}
		}catch (Exception ex) {

			Logger.logException(ex);
		}
			// Also reached when the reply body is empty.
			return false;
	}else{
		
		// Other logout URLs run a two-step form sequence after the cookies are cleared.
		HttpUtils.clearCookies();
		try {
			URL url = new URL(logoutUrl);
			Logger.info("logoutUrl:"+logoutUrl);
			
			Map<String,String> httpHeader = new HashMap<String,String>();httpHeader.put("User-Agent", AppConfig.userAgentRedirect);
			Map<String,String> redirectResult = HttpUtils.postForMap(logoutUrl.replace("?"+url.getQuery(), ""), url.getQuery(),httpHeader);
					String resultHtml = redirectResult.get("html");
			Logger.debug("logoutByForm result 1:"+resultHtml);
			WebForm submitForm =  PortalHelper.findFormByNameOrId(resultHtml, "submitForm");
			// Relative submitForm actions are resolved against the logout URL here, not the
			// challenge.
			submitForm.action = PortalHelper.toAbsoluteUrl(submitForm.action, logoutUrl);
			
			String submitParam = PortalHelper.buildQueryString(submitForm.attributes, true);
			redirectResult = HttpUtils.postForMap(submitForm.action, submitParam, httpHeader);
			String status = redirectResult.get("status");
			// A non-200 status triggers one retry. The final page is only logged and never
			// inspected.
			if(!"200".equals(status)){
					
				redirectResult =  HttpUtils.postForMap(submitForm.action, submitParam, httpHeader);										
			}
			resultHtml = redirectResult.get("html");
			Logger.debug("logoutByForm result 2:"+resultHtml);
			} catch (Exception ex) {
				
				Logger.logException(ex);
				return false;
			}
		
	}
		
		 // This branch reports success whenever no exception occurred, whatever the portal
		 // answered.
		 return true;
		
	}
	
	
		
}
