/*
 * Shows the signed-in user's promo code and shares an invitation through the ShareSDK one-key
 * share panel. The code is read once in onCreate from CurrentUser and kept in promoCode. Both
 * onCreateView and shareInvite use it, so onCreate must run before either of them. The share panel
 * reports back to this fragment through the PlatformActionListener callbacks, and only a failure
 * gives the user feedback, as a short toast.
 */
package com.pelsabex.yiwifi.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.pelsabex.yiwifi.R;
import com.pelsabex.yiwifi.entity.CurrentUser;

import java.util.HashMap;

public class InviteFragment extends Fragment implements PlatformActionListener {
	private Context context;
	private String promoCode;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
		// invoked, so the share menu and the Up handling would not appear.
		setHasOptionsMenu(true);
		context = getActivity();
        promoCode = CurrentUser.getCurrentUser(context).getPromoCode(); 
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.share, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up navigation happens only when the manifest declares a parent activity; either way
			// the item counts as handled, because retVal stays true.
			if (NavUtils.getParentActivityName(getActivity()) != null) {
				NavUtils.navigateUpFromSameTask(getActivity());
			}
			break;
		default:
			retVal = super.onOptionsItemSelected(item);
		}
		return retVal;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_invite, container, false);
	    TextView promoCodeView = (TextView) rootView.findViewById(R.id.promo_code);
	    promoCodeView.setText(promoCode);
	    Button shareButton = (Button) rootView.findViewById(R.id.button_invite);
	    shareButton.setOnClickListener(new InviteClickListener(this));
        return rootView;
	}
	
	final void shareInvite() {
		// The invite URL is the fixed prefix followed by the promo code. The text fills the
		// template's placeholder with the code and then has that same URL appended, so the message
		// ends with the link.
		String inviteUrl = "http://share.example/invite/" + promoCode;
		String text = String.format(getString(R.string.share_invite_text_template), promoCode);
		text += inviteUrl;
		// The SDK is initialised before the panel is built, and this happens again on every share.
		ShareSDK.initSDK(context);  
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(getString(R.string.share_invite_title));
		oks.setText(text);
		oks.setTitleUrl(inviteUrl);
		oks.setSite(getString(R.string.share_site_name));
		// Results come back to this fragment through onCancel, onComplete and onError below.
		oks.setCallback(this);
		oks.show(context);
	}

	/**
	 * Cancel and completion are ignored; only an error is reported to the user.
	 */
	@Override
	public void onCancel(Platform platform, int action) { }

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> retVal) { }

	@Override
	public void onError(Platform platform, int action, Throwable retVal) { 
		Toast.makeText(context, getString(R.string.share_invite_error), Toast.LENGTH_SHORT).show();
	}

}
