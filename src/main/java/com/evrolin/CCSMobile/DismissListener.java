package com.evrolin.CCSMobile;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {
    final VersionCheckThread activity;

    DismissListener(VersionCheckThread owner) {
        this.activity = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
