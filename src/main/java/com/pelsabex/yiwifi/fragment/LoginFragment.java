/*
 * Signs the user in with a third-party account (WeChat or QQ) through ShareSDK, then sends the
 * platform user name and icon URL to the app server. A tap on a login button leads to
 * loginPlatform. The SDK then answers through the PlatformActionListener callbacks, which post
 * numbered messages through UIHandler to handleMessage, where toasts and the menu progress spinner
 * are updated. The host activity must implement OnLoginFinishListener, and onAttach enforces this.
 */
package com.pelsabex.yiwifi.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import com.pelsabex.yiwifi.R;
import com.pelsabex.yiwifi.activity.UserActivity;
import com.pelsabex.yiwifi.api.ApiClient;
import com.pelsabex.yiwifi.entity.CurrentUser;
import com.pelsabex.yiwifi.task.DownloadIconTask;
import com.pelsabex.yiwifi.util.Logger;
import com.pelsabex.yiwifi.util.StackTraceUtils;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

public class LoginFragment extends Fragment implements Handler.Callback, PlatformActionListener {
	Context context;
	MenuItem loginMenuItem;
	int sourceId;
	OnLoginFinishListener loginCompleteListener;
    private String userIconUrl;
	private ApiClient userService;
	private ImageButton wechatButton;
	private ImageButton qqButton;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the host does not implement the interface, attaching fails at once with a message
			// naming the host, rather than failing later.
			loginCompleteListener = (OnLoginFinishListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement onLoginCompleteListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);	
		context = getActivity();
		userService = new ApiClient(context);
		// The source id defaults to 0 when the launching intent carries no extra; only a value of
		// 1 makes onComplete download the user icon.
		sourceId = getActivity().getIntent().getIntExtra("com.pelsabex.yiwifi.extra_source_id", 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_login, container, false);
		wechatButton = (ImageButton) rootView.findViewById(R.id.wechat_login_button);
		qqButton = (ImageButton) rootView.findViewById(R.id.qq_login_button);
		wechatButton.setOnClickListener(new WechatLoginClickListener(this));
		qqButton.setOnClickListener(new QqLoginClickListener(this));
        return rootView;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.login, menu);
		loginMenuItem = menu.findItem(R.id.action_login);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			if (NavUtils.getParentActivityName(getActivity()) != null) {
				NavUtils.navigateUpFromSameTask(getActivity());
			}
			break;
		default:
			retVal = super.onOptionsItemSelected(item);
		}
		return retVal;
	}
	
	void loginPlatform(String platformName) {
		Platform platform = ShareSDK.getPlatform(platformName);
		platform.setPlatformActionListener(this);
		// The SSO setting must be chosen before showUser starts the authorisation.
		if (QQ.NAME.equals(platformName)) {
			platform.SSOSetting(false);
		} else {
			platform.SSOSetting(true);
		}
		// Passing null requests the authorised account's own profile. The answer arrives in the
		// callbacks below with the action ACTION_USER_INFOR.
		platform.showUser(null);	
	}
	
    @Override
	public void onCancel(Platform platform, int action) {
		// Cancellations of any other action are ignored.
		if (action == Platform.ACTION_USER_INFOR) {
			// auth cancelled
			UIHandler.sendEmptyMessage(3, this);
		}
	}
	
	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// get user info what ShareSDK retrieve 
		if (action == Platform.ACTION_USER_INFOR) {
			// auth complete
			UIHandler.sendEmptyMessage(5, this);
			String userId = null;
			String userName = null;
			// The platform name is stored on the shared CurrentUser before the server login is
			// sent.
			CurrentUser user = CurrentUser.getCurrentUser(context);
			user.setPlatform(platform.getName());
			if (platform.getName().equals(Wechat.NAME) || platform.getName().equals(QQ.NAME))
			{
				// For WeChat the icon URL comes from the SDK's stored profile, and for QQ it is
				// replaced by the figureurl_qq_2 entry of the response map. For any other
				// platform, userIconUrl keeps whatever value it held before.
				this.userIconUrl = platform.getDb().getUserIcon();
				if (platform.getName().equals(QQ.NAME)) {
					this.userIconUrl = res.get("figureurl_qq_2").toString();
				}
			}
			// The icon is downloaded only when sourceId is 1, and this task gets a null handler,
			// so no reply is routed back here.
			if (sourceId == 1) {
				DownloadIconTask iconTask = new DownloadIconTask(context, platform.getName(), null);
				iconTask.execute(this.userIconUrl);
			}
			userId = platform.getDb().getUserId();
			userName = platform.getDb().getUserName();
			
			// The userId is fetched but not passed on. The login sends only the platform, user name
			// and icon URL, and the server reply arrives on loginHandler.
			sendLogin(platform.getName(), userId, userName, userIconUrl);

		} 
		// The response map is logged for every action, not only for user-info results.
		Logger.debug("res: " + res);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			// The throwable travels in msg.obj so that handleMessage can tell a missing WeChat
			// client apart from other errors.
			Message msg = new Message();
			// auth error
			msg.what = 4;
			msg.arg1 = action;
			msg.obj = t;
			UIHandler.sendMessage(msg, this);	
			// After an auth error, both the SDK's stored account and the local CurrentUser are
			// cleared.
			removePlatformAccount(platform.getName());
		}
		// Errors are logged for every action, not only for user-info ones.
		Logger.error(StackTraceUtils.getStackTraceString(t));
		t.printStackTrace();
	}
	
	private void removePlatformAccount(String platformName) {
		Platform platform = ShareSDK.getPlatform(context, platformName);
		// removeAccount runs only when the SDK holds a valid session, but the local user record is
		// removed in every case.
		if (platform.isValid()) {
			platform.removeAccount();
		}
		CurrentUser user = CurrentUser.getCurrentUser(context);
		user.removeUser();
	}
	
	private void sendLogin(String platform, String userId, String userName, String iconUrl) {
        userService.thirdPartyLogin(loginHandler, platform, userName, iconUrl);
	}

    /**
     * Field initialisers run when the fragment is constructed, so this handler already exists when
     * sendLogin passes it to ApiClient.
     */
    Handler loginHandler = new LoginResultHandler(this);

	/**
	 * Message codes are 1 for login success, 2 for login failure (msg.obj fills the string), 3 for
	 * auth cancel, 4 for auth error and 5 for auth complete. Cancel and error hide the progress
	 * here, on the UI thread, as the SDK reports them on a thread of its own. Returning false lets
	 * the message continue to any other handling.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 1: {
				Toast.makeText(context, R.string.login_success, Toast.LENGTH_SHORT).show();
	        }break;
	        case 5: {
	        	System.out.println("--------MSG_AUTH_COMPLETE-------");
	        	// The spinner appears once auth succeeds. In this method it is cleared only by the
	        	// cancel and error cases, not by the login success or failure cases.
	        	setProgressVisible(true);
	        }break; 
	        case 2: {
	        	// The failure reason in msg.obj fills the placeholder of login_fail.
	        	String text = context.getString(R.string.login_fail, msg.obj);
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				System.out.println("---------------");
	        }break;
	        case 3: {
	        	Toast.makeText(context, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
	        	setProgressVisible(false);
	        	System.out.println("-------MSG_AUTH_CANCEL--------");
	        }break;
	        case 4: {
	        	// A missing WeChat client gets its own prompt asking the user to install the app,
	        	// rather than the generic auth error.
	        	if (msg.obj instanceof WechatClientNotExistException) {
					Toast.makeText(context, R.string.install_wechat, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, R.string.auth_error,Toast.LENGTH_SHORT).show();
				}
	        	setProgressVisible(false);
	        	System.out.println("-------MSG_AUTH_ERROR--------");
	        }break;
		}
		return false;
	}
	
	final void openUserActivity() {
    	// Nothing opens unless userService reports a logged-in state. The icon URL goes under the
    	// same extra key that UserFragment.onCreate reads.
    	if (userService.isLoggedIn()) {
    		Intent intent = new Intent(context, UserActivity.class);
    		intent.putExtra("com.pelsabex.yiwifi.extra_user_icon_url", userIconUrl);
    		startActivity(intent);
    	}
    }

	@SuppressLint("NewApi")
    public void setProgressVisible(boolean isVisible) {
        // loginMenuItem stays null until onCreateOptionsMenu has run, and action views need API 11
        // (Honeycomb) or later; if either condition fails, the call does nothing.
        if (loginMenuItem != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (isVisible) {
            	loginMenuItem.setActionView(R.layout.action_progressbar);
            	loginMenuItem.setVisible(true);
            } else {
            	// Here isVisible is false, so the item is set visible and only its progress action
            	// view is removed, which restores the normal menu item.
            	loginMenuItem.setVisible(!isVisible);
            	loginMenuItem.setActionView(null);
            }
        }
    }
}
