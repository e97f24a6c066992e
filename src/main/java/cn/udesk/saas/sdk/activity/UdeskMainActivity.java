/*
 * Hosts one fragment, named by the launching intent, in a container looked up by resource name,
 * and frames it with a navigation bar whose back text and title come from intent extras. The
 * fragment must extend UdeskMainFragment or startup throws. Back presses and left or right bar
 * taps go to the hosted fragment first, and the left button falls back to normal back navigation
 * when the fragment does not consume it. Public setters let the hosted fragment update the bar's
 * title, right label and agent state.
 */
package cn.udesk.saas.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

@SuppressLint("NewApi")
public class UdeskMainActivity extends UdeskBaseActivity implements View.OnClickListener
{
	private int fragmentContainerId;
	private TextView naviLeftText, naviTitleText, naviRightText, agentStateText;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The container id is kept in a field because back and bar-click handling look the hosted
		// fragment up by it later.
		fragmentContainerId = resIdLoader.getResIdID("udesk_base_fragment");
		setContentView(resIdLoader.getResLayoutID("udesk_activity_base"));
		final Intent intent = getIntent();
		String fragmentName = intent.getStringExtra("tag_fragment_name");
		// On recreation the FragmentManager restores the earlier fragment itself, so adding it
		// again would stack a duplicate; a missing fragment name adds nothing.
		if (savedInstanceState == null && !TextUtils.isEmpty(fragmentName))
		{
			Bundle bundle = null;
			if (getIntent() != null)
			{
				Bundle data = getIntent().getBundleExtra("tag_data");
				if (data != null)
				{
					// The arguments become a new Bundle built from the extras rather than the
					// intent's own extras object.
					bundle = new Bundle(data);
				}
			}
			Fragment f = android.app.Fragment.instantiate(this, fragmentName, bundle);
			if (f instanceof UdeskMainFragment)
			{
				// commitAllowingStateLoss lets the transaction commit without throwing even if the
				// activity's state was already saved.
				getFragmentManager().beginTransaction().replace(fragmentContainerId, f).commitAllowingStateLoss();
			}
			else
			{
				throw new RuntimeException(" your Fragment must be a subclass of " + UdeskMainFragment.class.getName());
			}
		}
		initNaviBar(intent);
	}

	@Override
	protected boolean shouldLoadFragment()
	{
		// This activity installs its fragment itself in onCreate, so the override answers false.
		return false;
	}

	private void initNaviBar(Intent intent)
	{
		View naviBarLayout = findViewById(resIdLoader.getResIdID("udesk_navi_bar"));
		naviLeftText = (TextView) naviBarLayout.findViewById(resIdLoader.getResIdID("udesk_navi_left"));
		naviLeftText.setOnClickListener(this);
		CharSequence backtxt = intent.getCharSequenceExtra("tag_navi_back_text");
		if (!TextUtils.isEmpty(backtxt))
		{
			naviLeftText.setText(backtxt);
		}
		naviRightText = (TextView) naviBarLayout.findViewById(resIdLoader.getResIdID("udesk_navi_right"));
		naviRightText.setOnClickListener(this);
		naviTitleText = (TextView) naviBarLayout.findViewById(resIdLoader.getResIdID("udesk_navi_title"));
		CharSequence title = intent.getCharSequenceExtra("tag_navi_center_title");
		if (!TextUtils.isEmpty(title))
		{
			naviTitleText.setText(title);
		}
		agentStateText = (TextView) naviBarLayout.findViewById(resIdLoader.getResIdID("udesk_agent_state"));
	}

	@Override
	public void onBackPressed()
	{
		Fragment f = getFragmentManager().findFragmentById(fragmentContainerId);
		// The hosted fragment is cast to UdeskBaseFragment; a true result means it consumed the
		// press, so default back navigation is skipped.
		if (f == null || !((UdeskBaseFragment) f).onBackPressed())
		{
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == resIdLoader.getResIdID("udesk_navi_left"))
		{
			handleLeftClick();
		}
		else if (v.getId() == resIdLoader.getResIdID("udesk_navi_right"))
		{
			handleRightClick();
		}
	}

	private void handleRightClick()
	{
		Fragment f = getFragmentManager().findFragmentById(fragmentContainerId);
		if (f == null || !(f instanceof UdeskMainFragment) || !((UdeskMainFragment) f).onRightClicked())
		{
			// TODO default action on right button clicked.
		}
	}

	private void handleLeftClick()
	{
		Fragment f = getFragmentManager().findFragmentById(fragmentContainerId);
		if (f == null || !(f instanceof UdeskMainFragment) || !((UdeskMainFragment) f).onLeftClicked())
		{
			// The fallback routes through onBackPressed, so the fragment is asked once more
			// through its own back handling before the activity finishes.
			onBackPressed();
		}
	}

	public void setNaviTitle(CharSequence title)
	{
		naviTitleText.setText(title);
	}

	public void setNaviRight(CharSequence title, Drawable drawable)
	{
		naviRightText.setText(title);
		// TODO set right drawable here.
	}

	public void setAgentState(CharSequence title)
	{
		if (agentStateText != null)
		{
			// The agent state label is made visible on the first call that sets text.
			agentStateText.setVisibility(View.VISIBLE);
			agentStateText.setText(title);
		}
	}

}
