/*
 * Only dismisses the dialog. VersionCheckThread attaches it as the "Later" button, so the update
 * is skipped until the next check.
 */
package com.evrolin.CCSMobile;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {
    final VersionCheckThread owner;

    DismissListener(VersionCheckThread owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
