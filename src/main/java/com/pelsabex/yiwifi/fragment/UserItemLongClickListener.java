/*
 * Handles a long press on a user list row. Only the row whose title equals the clear-user-id
 * string removes the user, with the result going to dataHandler.
 */
package com.pelsabex.yiwifi.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.pelsabex.yiwifi.R;
import com.pelsabex.yiwifi.entity.UserEntity;

class UserItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final UserFragment fragment;

    UserItemLongClickListener(UserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        UserEntity entity = fragment.adapter.getUser(position);
        if (entity != null) {
            if (fragment.context.getString(R.string.item_clear_user_id).equals(entity.title)) {
                fragment.userService.removeUser(fragment.dataHandler);
            }
        }
        // Returns true for every row, even a null entry, so the long press is always consumed.
        return true;
    }
}
