/*
 * Drives the signed-in user's account screen from ApiClient state and keeps it current as server
 * replies and sub-activity results arrive. onCreateView creates the ApiClient and preference store
 * and then fills every view, so refreshEntities, updatePoints and checkCheckin rely on it having
 * run first. Requests for VIP info, check-in, invite count and logout all reply to dataHandler.
 * The buy and coupon screens are started for a result, and onActivityResult then reloads the VIP
 * info. Logout clears the SDK session and the local user record, then calls the host's onFinish.
 */
package com.pelsabex.yiwifi.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.zensalin.DevInit;
import com.pelsabex.yiwifi.R;
import com.pelsabex.yiwifi.activity.BuyActivity;
import com.pelsabex.yiwifi.activity.CouponActivity;
import com.pelsabex.yiwifi.activity.InviteActivity;
import com.pelsabex.yiwifi.activity.VipActivity;
import com.pelsabex.yiwifi.adapter.UserAdapter;
import com.pelsabex.yiwifi.api.ApiClient;
import com.pelsabex.yiwifi.data.PreferenceStore;
import com.pelsabex.yiwifi.entity.CurrentUser;
import com.pelsabex.yiwifi.entity.UserEntity;
import com.pelsabex.yiwifi.task.DownloadIconTask;
import com.pelsabex.yiwifi.util.CacheUtils;
import com.pelsabex.yiwifi.util.DialogUtils;
import com.pelsabex.yiwifi.util.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Account page listing the VIP status, coupon, offer wall and invite rows, plus a daily check-in
 * button. The host activity must implement OnLogoutFinishListener.
 */
public class UserFragment extends ListFragment {
	Context context;
	/**
	 * The row order is fixed by buildEntities: 0 mobile VIP, 1 PC VIP, 2 coupon, 3 offer wall, 4
	 * invite. updateInviteCount and refreshEntities fetch rows by these positions.
	 */
	private List<UserEntity> entities;
	UserAdapter adapter;
	private Button checkinButton;
	private ImageView avatarView;
	private ImageView badgeView;
	TextView nicknameView;
	private TextView pointsView;
	ApiClient userService;
	private PreferenceStore preferences;
	private String userIconUrl;
	private String platformName;
	
	OnLogoutFinishListener logoutListener;
	final int checkinMessageWhat = 4626;
	/**
	 * Given to the logout confirmation dialog in showLogoutDialog.
	 */
	private final Handler dialogHandler = new UserFragmentHandler(this);

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			logoutListener = (OnLogoutFinishListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement onLogoutClickedListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// This is null when the launching intent has no icon extra, and in that case loadUserIcon
		// starts no download.
		userIconUrl = getActivity().getIntent().getStringExtra("com.pelsabex.yiwifi.extra_user_icon_url");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user, container, false);
		Activity parent = getActivity();
		parent.setTitle(R.string.title_user);
		context = getActivity();
		preferences = new PreferenceStore(context);
		userService = new ApiClient(context);
		// platformName selects both the SDK platform and the cached icon file used by updateAvatar
		// and loadIconBitmap.
		this.platformName = userService.getPlatform();

        avatarView = (ImageView) view.findViewById(R.id.thumbnail);
        badgeView = (ImageView) view.findViewById(R.id.badge);
        nicknameView = (TextView) view.findViewById(R.id.nickname);
		pointsView = (TextView) view.findViewById(R.id.points);
        // The cached avatar is shown first, and loadUserIcon then starts a fresh download if an
        // icon URL was passed in.
        updateAvatar();
		loadUserIcon();
		
		checkinButton = (Button) view.findViewById(R.id.button_checkin);
		// This call must come after the button lookup, because it may disable the button.
		checkCheckin();
		checkinButton.setOnClickListener(new UserDelayClickListener(this));
		nicknameView.setOnClickListener(new UserIdClickListener(this));
		
		// The entities must exist before setupList wraps them in the adapter. The adapter in turn
		// must exist before any server reply that updates its rows.
		buildEntities();
		setupList();
	    updatePoints();
		fetchInviteCount();
		// The rows were built from the VIP state ApiClient already holds; this request asks the
		// server for the current state.
		userService.fetchVipInfo(dataHandler);
		return view;
	}
	
	final void updateInviteCount(int inviteCount) {
		// Position 4 is the invite row, added last in buildEntities. Its description is rebuilt
		// from the count and the list is then redrawn.
		UserEntity invite = adapter.getUser(4);
		if (invite != null) {
			invite.desc = "已邀请" + inviteCount + "个好友!";
			adapter.notifyDataSetChanged();
		}
	}

	final void checkCheckin() {
		// Both times are formatted as yyyyMMdd in the default locale and time zone, so the
		// comparison is by calendar day. For example, a check-in stored at 08:00 and a current
		// time of 22:00 on the same day give equal strings and disable the button, while any time
		// after the next midnight gives a different string.
		SimpleDateFormat fm = new SimpleDateFormat(
	            "yyyyMMdd", Locale.getDefault());
	    Date now = new Date();
	    Logger.debug("==Checkin===, now: " + now);
	    String todayDate = fm.format(now);
	    long checkinLong = preferences.getLong("pref_last_checkin_timestamp");
	    Logger.debug("==Checkin===, PREF_LAST_CHECKIN_TIMESTAMP: " + checkinLong);
	    // A stored value of zero or less is treated as never checked in, so the button stays
	    // enabled.
	    if (checkinLong > 0) {
	    	String checkinDate = fm.format(checkinLong);
	        if (checkinDate.equals(todayDate)) {
	        	disableCheckinButton();
	        }	
	    }
	}
	
	private void disableCheckinButton() {
		checkinButton.setText(getString(R.string.checkedin_today));
		checkinButton.setEnabled(false);
	}
	
	/**
	 * Builds the list entries shown on the user page.
	 */
	private void buildEntities() {
		entities = new ArrayList<UserEntity>();
		UserEntity mobile = new UserEntity();
		mobile.icon = getResources().getDrawable(R.drawable.ic_medals);
		if (userService.isMobileVipValid()) {
			mobile.title = getString(R.string.user_mobile_vip);
			// Bind states 0, 1, 2 and -1 each get a subtitle; any other value leaves subTitle
			// unset.
			switch (userService.getMobileVipBindState()) {
			case 0:
				mobile.subTitle = "尚未绑定";
				break;
			case 1:
				mobile.subTitle = "已绑定本机";
				break;
			case 2:
				mobile.subTitle = "已绑定其他终端";
				break;
			case -1:
				mobile.subTitle = "未知";
				break;
			}

			mobile.desc = String.format(getString(R.string.user_vip_expire_date), userService.getMobileVipExpireDate());
		} else {
			mobile.title = getString(R.string.user_order_mobile_vip);
			mobile.desc = String.format(getString(R.string.user_order_mobile_vip_desc_template), 
					getString(R.string.member_dollar_sign));
		}
		entities.add(mobile);

		UserEntity pc = new UserEntity();
		pc.icon = getResources().getDrawable(R.drawable.ic_medals);
		if (userService.isPcVipValid()) {
			pc.title = getString(R.string.user_pc_vip);
			pc.desc = String.format(getString(R.string.user_order_pc_vip_desc_template), userService.getPcVipExpireDate());
		} else {
			pc.title = getString(R.string.user_order_pc_vip);
			pc.desc = getString(R.string.user_order_pc_vip_desc);
		}
		entities.add(pc);

		UserEntity coupon = new UserEntity();
		coupon.icon = getResources().getDrawable(R.drawable.ic_floppy);
		coupon.title = getString(R.string.user_coupon);
		coupon.desc = getString(R.string.user_coupon_desc);
		entities.add(coupon);
		
		UserEntity offer = new UserEntity();
		offer.icon = getResources().getDrawable(R.drawable.ic_download);
		// The offer row's title is a template filled with the currency sign. onListItemClick
		// rebuilds the same string to recognise this row.
		offer.title = String.format(getString(R.string.user_open_offer_wall_template), getString(R.string.member_dollar_sign));
		offer.desc = String.format(getString(R.string.user_open_offer_wall_desc_template), getString(R.string.member_dollar_sign));
		entities.add(offer);

		UserEntity invite = new UserEntity();
		invite.icon = getResources().getDrawable(R.drawable.ic_checkin);
		invite.title = getString(R.string.user_invite_reward);
		invite.desc = String.format(getString(R.string.user_checkin_desc_template), getString(R.string.member_dollar_sign));
		entities.add(invite);
	}

	private void setupList() {
		adapter = new UserAdapter(context, entities);
		setListAdapter(adapter);
	}
	
    @Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Rows are matched by title rather than by position, because the VIP rows change title
		// with VIP state. Both mobile titles open the monthly purchase. The PC row opens the
		// yearly purchase when the user is not a PC VIP, and the VIP page when the user is.
		UserEntity entity = adapter.getUser(position);
		if (entity != null) {
		    if (context.getString(R.string.user_order_pc_vip).equals(entity.title)) {
                openYearlyBuy();
            } else if (context.getString(R.string.user_pc_vip).equals(entity.title)) {
                openVip();
            } else if (context.getString(R.string.user_order_mobile_vip).equals(entity.title)) {
                openMonthlyBuy();
            } else if (context.getString(R.string.user_mobile_vip).equals(entity.title)) {
                openMonthlyBuy();
            } else if (context.getString(R.string.user_coupon).equals(entity.title)) {
                openCoupon();
            } else if (String.format(context.getString(R.string.user_open_offer_wall_template), getString(R.string.member_dollar_sign)).equals(entity.title)) {
                openOffers();
            } else if (context.getString(R.string.user_invite_reward).equals(entity.title)) {
                openInvite();
            }
        }
	}

	private void openInvite() {
        Intent intent = new Intent(context, InviteActivity.class);
        startActivity(intent);
    }

    private void openVip() {
        Intent intent = new Intent(context, VipActivity.class);
        startActivity(intent);
    }

    private void openCoupon() {
        Intent intent = new Intent(context, CouponActivity.class);
        // Request code 2 identifies the coupon screen in onActivityResult.
        startActivityForResult(intent, 2);
	}
	
	private void openMonthlyBuy() {
        Intent intent = new Intent(context, BuyActivity.class);
        // vip_type is 1 for the monthly purchase and 2 for the yearly one; both purchases use
        // request code 1.
        intent.putExtra("vip_type", 1);
        startActivityForResult(intent, 1);
	}
	
	private void openYearlyBuy() {
        Intent intent = new Intent(context, BuyActivity.class);
        intent.putExtra("vip_type", 2);
        startActivityForResult(intent, 1);
	}
	
	private void openOffers() {
	    String userId = userService.getUserId();
        // The offer wall receives the server user id before it is shown.
        DevInit.setCurrentUserID(context, userId);
        DevInit.showOffers(getActivity());
	}
	
	Handler checkinHandler = new UserTickHandler(this);
	
	final void checkIn() {
    	sendCheckIn();
    }
	
	private void sendCheckIn() {
		userService.checkIn(dataHandler);
	}

	final void fetchInviteCount() {
		userService.queryBeInvited(dataHandler);
	}
	
	final void refreshEntities() {
		// Re-derives the badge and the two VIP rows from ApiClient's current VIP state, using the
		// same rules as buildEntities. This updates the rows in place without rebuilding the list.
		if (userService.isMobileVipValid() || userService.isPcVipValid()) {
			badgeView.setVisibility(View.VISIBLE);
		} else {
			badgeView.setVisibility(View.GONE);
		}
		
		UserEntity mobile = adapter.getUser(0);
		if (mobile != null) {
			if (userService.isMobileVipValid()) {
				mobile.title = getString(R.string.user_mobile_vip);
				switch (userService.getMobileVipBindState()) {
				case 0:
					mobile.subTitle = "尚未绑定";
					break;
				case 1:
					mobile.subTitle = "已绑定本机";
					break;
				case 2:
					mobile.subTitle = "绑定其他终端";
					break;
				case -1:
					mobile.subTitle = "未知";
					break;
				}
				mobile.desc = String.format(getString(R.string.user_vip_expire_date), userService.getMobileVipExpireDate());
			} else {
				mobile.title = getString(R.string.user_order_mobile_vip);
				mobile.desc = String.format(getString(R.string.user_order_mobile_vip_desc_template), 
						getString(R.string.member_dollar_sign));
			}
			adapter.notifyDataSetChanged();
		}
		
		UserEntity pc = adapter.getUser(1);
		if (pc != null) {
			if (userService.isPcVipValid()) {
				pc.title = getString(R.string.user_pc_vip);
				pc.desc = String.format(getString(R.string.user_order_pc_vip_desc_template), userService.getPcVipExpireDate());
			} else {
				pc.title = getString(R.string.user_order_pc_vip);
				pc.desc = getString(R.string.user_order_pc_vip_desc);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	    getListView().setOnItemLongClickListener(new UserItemLongClickListener(this));
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// Only a successful purchase reloads the VIP info and the points; any other result
			// changes nothing.
			if (resultCode == Activity.RESULT_OK) {
				userService.fetchVipInfo(dataHandler);
				updatePoints();
			}
			break;
		case 2:
			// A successful coupon result reloads the VIP info but leaves the points alone.
			if (resultCode == Activity.RESULT_OK) { 
				userService.fetchVipInfo(dataHandler);
			}
			break;
		}
	}
	
	final void logout() {
		// The server is told of the logout before local account data is cleared. The reply goes to
		// dataHandler.
		userService.logout(dataHandler);
		// clear auth info
		if ("Wechat".equals(platformName) || "QQ".equals(platformName)) {
			// For WeChat and QQ, the SDK's stored session is removed before the local user record
			// is cleared.
			Platform platform = ShareSDK.getPlatform(platformName);
			platform.removeAccount();
		}
		
		CurrentUser user = CurrentUser.getCurrentUser(context);
		user.removeUser();
		Toast.makeText(context,"登出成功",Toast.LENGTH_SHORT).show();
		// The host activity is notified through onFinish after logout.
		logoutListener.onFinish();
	}

	private void showLogoutDialog() {
		// Logout does not happen here; the dialog is only given dialogHandler.
		DialogUtils.showMessageDialog(getActivity(),
				getString(R.string.user_logout),
				getString(R.string.user_logout_dialog_text),
				dialogHandler);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.user, menu);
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
		case R.id.action_logout:
			showLogoutDialog();
			break;
		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}
		return retVal;
	}
	
	/**
	 * Created at construction, so it is ready before onCreateView passes it to ApiClient and to
	 * the icon download.
	 */
	Handler dataHandler = new UserHandler(this);

	Handler logoutHandler = new UserLogoutHandler(this);
	
	protected void updatePoints() {
		long remainScore = userService.getRemainScore();
		// The score is shown as plain decimal text.
		pointsView.setText(remainScore + "");
	}

	private void loadUserIcon() {
		if (userIconUrl != null) {
			// Unlike the download on the login screen, this task is given dataHandler as its
			// handler.
			DownloadIconTask iconTask = new DownloadIconTask(context, platformName, dataHandler);
			iconTask.execute(userIconUrl);
		}
	}
    
    private Bitmap loadIconBitmap() {
    	// Any platform other than WeChat or QQ falls back to the default file name. The method
    	// returns null when that cached file does not exist yet.
    	String iconName = "_default_icon.png";
    	if (platformName.equals(Wechat.NAME)) {
    		iconName = "_wechat_icon.png";
    	} else if (platformName.equals(QQ.NAME)) {
    		iconName = "_qq_icon.png";
    	}
    	File iconFile = new File(CacheUtils.getDir(context, "images"), iconName);
    	String iconPath = iconFile.getAbsolutePath();
    	Bitmap bitmap = null; 
		if (iconFile.exists()) {
			bitmap = BitmapFactory.decodeFile(iconPath);
		}
    	return bitmap;
    }
    
    final void updateAvatar() {
		Platform platform = ShareSDK.getPlatform(context, platformName);
		// Nothing changes when the SDK has no platform by this name. A missing bitmap or user name
		// leaves the current avatar or nickname as it is.
		if (platform != null) {
			Bitmap bitmap = loadIconBitmap();
			if (bitmap != null) {
				Resources res = context.getResources();
				BitmapDrawable drawable = new BitmapDrawable(res, bitmap);
				avatarView.setImageDrawable(drawable);
			}
			
			
			String userName = platform.getDb().getUserName();
			if (userName != null) {
				nicknameView.setText(userName);
			}
		}
	       
    }
    
    final void showToastMessage() {
    	Toast.makeText(context, getString(R.string.checkin_successful), Toast.LENGTH_SHORT).show();
    }

}
