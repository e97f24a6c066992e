/*
 * Handles login results for the login fragment and hides its progress indicator afterwards.
 */
package com.pelsabex.yiwifi.fragment;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pelsabex.yiwifi.R;

import java.lang.ref.WeakReference;

class LoginResultHandler extends Handler {

    /**
     * Held weakly, so queued messages do not keep the fragment alive; a message arriving after it
     * is collected is dropped.
     */
    private WeakReference<LoginFragment> fragmentRef;

    LoginResultHandler(LoginFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    public void handleMessage(Message msg) {
        LoginFragment fragment = fragmentRef.get();
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        switch (msg.what) {
            // login succeeded
            case 40:
                // Source id 1 skips opening the user screen, but the finish listener is notified
                // either way.
                if (fragment.sourceId != 1) {
                    fragment.openUserActivity();
                }
                fragment.loginCompleteListener.onFinish();
                break;
            // login failed
            case 42:
                Toast.makeText(fragment.context, R.string.login_failed, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
        // Reached for every code, including unknown ones, as long as the fragment is still added.
        fragment.setProgressVisible(false);
    }
}
