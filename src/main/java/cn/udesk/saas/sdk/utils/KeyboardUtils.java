/*
 * Shows or hides the soft keyboard through the activity's input method service; showing targets
 * the EditText itself, while hiding targets the window it sits in.
 */
package cn.udesk.saas.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows or hides the soft keyboard for an input.
 */
public class KeyboardUtils {
	public static void showKeyboard(Activity activity, EditText editText) {
		InputMethodManager inputMgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMgr.showSoftInput(editText, 0);
	}

	public static void hideKeyboard(Activity activity, EditText editText) {
		InputMethodManager inputMgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token is null until the EditText is attached to a window.
		inputMgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
