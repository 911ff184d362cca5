/*
 * Launches the messaging app with a phone number and a prefilled body from the swap comment
 * dialog. A toast is shown instead when no app handles the request or the launch throws.
 */
package com.evrolin.CCSMobile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

class SmsClickListener2 implements View.OnClickListener {
    final PairingListAdapter adapter;
    private final String address;
    private final String body;

    SmsClickListener2(PairingListAdapter adapter, String address, String body) {
        this.adapter = adapter;
        this.address = address;
        this.body = body;
    }
    @Override
    public void onClick(View view) {
        try {

            // The address and sms_body extras, together with the vnd.android-dir/mms-sms type,
            // select the messaging app. For other failures the toast names the exception class.
            Intent i = new Intent(
                    Intent.ACTION_VIEW);
            i.putExtra("address", address);
            i.putExtra("sms_body", body);
            i.setType("vnd.android-dir/mms-sms");
            adapter.activity.startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(adapter.activity, "Cannot send text on this device.", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(adapter.activity, "SMS failed. "+e.getClass().getName(), Toast.LENGTH_SHORT).show();
        }
    }
}
