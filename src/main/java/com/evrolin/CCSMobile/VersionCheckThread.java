/*
 * Background check of the license and the app version. It activates the license if its status is
 * -1, then reports the license state to controller.clearHandler as message 1, 7 or 8. It then
 * compares the installed versionName with a version file fetched over HTTP. If that version is
 * newer, or a minimum version is above the installed one, it shows a dialog whose Update button is
 * an ApkDownloadListener. A completed check saves the time in seconds as lastCheck, and
 * Looper.prepare/loop give this thread the message queue the dialog needs.
 */
package com.evrolin.CCSMobile;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

class VersionCheckThread extends Thread {
    final ScheduleController controller;

    VersionCheckThread(ScheduleController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        // Must run before the AlertDialog is built, because dialog construction needs a looper on
        // the calling thread.
        Looper.prepare();
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(controller.activity);
            if (LicenseManager.getInstance().getStatus() == -1) {
                LicenseManager.getInstance().activate(controller.activity);
            }
            // Any status other than 1 sends message 1, unless the message starts with "Network: ".
            // In that case the expiry checks below are tried instead.
            if (LicenseManager.getInstance().getStatus() != 1 && !LicenseManager.getInstance().getMessage().startsWith("Network: ")) {
                controller.clearHandler.sendEmptyMessage(1);
            } else if (LicenseManager.getInstance().isExpiringSoon()) {
                controller.clearHandler.sendEmptyMessage(7);
            } else if (LicenseManager.getInstance().isSecondExpiringSoon()) {
                controller.clearHandler.sendEmptyMessage(8);
            }
            // versionName "3.5 beta" gives main 3 and sub 5/100 = 0.05. "3.12" gives sub 0.12, so
            // 3.12 counts as newer than 3.5.
            String version = controller.activity.getPackageManager().getPackageInfo(controller.activity.getPackageName(), 0).versionName;
            int dotIdx = version.indexOf('.');
            int spaceIdx = version.indexOf(' ');
            if (spaceIdx == -1) spaceIdx = version.length();
            int localMainVersion = Integer.parseInt(version.substring(0, dotIdx));
            double localSubVersion = Double.parseDouble(version.substring(dotIdx + 1, spaceIdx)) / 100.0d;
            String versionText = null;
            // Beta builds first try beta.txt in the same directory as the regular version file. A
            // failure leaves versionText null, so the regular file is used.
            if (Utils.isBetaBuild(controller.activity)) {
                String aboutUrl = controller.activity.getString(Utils.getSplashAboutText(controller.activity.getApplicationContext(), Utils.two));
                int lastSlash = aboutUrl.lastIndexOf('/');
                if (lastSlash != -1) {
                    String betaUrl = aboutUrl.substring(0, lastSlash) + "/beta.txt";
                    try {
                        versionText = HttpRequester.getPage(betaUrl, null);
                    } catch (Exception e) {
                        // fall back to the regular version file below
                    }
                }
            }
            if (versionText == null) {
                versionText = HttpRequester.getPage(controller.activity.getString(Utils.getSplashAboutText(controller.activity.getApplicationContext(), Utils.two)), null);
            }
            // An empty reply ends the check. Returning here also skips lastCheck and Looper.loop,
            // so the thread ends at once.
            if (versionText == null || versionText.length() == 0) {
                return;
            }
            // optional minimum required version before '/', latest version after it
            String minVersionText = null;
            // Text "3.10/3.20" gives minimum 3.10 and latest 3.20. Without a slash, the whole text
            // is the latest version, and beta builds ignore any minimum.
            int minSepIdx = versionText.indexOf('/');
            if (minSepIdx != -1) {
                minVersionText = versionText.substring(0, minSepIdx);
                versionText = versionText.substring(minSepIdx + 1);
                if (Utils.isBetaBuild(controller.activity)) {
                    minVersionText = null;
                }
            }
            int latestDotIdx = versionText.indexOf('.');
            int latestMainVersion = Integer.parseInt(versionText.substring(0, latestDotIdx));
            // No space is cut here, so the text after the dot must be a number. "3.20" gives 0.20.
            double latestSubVersion = Double.parseDouble(versionText.substring(latestDotIdx + 1)) / 100.0d;
            boolean versionRequired = false;
            if (minVersionText != null) {
                int minDotIdx = minVersionText.indexOf('.');
                int minMain = Integer.parseInt(minVersionText.substring(0, minDotIdx));
                double minSub = Double.parseDouble(minVersionText.substring(minDotIdx + 1)) / 100.0d;
                // The update is required when the minimum is above the installed version, compared
                // main part first and then sub part.
                versionRequired = minMain > localMainVersion || (minMain == localMainVersion && minSub > localSubVersion);
            }
            Log.i("CCS", "Version: " + latestMainVersion + " " + latestSubVersion + " = " + localMainVersion + " " + localSubVersion);
            if (versionRequired || latestMainVersion > localMainVersion || (latestMainVersion == localMainVersion && latestSubVersion > localSubVersion)) {
                // Turns the sub part back into text: 0.20 becomes "20.00" then "20", and 0.125
                // becomes "12.50" then "12.5". With main 3 that gives apkName "3_20" or "3_12_5".
                String ver1 = String.format("%.2f", latestSubVersion * 100.0d);
                if (ver1.endsWith(".00")) {
                    ver1 = ver1.substring(0, ver1.length() - 3);
                } else if (ver1.endsWith("0")) {
                    ver1 = ver1.substring(0, ver1.length() - 1);
                }
                String apkName = (latestMainVersion + "." + ver1).replace('.', '_');
                AlertDialog.Builder builder = new AlertDialog.Builder(controller.activity);
                // A required version gets no Later button, and the dialog cannot be cancelled, so
                // Update is the only way to close it.
                builder.setTitle(versionRequired ? "Required Version Available!" : "New Version Available!");
                builder.setMessage("Version " + apkName.replace('_', '.') + " is available. Please update!");
                builder.setCancelable(false);
                builder.setPositiveButton("Update", new ApkDownloadListener(this, apkName));
                if (!versionRequired) {
                    builder.setNegativeButton("Later", new DismissListener(this));
                }
                builder.create().show();
            }
            // lastCheck is stored in whole seconds since the epoch.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("lastCheck", System.currentTimeMillis() / 1000);
            editor.commit();
        } catch (Exception e) {
            Log.e("CCS", e.getClass().getName() + " " + e.getMessage());
        }
        // Keeps the thread alive to dispatch the dialog's clicks. loop does not return until this
        // looper is quit.
        Looper.loop();
    }
}
