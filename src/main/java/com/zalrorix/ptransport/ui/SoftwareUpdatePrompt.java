/*
 * Fills three text views from the extras of the launching intent. This happens at creation and
 * again when an open prompt receives a new intent, and the new version string is kept for the
 * install step. Install stops the updater's timer, removes the update notification, and opens the
 * APK that PdaApp names for that version through a FileProvider content URI.
 */
package com.zalrorix.ptransport.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.autoupdater.AutoUpdater;
import com.zalrorix.ptransport.utils.NotificationUtils;

/**
 * Shown after an update was downloaded: the current and new versions and the release notes.
 * Install hands the downloaded APK to the system package installer.
 */
public class SoftwareUpdatePrompt extends BaseActivity {

    private String newVersion;

    public SoftwareUpdatePrompt() {
        super(null, false, false, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.software_update_prompt);
        showVersions(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the versions now shown.
        setIntent(intent);
        showVersions(intent);
    }

    private void showVersions(Intent intent) {
        // Kept in a field because onInstallClicked finds the installer file by this version; it is
        // null when the extra is absent.
        newVersion = intent.getStringExtra(AutoUpdater.ACTION_NEW_VERSION);
        ((TextView) findViewById(R.id.sup_curr_version_txt)).setText("Current version: " + intent.getStringExtra(AutoUpdater.ACTION_CURR_VERSION));
        ((TextView) findViewById(R.id.sup_new_version_txt)).setText("New version: " + newVersion);
        ((TextView) findViewById(R.id.sup_notes_txt)).setText(intent.getStringExtra(AutoUpdater.ACTION_NEW_VERSION_NOTES));
    }

    public void onInstallClicked(View view) {
        AutoUpdater.getInstance().CancelTimer();
        NotificationUtils.GetInstance().cancel(NotificationUtils.NOTIFICATION_SOFTWARE_UPDATE_AVAILABLE);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A content URI under the app's FileProvider authority, typed as an Android package so the
        // system installer handles it.
        intent.setDataAndType(FileProvider.getUriForFile(this, "com.zalrorix.ptransport.fileProvider", PdaApp.getInstallerFile(newVersion)),
                "application/vnd.android.package-archive");
        // Without this read grant the installer could not open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    public void onReturnClicked(View view) {
        finish();
    }

    /**
     * This screen has no next or previous step, so both handlers do nothing.
     */
    @Override
    protected void onNextButtonClicked() {
    }

    @Override
    protected void onPreviousButtonClicked() {
    }
}
