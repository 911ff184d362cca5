/*
 * Downloads an update package when Update is pressed in the dialog VersionCheckThread builds, then
 * passes the saved file to the system installer. The URL is a string resource, picked through
 * Utils.getSplashAboutText, followed by the version and ".apk". The response is streamed in 1 KB
 * chunks into the download folder on external storage, under the URL's last path segment, and an
 * ACTION_VIEW intent for that file is then started. Failures are shown as long toasts, with a
 * separate message for a file missing on the server.
 */
package com.evrolin.CCSMobile;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class ApkDownloadListener implements DialogInterface.OnClickListener {
    final VersionCheckThread owner;
    private final String version;

    ApkDownloadListener(VersionCheckThread owner, String version) {
        this.owner = owner;
        this.version = version;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismissed first, so the dialog is gone whether the download succeeds or fails.
        dialog.dismiss();
        try {
            String prefix = owner.controller.activity.getString(Utils.getSplashAboutText(owner.controller.activity.getApplicationContext(), Utils.three));
            // The version comes from VersionCheckThread already joined with underscores, so "3_20"
            // adds "3_20.apk" to the prefix.
            String url = prefix + version + ".apk";
            // The name is everything after the last slash. If the prefix ends in '/', that is just
            // "3_20.apk".
            String filename = url.substring(url.lastIndexOf('/') + 1);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setDoOutput(true);
            connection.connect();
            String downloadDir = Environment.getExternalStorageDirectory() + "/download/";
            File dir = new File(downloadDir);
            dir.mkdirs();
            File outputFile = new File(dir, filename);
            FileOutputStream fos = new FileOutputStream(outputFile);
            InputStream is = connection.getInputStream();
            byte[] buffer = new byte[1024];
            while (true) {
                // Only end of stream gives -1. A short read writes just the len bytes that
                // arrived.
                int len = is.read(buffer);
                if (len != -1) {
                    fos.write(buffer, 0, len);
                } else {
                    fos.close();
                    is.close();
                    Intent updateIntent = new Intent(Intent.ACTION_VIEW);
                    // The path is rebuilt from the same directory and filename, so it points at
                    // the file just written.
                    updateIntent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/download/" + filename)), "application/vnd.android.package-archive");
                    updateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    owner.controller.activity.startActivity(updateIntent);
                    return;
                }
            }
        } catch (FileNotFoundException ex) {
            Toast.makeText(owner.controller.activity, "Update file not found on server!", Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            // Any other failure shows only the exception's class name.
            Toast.makeText(owner.controller.activity, "Update error!\n" + ex.getClass().getName(), Toast.LENGTH_LONG).show();
        }
    }
}
