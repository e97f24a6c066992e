// Stand-in for the DevInit offer-wall SDK: no ad service here, so the wall it shows for the user has no offers.
package com.zensalin;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Button;

public class DevInit {
	private static String userId;

	public static void initGoogleContext(Context context, String appId) {
	}

	public static void setCurrentUserID(Context context, String userId) {
		DevInit.userId = userId;
	}

	/** The offer wall of the current user, closed with its button. */
	public static void showOffers(Context context) {
		Button close = new Button(context);
		close.setText("Close");
		AlertDialog wall = new AlertDialog.Builder(context).setTitle("Offer wall")
				.setMessage("No offers here for user " + userId).setView(close).create();
		close.setOnClickListener(new DialogDismissListener(new DialogHost(), wall));
		wall.show();
	}
}
