package cn.udesk.event;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's events. A target binds one of its public methods by name; fire calls it by reflection
 * on the firing thread, with the fired values as its arguments.
 */
public class UdeskEventBus {
	private static final String TAG = "UdeskEventBus";
	private static UdeskEventBus instance = new UdeskEventBus();

	// OnIMJsonEnd(Integer status)
	public final Event imJsonEvent = new Event();
	// OnAgentJson(Integer code, String response)
	public final Event agentJsonEvent = new Event();
	// OncustomersJsonEnd(String customerId)
	public final Event customersJsonEvent = new Event();
	// OnDownLoadCommityImg(Boolean success)
	public final Event commodityImgEvent = new Event();
	// updateAudioMsgDuration(Integer seconds, ChatMessage message)
	public final Event audioDurationEvent = new Event();

	public static UdeskEventBus getInstance() {
		return instance;
	}

	public static class Event {
		private final CopyOnWriteArrayList<Object[]> bindings = new CopyOnWriteArrayList<Object[]>();

		/**
		 * Bindings are matched by target identity and method name, so binding the same pair twice
		 * adds nothing; one target may bind several names.
		 */
		public void bind(Object target, String methodName) {
			for (Object[] binding : bindings) {
				if (binding[0] == target && binding[1].equals(methodName))
					return;
			}
			bindings.add(new Object[] { target, methodName });
		}

		/**
		 * Removes every binding of the target, whatever its method. Removing inside the loop is
		 * allowed because a copy-on-write list iterates over a snapshot.
		 */
		public void unbind(Object target) {
			for (Object[] binding : bindings) {
				if (binding[0] == target)
					bindings.remove(binding);
			}
		}

		/**
		 * Walks a snapshot, so a bind or unbind during fire takes effect on the next fire. A
		 * throwing target is logged and the others still run.
		 */
		public void fire(Object... args) {
			for (Object[] binding : bindings) {
				Object target = binding[0];
				// Matches by name and parameter count only, and stops at the first match, so
				// overloads with equal counts are not told apart.
				for (Method method : target.getClass().getMethods()) {
					if (method.getName().equals(binding[1]) && method.getParameterTypes().length == args.length) {
						try {
							method.invoke(target, args);
						} catch (Exception e) {
							Log.e(TAG, "fire " + binding[1], e);
						}
						break;
					}
				}
			}
		}
	}
}
