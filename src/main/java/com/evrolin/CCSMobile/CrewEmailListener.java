/*
 * Starts the platform's chooser for a pre-addressed e-mail to one crew member when a view is
 * clicked. The address and subject are fixed at construction and fill the intent. The owning
 * adapter's activity launches the chooser and reports any failure in a short toast.
 */
package com.evrolin.CCSMobile;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

class CrewEmailListener implements View.OnClickListener {

    private final String email;
    private final String subject;
    private final Context context;
    final PairingListAdapter owner;

    CrewEmailListener(PairingListAdapter owner, String email, String subject, Context context) {
        this.owner = owner;
        this.email = email;
        this.subject = subject;
        this.context = context;
    }

    @Override
    public void onClick(View arg0) {

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The body starts with blank lines so the user types above the closing signature. The app
        // name in that signature is read from the string resource at click time.
        emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n\nSent by " + context.getString(R.string.app_name) + " app");
        try {
            // The message/rfc822 type asks for apps that handle mail messages, and the chooser
            // lets the user pick one.
            owner.activity.startActivity(Intent.createChooser(emailIntent, "E-mail crew-member…"));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(owner.activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            Toast.makeText(owner.activity, "E-mail failed. " + ex.getClass().getName(), Toast.LENGTH_SHORT).show();
        }

    }
}
