/*
 * Shows a text file from the app's storage root in a scrolling view, with a header taken from an
 * intent extra. onCreate reads the file named by TEXT_VIEW_FILE_NAME line by line, puts the text
 * in the view, then scrolls to the end after a short delay. The back key is swallowed, so the
 * footer return button and the previous button are the only ways out.
 */
package com.zalrorix.ptransport.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class TextFileViewActivity extends BaseActivity {

    /**
     * Intent extra keys. The file name is resolved against PdaApp.STORAGE_ROOT_FILE. The header
     * text is shown with ".txt" appended.
     */
    public static final String TEXT_VIEW_FILE_NAME = "TextFileViewActivity.FILE_NAME";
    public static final String TEXT_VIEW_FILE_HEADER = "TextFileViewActivity.FILE_HEADER";

    public TextView tfv_main_text_view;
    public NestedScrollView tfv_scroll_view;

    public TextFileViewActivity() {
        super(R.string.tfv_title, false, false, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_file_viewer);

        tfv_main_text_view = findViewById(R.id.tfv_main_text_view);
        tfv_scroll_view = findViewById(R.id.tfv_scroll_view);

        Intent intent = getIntent();
        String textFileName = intent.getStringExtra(TEXT_VIEW_FILE_NAME);
        String textFileHeader = intent.getStringExtra(TEXT_VIEW_FILE_HEADER);

        SetHeaderTitle(textFileHeader + ".txt");

        StringBuilder text = new StringBuilder();
        try {
            File file = new File(PdaApp.STORAGE_ROOT_FILE, textFileName);
            FileInputStream fis = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
            String strLine;

            // readLine strips line endings, so each line gets a '\n' added back. For example, a
            // file holding "a\r\nb" is shown as "a\nb\n".
            while ((strLine = reader.readLine()) != null) {
                text.append(strLine);
                text.append('\n');
            }
            reader.close();
        } catch (IOException e) {
            // If reading fails, whatever text was read so far is still shown. A missing file
            // leaves the view empty.
            e.printStackTrace();
        }

        tfv_main_text_view.setText(text.toString());

        // scroll to the bottom
        tfv_scroll_view.postDelayed(new Runnable() {
            @Override
            public void run() {
                tfv_scroll_view.fullScroll(View.FOCUS_DOWN);
            }
        }, 100);

        // show return button
        ShowFooterReturnButton(true);
    }

    public void onReturnClicked(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Prevent default behaviour on back button being pressed
    }

    @Override
    protected void onNextButtonClicked() {
        // we have no next button
    }

    @Override
    protected void onPreviousButtonClicked() {
        finish();
    }

}
