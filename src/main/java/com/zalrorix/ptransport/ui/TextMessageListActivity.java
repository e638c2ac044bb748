/*
 * Lists the current vehicle's text messages and refreshes the list when a new-message broadcast
 * arrives. The list is rebuilt on each onResume and on each broadcast. The receiver is registered
 * in onCreate and removed in onDestroy, so it also runs while the screen is paused.
 * listInForeground, true between onResume and onPause, decides whether the receiver aborts the
 * ordered broadcast. Tapping a row opens TextMessageDetails for that message, and the new button
 * opens NewTextMessageActivity.
 */
package com.zalrorix.ptransport.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.dbentities.TextMessageEntity;
import com.zalrorix.ptransport.ui.controls.TextMessageListItem;

import java.util.List;

public class TextMessageListActivity extends BaseActivity {

    protected BroadcastReceiver newTextMessageReceiver;
    RelativeLayout text_message_list_empty_lyt;
    /**
     * True only between onResume and onPause. It is read by the receiver, which runs on the main
     * thread.
     */
    private boolean listInForeground;

    public TextMessageListActivity() {
        super(R.string.text_message_list_title, false, false, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_message_list);
        text_message_list_empty_lyt = (RelativeLayout) findViewById(R.id.text_message_list_empty_lyt);
        newTextMessageReceiver = new NewTextMessageReceiver();

        IntentFilter filter = new IntentFilter("com.zalrorix.ptransport.ACTION_NEW_MESSAGE");
        // Priority 1200 puts this receiver ahead of lower-priority receivers of the same ordered
        // broadcast, so it can abort the broadcast before they see it.
        filter.setPriority(1200);
        this.registerReceiver(newTextMessageReceiver, filter);
    }

    @Override
    public void onDestroy() {
        if (newTextMessageReceiver != null)
            this.unregisterReceiver(newTextMessageReceiver);
        super.onDestroy();
    }

    private void populateTextMessages() {
        LinearLayout container = (LinearLayout) findViewById(R.id.messageDetailContainer);
        List<TextMessageEntity> textMessages = textMessagesManager.getAllMessagesForVehicle(getVehicleId());
        // Old rows are removed first, so repeated calls from onResume and the receiver do not
        // duplicate entries. A null or empty result shows the empty-state layout instead.
        container.removeAllViews();
        if (textMessages != null && textMessages.size() > 0) {
            for (TextMessageEntity textEntity : textMessages) {
                TextMessageListItem messageLbl = new TextMessageListItem(this);
                messageLbl.SetTextMessageEntity(textEntity);
                container.addView(messageLbl);
            }
            text_message_list_empty_lyt.setVisibility(View.GONE);
        } else {
            text_message_list_empty_lyt.setVisibility(View.VISIBLE);
        }
    }

    public void openTextMessage(View view) {
        // This expects the clicked view's direct parent to be a TextMessageListItem. Any other
        // parent makes the cast throw ClassCastException.
        TextMessageListItem listItem = (TextMessageListItem) view.getParent();
        int messageId = listItem.GetTextMessageEntity().getTextMsgId();

        OpenTextMessage(messageId);
    }

    private void OpenTextMessage(int messageId) {
        Intent intent = new Intent(this, TextMessageDetails.class);
        // Uses the extra key that TextMessageDetails reads for its direct id lookup, so the queue
        // path is skipped.
        intent.putExtra("com.zalrorix.ptransport.ACTION_NEW_MESSAGE_ID", messageId);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        listInForeground = true;
        populateTextMessages();
    }

    @Override
    protected void onPause() {
        listInForeground = false;
        super.onPause();
    }

    public void new_msg_button_click(View view) {
        Intent newMessageActivity = new Intent(this, NewTextMessageActivity.class);
        startActivity(newMessageActivity);
    }

    private class NewTextMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // This consumes the broadcast, so lower-priority receivers do not handle it while this
            // list is in the foreground.
            if (listInForeground)
                abortBroadcast();
            // The list is refreshed even while paused, because the receiver stays registered until
            // onDestroy. Only the abort depends on listInForeground.
            populateTextMessages();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public void onReturnClicked(View view) {
        finish();
    }

    @Override
    protected void onNextButtonClicked() {
        // we have no next button
    }

    @Override
    protected void onPreviousButtonClicked() {
        // do nothing
    }

}
