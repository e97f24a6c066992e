package com.pelsabex.yiwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsabex.android.sdk.PelsaBex;
import com.pelsabex.android.sdk.SdkHost;
import com.pelsabex.yiwifi.adapter.UserAdapter;
import com.pelsabex.yiwifi.api.BaseApi;
import com.pelsabex.yiwifi.data.PreferenceStore;
import com.pelsabex.yiwifi.entity.CurrentUser;
import com.pelsabex.yiwifi.entity.UserEntity;
import com.pelsabex.yiwifi.util.WifiConnector;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppBackend;
import standin.Standins;

/**
 * What the app's job tests share: a fresh app process, the stand-ins up (the app's backend among
 * them), the host's part for the SDK, the state an earlier start left (a registered device, a
 * signed-in user), and a person's ways with screens and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SavedNetworks.class)
public abstract class AppJobs {
	Standins net;
	SdkHost host;
	PreferenceStore prefs;

	@Before
	public void startTheApp() throws Exception {
		// Runs before SdkHost, whose constructor resets the SDK's singletons.
		AppProcess.start();
		net = Standins.start();
		host = new SdkHost();
		prefs = new PreferenceStore(host.app);
	}

	@After
	public void endTheProcess() throws Exception {
		try {
			// Runs first, so that no call still under way answers into the next test.
			appCallsEnded();
			PelsaBex.destoryService(host.app);
			host.end();
		} finally {
			net.stop();
		}
	}

	/** Waits (bounded) for the app's calls under way to end, so that none answers into the next test. */
	void appCallsEnded() throws Exception {
		Field executor = BaseApi.class.getDeclaredField("executor");
		executor.setAccessible(true);
		final ThreadPoolExecutor calls = (ThreadPoolExecutor) executor.get(null);
		// Null when the app has made no calls yet.
		if (calls != null) {
			// If calls are still active after the bound, the assert fails the teardown; net.stop
			// still runs.
			await(() -> calls.getActiveCount() == 0);
		}
	}

	/** The device registered on an earlier start. */
	String registered() {
		// The device is registered at the backend by this device's MAC address.
		String clientId = net.app.addDevice(new WifiConnector(host.app).getMacAddress());
		prefs.putString("pref_client_id", clientId);
		return clientId;
	}

	/** A user who signed in on an earlier start, with that many points. */
	AppBackend.User signedIn(String platform, int points) throws Exception {
		AppBackend.User u = net.app.addUser(platform, "id-" + platform);
		u.remainScore = points;
		signedIn(u);
		return u;
	}

	/** The user signed in on this device on an earlier start; the app saw their points then. */
	void signedIn(AppBackend.User u) throws Exception {
		registered();
		CurrentUser user = CurrentUser.getCurrentUser(host.app);
		user.setUserId(u.id);
		user.setShortId(u.shortId);
		user.setToken(u.token);
		user.setPlatform(u.platform);
		user.setPromoCode(u.promoCode);
		user.saveUser();
		// Points are saved as the app last saw them, which can differ from the backend's
		// remainScore.
		prefs.putInt("pref_user_remain_score", u.remainScore);
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() takes the activity through create, start and resume, so its views exist on
		// return.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens what the activity started, after checking it is that screen. */
	<T extends Activity> T follow(Activity from, Class<T> screen) throws InterruptedException {
		Intent started = next(from);
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return open(screen, started);
	}

	/** Waits (bounded) for the next activity the given one starts. */
	Intent next(final Activity from) throws InterruptedException {
		final Intent[] started = new Intent[1];
		await(new SdkHost.Condition() {
			public boolean holds() {
				// getNextStartedActivity consumes the intent, so it is kept. Without that, the
				// assert in await calls holds() again and would get null.
				return started[0] != null || (started[0] = shadowOf(from).getNextStartedActivity()) != null;
			}
		});
		assertNotNull(started[0]);
		return started[0];
	}

	/** Waits (bounded) for the condition, the app's clock going on meanwhile. */
	void await(final SdkHost.Condition condition) throws InterruptedException {
		host.await(new SdkHost.Condition() {
			public boolean holds() {
				// Each poll moves the main looper 50 ms ahead, so the app's delayed posts run; 400
				// polls cover 20 s of app time.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				return condition.holds();
			}
		});
		// holds() runs once more here, so conditions must keep holding once they are true.
		assertTrue(condition.holds());
	}

	/** Waits for a dialog with that text to show. */
	Dialog dialog(final String text) throws InterruptedException {
		await(new SdkHost.Condition() {
			public boolean holds() {
				Dialog d = ShadowDialog.getLatestDialog();
				// A dialog that is no longer showing counts as no dialog.
				View content = d == null || !d.isShowing() ? null : d.findViewById(R.id.bt_dialog_single_content);
				return content != null && text.equals(((TextView) content).getText().toString());
			}
		});
		// This is the dialog that matched, unless another one showed after the wait.
		return ShadowDialog.getLatestDialog();
	}

	/** Taps the dialog's OK button. */
	void ok(Dialog dialog) {
		dialog.findViewById(R.id.bt_dialog_single_button_ok).performClick();
		host.idle();
	}

	void awaitToast(final String text) throws InterruptedException {
		await(new SdkHost.Condition() {
			public boolean holds() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	static UserEntity row(Activity screen, int position) {
		return ((UserAdapter) ((ListView) screen.findViewById(android.R.id.list)).getAdapter()).getUser(position);
	}

	void tapRow(Activity screen, int position) {
		ListView rows = (ListView) screen.findViewById(android.R.id.list);
		// performItemClick needs a row view; getView with a null convertView builds one.
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
		host.idle();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		// The text is looked up from the decor view, so views anywhere in the window are found.
		return text(screen.getWindow().getDecorView(), id);
	}
}
