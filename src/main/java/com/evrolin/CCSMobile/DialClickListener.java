/*
 * Opens the device dialer with a stored phone number from the swap comment dialog, and shows a
 * short toast instead when no dialer exists or the launch fails.
 */
package com.evrolin.CCSMobile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

class DialClickListener implements View.OnClickListener {
    final PairingListAdapter adapter;
    private final String phone;
    DialClickListener(PairingListAdapter adapter, String phone) {
        this.adapter = adapter;
        this.phone = phone;
    }
    @Override
    public void onClick(View view) {
        try {
            // ACTION_DIAL with a tel URI only fills in the number in the dialer; the user still
            // places the call.
            Intent i = new Intent(
                    Intent.ACTION_DIAL,
                    Uri.fromParts("tel", phone, null));
            adapter.activity.startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(adapter.activity, "Cannot dial on this device.", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(adapter.activity, "Dialing failed. "+e.getClass().getName(), Toast.LENGTH_SHORT).show();
        }
    }
}
