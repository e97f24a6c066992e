package cn.udesk.saas.sdk.activity;

/**
 * Base of the fragments UdeskMainActivity hosts; its navigation-bar clicks come here first.
 */
public class UdeskMainFragment extends UdeskBaseFragment {
	/**
	 * Return true to consume the left (back) click; by default the activity goes back.
	 */
	public boolean onLeftClicked() {
		// UdeskHelperFragment overrides this to close instead of going back.
		return false;
	}

	/**
	 * Return true to consume the right click.
	 */
	public boolean onRightClicked() {
		return false;
	}
}
