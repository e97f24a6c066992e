/*
 * Click handler that dismisses the AlertDialog given at construction; the host passed with it is
 * kept in a field.
 */
package com.zensalin;

import android.app.AlertDialog;
import android.view.View;

class DialogDismissListener
    implements android.view.View.OnClickListener
{

    final AlertDialog dialog;
    final DialogHost owner;

    DialogDismissListener(DialogHost host, AlertDialog alertdialog)
    {
        owner = host;
        dialog = alertdialog;
    }

    @Override
    public void onClick(View view)
    {
        dialog.dismiss();
    }
}
