/*
 * Runs a background thread that writes queued messages to an output stream, handling one message
 * each time it is woken on the MessageManager queue lock while the service reports it is online
 * and connected. Callers take a new thread from getInstance, pass the service and stream to
 * initialize, then start it. stop ends the thread by clearing the running flag and interrupting
 * the wait. A sent message is marked sent rather than removed, and the time of the last successful
 * write feeds the one-minute heartbeat check.
 */
package com.zalrorix.ptransport.services;

import android.util.Log;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.dbentities.PDAMessageEntity;
import com.zalrorix.ptransport.enums.MessageType;
import com.zalrorix.ptransport.messages.MessageManager;
import com.zalrorix.ptransport.utils.DisplayUtils;

import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;

public class MessageManagerWriteTask extends Thread {
    private static MessageManagerWriteTask instance = null;
    private MessageManagerService messageManagerService;
    public boolean running = true;
    public long lastMessageSendDateTime = 0;
    private OutputStream outputStream;

    private MessageManagerWriteTask() {}

    /**
     * Every call after the first stops the previous thread, waiting up to 2000 ms for it, and
     * returns a new unstarted thread, so initialize and start must be called again on each
     * returned instance.
     */
    public synchronized static MessageManagerWriteTask getInstance() {
        if (instance == null)
            instance = new MessageManagerWriteTask();
        else {
            //Stop the current set up thread and create a new one.
            instance.stop(2000);
            instance = null;
            instance = new MessageManagerWriteTask();
        }
        return instance;
    }

    public void initialize(MessageManagerService messageManagerService, OutputStream outputStream) {
        this.messageManagerService = messageManagerService;
        this.outputStream = outputStream;
    }

    public void run() {
        running = true;
        PdaApp.logToLogFile("Starting write task");

        //gab a handle to the message lock that tells us we need to attempt to send a message.
        Object messageQueueLock = MessageManager.getMessageQueueLock();
        //grab an instance of the message manager in order to allow us to mark messages as sent etc

        MessageManager messageManager = MessageManager.getInstance();

        // Backdates the last send time to the current date and time in the year 2001, so
        // requiresHeartbeatToBeSent returns true straight away until a real message is written.
        Calendar pastYear = Calendar.getInstance();
        pastYear.set(Calendar.YEAR, 2001);
        lastMessageSendDateTime = pastYear.getTimeInMillis();

        try {
            while (running) {
                synchronized (messageQueueLock) {
                    // Blocks until another thread notifies the queue lock. Each wake-up handles at
                    // most one unsent message, and an interrupt from stop leaves the loop through
                    // the InterruptedException handler without logging.
                    messageQueueLock.wait();
                }
                if(MessageManagerService.isOnline() && MessageManagerService.connectionSuccess){
                    processUnsentMessage(messageManager);
                }
            }
        } catch (InterruptedException e) {
        } catch (Exception e) {
            PdaApp.logToLogFile("Error in write task: " + Log.getStackTraceString(e));
        }
        PdaApp.logToLogFile("Stopped - Write task" + (MessageManagerService.isOnline() ? "" : " - Internet not available"));
    }

    public void processUnsentMessage(MessageManager messageManager) {
        PDAMessageEntity msg = null;
        try {
            msg = messageManager.getNextUnsentMessage();
            if (msg != null && running) {
                //While stopping, only a pending logout message is sent.
                if (MessageManagerService.isStopping && !msg.getMsgType().equals(MessageType.LOGOUT)) {
                    // While the service is stopping, the queued message is swapped for an unsent
                    // logout message; when there is none, nothing is written on this wake-up.
                    msg = messageManager.getUnsentLogoutMessage();

                    if (msg == null) {
                        return;
                    }
                }

                StringBuilder messageText = null;
                byte[] data = null;
                try {
                    messageText = msg.GetMessageSendText();
                    // A null send text means the message cannot be sent, so it is deleted from the
                    // queue instead of being marked sent.
                    if (messageText != null) {

                        if (msg.getMsgType().equals(MessageType.TRACKING)) {
                            // Tracking messages are left unsent until the login response has
                            // arrived. When the service reference is null, this check is skipped.
                            if (messageManagerService != null && !messageManagerService.getLoginResponseReceived()) {
                                PdaApp.logToLogFile("Tracking data available in queue to send but not sending as pda not logged in yet." + msg.getMsgType().toString());
                                return;
                            }
                        }

                        data = messageText.toString().getBytes();
                        PdaApp.logToLogFile("Sending: " + msg.getMsgType().toString() + " [Length: " + data.length + " bytes] - [MsgId:" + msg.getFirstSetOfMsgId() + "]");

                        //Write to the output stream.
                        outputStream.write(messageText.toString().getBytes());
                        // Only a write that did not throw reaches this point, so failed writes
                        // neither push back the heartbeat nor mark the message sent.
                        lastMessageSendDateTime = (new Date()).getTime();

                        PdaApp.logToLogFile("Sent: " + msg.getMsgType().toString() + "[MsgId:" + msg.getFirstSetOfMsgId() + "]");

                        //Do not remove the message in the queue, just mark it as sent.
                        msg.doSent();
                    } else {
                        PdaApp.logToLogFile("MessageManagerWriteTask.ProcessUnsentMessage() - Deleting message : " + msg.getMsgType().toString());

                        messageManager.deleteMessage(msg);
                    }
                } catch (Exception e) {
                    PdaApp.logToLogFile("Failed to send message: " + (msg != null ? msg.getMsgType().toString() : "null") + ", " + e.getMessage());
                }
            }
        } catch (Exception e) {
            PdaApp.logToLogFile("Failed to process unsent message: " + e.getMessage());
            System.gc();
        }
    }

    /**
     * Example: with the last send at 10:00:00 and the clock at 10:01:30, the cutoff is 10:00:30,
     * so a heartbeat is required; it is never required while the service is stopping.
     */
    public boolean requiresHeartbeatToBeSent() {
        PdaApp.logToLogFile("LMS dt: " + DisplayUtils.formatDateAsDDMMYYHHMMSS(lastMessageSendDateTime));

        Calendar pastYear = Calendar.getInstance();
        pastYear.add(Calendar.MINUTE, -1);

        long timeToSendHeartbeatAt = pastYear.getTimeInMillis();
        return lastMessageSendDateTime < timeToSendHeartbeatAt && !MessageManagerService.isStopping;
    }

    /**
     * Interrupting breaks the wait in run; join then waits at most waitTime milliseconds, so the
     * thread may still be running when this returns.
     */
    public synchronized void stop(long waitTime) {
        this.running = false;
        try {
            this.interrupt();
            this.join(waitTime);
        } catch (InterruptedException e) {
            PdaApp.logToLogFile("WriteTask stop() - : " + e.getMessage());
        }
    }


}
