/*
 * Posts the app's status-bar notifications for runs, responder jobs, messages, vehicle checks,
 * software updates and GPS warnings, and clears them again. Most show methods send an ordered
 * broadcast, play a sound, build an activity PendingIntent and pass a builder from
 * getNotificationBuild to showNotification. showNotification checks app-level and channel-level
 * permission, registers the lazily created channel and then posts. Managers, the last builder and
 * the last run and responder intents live in static fields reached through the GetInstance
 * singleton, and cancel or cancelAll reset the stored intents.
 */
package com.zalrorix.ptransport.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.entityManagers.VehicleInventoryCheckManager;
import com.zalrorix.ptransport.entityManagers.VehicleRunManager;
import com.zalrorix.ptransport.ui.NewRunActivity;
import com.zalrorix.ptransport.ui.ResponderJobAlertActivity;
import com.zalrorix.ptransport.ui.SoftwareUpdatePrompt;
import com.zalrorix.ptransport.ui.TextMessageDetails;
import com.zalrorix.ptransport.ui.VehicleInspectionActivity;
import com.zalrorix.ptransport.ui.VehicleInventoryActivity;

public class NotificationUtils {

    /**
     * Negative notification ids; the run, cancelled-job and new-job notifications all share
     * NOTIFICATION_NEW_RUN, so each one replaces whichever of them is showing.
     */
    public static final int SERVICE_NOTIFICATION_ID = -105;

    // The system notification manager
    public static NotificationManager notificationManager;

    // The system notification manager
    public static NotificationManager connNotificationManager;
    /**
     * Channels are created on the first getNotificationChannel call and kept for the life of this
     * instance.
     */
    public NotificationChannel mChannel = null;
    public NotificationChannel silentChannel = null;
    public NotificationChannel alertChannel = null;

    /**
     * Each channel id doubles as its display name, which is the text the user sees in the system
     * notification settings.
     */
    public final String CHANNEL_ID_ALERT = "ApexAlertChannel";
    public final String CHANNEL_NAME_ALERT = "ApexAlertChannel";
    public final String CHANNEL_ID_SILENT = "ApexSilentChannel";
    public final String CHANNEL_NAME_SILENT = "ApexSilentChannel";

    public static final int NOTIFICATION_NEW_RUN = -1;
    public static final int NOTIFICATION_NEW_TEXT_MESSAGE = -2;
    public static final int NOTIFICATION_DAILY_INSPECTION_DUE = -4;
    public static final int NOTIFICATION_SOFTWARE_UPDATE_AVAILABLE = -5;
    public static final int NOTIFICATION_SOFTWARE_DOWNLOAD_PROGRESS = -106;
    public static final int NOTIFICATION_GPS_PROVIDER_DISABLED = -6;
    public static final int NOTIFICATION_BATTERY_OPTIMISATION_ENABLED = -7;
    public static final int NOTIFICATION_VEHICLE_INVENTORY_CHECK_DUE = -9;

    /**
     * Intents behind the latest responder-job and run notifications, set when those are shown and
     * cleared by any cancel or cancelAll call.
     */
    public static Intent currentResponderNotificationIntent;
    public static Intent currentRunNotificationIntent;

    /**
     * Shared by all callers; every getNotificationBuild call replaces it with a new builder.
     */
    private static NotificationCompat.Builder notificationBuilder;
    private static NotificationUtils instance;

    /**
     * Lazily creates the single instance from the application context; synchronized so that
     * concurrent first calls build only one.
     */
    public static synchronized NotificationUtils GetInstance() {
        if (instance == null) {
            instance = new NotificationUtils(PdaApp.context);
        }

        return instance;
    }

    /**
     * Public, so any direct construction also overwrites the static managers; both fields get the
     * same system notification service.
     */
    public NotificationUtils(Context context) {
        notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        connNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The builder starts on the silent channel with no sound; showNotification later sets the
     * channel that is actually used.
     */
    public NotificationCompat.Builder getNotificationBuild(int smallIconResourcesId, String contentText, String contentTitle, String tickerText, PendingIntent validated, boolean isOngoing){
        notificationBuilder = new NotificationCompat.Builder(PdaApp.context, CHANNEL_ID_SILENT);
        notificationBuilder.setSmallIcon(smallIconResourcesId);
        notificationBuilder.setContentText(contentText);
        notificationBuilder.setContentTitle(contentTitle);
        notificationBuilder.setContentIntent(validated);
        notificationBuilder.setTicker(tickerText);
        notificationBuilder.setOngoing(isOngoing);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        notificationBuilder.setSound(null);
        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        return notificationBuilder;
    }

    /**
     * Builds both channels on the first call whatever the flag: the alert channel at default
     * importance and the silent one at low importance, both without badges. Later calls return the
     * cached objects.
     */
    public NotificationChannel getNotificationChannel(boolean useAlertChannel)
    {
        if (alertChannel == null) {
            alertChannel = new NotificationChannel(CHANNEL_ID_ALERT, CHANNEL_NAME_ALERT, NotificationManager.IMPORTANCE_DEFAULT);
            alertChannel.setShowBadge(false);
            alertChannel.setSound(null, null);
            alertChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        }
        if (silentChannel == null) {
            silentChannel = new NotificationChannel(CHANNEL_ID_SILENT, CHANNEL_NAME_SILENT, NotificationManager.IMPORTANCE_LOW);
            silentChannel.setShowBadge(false);
            alertChannel.setSound(null, null);
        }

        if(useAlertChannel)
            return alertChannel;
        else
            return silentChannel;
    }

    /**
     * Returns true only when notifications are allowed for the app and the chosen channel is not
     * switched off; only in that case is the notification posted. Vibration does not depend on
     * that result.
     */
    public boolean showNotification(int notificationId, NotificationCompat.Builder notification, boolean useAlertChannel, boolean vibrate) {

        String channelId = useAlertChannel ? CHANNEL_ID_ALERT : CHANNEL_ID_SILENT;

        // Ensure notifications and the specific channel are enabled before trying to show
        boolean isNotificationAllowed = isPostNotificationAllowed();
        boolean isChannelEnabled = false;

        // The channel is checked only when app notifications are on; otherwise isChannelEnabled
        // stays false and nothing is posted.
        if (!isNotificationAllowed) {
            PdaApp.logToLogFile("Failed to show notification. App Notification disabled!");
        } else {
            isChannelEnabled = isNotificationChannelEnabled(channelId);
            if (!isChannelEnabled) {
                PdaApp.logToLogFile("Failed to show notification. App Notification Channel[" + channelId + "] disabled!");
            }
        }

        if(vibrate) {
            Vibrator v = (Vibrator) PdaApp.context.getSystemService(Context.VIBRATOR_SERVICE);
            // Pattern is delay, on, off, and so on: no wait, three 100 ms pulses with 100 ms gaps,
            // then one 800 ms pulse, about 1.5 s in total; -1 plays it once.
            v.vibrate(new long[] { 0, 100, 100, 100, 100, 100, 100, 800 }, -1);
        }

        if(isChannelEnabled) {
            NotificationChannel channel = getNotificationChannel(useAlertChannel);

            // Registering is repeated on every post; this is what creates the channel the first
            // time, since isNotificationChannelEnabled treats a not-yet-registered channel as
            // enabled.
            notificationManager.createNotificationChannel(channel);
            // Overrides the silent default set in getNotificationBuild.
            notification.setChannelId(useAlertChannel ? CHANNEL_ID_ALERT : CHANNEL_ID_SILENT);

            Notification mNotification = notification.build();
            notificationManager.notify(notificationId, mNotification);
        }
        return isChannelEnabled;
    }

    /**
     * Ongoing alert notification that opens the system location settings when tapped.
     */
    public void ShowGPSWarningNotification() {
        Intent intLoc = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        PendingIntent goToSettingsIntent = PendingIntent.getActivity(PdaApp.context, 0, intLoc, PendingIntent.FLAG_IMMUTABLE);
        SoundUtils.playSound(SoundUtils.SOUND_GPS_WARNING);

        NotificationUtils.GetInstance().showNotification(
                NOTIFICATION_GPS_PROVIDER_DISABLED,
                NotificationUtils.GetInstance().getNotificationBuild(R.drawable.ic_warning_filled, "Click to open Location settings", "Patient Transport - Location is disabled", "Patient Transport - GPS is disabled", goToSettingsIntent, true),
                true,
                true
        );
    }

    /**
     * Reuses the new-job broadcast action, adding the cancel id extra so receivers can tell a
     * cancellation apart. Unlike ShowNewResJobNotification, it does not store
     * currentResponderNotificationIntent.
     */
    public void ShowCancelResJobNotification(int resJobCancelId, int resJobId , String incMsgQueueId){
        String action = "com.zalrorix.ptransport.ACTION_NEW_RESPONDER_JOB";
        Intent intent = new Intent(action);

        intent.putExtra("com.zalrorix.ptransport.ACTION_RESPONDER_JOB_CANCEL_ID", resJobCancelId);
        intent.putExtra("com.zalrorix.ptransport.ACTION_NEW_RESPONDER_JOB_ID", resJobId);
        intent.putExtra("com.zalrorix.ptransport.ACTION_INCOMING_MSG_QUEUE_ID", incMsgQueueId);

        // Ordered broadcast, so receivers get the intent one at a time in priority order.
        PdaApp.context.sendOrderedBroadcast(intent, null);

        SoundUtils.playSound(SoundUtils.SOUND_NEW_JOB);

        Intent nextScreenIntent = new Intent(PdaApp.context,
                ResponderJobAlertActivity.class);

        // SINGLE_TOP with CLEAR_TOP hands the extras to an already running
        // ResponderJobAlertActivity instead of stacking a second copy.
        nextScreenIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        nextScreenIntent.putExtra("com.zalrorix.ptransport.ACTION_RESPONDER_JOB_CANCEL_ID", resJobCancelId);
        nextScreenIntent.putExtra("com.zalrorix.ptransport.ACTION_NEW_RESPONDER_JOB_ID", resJobId);
        nextScreenIntent.putExtra("com.zalrorix.ptransport.ACTION_INCOMING_MSG_QUEUE_ID", incMsgQueueId);

        // All PendingIntents here use request code 0; FLAG_UPDATE_CURRENT makes a matching
        // existing PendingIntent take the new extras rather than keep the old ids.
        PendingIntent goToPendingIntent = PendingIntent.getActivity(PdaApp.context, 0,
                nextScreenIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notiifcation= GetInstance().getNotificationBuild(R.drawable.ic_responder_job_notification, "Job Cancellation Received",
                "Patient Transport - Job Cancellation Received", "Patient Transport - Job Cancellation Received", goToPendingIntent, true );

        GetInstance().showNotification(NOTIFICATION_NEW_RUN, notiifcation, true, true);
    }

    /**
     * Same flow as the cancellation notice but without a cancel id, and it records the activity
     * intent in currentResponderNotificationIntent.
     */
    public void ShowNewResJobNotification(int resJobId, String incMsgQueueId) {
        String action = "com.zalrorix.ptransport.ACTION_NEW_RESPONDER_JOB";
        Intent intent = new Intent(action);

        intent.putExtra("com.zalrorix.ptransport.ACTION_NEW_RESPONDER_JOB_ID", resJobId);
        intent.putExtra("com.zalrorix.ptransport.ACTION_INCOMING_MSG_QUEUE_ID", incMsgQueueId);

        PdaApp.context.sendOrderedBroadcast(intent, null);

        SoundUtils.playSound(SoundUtils.SOUND_NEW_JOB);

        Intent nextScreenIntent = new Intent(PdaApp.context,
                ResponderJobAlertActivity.class);

        nextScreenIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        nextScreenIntent.putExtra("com.zalrorix.ptransport.ACTION_NEW_RESPONDER_JOB_ID", resJobId);
        nextScreenIntent.putExtra("com.zalrorix.ptransport.ACTION_INCOMING_MSG_QUEUE_ID", incMsgQueueId);

        currentResponderNotificationIntent = nextScreenIntent;
        PendingIntent goToPendingIntent = PendingIntent.getActivity(PdaApp.context, 0,
                nextScreenIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notiifcation= GetInstance().getNotificationBuild(R.drawable.ic_responder_job_notification, "New Job Received",
                "Patient Transport - New Job Received", "Patient Transport - New Job Received", goToPendingIntent, true );

        GetInstance().showNotification(NOTIFICATION_NEW_RUN, notiifcation, true, true);
    }

    /**
     * The run's existence is checked before broadcasting; the check only picks the notification
     * text.
     */
    public void ShowNewRunNotification(int runId, String incMsgQueueId) {

        boolean runExists = VehicleRunManager.getInstance().doesVehicleRunExists(runId);

        String action = "com.zalrorix.ptransport.ACTION_NEW_RUN";
        Intent intent = new Intent(action);

        intent.putExtra("com.zalrorix.ptransport.ACTION_NEW_RUN_ID", runId);
        intent.putExtra("com.zalrorix.ptransport.ACTION_INCOMING_MSG_QUEUE_ID", incMsgQueueId);

        PdaApp.context.sendOrderedBroadcast(intent, null);
        SoundUtils.playSound(SoundUtils.SOUND_NEW_JOB);

        Intent nextScreenIntent = new Intent(PdaApp.context,
                NewRunActivity.class);

        nextScreenIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        nextScreenIntent.putExtra("com.zalrorix.ptransport.ACTION_NEW_RUN_ID", runId);
        nextScreenIntent.putExtra("com.zalrorix.ptransport.ACTION_INCOMING_MSG_QUEUE_ID", incMsgQueueId);

        currentRunNotificationIntent = nextScreenIntent;

        PendingIntent goToPendingIntent = PendingIntent.getActivity(PdaApp.context, 0,
                nextScreenIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // For example, a runId already known to VehicleRunManager gives "Run Update Received", and
        // an unknown one gives "New Run Received".
        String title = runExists ? "Run Update Received" : "New Run Received";
        String subTitle = runExists ? "Patient Transport - Run Update Received" : "Patient Transport - New Run Received";
        NotificationCompat.Builder notiifcation= GetInstance().getNotificationBuild(R.drawable.recovery, title,
                subTitle, subTitle, goToPendingIntent, true );

        GetInstance().showNotification(NOTIFICATION_NEW_RUN, notiifcation, true, true);
    }

    /**
     * Thin wrapper in which contentTitle also serves as the ticker; contentText must be non-null
     * because toString is called on it.
     */
    public void showSoftUpdateProgressNotification(int iconResourcesId, String contentText, String contentTitle, PendingIntent validated, boolean isOngoing,  int notificatonId, boolean useAlertChannel, boolean vibrate) {

        NotificationCompat.Builder notification = GetInstance().getNotificationBuild(iconResourcesId, contentText.toString(), contentTitle, contentTitle, validated, isOngoing);

        GetInstance().showNotification(notificatonId, notification, useAlertChannel, vibrate );
    }

    public void showDailyInspectionNotification() {
        // Cancels the previous inspection notice first; cancel also clears both stored run and
        // responder intents.
        GetInstance().cancel(NOTIFICATION_DAILY_INSPECTION_DUE);

        SoundUtils.playSound(SoundUtils.SOUND_DAILY_INSPECTION);

        Intent nextScreenIntent = new Intent(PdaApp.context,
                VehicleInspectionActivity.class);

        nextScreenIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        nextScreenIntent.putExtra("VehicleInspectionActivity.FORCED_INSPECTION", true);
        nextScreenIntent.putExtra("VehicleInspectionActivity.FROM_LOGIN_SCREEN", false);
        nextScreenIntent.putExtra("VehicleInspectionActivity.READ_ONLY", false);
        nextScreenIntent.putExtra("VehicleInspectionActivity.INSPECTION_ID", 0);

        // Without FLAG_UPDATE_CURRENT, a matching PendingIntent that already exists keeps its
        // original extras; here the extras are the same constants every time.
        PendingIntent goToPendingIntent = PendingIntent.getActivity(PdaApp.context, 0,
                nextScreenIntent, PendingIntent.FLAG_IMMUTABLE);

        // Not ongoing, so the user can swipe it away.
        NotificationCompat.Builder notiifcation= GetInstance().getNotificationBuild(R.drawable.car_key, "Click to perform inspection",
                "Patient Transport - Daily vehicle check due", "Patient Transport - Daily vehicle check due", goToPendingIntent, false );

        boolean result = GetInstance().showNotification(NOTIFICATION_DAILY_INSPECTION_DUE, notiifcation, true, true);

        if ( result ) {
            PdaApp.logToLogFile("Notification - Vehicle Check");
        }
    }

    public void showVehicleInventoryCheckNotification(Integer vehicleId) {
        // Cancelling before the overdue check means that a check which is no longer due leaves no
        // stale notification behind.
        GetInstance().cancel(NOTIFICATION_VEHICLE_INVENTORY_CHECK_DUE);

        boolean isDue = VehicleInventoryCheckManager.getInstance().isVehicleInventoryCheckOverdue(vehicleId);

        if (!isDue) return;

        SoundUtils.playSound(SoundUtils.SOUND_VEHICLE_INVENTORY_CHECK_DUE);

        Intent nextScreenIntent = new Intent(PdaApp.context,
                VehicleInventoryActivity.class);
        nextScreenIntent.putExtra("VehicleInventoryActivity.READ_ONLY", false);
        nextScreenIntent.putExtra("VehicleInventoryActivity.FROM_NOTIFICATION", true);
        nextScreenIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent goToPendingIntent = PendingIntent.getActivity(PdaApp.context, 0,
                nextScreenIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder notification = GetInstance().getNotificationBuild(R.drawable.car_key, "Click to perform inventory check",
                "Patient Transport - Inventory Check Due", "Patient Transport - Inventory Check Due", goToPendingIntent, false);

        boolean result = GetInstance().showNotification(NOTIFICATION_VEHICLE_INVENTORY_CHECK_DUE, notification, true, true);

        if (result) {
            PdaApp.logToLogFile("Notification - Inventory Check");
        }
    }

    /**
     * Cancels the old update notice, then broadcasts the version details and posts an ongoing
     * notice that opens SoftwareUpdatePrompt with the same three extras.
     */
    public void showSoftUpdateNotification(String currentVersion, String newVersionString, String newVersionNotes) {
        GetInstance().cancel(NOTIFICATION_SOFTWARE_UPDATE_AVAILABLE);

        SoundUtils.playSound(SoundUtils.SOUND_SOFTWARE_UPDATE);

        Intent nextScreenIntent = new Intent(PdaApp.context,
                SoftwareUpdatePrompt.class);

        nextScreenIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        nextScreenIntent.putExtra("com.zalrorix.ptransport.ACTION_CURR_VERSION", currentVersion);
        nextScreenIntent.putExtra("com.zalrorix.ptransport.ACTION_NEW_VERSION", newVersionString);
        nextScreenIntent.putExtra("com.zalrorix.ptransport.ACTION_NEW_VERSION_NOTES", newVersionNotes);

        // Broadcast the update details to interested receivers
        String action = "com.zalrorix.ptransport.ACTION_SOFT_DOWNLOAD_SUCCESS";
        Intent returnIntent = new Intent(action);

        returnIntent.putExtra("com.zalrorix.ptransport.ACTION_CURR_VERSION", currentVersion);
        returnIntent.putExtra("com.zalrorix.ptransport.ACTION_NEW_VERSION", newVersionString);
        returnIntent.putExtra("com.zalrorix.ptransport.ACTION_NEW_VERSION_NOTES", newVersionNotes);
        PdaApp.context.sendOrderedBroadcast(returnIntent, null);

        PendingIntent goToPendingIntent = PendingIntent.getActivity(PdaApp.context, 0,
                nextScreenIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notiifcation= GetInstance().getNotificationBuild(R.drawable.ic_version_update, "Click to install",
                "Patient Transport - App Update", "Patient Transport - App Update", goToPendingIntent, true );

        GetInstance().showNotification(NOTIFICATION_SOFTWARE_UPDATE_AVAILABLE, notiifcation, true, true);
    }

    /**
     * The broadcast carries no extras; the message queue id goes only to the TextMessageDetails
     * intent.
     */
    public void ShowNewMessageNotification(String incMsgQueueId) {

        String action = "com.zalrorix.ptransport.ACTION_NEW_MESSAGE";
        Intent intent = new Intent(action);
        PdaApp.context.sendOrderedBroadcast(intent, null);
        SoundUtils.playSound(SoundUtils.SOUND_TEXT_MESSAGE);
        Intent nextScreenIntent = new Intent(PdaApp.context,
                TextMessageDetails.class);

        nextScreenIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        nextScreenIntent.putExtra("com.zalrorix.ptransport.ACTION_INCOMING_MSG_QUEUE_ID", incMsgQueueId);


        PendingIntent goToPendingIntent = PendingIntent.getActivity(PdaApp.context, 0,
                nextScreenIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notiifcation= GetInstance().getNotificationBuild(R.drawable.mail, "New Text Message Received",
                "Patient Transport - New Text Message Received", "Patient Transport - New Text Message Received", goToPendingIntent, true );

        GetInstance().showNotification(NOTIFICATION_NEW_TEXT_MESSAGE, notiifcation, true, true);
    }

    /**
     * Clears only the inventory-check notification, not the daily inspection one.
     */
    public void cancelAnyVehicleCheckNotification() {
        GetInstance().cancel(NOTIFICATION_VEHICLE_INVENTORY_CHECK_DUE);
    }

    /**
     * Clears both stored intents whatever id is cancelled, including ids unrelated to runs or
     * jobs.
     */
    public void cancel(int notificationId) {
        notificationManager.cancel(notificationId);

        currentRunNotificationIntent = null;
        currentResponderNotificationIntent = null;
    }

    /**
     * Also stops any sound started by the show methods.
     */
    public void cancelAll() {
        notificationManager.cancelAll();

        SoundUtils.stopAllSounds();

        currentRunNotificationIntent = null;
        currentResponderNotificationIntent = null;
    }

    /**
     * App-wide switch only; per-channel state is checked in isNotificationChannelEnabled.
     */
    public boolean isPostNotificationAllowed(){
        return NotificationManagerCompat.from(PdaApp.context).areNotificationsEnabled();
    }

    /**
     * A channel that has not been registered yet counts as enabled, which lets the first post go
     * ahead and register it.
     */
    public boolean isNotificationChannelEnabled(String channelId) {
        NotificationManager notificationManager = (NotificationManager) PdaApp.context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = notificationManager.getNotificationChannel(channelId);

        // Return true if the channel is null, meaning we can't check its status, but not disabled.
        // If the importance is IMPORTANCE_NONE, the user has disabled this channel.
        return channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
    }

}
