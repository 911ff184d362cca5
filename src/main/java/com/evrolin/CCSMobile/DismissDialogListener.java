/*
 * Gives a dialog button a click handler that does nothing, so the click itself adds no action.
 */
package com.evrolin.CCSMobile;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final PairingListAdapter owner;

    DismissDialogListener(PairingListAdapter owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
