/*
 * Routes results for the user screen to its UI on the main thread: check-in outcomes, avatar
 * updates, invite counts, entity refreshes and error messages. Messages are dropped once the
 * fragment is detached. Several codes share one reaction: 4, 13, 81 and 500 all refresh the
 * avatar.
 */
package com.pelsabex.yiwifi.fragment;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pelsabex.yiwifi.R;
import com.pelsabex.yiwifi.util.DialogUtils;

class UserHandler extends Handler {

    private final UserFragment fragment;

    UserHandler(UserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (!fragment.isAdded()) {
            return;
        }
        switch (msg.what) {
            case 2:
                fragment.showToastMessage();
                break;
            case 3:
                // The failure text is a format string filled in with the app name resource.
                Toast.makeText(fragment.context,
                        String.format(fragment.getString(R.string.got_verification_message_failed), fragment.getString(R.string.yiwifi)),
                        Toast.LENGTH_SHORT).show();
                break;
            case 4:
                fragment.updateAvatar();
                break;
            case 10:
                // arg1 carries the free score earned; with arg1 5, the success text is formatted
                // with 5 and the app name.
                int freeScore = msg.arg1;
                Toast.makeText(fragment.context,
                        String.format(fragment.getString(R.string.got_daily_info_succeeded), freeScore, fragment.getString(R.string.yiwifi)),
                        Toast.LENGTH_SHORT).show();
                // After a successful check-in, the invite count is fetched again and the check-in
                // state is re-checked.
                fragment.fetchInviteCount();
                fragment.checkCheckin();
                break;
            case 11:
                // A failed check-in still re-checks the check-in state but, unlike success, does
                // not refetch the invite count.
                Toast.makeText(fragment.context, fragment.getString(R.string.got_daily_info_failed), Toast.LENGTH_SHORT).show();
                fragment.checkCheckin();
                break;
            case 12:
                // An error only shows a toast; the check-in state is left as it is.
                Toast.makeText(fragment.context, fragment.getString(R.string.got_daily_info_error), Toast.LENGTH_SHORT).show();
                break;
            case 13:
                fragment.updateAvatar();
                break;
            case 71:
                // Codes 71 and 72 both rebuild the displayed entities the same way.
                fragment.refreshEntities();
                break;
            case 72:
                fragment.refreshEntities();
                break;
            // the avatar downloaded
            case 81:
                fragment.updateAvatar();
                break;
            // arg1 carries the invite count
            case 101:
                // A zero count is skipped, so a reply of 0 leaves the shown count unchanged, while
                // 3 updates it to 3.
                if (msg.arg1 != 0) {
                    fragment.updateInviteCount(msg.arg1);
                }
                break;
            case 500:
                fragment.updateAvatar();
                break;
            case 501:
                Toast.makeText(fragment.context, fragment.getString(R.string.update_user_icon_failed), Toast.LENGTH_SHORT).show();
                break;
            case 505:
            case 506:
                // Codes 505 and 506 both show the same retry dialog, which is bound to
                // logoutHandler.
                DialogUtils.showCancelDialog(fragment.context, fragment.getString(R.string.invalid_vcode), fragment.getString(R.string.please_try_another_icon),
                        fragment.getString(R.string.ok), fragment.logoutHandler);
                break;
            case 507:
                // Long toast for a missing picture URL, unlike the short toasts elsewhere here.
                Toast.makeText(fragment.context, fragment.getString(R.string.pic_url_not_found), Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }
}
