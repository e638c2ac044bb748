/*
 * Lists the log files in the app storage root whose names end in "_log.txt", case-insensitively,
 * as checkboxes, and sends the ones the user ticks. Each checkbox is labelled with a
 * day-month-year form of the digits at the start of the file name. onSendClicked turns each
 * checked label back into a file name. SendErrorLogs then zips each file through FileUtils and
 * queues the zip with messageManager. The two name conversions must stay exact inverses, because
 * the file to send is rebuilt only from the label text.
 */
package com.zalrorix.ptransport.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.utils.FileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ErrorLogListActivity extends BaseActivity {

    private List<String> listFiles = new ArrayList<String>();
    TextView error_log_list_no_file;

    public ErrorLogListActivity() {
        super (R.string.settings_error_log_title, false, false, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.error_log_list);

        error_log_list_no_file = findViewById(R.id.error_log_list_no_file);

        populate();
        ShowFooterReturnButton(true);
    }

    /**
     * Reorders the first eight characters, read as four year, two month and two day digits, into a
     * day-month-year label. Example: "12345678_log.txt" gives "78-56-1234". Names shorter than
     * eight characters throw StringIndexOutOfBoundsException.
     */
    private String getModifiedFileName(String fileName) {
        String year = fileName.substring(0, 4);
        String month = fileName.substring(4, 6) + "-";
        String day = fileName.substring(6, 8) + "-";
        return day + month + year;
    }

    /**
     * Inverse of getModifiedFileName. Example: "78-56-1234" loses its dashes to become "78561234",
     * then year "1234", month "56" and day "78" give "12345678_log.txt".
     */
    private String getActualFileName(String modifiedFileName) {
        String _temp = modifiedFileName.replace("-", "");
        String year = _temp.substring(4, 8);
        String month = _temp.substring(2, 4);
        String day = _temp.substring(0, 2);
        return year + month + day + "_log.txt";
    }

    private void populate()

    {
        LinearLayout layout = findViewById(R.id.jobDetailContainer);
        File[] files = null;
        files = this.getLogFiles();

        // The no-file text stays visible unless at least one checkbox is added, when the loop
        // hides it.
        if (files.length <= 0) {
            displayUserMessage("There is No Error Log to Send.", false);
        }
        for (int i = 0; i < files.length; i++) {
            CheckBox cb = new CheckBox(this);
            cb.setText(getModifiedFileName(files[i].getName()));
            cb.setTextColor(ContextCompat.getColor(PdaApp.context , R.color.black_v2));
            layout.addView(cb);
            error_log_list_no_file.setVisibility(View.GONE);
        }
    }

    private File[] getLogFiles() {
        // To add some rules to files we are about to list
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                // Only select log files
                return name.toLowerCase().endsWith("_log.txt");
            }
        };


        return PdaApp.STORAGE_ROOT_FILE.listFiles(filter);
    }

    /**
     * Resolves each name under the storage root and queues only zips that FileUtils returned and
     * that exist; others are skipped without notice. The success message is shown after the loop
     * even when files were skipped. A SQLException from queuing stops the remaining files and
     * reports the stack trace instead.
     */
    private void SendErrorLogs(List<String> files) {
        try {

            File f;

            for (int i = 0; i < files.size(); i++) {
                File logFile = new File(PdaApp.STORAGE_ROOT_FILE, files.get(i));
                f = FileUtils.GetZipFileFromLogFile(logFile);
                if (f != null && f.exists()) {
                    PdaApp.logToLogFile("Queued to send zip file: " + f.getPath());
                    messageManager.SendErrorLogFiles(f.getPath());
                }
            }

            displayUserMessage("Error logs sent Successfully.", false);
        } catch (SQLException e) {
            displayUserMessage("Sending Error Logs  Failed - " + Log.getStackTraceString(e), false);
        }
    }

    public void onSendClicked(View v) {
        LinearLayout layout = findViewById(R.id.jobDetailContainer);

        // Cleared first so each send contains only the boxes ticked now.
        listFiles.clear();
        int childcount = layout.getChildCount();
        for (int i = 0; i < childcount; i++) {
            View child = layout.getChildAt(i);

            // Only CheckBox children are inspected, since the container could hold other views.
            if (child instanceof CheckBox) {
                CheckBox checkbox = (CheckBox) child;
                if (checkbox.isChecked()) {
                    listFiles.add(getActualFileName(checkbox.getText().toString()));
                }
            }
        }

        if (listFiles.size() > 0) {
            SendErrorLogs(listFiles);
        } else
            displayUserMessage("Select a file to send.", false);
    }

    public void onReturnClicked(View view)
    {
        finish();
    }

    /**
     * Back is ignored, so onReturnClicked is how this screen closes itself.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onNextButtonClicked() {

    }

    @Override
    protected void onPreviousButtonClicked() {

    }
}
