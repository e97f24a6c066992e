package com.pelsabex.android.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.pelsabex.android.sdk.network.AppState;
import com.pelsabex.android.sdk.pojo.SessionStore;
import com.pelsabex.android.sdk.service.PelsaBexService;
import com.pelsabex.android.sdk.service.SdkProvider;
import com.pelsabex.android.sdk.service.account.PortalBase;
import com.pelsabex.android.sdk.service.account.RequestQueue;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part for the SDK under Robolectric: a fresh process, the service the system would
 * create and bind, and the startService calls it would deliver.
 */
public final class SdkHost {
	public final Application app = RuntimeEnvironment.getApplication();
	public final PelsaBexService service;

	public SdkHost() throws Exception {
		// A new process starts with none of the SDK's singletons.
		reset(WiFiWorker.class, "instance");
		reset(AppState.class, "instance");
		reset(SessionStore.class, "sSessionStore");
		reset(SdkProvider.class, "instance");
		reset(RequestQueue.class, "instance");
		reset(PortalBase.class, "store");
		service = Robolectric.buildService(PelsaBexService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, PelsaBexService.class), service.onBind(null));
	}

	private static void reset(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/** Runs the main thread's queue and hands every recorded startService to the service. */
	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			service.onStartCommand(started, 0, 1);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits for the SDK's hand-over threads, running the main queue meanwhile. */
	public void await(Condition condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.holds(); i++) {
			idle();
			Thread.sleep(50);
		}
		idle();
	}

	public interface Condition {
		boolean holds();
	}
}
