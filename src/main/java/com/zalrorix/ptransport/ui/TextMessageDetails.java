/*
 * Shows one received text message, marks it as read and reports that, and lets the user delete it
 * or reply. populateMessage finds the message in one of two ways. It uses a numeric id extra, or,
 * when that extra is absent, an incoming-queue entry id whose text-message send id leads to the
 * message. populateMessage runs from onCreate and again from onNewIntent, so a running instance
 * can switch to another message. Once the message is found, its incoming-queue entry is deleted.
 * On the first viewing, its notification and sound are stopped, it is marked read and saved, and a
 * read notice is sent. If no message is found, an error text is shown instead.
 */
package com.zalrorix.ptransport.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.dbentities.IncomingMsgQueueEntity;
import com.zalrorix.ptransport.dbentities.TextMessageEntity;
import com.zalrorix.ptransport.entityManagers.IncomingMsgQueueManager;
import com.zalrorix.ptransport.entityManagers.TextMessagesManager;
import com.zalrorix.ptransport.ui.dialogs.YesNoPromptDialog;
import com.zalrorix.ptransport.utils.DisplayUtils;
import com.zalrorix.ptransport.utils.NotificationUtils;
import com.zalrorix.ptransport.utils.SoundUtils;

import java.sql.SQLException;
import java.util.UUID;

public class TextMessageDetails extends BaseActivity {

    private TextMessageEntity textMessage;
    private TextView messageText;
    private TextView messageDt;
    private String incomingMsgQueueId;


    public TextMessageDetails() {
        super(R.string.received_text_message_title, false, false, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_message_details);

        messageText = (TextView) findViewById(R.id.messageText);
        messageDt = (TextView) findViewById(R.id.msg_sender_info_lbl);


        populateMessage(getIntent());
        ShowFooterReturnButton(true);
    }

    private void populateMessage(Intent intent) {
        // The -1 default marks the extra as absent, and any negative value takes the queue path.
        // For example, the list passes id 42, which goes straight to getTextMessageById(42).
        // Without that extra, the queue id string is parsed as a UUID.
        int messageId = intent.getIntExtra("com.zalrorix.ptransport.ACTION_NEW_MESSAGE_ID", -1);

        if (messageId < 0) {
            incomingMsgQueueId = intent.getStringExtra("com.zalrorix.ptransport.ACTION_INCOMING_MSG_QUEUE_ID");
            UUID id = UUID.fromString(incomingMsgQueueId);

            IncomingMsgQueueEntity queueItem = IncomingMsgQueueManager.getInstance().getIncomingMsgQueueById(id);
            // If no queue entry matches, textMessage is not reassigned here.
            if (queueItem != null) {
                textMessage = TextMessagesManager.getInstance().getMessageByMsgSendId(queueItem.getMsgTextMsgSendId());
            }

        } else
            textMessage = TextMessagesManager.getInstance().getTextMessageById(messageId);

        if (textMessage != null)

        {
            // The queue entry is removed only after a message is found. On the error path it is
            // left in place.
            DeleteFromIncomingMsgQueue();

            messageText.setText(textMessage.getTextMsgText());
            messageDt.setText(DisplayUtils.formatDateAsDDMMYYHHMM(textMessage.getTextMsgReceivedDateTime()));
            // A job id of 0 means the message is not tied to a job, and the header then shows just
            // the sender name. For a job message the header reads "Received: Job #<id>", then the
            // received time and sender on a second line.
            if (textMessage.getTextMsgJobId() != 0) {
                SetHeaderTitle("Received: Job #" + textMessage.getTextMsgJobId() + "\n("
                        + DisplayUtils.formatDateAsDDMMYYHHMM(textMessage.getTextMsgReceivedDateTime()) + " - from: " + textMessage.getTextMsgFromUsername() + ")");
            } else {
                SetHeaderTitle(textMessage.getTextMsgFromUsername());
            }

            // Only a message with no read time goes through these steps, and the local save comes
            // before sendTextMessageRead. A SQLException from sending the read notice is caught
            // and dropped, so the message stays marked read locally either way.
            if (textMessage.getTextMsgReadDateTime() == null) {
                removeNotification();
                textMessage.markAsRead();
                textMessagesManager.CreateUpdateTextMessage(textMessage);
                try {
                    messageManager.sendTextMessageRead(textMessage);
                } catch (SQLException e) {
                }
            }
        } else {
            SetHeaderTitle("ERROR");
            messageText.setText("Unable to load text message, Please go to Main Menu.");
            removeNotification();
        }
    }

    private void removeNotification() {
        // Cancels the notification with id -2 and stops the text-message sound. The error branch
        // calls this too, so a failed open still silences the alert.
        NotificationUtils.GetInstance().cancel(-2);
        SoundUtils.stopSound(SoundUtils.SOUND_TEXT_MESSAGE);
    }

    private void DeleteFromIncomingMsgQueue() {
        try {
            IncomingMsgQueueEntity incomingMsgQueue = IncomingMsgQueueManager.getInstance().getIncomingMsgByTextMsgSendId(textMessage.getTextMsgSendId());
            if (incomingMsgQueue != null) {
                IncomingMsgQueueManager.getInstance().DeleteIncomingMsgQueue(incomingMsgQueue);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletion happens only when the user answers Yes, and the activity then closes.
     */
    public void deleteTextMsgBtnClick(View view) {
        YesNoPromptDialog dialog = new YesNoPromptDialog(this,
                null,
                "Delete this text message?",
                null);

        dialog.setOnYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textMessagesManager.DeleteTextMessage(textMessage);
                finish();
            }
        });

        dialog.show();
    }

    public void replyTextMsgBtnClick(View view) {
        Intent newMessageActivity = new Intent(this, NewTextMessageActivity.class);
        // Only job-linked messages pass their job id on, as a string extra. A job message with
        // replies disabled shows a message and stays on this screen. Other messages open an empty
        // new-message screen.
        if (textMessage != null && textMessage.getTextMsgJobId() != 0) {
            if (textMessage.isTextMsgDisableReplyTo()) {
                displayUserMessage(R.string.message_replies_disabled, false);
                return;
            }

            newMessageActivity.putExtra("sendMessageJobId", Integer.toString(textMessage.getTextMsgJobId()));
        }
        startActivity(newMessageActivity);
        // This screen is finished after the reply screen starts, so going back from the reply does
        // not return here.
        finish();
    }

    public void messageTextClick(View view) {
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        populateMessage(intent);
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
