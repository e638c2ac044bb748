/*
 * Asks a SOAP update service whether a newer build of this app module exists, downloads the
 * installer in the background and then keeps prompting the user to install it.
 * CheckForSoftwareUpdate sends the installed version name, module id and installation key. When
 * the service offers a strictly newer version, it stores the download URL and release notes in
 * instance fields, then either reuses an installer already on disk or starts a DownloadTask. When
 * the task finishes, it either starts the repeating install prompt or shows a failure notice and
 * clears the stored URL and notes.
 */
package com.zalrorix.ptransport.autoupdater;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.config.ConfigManager;
import com.zalrorix.ptransport.enums.Modules;
import com.zalrorix.ptransport.services.MessageManagerService;
import com.zalrorix.ptransport.ui.BaseActivity;
import com.zalrorix.ptransport.utils.NotificationUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class AutoUpdater {

	public static final String ACTION_CURR_VERSION = "com.zalrorix.ptransport.ACTION_CURR_VERSION";
    public static final String ACTION_NEW_VERSION_NOTES = "com.zalrorix.ptransport.ACTION_NEW_VERSION_NOTES";
    public static final String ACTION_NEW_VERSION = "com.zalrorix.ptransport.ACTION_NEW_VERSION";

    /**
     * Set by CheckForSoftwareUpdate and read later by the download task's completion and the
     * install-prompt timer. updateVersion survives across checks so that a later "no update" reply
     * can delete the installer of the version offered before.
     */
    private String currentRuningVersion,updateVersion,currentDownloadUrl,currentDownloadedReleaseNotes;

    /**
     * The progress and failure notifications share this id, so each one replaces the previous one
     * and hideNotification can remove whichever is showing.
     */
    public static final int NOTIFICATION_SOFTWARE_DOWNLOAD = -106;

    // Updater
    private static final String UPDATE_NAMESPACE = "http://pda.updates.example/V3";
    private static final String UPDATE_METHOD_NAME = "IsSoftwareUpdateAvailable";
    private static final String UPDATE_SOAP_ACTION = "http://pda.updates.example/V3/IsSoftwareUpdateAvailable";
    private static final String UPDATE_URL = "https://pda.updates.example/V3/PdaConfigWebService.asmx";
    private static final String VERSION_TAG = "currentVersion";
    private final static String VERSION_MODULE_ID = "moduleId";
    private final static String INSTALLATION_CODE_TAG = "installationCode";
    private DownloadTask downloadTask = null;
    private Notification mNotification = null;
    private Timer updateNotificationTimer;
    private PendingIntent mContentIntent;
    private Intent notificationIntent;

    private static AutoUpdater instance;

    /**
     * Creates the shared instance on first use; synchronized so that two threads calling at once
     * cannot each build one.
     */
    public static synchronized AutoUpdater getInstance()
    {
        if(instance == null)
            instance = new AutoUpdater();

        return instance;
    }

    /**
     * Builds the PendingIntent once and reuses it for every progress notification; PdaApp.context
     * must already be set when the first instance is built.
     */
    public AutoUpdater(){
        notificationIntent = new Intent();
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mContentIntent = PendingIntent.getActivity(PdaApp.context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Blocks on network I/O, so it must run off the main thread; UI messages go back through
     * runOnUiThread. Returns true only when the server offers a version newer than the installed
     * one, whether that starts a download or reuses a file. It returns false when offline, up to
     * date, on an empty reply, or when any exception occurs, since the catch swallows it. A
     * non-null activity must be a BaseActivity.
     */
    public Boolean CheckForSoftwareUpdate(final Activity activity) {
        boolean result = false;
        if (MessageManagerService.isOnline()) {
            try {
                currentRuningVersion = PdaApp.context.getPackageManager().getPackageInfo(PdaApp.context.getPackageName(), 0).versionName;
                String installationCode = ConfigManager.getInstance().getInstallationKey(PdaApp.context);
                PdaApp.logToLogFile("Checking for software update, current version: " + currentRuningVersion);
                SoapObject request = new SoapObject(UPDATE_NAMESPACE, UPDATE_METHOD_NAME);
                // Boxed as Long so that ksoap2 serializes the module id as a long value.
                request.addProperty(VERSION_MODULE_ID, Long.valueOf(Modules.Patient_Transport.getModuleId()));
                request.addProperty(INSTALLATION_CODE_TAG, installationCode);
                request.addProperty(VERSION_TAG, currentRuningVersion);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
                // Formats the envelope the way a .NET web service expects.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE transport = new HttpTransportSE(UPDATE_URL);
                transport.call(UPDATE_SOAP_ACTION, envelope);

                if (envelope.getResponse() != null) {
                    SoapObject resultsRequestSOAP = (SoapObject) envelope.getResponse();
                    // Boolean.valueOf yields true only for the text "true" (any case); anything
                    // else counts as no update.
                    Boolean updateAvailable = Boolean.valueOf(resultsRequestSOAP.getProperty("UpdateAvailable").toString());

                    if (updateAvailable) {
                        String newVersion = resultsRequestSOAP.getProperty("UpdateVersion").toString();
                        updateVersion = newVersion;

                        // The server's flag alone is not trusted; an offered version equal to or
                        // older than the installed one leaves result false and downloads nothing.
                        if (compareVersions(newVersion, currentRuningVersion) > 0){
                            currentDownloadUrl = resultsRequestSOAP.getProperty("UpdateUrl").toString();
                            currentDownloadedReleaseNotes = resultsRequestSOAP.getProperty("ReleaseNotes").toString();

                            File file = PdaApp.getInstallerFile(updateVersion);
                            // An installer for this version left by an earlier check goes straight
                            // to the install prompt without downloading again.
                            if (file != null && file.exists()) {
                                PdaApp.logToLogFile("App update file already exists, version: " + updateVersion);
                                showClickToInstallNotification();
                            } else {
                                NotificationUtils.GetInstance().cancel(-5);
                                // Cancels a running download first so only one task writes an
                                // installer at a time; the old task notices the cancellation at
                                // its next chunk.
                                if(downloadTask != null)
                                    downloadTask.cancel(true);

                                if (activity != null) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((BaseActivity) activity).displayUserMessage(R.string.general_downloading_update,true);
                                        }
                                    });
                                }
                                downloadTask = new DownloadTask();
                                // Argument order must match doInBackground: URL first, then
                                // version.
                                downloadTask.execute(currentDownloadUrl, updateVersion);
                            }
                            result = true;
                        }
                    } else {
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((BaseActivity) activity).displayUserMessage(R.string.general_no_update_available,true);
                                }
                            });
                        }
                        // On a "no update" reply, the installer of the previously offered version
                        // is removed so that it cannot be installed later. updateVersion stays
                        // empty until some check has offered a version.
                        if (!TextUtils.isEmpty(updateVersion)) {
                            File file = PdaApp.getInstallerFile(updateVersion);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Compares dot-separated versions segment by segment and returns a positive, zero or negative
     * result. For example, "1.10" against "1.9": "1" equals "1", then "10" has two digits against
     * one, so the result is 1 and 1.10 is newer.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\."), pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            // Keeps only the leading digits after dropping leading zeros, so "05" becomes "5",
            // "3-beta" becomes "3" and "0" becomes "". A missing segment also counts as "", so
            // "2.0" equals "2".
            String x = i < pa.length ? pa[i].trim().replaceFirst("^0*(\\d*).*$", "$1") : "";
            String y = i < pb.length ? pb[i].trim().replaceFirst("^0*(\\d*).*$", "$1") : "";
            // With leading zeros gone, more digits means a larger number. Digit strings of equal
            // length compare in numeric order under compareTo.
            int c = x.length() != y.length() ? x.length() - y.length() : x.compareTo(y);
            if (c != 0)
                return c;
        }
        return 0;
    }

    private void showNotification()
    {
        NotificationUtils.GetInstance().showSoftUpdateProgressNotification(R.drawable.ic_version_update, "0% complete", "Patient Transport - Downloading Update...", mContentIntent, true, NOTIFICATION_SOFTWARE_DOWNLOAD, false, false);
    }

    private void showDownloadFailedNotification(){
        // A one-shot intent is used so that tapping the failure notice can fire only once.
        PendingIntent failedIntent = PendingIntent.getActivity(PdaApp.context, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        NotificationUtils.GetInstance().showSoftUpdateProgressNotification(R.drawable.ic_version_update, "Patient Transport - Update Download Failed".toString(), "Patient Transport - Update Download Failed".toString(), failedIntent, false, NOTIFICATION_SOFTWARE_DOWNLOAD, false, false);

        // Broadcast so that other components can react to the failed download.
        PdaApp.context.sendBroadcast(new Intent("com.zalrorix.ptransport.ACTION_SOFT_DOWNLOAD_FAIL"));
    }

    private void updateNotification(int percentComplete)
    {
        String statusMsg = String.valueOf(percentComplete) + "% complete";
        NotificationUtils.GetInstance().showSoftUpdateProgressNotification(R.drawable.ic_version_update, statusMsg, "Patient Transport - Downloading Update...", mContentIntent, true, NOTIFICATION_SOFTWARE_DOWNLOAD, false, false);

    }

    private void hideNotification()
    {
        NotificationUtils.notificationManager.cancel(NOTIFICATION_SOFTWARE_DOWNLOAD);
    }

    /**
     * Display a notification informing that an update is ready and needs user approval
     */
    private void showClickToInstallNotification() {
        // Stops the previous prompt timer so that repeated calls do not stack several prompts.
        if (updateNotificationTimer != null) {
            updateNotificationTimer.cancel();
        }
        // A cancelled Timer cannot be rescheduled, so a new one is created each time.
        updateNotificationTimer = new Timer();
        // Fires immediately and then every 120000 ms, which is every two minutes, until
        // CancelTimer or the next call.
        updateNotificationTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread and reads the fields at each run, so it shows whatever
                // version and notes were stored most recently.
                NotificationUtils.GetInstance().showSoftUpdateNotification(currentRuningVersion, updateVersion, currentDownloadedReleaseNotes);
            }
        }, 0, 120000);
    }

    /**
     * args[0] is the URL and args[1] the version. Returns true once the whole body is written, and
     * false on a non-200 reply or any exception. It returns null when cancelled; AsyncTask then
     * skips onPostExecute.
     */
    private class DownloadTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... args) {

            Boolean result = false;

            String filePath = args[0], fileVersion = args[1];

            PdaApp.logToLogFile("downloading update from: " + filePath);

            showNotification();

            OutputStream output = null;
            InputStream input = null;
            HttpURLConnection conn = null;
            try {
                URL url = new URL(filePath);
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                int fileLength;

                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // getContentLength is -1 when the server sends no length, which turns off
                    // progress updates below.
                    fileLength = conn.getContentLength();
                    input = conn.getInputStream();

                    // The file is written under the task's own version argument, so a later check
                    // can find it by that version.
                    output = new FileOutputStream(PdaApp.getInstallerFile(fileVersion));

                    byte data[] = new byte[4096];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        // stop if the task was cancelled
                        if (isCancelled()) {
                            input.close();
                            // The finally block still runs on this return, closing the output and
                            // disconnecting; the partly written file is left in place.
                            return null;
                        }
                        // With a 4,096,000-byte body and 2,048,000 bytes read, progress is
                        // 2048000*100/4096000 = 50. total is a long, so the multiplication cannot
                        // overflow an int.
                        total += count;
                        // publishing the progress....
                        if (fileLength > 0) // only if total length is known
                            updateNotification((int)(total * 100 / fileLength));
                        output.write(data, 0, count);
                    }

                    result = true;

                } else {
                    PdaApp.logToLogFile("Failed to download update from: " + filePath);
                }
            } catch (Exception e) {
                PdaApp.logToLogFile("Failed to download update from: " + filePath);
            } finally {
                // Errors while closing are ignored and do not change the result already decided.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (conn != null)
                    conn.disconnect();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread after a completed, uncancelled task.
            hideNotification();
            if(result)
                showClickToInstallNotification();
            else {
                showDownloadFailedNotification();
                // Deletes the partial installer; otherwise a later check would find the file and
                // skip the download.
                File file = PdaApp.getInstallerFile(updateVersion);
                if (file != null)
                    file.delete();

                // Cleared so that stale notes and URL are not used after a failed download.
                currentDownloadedReleaseNotes = "";
                currentDownloadUrl = "";
            }
        }

    }

    /**
     * Stops the repeating install prompt; a later showClickToInstallNotification starts a new
     * timer.
     */
    public void CancelTimer()
    {
        if(updateNotificationTimer != null)
            updateNotificationTimer.cancel();
    }
}
