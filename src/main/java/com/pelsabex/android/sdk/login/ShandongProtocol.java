/*
 * Logs a device into a Wi-Fi captive portal and out again by reading the portal's HTML forms and
 * posting them back with the user's credentials. login picks a flow: the "auto" argument runs the
 * bind flow; otherwise the plain flow runs, and if it does not return 0 the web flow follows. Each
 * flow fetches a random URL to reach the portal page, fills in the login form, posts it and walks
 * any confirmation forms. Each flow leaves its result code, reason text, logout URL and portal
 * host in fields that the getters read afterwards, and login maps the internal codes to
 * AppConstants messages.
 */
package com.pelsabex.android.sdk.login;

import com.pelsabex.android.sdk.config.AppConstants;
import com.pelsabex.android.sdk.model.WebForm;
import com.pelsabex.android.sdk.database.HttpUtils;
import com.pelsabex.android.sdk.portal.PortalHelper;
import com.pelsabex.android.sdk.i.WlanProtocol;
import com.pelsabex.android.sdk.network.AppState;
import com.pelsabex.android.sdk.network.Logger;
import com.pelsabex.android.sdk.network.NetworkChecker;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/*
 * login/logout the wlan captive portal
 */
public class ShandongProtocol implements WlanProtocol {
	
	/**
	 * Code from the last portal answer that was parsed; 0 means logged in. It starts at -1, and
	 * getOpcode exposes it as a string.
	 */
	private int opCode = -1;
	private String opReason = "";
	/**
	 * Set only when a flow finds a logout link or builds one from a form; read back through
	 * getLogoutUrl.
	 */
	private String logoutUrl = "";
	/**
	 * Host part of the login form's action URL; it is left unchanged when the action does not
	 * parse as a URL.
	 */
	private String wlanHost = "";
	
	/*
	 * login method for Plain Html page
	 */
	private int loginPlain(String account,String password) {
		// Returns -98 when the portal page or its form cannot be reached or parsed, and -100 for a
		// rooted phone with a non-https action. Otherwise it returns the numeric code parsed from
		// the comment in the result page.
		Logger.trace("client loging...");
		
		// Each attempt starts a fresh portal session, so cookies left by an earlier flow are not
		// sent.
		HttpUtils.clearCookies();
		
		String url = NetworkChecker.buildRandomUrl();
		
		Map<String,String> reqHeader = new HashMap<String,String>();
		reqHeader.put("User-Agent", AppConfig.clientUserAgent);
		// Redirects are followed so the map's "URL" entry is the final page address, against which
		// relative form actions are resolved.
		Map<String,String> rspMap = HttpUtils.getWithRedirects(url,reqHeader);
		
		// A blank status means no HTTP response came back at all.
		if(PortalHelper.isBlank(rspMap.get("status"))) {
			Logger.trace("client login: portal page http status is null.");
			return -98;
		}
		
		String portalPage = rspMap.get("html");
		WebForm loginForm = PortalHelper.findFormResolved(rspMap.get("URL"),portalPage,"loginform");
		if (loginForm == null) {
			Logger.trace("client login: portal page parse loginform result is null.");
			return -98;
		}
		
		// This portal's form takes the credentials in USER and PWD, unlike the username/password
		// fields used by the other two flows.
		loginForm.attributes.put("USER", account);
		loginForm.attributes.put("PWD", password);
		try {
			// The host is captured before posting, so getWlanHost has a value even when the login
			// itself fails.
			wlanHost = new URL(loginForm.action).getHost();
		} catch (MalformedURLException e) {
			Logger.trace("client login: action url is illegal");
		}
		
		/*
		 * a rooted phone may only log in over https
		 */
		boolean rooted = AppState.isRooted();
		Logger.trace("phone is rooted="+rooted);
		if(rooted && !loginForm.action.toLowerCase(Locale.getDefault()).startsWith("https")) {
			opCode = -100;
			return opCode;
		} 
		
		String form = PortalHelper.buildQueryString(loginForm.attributes,new boolean[]{true});
		rspMap = HttpUtils.postForMap(loginForm.action, form,reqHeader);
		
		int rc = -1;
		// A "Location" entry means the post answered with a redirect. Its target is fetched, and
		// fetched a second time if the first try gets no status.
		if(rspMap.containsKey("Location")) {
			String location = rspMap.get("Location");
			Logger.trace("client login: login result page status is 302, location=" + location);
			rspMap = HttpUtils.getForMap(location, reqHeader);
			if(PortalHelper.isBlank(rspMap.get("status"))) {
				rspMap = HttpUtils.getForMap(location, reqHeader);
			}
		} else {
			Logger.trace("client login: Location is null");
		}
		
		if(PortalHelper.isBlank(rspMap.get("status"))) {
			Logger.trace("client login: login return status is null.");
			rc = -98;
		} else {
			String retPage = rspMap.get("html");
			// The array holds the result code at index 0 and the reason text at index 1.
			String[] retArr = PortalHelper.parseCmcccsComment(retPage);
			if(retArr == null) {
				Logger.trace("client login: parse login result code is null");
				rc = -98;
			} else {
				// "[0-9]*" also matches an empty string, and then valueOf throws; too many digits
				// overflow int and throw as well. Both cases are logged and leave opCode
				// unchanged. Example: "0" gives 0, while "-1" fails the pattern because of the
				// minus sign and gives -2.
				if(retArr[0].matches("[0-9]*")) {
					try {
						opCode = Integer.valueOf(retArr[0]).intValue();
					} catch(NumberFormatException e) {
						Logger.logException(e);
					}
				} else {
					opCode = -2;
				}
				opReason = retArr[1];
				Logger.trace("opCode = " + opCode + ",opReason=" + opReason);
				if(opCode == 0) {
					// The success page's form becomes the logout request: PWD is dropped and
					// buildUrl puts the remaining fields into the query. logout later splits that
					// URL back into a path and a body.
					WebForm logoutForm = PortalHelper.findFormResolved(rspMap.get("URL"), retPage, "loginform");
					if(logoutForm != null) {
						logoutForm.attributes.remove("PWD");
						logoutUrl = logoutForm.buildUrl();
					}
					Logger.trace("logoutUrl:" + logoutUrl);
				}
				rc = opCode;
			}
		}
		
		return rc;
		
	}

	/*
	 * login method for auto login => auto bind
	 */
	
	private int loginBind(String account,String password) {
		// Bind flow that uses the web user agent. It returns -98 when the portal page, its form or
		// the first post fails, and -100 for a rooted phone without https. It returns -97 when the
		// confirm post fails, -96 when the portal shows its login form again, and -99 for a
		// mobilelogin.do or unknown form; otherwise it returns opCode.
		Logger.trace("bind loging...");
		
		HttpUtils.clearCookies();
		
		String url = NetworkChecker.buildRandomUrl();
		
		Map<String,String> reqHeader = new HashMap<String,String>();
		reqHeader.put("User-Agent", AppConfig.webUserAgent);
		Map<String,String> rspMap = HttpUtils.getWithRedirects(url,reqHeader);
		
		if(PortalHelper.isBlank(rspMap.get("status"))) {
			Logger.trace("Bind login -> get " +url+ " status is null");
			return -98;
		}
		
		String portalPage = rspMap.get("html");
		WebForm loginForm;
		loginForm = PortalHelper.findFormResolved(rspMap.get("URL"),portalPage,"loginForm");
		if (loginForm != null) {
			loginForm.attributes.put("username", account);
			loginForm.attributes.put("password", password);
		} else {
			return -98;
		}
		try {
			// A malformed action is ignored here, so wlanHost keeps its previous value.
			wlanHost = new URL(loginForm.action).getHost();
		} catch (MalformedURLException e) {

		}

		/*
		 * a rooted phone may only log in over https
		 */
		boolean rooted = AppState.isRooted();
		Logger.trace("phone is rooted="+rooted);
		if(rooted && !loginForm.action.toLowerCase(Locale.getDefault()).startsWith("https")) {
			return -100;
		} 

		String form = PortalHelper.buildQueryString(loginForm.attributes,new boolean[]{true});
		rspMap = HttpUtils.postForMap(loginForm.action,form,reqHeader);
		
		int rc = -1;
		String retStatus = rspMap.get("status");
		// Only an exact "200" counts; this post does not follow redirects.
		if(retStatus != null && "200".equals(retStatus)) {
			WebForm confirmForm = PortalHelper.findFormResolved(rspMap.get("URL"), rspMap.get("html"), "loginForm");

			if(confirmForm != null) {
				// The action of the form on the answer page decides the path: a savemac.do form is
				// submitted with its fields as they are.
				if(confirmForm.action.contains("savemac.do")) {
					Logger.trace("Web login method I");
					form = PortalHelper.buildQueryString(confirmForm.attributes,new boolean[]{true});
					rspMap = HttpUtils.postForMap(confirmForm.action,form,reqHeader);
					retStatus = rspMap.get("status");
					if(retStatus != null && "200".equals(retStatus)) {
						Logger.trace("Web login method I OK");
						try {
							// opCode becomes 0 only if no MalformedURLException is thrown while
							// looking for the LogoutServlet link.
							logoutUrl = PortalHelper.findCookieRemoveUrl(rspMap.get("URL"), rspMap.get("html"), "LogoutServlet");
							opCode = 0;
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
						Logger.trace("after parse logoutUrl, logoutUrl is: "+logoutUrl);
						// An empty logout URL together with a login form shown again means the
						// portal refused the login. The error text comes from the #showError
						// element, and login turns -96 into msgTimeout.
						if("".equals(logoutUrl)) {
							WebForm loginForm2 = PortalHelper.findFormResolved(rspMap.get("URL"), rspMap.get("html"), "loginForm");
							if(loginForm2 != null) {
								opCode = 1105;
								opReason = PortalHelper.extractElementText("#showError", rspMap.get("html"));
								rc = -96;
							} else {
								rc = opCode;
							}
						} else {
							rc = opCode;
						}
					} else {
						rc = -97;
						Logger.trace("Bind login -> post " +confirmForm.action+ " status is null");
					}
				} else if(confirmForm.action.contains("mobilelogin.do")) {
					// A mobilelogin.do form means the credentials were rejected; login maps -99 to
					// msgAuthenticate.
					opCode = 1105;
					opReason = PortalHelper.extractElementText("#showError", rspMap.get("html"));
					rc = -99;
				} else {
					opCode = 1106;
					rc = -99;
				}
			} else {
				// The answer page has no login form, so an autoForm, or failing that a selectForm,
				// is submitted instead.
				Logger.trace("Web login method II");
				WebForm autoForm  =  PortalHelper.findFormResolved(rspMap.get("URL"), rspMap.get("html"), "autoForm");
				if(autoForm == null)
					autoForm  =  PortalHelper.findFormResolved(rspMap.get("URL"), rspMap.get("html"), "selectForm");
				
				if(autoForm != null) {
					// The agree and back fields are removed so they are not posted with the form.
					autoForm.attributes.remove("agree");
					autoForm.attributes.remove("back");
					form = PortalHelper.buildQueryString(autoForm.attributes,new boolean[]{true});
					rspMap = HttpUtils.postForMap(autoForm.action,form,reqHeader);

					confirmForm = PortalHelper.findFormResolved(rspMap.get("URL"), rspMap.get("html"), "loginForm");
					if(confirmForm == null) {
						opCode = 1107;
						rc = -98;
					} else {
						confirmForm.attributes.remove("agree");
						confirmForm.attributes.remove("back");
						form = PortalHelper.buildQueryString(confirmForm.attributes,new boolean[]{true});
						rspMap = HttpUtils.postForMap(confirmForm.action,form,reqHeader);
						retStatus = rspMap.get("status");
						if(retStatus != null && "200".equals(retStatus)) {
							String ret = rspMap.get("html");
							// success page of the order
							if(ret.contains("订购成功")) {
								Logger.trace("Login method II OK");
								opCode = 0;
							}
							// If the success text is absent, rc takes whatever opCode already
							// holds.
							rc = opCode;
						} else {
							Logger.trace("Bind login -> post " +confirmForm.action+ " status is null");
							rc = -97;
						}
					}
				} else {
					rc = opCode;
				}
			}
		} else {
			rc = -98;
			Logger.trace("Bind login -> post " +loginForm.action+ " status is null");
		}
		
		return rc;
	}
	
	
	/*
	 * login method for the web login page
	 */
	
	private int loginWeb(String account,String password) {
		// Same shape as the bind flow, with three differences. The savemac.do form drops
		// agreeAuto/cancelAuto and takes its action from the page. In method II the status of the
		// autoForm post is checked, and the confirm form goes to a fixed https endpoint. A refusal
		// after that is recognised only when the login form shown again has a mobilelogin.do
		// action.
		Logger.trace("web loging...");
		
		HttpUtils.clearCookies();
		
		String url = NetworkChecker.buildRandomUrl();
		
		Map<String,String> reqHeader = new HashMap<String,String>();
		reqHeader.put("User-Agent", AppConfig.webUserAgent);
		Map<String,String> rspMap = HttpUtils.getWithRedirects(url,reqHeader);

		if(PortalHelper.isBlank(rspMap.get("status"))) {
			Logger.trace("Web login -> get " +url+ " status is null");
			return -98;
		}
		
		String portalPage = rspMap.get("html");
		WebForm loginForm;
		loginForm = PortalHelper.findFormResolved(rspMap.get("URL"),portalPage,"loginForm");
		if (loginForm != null) {
			loginForm.attributes.put("username", account);
			loginForm.attributes.put("password", password);
		} else {
			return -98;
		}
		try {
			wlanHost = new URL(loginForm.action).getHost();
		} catch (MalformedURLException e1) {
			Logger.logException(e1);
		}
		/*
		 * a rooted phone may only log in over https
		 */
		boolean rooted = AppState.isRooted();
		Logger.trace("phone is rooted=" + rooted);
		if(rooted && !loginForm.action.toLowerCase(Locale.getDefault()).startsWith("https")) {
			return -100;
		}
		
		String form = PortalHelper.buildQueryString(loginForm.attributes,new boolean[]{true});
		rspMap = HttpUtils.postForMap(loginForm.action,form,reqHeader);
		
		int rc = -1;
		
		String retStatus = rspMap.get("status");
		if(retStatus != null && "200".equals(retStatus)) {
			WebForm confirmForm = PortalHelper.findFormResolved(rspMap.get("URL"),rspMap.get("html"),"loginForm");
			if(confirmForm != null) {
				if(confirmForm.action.contains("savemac.do")) {
					confirmForm.attributes.remove("agreeAuto");
					confirmForm.attributes.remove("cancelAuto");
					// The action is replaced by one extracted from the page itself instead of the
					// form's resolved action.
					confirmForm.action = PortalHelper.extractActionUrl(rspMap.get("URL"), rspMap.get("html"));
					Logger.trace(confirmForm.toString());
					form = PortalHelper.buildQueryString(confirmForm.attributes,new boolean[]{true});
					rspMap = HttpUtils.postForMap(confirmForm.action,form,reqHeader);
					retStatus = rspMap.get("status");
					if(retStatus != null && "200".equals(retStatus)) {
						try {
							logoutUrl = PortalHelper.findCookieRemoveUrl(rspMap.get("URL"), rspMap.get("html"), "LogoutServlet");
							opCode = 0;
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
						Logger.trace("after parse logoutUrl, logoutUrl is: "+logoutUrl);
						if("".equals(logoutUrl)) {
							// Only whether the form exists matters here, so no base URL is needed
							// to resolve it.
							WebForm loginForm2 = PortalHelper.findFormByNameOrId(rspMap.get("html"), "loginForm");
							if(loginForm2 != null) {
								opCode = 1105;
								opReason = PortalHelper.extractElementText("#showError", rspMap.get("html"));
								rc = -96;
							} else {
								rc = opCode;
							}
						} else {
							rc = opCode;
						}
					} else {
						rc = -97;
						Logger.trace("Web login -> post " +confirmForm.action+ " status is null");
					}
				} else if(confirmForm.action.contains("mobilelogin.do")) {
					opCode = 1105;
					opReason = PortalHelper.extractElementText("#showError", rspMap.get("html"));
					rc = -99;
				} else {
					opCode = 1106;
					rc = -99;
				}
			} else {
				WebForm autoForm  =  PortalHelper.findFormResolved(rspMap.get("URL"), rspMap.get("html"), "autoForm");
				if(autoForm == null) {
					Logger.trace("Web login: autoForm is null");
					autoForm  =  PortalHelper.findFormResolved(rspMap.get("URL"), rspMap.get("html"), "selectForm");
				}
				if(autoForm != null) {
					Logger.trace("Web login: selectForm is not null, force auth");
					autoForm.attributes.remove("agree");
					autoForm.attributes.remove("back");
					form = PortalHelper.buildQueryString(autoForm.attributes,new boolean[]{true});
					rspMap = HttpUtils.postForMap(autoForm.action,form,reqHeader);
					retStatus = rspMap.get("status");
					if(retStatus != null && "200".equals(retStatus)) {
						confirmForm = PortalHelper.findFormResolved(rspMap.get("URL"), rspMap.get("html"), "loginForm");
						if(confirmForm == null) {
							Logger.trace("Web login: confirm loginForm is null");
							rc = -98;
						} else {
							// The fixed endpoint overrides whatever action the confirm form
							// carries.
							confirmForm.action = "https://cmcc.sd.chinamobile.com:8443/servlets/mobileCookielogin.do";
							confirmForm.attributes.remove("agree");
							confirmForm.attributes.remove("back");
							form = PortalHelper.buildQueryString(confirmForm.attributes,new boolean[]{true});
							rspMap = HttpUtils.postForMap(confirmForm.action,form,reqHeader);
							retStatus = rspMap.get("status");
							if(retStatus != null && "200".equals(retStatus)) {
								try {
									logoutUrl = PortalHelper.findCookieRemoveUrl(rspMap.get("URL"), rspMap.get("html"), "LogoutServlet");
									opCode = 0;
								} catch (MalformedURLException e) {
									e.printStackTrace();
								}
								Logger.trace("after parse logoutUrl, logoutUrl is: "+logoutUrl);
								if("".equals(logoutUrl)) {
									WebForm loginForm2 = PortalHelper.findFormResolved(rspMap.get("URL"), rspMap.get("html"), "loginForm");
									// Here a refusal is recognised only by a mobilelogin.do
									// action; any other form still returns opCode.
									if(loginForm2 != null && loginForm2.action.contains("mobilelogin.do")) {
										opCode = 1107;
										opReason = PortalHelper.extractElementText("#showError", rspMap.get("html"));
										rc = -96;
									} else {
										rc = opCode;
									}
								} else {
									rc = opCode;
								}
							} else {
								rc = -97;
								Logger.trace("Web login -> post " +confirmForm.action+ " status is null");
							}
						}
					} else {
						Logger.trace("Web login -> post " +autoForm.action+ " status is null");
						rc = -98;
					}
				} else {
					Logger.trace("Web login: selectForm is null");
					rc = -98;
				}
			}
		} else {
			rc = -98;
			Logger.trace("Web login -> post " +loginForm.action+ " status is null");
		}
		
		return rc;
	}

	/*
	 * wlan login 
	 */
	@Override
	public int login(String userName,String userPwd, String extra, String... args) {
		// rc keeps the last value a flow returned if an exception escapes, and -1 if no flow
		// returned at all.
		int rc = -1;
		try {
			// Only the first extra argument is looked at; an empty args array selects the
			// plain-then-web path.
			if(args.length > 0 && "auto".equals(args[0])) {
				rc = loginBind(userName,userPwd);
				if(rc == 0) {
					return AppConstants.msgDone;
				}
			} else {
				rc = loginPlain(userName,userPwd);
				if(rc == 0) {
					return AppConstants.msgDone;
				}
				// Reset so that a code or reason left by the plain flow is not reported for the
				// web flow.
				opCode = -1;
				opReason = "";
				rc = loginWeb(userName,userPwd);
				if(rc == 0) {
					return AppConstants.msgDone;
				}
			}
		} catch(Exception e) {
			Logger.logException(e);
		}
		
		// Mapping: -97 and -96 give timeout and -98 gives retry. Every other code, such as -99,
		// -100, -2 or a positive portal code, gives authenticate; for example, plain returning -98
		// and then web returning -100 yields msgAuthenticate.
		if(rc == -97 || rc == -96) 
			return AppConstants.msgTimeout;
		if (rc == -98)
			return AppConstants.msgRetry;
		return AppConstants.msgAuthenticate;
	}

	/*
	 * wlan logout
	 */
	
	@Override
	public boolean logout(String logoutUrl) {
		// Handles two URL shapes. A LogoutServlet URL is fetched with GET and succeeds on a body
		// of "[SUCCESS]". Any other URL is treated as the form URL built at login: it is split
		// into path and query and POSTed.
		Logger.trace("logoutUrl:"+logoutUrl);
		logoutUrl = PortalHelper.removeNonPrintable(logoutUrl);
		try {
			if(logoutUrl.contains("LogoutServlet")) {
				Map<String,String> reqHeader = new HashMap<String,String>();
				reqHeader.put("User-Agent", AppConfig.webUserAgent);
				Map<String,String> rspMap = HttpUtils.getForMap(logoutUrl, reqHeader);
				String ret = rspMap.get("html");//[SUCCESS]
				Logger.trace("LogoutServlet result:"+ret);
				// The body is trimmed first, so surrounding whitespace or newlines do not cause a
				// false result.
				if(!PortalHelper.isBlank(ret) && "[SUCCESS]".equals(ret.trim())) {
					return true;
				}
			} else {
				String path, query;
				URL lu = new URL(logoutUrl);
				query = lu.getQuery();
				path = logoutUrl.replace("?" + query, "");
	
				Map<String,String> reqHeader = new HashMap<String,String>();
				reqHeader.put("User-Agent", AppConfig.clientUserAgent);
			
				Map<String,String> rspMap = HttpUtils.postForMap(path, query, reqHeader);
			
				// At most one redirect is followed, and its target is stripped of non-printable
				// characters first.
				if("302".equals(rspMap.get("status"))) {
					String LogoutUrlLocation = rspMap.get("Location");
					LogoutUrlLocation =  PortalHelper.removeNonPrintable(LogoutUrlLocation);
					rspMap = HttpUtils.getForMap(LogoutUrlLocation, reqHeader);
				}
				
				String[] retArr = PortalHelper.parseCmcccsComment(rspMap.get("html"));
				// A missing array or an empty code means failure. A non-numeric code throws
				// NumberFormatException, which is caught below and also yields false.
				if(retArr == null || retArr[0].equals(""))
					return false;
				if(Integer.valueOf(retArr[0]) == 0)
					return true;
			}
		} catch (MalformedURLException e) {
			Logger.logException(e);
		} catch (NumberFormatException e) {
			Logger.logException(e);
		}
		
		return false;
	}

	
	/**
	 * This protocol supplies no extra information, so getExtraInfo always returns null.
	 */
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
		return opReason;
	}
	
	@Override
	public String getOpcode() {
		// Converts the int code to text; for example, the initial -1 becomes "-1".
		return (new StringBuilder()).append(opCode).toString();
	}
	
	@Override
	public String getWlanHost() {
		return wlanHost;
	}
	
}
