/*
 * Runs a foreground Android service that keeps a TCP socket open to a configured server, hands the
 * socket's streams to read, write and incoming-queue worker threads, and keeps a status
 * notification current. Bound clients call start, DoLogin, Logout and stop. start opens the socket
 * and schedules four timers. The connection timer checks every 10 seconds for lost network,
 * timed-out outgoing messages or dead worker threads, and on failure RestartAfterConnectionFailure
 * tears everything down, reconnects and logs in again. Vehicle, driver and crew ids and the login
 * flag live in instance fields, while the timers, connection status and stopping flag are static.
 */
package com.zalrorix.ptransport.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.autoupdater.AutoUpdater;
import com.zalrorix.ptransport.config.ConfigManager;
import com.zalrorix.ptransport.dbentities.DrugBoxEntity;
import com.zalrorix.ptransport.dbentities.IncomingMsgQueueEntity;
import com.zalrorix.ptransport.dbentities.PDAMessageEntity;
import com.zalrorix.ptransport.dbentities.VehicleEntity;
import com.zalrorix.ptransport.entityManagers.DrugBoxManager;
import com.zalrorix.ptransport.entityManagers.GpsLocationEntityManager;
import com.zalrorix.ptransport.entityManagers.IncomingMsgQueueManager;
import com.zalrorix.ptransport.entityManagers.VehicleInspectionManager;
import com.zalrorix.ptransport.entityManagers.VehicleInventoryCheckManager;
import com.zalrorix.ptransport.entityManagers.VehicleInventoryItemManager;
import com.zalrorix.ptransport.entityManagers.VehicleManager;
import com.zalrorix.ptransport.enums.MessageType;
import com.zalrorix.ptransport.location.LocationUpdateReceiver;
import com.zalrorix.ptransport.messages.MessageManager;
import com.zalrorix.ptransport.ui.MainMenuActivity;
import com.zalrorix.ptransport.ui.SignInActivity;
import com.zalrorix.ptransport.utils.NotificationUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class MessageManagerService extends Service {


    /**
     * Registered in onCreate and unregistered in onDestroy; any broadcast with the
     * parameter-change action triggers a full reconnect and re-login on a new thread.
     */
    protected BroadcastReceiver updatedParamsReceiver;
    public static final String ACTION_GPS_PROVIDER_STATUS_CHANGE =
            "com.zalrorix.ptransport.ACTION_GPS_PROVIDER_STATUS_CHANGE";
    public static final String EXTRA_GPS_PROVIDER_STATUS =
            "com.zalrorix.ptransport.EXTRA_GPS_PROVIDER_STATUS";

    public static final String ACTION_DAILY_VEHICLE_INSPECTION_OVERDUE =
            "com.zalrorix.ptransport.ACTION_DAILY_VEHICLE_INSPECTION_OVERDUE";

    public static final String ACTION_SOFTWARE_UPDATE_AVAILABLE =
            "com.zalrorix.ptransport.ACTION_SOFTWARE_UPDATE_AVAILABLE";

    public static final int HEARTBEAT_MINUTES = 1;

    /**
     * Connection states passed to UpdateConnectionNotification and kept in currConnectionStatus;
     * the values 0 to 5 pick the notification title and icon, and OFF and DISCONNECTED are shown
     * the same way.
     */
    public static final  int CONNECTION_STATUS_OFF = 0;
    public static final  int CONNECTION_STATUS_DISCONNECTED = 1;
    public static final  int CONNECTION_STATUS_CONNECTING = 2;
    public static final  int CONNECTION_STATUS_CONNECTED = 3;
    public static final  int CONNECTION_STATUS_LOGGED_IN = 4;
    public static final  int CONNECTION_STATUS_FAILED_TO_CONNECT_SERVER = 5;

    private PowerManager.WakeLock screenDimWakeLock;
    /**
     * Held from start until stop so the CPU keeps running the socket threads and timers while the
     * screen is off; start acquires a new lock only when none is held, so repeated starts do not
     * stack locks.
     */
    private PowerManager.WakeLock partialWakeLock;
    private static final String PARTIAL_WAKELOCK_TAG =
            "com.zalrorix.ptransport.wakelock.partial:" +
                    "lockToKeepCPUAlive";

    /**
     * Read timeout in milliseconds set once the server's first byte has arrived, replacing the
     * 20-second timeout used while waiting for that byte.
     */
    private static final int SOCKET_TIMEOUT = 1000;
    /**
     * Period of the connection check; scheduled as 10 * 1000 = 10000 ms.
     */
    private static final long CONNECTION_CHECK_TIMER_SECONDS = 10;


    /**
     * Loaded from config by DoLogin, SetVehicleDriverIdFromConfig or onStartCommand; a null
     * VehicleId makes a notification tap open the sign-in screen instead of the main menu.
     */
    public Integer VehicleId;
    public Short DriverId;
    /**
     * Set by stop and cleared by start; while true, connection-timer ticks skip checkConnection
     * and RestartAfterConnectionFailure returns at once.
     */
    public static boolean isStopping = false;
    /**
     * Sent with each login request and reused when RestartAfterConnectionFailure logs in again;
     * Logout sets CrewMemberIds to null.
     */
    public List<Integer> CrewMemberIds = new ArrayList<Integer>();
    public List<Integer> DrugBoxIds = new ArrayList<Integer>();

    /**
     * If either part is null when openServerConnection runs, both are read from config before
     * connecting.
     */
    private String serverIP;
    private Integer serverPort;
    /**
     * Non-null while a connection exists and nulled by closeServerConnection, which is how start
     * decides whether to open a new connection.
     */
    private Socket serverSocket;
    private MessageManagerWriteTask writeTask;
    private MessageManagerReadTask readTask;
    private IncomingMsgQueueProcessTask processIncomingMsgTask;

    /**
     * Each start replaces these static timers with new instances because a cancelled
     * java.util.Timer cannot schedule again; stopTimers cancels and nulls them.
     */
    public static Timer connectionTimer = new Timer();
    private static Timer commonTasksTimer = new Timer();
    private static Timer incomingMsgTimer = new Timer();
    private static Timer vehicleInspectionTimer = new Timer();


    /**
     * The incoming-message timer calls notifyAll on this monitor every 10 seconds; other code
     * reaches it through getIncomingMsgLock.
     */
    private static Object incomingMsgLock = new Object();

    public static final long STOP_THREAD_TIMEOUT = 2000; // 2 seconds
    int currentIcon;
    /**
     * Static so checkConnection can refresh the notification text while keeping the current state
     * once logged in.
     */
    public static int currConnectionStatus = CONNECTION_STATUS_OFF;
    public static boolean killService_appCrashed = false;
    public static boolean connectionSuccess = false;
    /**
     * Local binder: clients in the same process call getService on it to get this instance.
     */
    private final IBinder mBinder = new MessageManagerBinder(); // Binder given to clients
    /**
     * Gates heartbeats and the regular wake-up of the write task; DoLogin, Logout and stop reset
     * it to false, and it is set true through setLoginResponseReceived.
     */
    private boolean _loginResponseReceived = false;



    public class MessageManagerBinder extends Binder {
        public MessageManagerService getService() {
            // Return this service instance so clients can call public methods
            return MessageManagerService.this;
        }
    }


    @Override
    public void onCreate()
    {
        // The LOGIN, LOGOUT, VALIDATE, PARAMS, HEARTBEAT and TRACKING types are dropped so a fresh
        // service does not send stale session messages, while queued messages of other types
        // remain.
        try {
            // Clear any outgoing messages that should not be preserved

            MessageManager.getInstance().clearMessageByType(MessageType.LOGIN);
            MessageManager.getInstance().clearMessageByType(MessageType.LOGOUT);
            MessageManager.getInstance().clearMessageByType(MessageType.VALIDATE);
            MessageManager.getInstance().clearMessageByType(MessageType.PARAMS);
            MessageManager.getInstance().clearMessageByType(MessageType.HEARTBEAT);
            MessageManager.getInstance().clearMessageByType(MessageType.TRACKING);

            // Mark stored GPS locations as unsent so they are sent again
            GpsLocationEntityManager.getInstance().markAllGpsLocationsAsUnsent();

            updatedParamsReceiver = new UpdatedParamsReceiver();
            IntentFilter filter = new IntentFilter("com.zalrorix.ptransport.ACTION_PARAMETER_CHANGE");
            registerReceiver(updatedParamsReceiver, filter);

        } catch (SQLException e) {
            // The receiver is registered after the clears, so if one of them throws it is never
            // registered; the null check in onDestroy covers that case.
            PdaApp.logToLogFile(Log.getStackTraceString(e));
        }
    }


    @Override
    public void onDestroy()
    {

        // Only the receiver is released here; the timers, socket, worker tasks and wake lock are
        // released in stop.
        super.onDestroy();

        PdaApp.logToLogFile("MessageManagerService.onDestroy()");

        if (updatedParamsReceiver != null) {
            unregisterReceiver(updatedParamsReceiver);
        }
    }

    public void stopService(){

        PdaApp.logToLogFile("MessageManagerService.stopService()");
        // Removes the foreground notification before the service stops itself.
        stopForeground(true);
        stopSelf();

    }


    public static Object getIncomingMsgLock(){
        return incomingMsgLock;
    }


    private class UpdatedParamsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The restart runs on a new thread because onReceive runs on the main thread, where
            // Android forbids network I/O and long blocking work.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    RestartAfterConnectionFailure();
                }
            }).start();

        }
    };


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_REDELIVER_INTENT asks the system to recreate the service and redeliver the last
        // intent if the process is killed.
        int returnControl = START_REDELIVER_INTENT;

        super.onStartCommand(intent, flags, startId);

        PdaApp.logToLogFile("MessageManagerService.onStartCommand() with startId (" + startId + ")");

        // ensure that the service retains a valid vehicle assigned
         try {
            // A startId above 1 means the service was already started; this logs what it holds and
            // refills a missing server address or vehicle and driver id from config, so later
            // reconnects have values. Exceptions are logged, not thrown.
            if (startId > 1) {
                String logDetails = "Logging Details:";

                if (VehicleId == null) {
                    logDetails += "VehicleId is NULL; ";
                }

                logDetails += "Server Detials:";

                if (!TextUtils.isEmpty(serverIP) && serverPort != null)
                    logDetails += serverIP + ":" + serverPort;

                PdaApp.logToLogFile(logDetails);

                if (TextUtils.isEmpty(serverIP) || serverPort == null) {

                    serverIP = ConfigManager.getInstance().getServerIp(PdaApp.context);
                    serverPort = ConfigManager.getInstance().getServerPort(PdaApp.context);

                    PdaApp.logToLogFile("setting server details to service from config");
                }

                if (VehicleId == null) {

                    SetVehicleDriverIdFromConfig();

                    PdaApp.logToLogFile("setting vehicle id to service from config");
                }
            }
        }
        catch (Exception e) {
            PdaApp.logToLogFile("MessageManagerService.onStartCommand() - Exception:"  + e.getMessage());
         }

        // The first start creates the notification channel and makes the service a foreground
        // service under id -105; UpdateConnectionNotification later posts under the same id, which
        // replaces this notification.
        if (startId == 1) {
            // main starting of service run only once
            PdaApp.logToLogFile("MessageManagerService.onStartCommand()");

            // An empty intent, so tapping the notification opens nothing until
            // UpdateConnectionNotification chooses a screen.
            Intent notificationIntent = new Intent();
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                    PendingIntent.FLAG_IMMUTABLE);


            NotificationManager notificationManager =
                    (NotificationManager) PdaApp.context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(NotificationUtils.GetInstance().getNotificationChannel(false));

            Notification notification = NotificationUtils.GetInstance().getNotificationBuild(R.anim.connecting_anim,
                    "Connecting...", "Apex Patient Transport", "Starting Patient Transport...", pendingIntent, true)
                    .build();

            int NOTIFICATION_ID = -105;
            startForeground(NOTIFICATION_ID, notification);
        }

        return returnControl;
    }

    /**
     * Stores the status, then reposts notification -105 with a title and icon chosen from it.
     * Example: CONNECTED with message "3 pending Outgoing Messages to send" gives the title
     * "Connected - 3 pending Outgoing Messages to send" with that message as body; an empty
     * message uses the title as body. Exceptions are swallowed, so a failed notification never
     * reaches the caller.
     */
    public void UpdateConnectionNotification(int connectionStatus, String message) {

        currConnectionStatus = connectionStatus;

        try {

            String notificationMessage = "";

            String title = "Idle";

            int iconId = R.drawable.ic_not_connected;

            boolean openApp = true;

            // CONNECTING and FAILED_TO_CONNECT_SERVER leave the tap inert; FAILED keeps the
            // not-connected icon; a status outside 0 to 5 keeps the title "Idle" with the
            // connected icon.
            switch (connectionStatus) {

                case CONNECTION_STATUS_OFF:
                case CONNECTION_STATUS_DISCONNECTED:
                    title = "Disconnected";
                    iconId = R.drawable.ic_not_connected;
                    break;

                case CONNECTION_STATUS_CONNECTING:
                    title = "Connecting";
                    iconId = R.anim.connecting_anim;
                    openApp = false;
                    break;

                case CONNECTION_STATUS_CONNECTED:
                    title = "Connected";
                    iconId = R.drawable.ic_connected;
                    break;

                case CONNECTION_STATUS_LOGGED_IN:
                    title = "Logged In";
                    iconId = R.drawable.ic_connected;
                    break;

                case CONNECTION_STATUS_FAILED_TO_CONNECT_SERVER:
                    title = "Connection Failed";
                    openApp = false;
                    break;

                default:
                    iconId = R.drawable.ic_connected;
            }

            Intent intent = new Intent();

            // The tap opens a screen only once app startup has completed and the status allows it;
            // otherwise the empty intent stays.
            if (PdaApp.hasInitialStartupCompleted()) {

                if (openApp) {

                    if (VehicleId == null) {
                        // driver needs to sign in
                        intent = new Intent(this, SignInActivity.class);
                    } else {
                        // vehicle already in progress so restore to it
                        intent = new Intent(this, MainMenuActivity.class);
                    }
                }
            }

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_IMMUTABLE);

            if (message.length() > 0) {
                title += " - " + message;
                notificationMessage = message;
            } else {
                notificationMessage = title;
            }

            NotificationUtils.GetInstance().showNotification( -105,
                    NotificationUtils.GetInstance().getNotificationBuild(iconId, title, "Patient Transport",
                            notificationMessage, pendingIntent, true), false, false);
        }
        catch (Exception e) {}
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is not called when clients bind again.
        return false;
    }

    /**
     * Takes effect on the next openServerConnection; an open socket keeps its current server until
     * it is reconnected.
     */
    public void setConnectionInfo(String serverIP, Integer serverPort) {

        this.serverIP = serverIP;
        this.serverPort = serverPort;
    }

    private void SetVehicleDriverIdFromConfig(){
        VehicleId = ConfigManager.getInstance().getLoggedInVehicleId(PdaApp.context);
        DriverId = ConfigManager.getInstance().getLoggedInDriverId(PdaApp.context);
    }

    /**
     * Reloads vehicle and driver from config, keeps the given lists for later re-logins, pushes
     * VehicleId to the running read and incoming-queue tasks, clears the login flag and queues a
     * LOGIN message, which checkConnection wakes the write task for when it is next in the queue.
     */
    public void DoLogin(List<Integer> listCrewMembers, List<Integer> listDrugBoxIds, boolean getExtraParams) {

        PdaApp.logToLogFile("MessageManagerService.DoLogin()");

        SetVehicleDriverIdFromConfig();

        CrewMemberIds = listCrewMembers;
        DrugBoxIds = listDrugBoxIds;

        if(readTask!=null)
            readTask.setVehicleId(VehicleId);

        if(processIncomingMsgTask!=null)
            this.processIncomingMsgTask.setVehicleId(VehicleId);

        try {

            setLoginResponseReceived(false);

            MessageManager.getInstance().sendLoginRequest(PdaApp.getDeviceId_2(),VehicleId, DriverId,
                    CrewMemberIds, DrugBoxIds, getExtraParams);

            // When extra parameters are requested, every stored inventory item and every queued
            // incoming inventory-check message is deleted right after the login is queued.
            if ( getExtraParams){
                PdaApp.logToLogFile("Login request sent for vehicle: " +  (VehicleId == null ? "NULL" : VehicleId));
                VehicleInventoryItemManager.getInstance().deleteAll();

                IncomingMsgQueueManager.getInstance().ClearMessagesByType(MessageType.VEHICLE_INVENTORY_CHECK);
            }


            boolean appTrackingEnabled = ConfigManager.getInstance().isGpsEnabled(PdaApp.context);

            // Location updates start only when GPS tracking is enabled in config; getExtraParams
            // is passed on to the location receiver.
            if (appTrackingEnabled) {

                LocationUpdateReceiver.GetInstance(PdaApp.context).start(getExtraParams);

                PdaApp.logToLogFile("App Tracking Status: Enabled");
            }else{
                PdaApp.logToLogFile("App Tracking Status: Disabled");
            }



        } catch (Exception e) {
            // Failures are logged only; the ids and lists set above stay in place.
            PdaApp.logToLogFile(("DoLogin") + e.getMessage());
        }
    }


    private boolean hasConnectionInfo() {
        return serverIP != null && serverPort != null;
    }


    /**
     * The parameter shadows the private method of the same name: the call inside the try opens the
     * socket, while the flag decides only whether the timers are restarted. A null socket triggers
     * a connection attempt, an open socket counts as success, and a closed but non-null socket
     * leaves connectionSuccess false.
     */
    public boolean start(boolean openServerConnection){

        isStopping = false;
        UpdateConnectionNotification(CONNECTION_STATUS_CONNECTING,"Connecting...");

        // Reset heartbeat and GPS tracking messages
        try{

            // As in onCreate, heartbeat and tracking messages are dropped and stored GPS rows are
            // marked unsent; a database error here is ignored.
            MessageManager.getInstance().clearMessageByType(MessageType.HEARTBEAT);
            MessageManager.getInstance().clearMessageByType(MessageType.TRACKING);

            // Mark stored GPS locations as unsent so they are sent again
            GpsLocationEntityManager.getInstance().markAllGpsLocationsAsUnsent();
        }
        catch (SQLException e) {

        }


        // Acquired with no timeout, so it stays held until stop releases it.
        if (partialWakeLock == null || !partialWakeLock.isHeld()) {
            PowerManager p = (PowerManager) getSystemService(Context.POWER_SERVICE);
            partialWakeLock = p.newWakeLock(android.os.PowerManager.PARTIAL_WAKE_LOCK,
                    PARTIAL_WAKELOCK_TAG);
            partialWakeLock.acquire();
        }


        PdaApp.logToLogFile("Starting message service");

        connectionSuccess = false;

        try {

            if (serverSocket == null) {
                connectionSuccess = openServerConnection();
            } else if (!serverSocket.isClosed()) {
                connectionSuccess = true;
            }

        } catch (Exception e) {
            // Any exception while connecting stops the worker tasks and closes whatever socket was
            // opened.
            closeServerConnection(true);
            connectionSuccess = false;
        }


        // Timers start even when the connection failed, so the connection timer can retry through
        // checkConnection 10 seconds later.
        if(openServerConnection){
            startTimers(true,true,true,true);
        }

        UpdateConnectionNotification(connectionSuccess ?
                CONNECTION_STATUS_CONNECTED : CONNECTION_STATUS_DISCONNECTED,"");

        return connectionSuccess;
    }

    /*
    *   Restarts the service timers after the device clock has been changed,
    *   and resets the last message send time of the write task.
    * */
    public void resetTimers() {

        PdaApp.logToLogFile("Reseting service timers as system clock been changed.");

        startTimers(true,true,true,true);
        // A send time recorded under the old clock no longer compares correctly with the new one,
        // so it is zeroed.
        if(writeTask != null) {
            // if service is not running this object will be null
            writeTask.lastMessageSendDateTime = 0;
        }
    }

    /* Restarts the timers selected by the flags.
    * */
    private void startTimers(boolean connectionTmr, boolean vehInpTmr, boolean common, boolean incomingMsg) {

        // stopTimers takes its flags in the order connection, common, incoming, inspection, so
        // they are reordered here to stop exactly the timers about to be recreated.
        stopTimers(connectionTmr,common,incomingMsg, vehInpTmr);
        PdaApp.logToLogFile("Starting timers");

        if (connectionTmr) {

            // First check 10 seconds after start, then every 10 seconds.
            connectionTimer = new Timer();

            connectionTimer.schedule(new TimerTask() {
                @Override
                public void run() {

                    // Catches ticks that fire after stop has set the flag.
                    if (!isStopping) {
                        checkConnection();
                    }
                }
            }, 10000, CONNECTION_CHECK_TIMER_SECONDS * 1000);
        }

        if (vehInpTmr) {

            vehicleInspectionTimer = new Timer();

            // Every 2 minutes after a 2-minute delay: the battery-optimisation warning plus the
            // daily inspection and inventory checks.
            vehicleInspectionTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    PdaApp.logToLogFile("Vehicle Inspection Timer Tick...");

                    checkBatteryOptimisationIsDisabled();

                    checkDailyInspectionOverdue();
                    checkVehicleInventoryCheckOverdue();

                }
            }, 120000, 120000);

        }

        if (common) {

            commonTasksTimer = new Timer();

            // First run 30 seconds after start, then every hour (3,600,000 ms).
            commonTasksTimer.schedule(new TimerTask() {
                @Override
                public void run() {

                    PdaApp.logToLogFile("Timer - Common Tasks");

                    performSoftwareUpdateCheck();
                    PdaApp.PurgeFoldersAndOldDbData();
                }
            }, 30000, 3600000);

            PdaApp.logToLogFile("Started - Common tasks timer");
        }

        if (incomingMsg) {

            incomingMsgTimer = new Timer();

            // Every 10 seconds, wakes any thread waiting on the incoming-message lock.
            incomingMsgTimer.schedule(new TimerTask() {
                @Override
                public void run() {

                    synchronized (MessageManagerService.getIncomingMsgLock()) {
                        MessageManagerService.getIncomingMsgLock().notifyAll();
                    }
                }
            }, 10000, 10000);
        }

    }

    /* Stops the timers selected by the 4 flags in the parameters
     */
    private void stopTimers(boolean stopConnectionTmr, boolean stopCommon, boolean stopIncomingMsg, boolean stopVehicleInspection) {

        // Each cancelled timer is nulled, so calling this again for the same timer does nothing.
        PdaApp.logToLogFile("Stopping timers");

        if (stopConnectionTmr) {
            if (connectionTimer != null) {
                connectionTimer.cancel();
                connectionTimer = null;
            }
        }

        if (stopCommon) {
            if (commonTasksTimer != null) {
                commonTasksTimer.cancel();
                commonTasksTimer = null;
            }
        }

        if(stopVehicleInspection){
            if(vehicleInspectionTimer != null){
                vehicleInspectionTimer.cancel();
                vehicleInspectionTimer = null;
            }
        }

        if (stopIncomingMsg) {
            if (incomingMsgTimer != null) {
                incomingMsgTimer.cancel();
                incomingMsgTimer = null;
            }
        }
    }

    public void stop(boolean closeExchange){

        // Set first so that timer ticks and reconnect attempts that are already in flight stop
        // before the teardown below.
        isStopping = true;

        try
        {
            setLoginResponseReceived(false);

            stopTimers(true,true,true, true);

            boolean appTrackingEnabled = ConfigManager.getInstance().isGpsEnabled(PdaApp.context);
            if ( appTrackingEnabled) {
                // closeExchange is used only by the location receiver.
                LocationUpdateReceiver.GetInstance(PdaApp.context).stop(closeExchange);
            }

            NotificationUtils.GetInstance().cancelAll();

            if (partialWakeLock != null && partialWakeLock.isHeld()) {
                partialWakeLock.release();
            }

            // Stops the worker tasks, closes the socket and shows the disconnected notification.
            closeServerConnection(true);

            PdaApp.logToLogFile("Stopped - Message Service");
        } catch (Exception exception){
            PdaApp.logToLogFile(Log.getStackTraceString(exception));
        }
    }


    /**
     * Queues a LOGOUT, then checks once a second, up to 10 times, whether it is still waiting. If
     * the count reaches 10, the message is deleted so it cannot be sent later and false is
     * returned with the vehicle still set. Otherwise the vehicle's drug boxes are detached and the
     * vehicle and crew are cleared.
     */
    public boolean Logout() throws InterruptedException{
        boolean success = false;
        int count = 0;
        MessageManager messageMgr = MessageManager.getInstance();

        try {

            setLoginResponseReceived(false);

            UpdateConnectionNotification(CONNECTION_STATUS_CONNECTING,"Sending Logout...");

            messageMgr.sendLogoutRequest(PdaApp.getDeviceId_2(), VehicleId);
        } catch (Exception e) {
            PdaApp.logToLogFile(e.getMessage());
        }

        while (messageMgr.hasLogoutMessageWaiting() && count < 10) {

            PdaApp.logToLogFile("Waiting for logout to send...");
            Thread.sleep(1000);
            count++;
        }

        if (count == 10) {

            PdaApp.logToLogFile("Timeout waiting for logout to send...");

            try {
                messageMgr.clearMessageByType(MessageType.LOGOUT);
            } catch (SQLException e) {
            }
        } else {
            success = true;

            setLoginResponseReceived(false);

            // Each drug box is saved with no assigned vehicle before VehicleId is cleared, because
            // the lookup needs the id.
            List<DrugBoxEntity> drugboxes
                    = DrugBoxManager.getInstance().getAllDrugBoxesForVehicle(VehicleId);

            for (DrugBoxEntity drugbox : drugboxes)
            {
                drugbox.setAssignedVehicleId(null);
                DrugBoxManager.getInstance().CreateOrUpdateDrugBox(drugbox);
            }

            // With VehicleId null, notification taps open the sign-in screen.
            VehicleId = null;
            CrewMemberIds = null;

            if (readTask != null) {
                readTask.setVehicleId(null);
            }
        }

        return success;
    }

    /**
     * True only when an active network exists and is both available and connected; false when no
     * ConnectivityManager is returned.
     */
    public static Boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager)
                PdaApp.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            return (networkInfo != null && networkInfo.isAvailable() &&
                    networkInfo.isConnected());
        }
        return false;
    }


    /**
     * Starts by assuming success, then marks failure when offline, when any outgoing message has
     * timed out, or when a read or write task is missing or not running. On success it may send a
     * heartbeat, wakes the write task and refreshes the notification with the pending count. On
     * failure it calls RestartAfterConnectionFailure on this timer thread.
     */
    private void checkConnection() {

        checkBatteryOptimisationIsDisabled();

        try {
            connectionSuccess = true;

            if (!isOnline()) {
                connectionSuccess = false;
            }

            // Check if any outgoing messages have timedout and do any timedout actions
            try {

                // Each timed-out message runs its own timeout actions and also marks the
                // connection as failed, so one stuck message forces a full reconnect.
                for (PDAMessageEntity outgoingMsg
                        : MessageManager.getInstance().getAllMessages()) {

                    if (outgoingMsg.hasTimedOutSending()) {

                        PdaApp.logToLogFile("Message has timed out: " + outgoingMsg.getMsgType()
                                + " - MsgId:" + outgoingMsg.getMsgId());

                        outgoingMsg.doTimeoutActions();

                        connectionSuccess = false;
                    }
                }
            } catch (SQLException e) {

                PdaApp.logToLogFile("MessageManagerService.checkConnection()" +
                        " - Exception timing out message: " + e.getMessage());
            }

            // The null checks come first, which guarantees writeTask is non-null in the success
            // branch below.
            if (readTask == null || !readTask.isAlive() || !readTask.running ||
                    writeTask == null || !writeTask.isAlive() || !writeTask.running) {
                connectionSuccess = false;
                PdaApp.logToLogFile("Read or Write task failed - Restart is required");
            }

            if (connectionSuccess) {
                if (writeTask.requiresHeartbeatToBeSent()) {

                    // Heartbeats go out only after a login response has been received.
                    if (getLoginResponseReceived()) {
                        try {

                            MessageManager.getInstance().sendHeartbeat();
                        } catch (SQLException e) {

                            PdaApp.logToLogFile("Exception sending heartbeat: " + e.getMessage());
                        }
                    }
                }

                // A LOGIN queued before the write task first waited missed its wake-up; it goes out here.
                PDAMessageEntity next = MessageManager.getInstance().getNextUnsentMessage();
                // The write task is woken after login, or before login only when the next unsent
                // message is the LOGIN itself.
                if (getLoginResponseReceived() || (next != null && next.getMsgType() == MessageType.LOGIN)) {
                    synchronized (MessageManager.getMessageQueueLock()) {

                        MessageManager.getMessageQueueLock().notifyAll();
                    }
                }

                int outgoingMessagesCount = 0;
                outgoingMessagesCount = MessageManager.getInstance().getAllOutgoingMessagesCount();

                // A negative count skips the notification update.
                if (outgoingMessagesCount >= 0) {

                    String notificationMessage = "";
                    if (outgoingMessagesCount == 0){
                        notificationMessage = "";
                    }else{
                        notificationMessage = outgoingMessagesCount + " pending Outgoing Messages to send";
                    }


                    // Once logged in, the stored status is kept so the "Logged In" title stays;
                    // before that the notification shows Connected.
                    if (getLoginResponseReceived()) {
                        UpdateConnectionNotification(currConnectionStatus, notificationMessage);
                    } else {
                        UpdateConnectionNotification(CONNECTION_STATUS_CONNECTED,
                                notificationMessage);
                    }
                }

            } else {

                RestartAfterConnectionFailure();
            }

        } catch (Exception e) {
            PdaApp.logToLogFile("checkConnection(): Exception: " + e.getMessage());
        }
    }

    /**
     * Stops every timer except the connection timer, stops GPS, closes the connection, then
     * reconnects and logs in again if online. If offline, the connection timer keeps running and
     * retries 10 seconds later.
     */
    public void RestartAfterConnectionFailure() {

        PdaApp.logToLogFile("RestartAfterConnectionFailure()");

        if(isStopping) return;

        try {

            stopTimers(false,true,true,true);

            // Stop the GPS tracker alarm
            LocationUpdateReceiver.GetInstance(PdaApp.context).stop(false);

            closeServerConnection(true);

            if (isOnline()) {

                // start(true) also replaces the connection timer this may be running on;
                // java.util.Timer lets a cancel from inside its own task finish the current run as
                // the last one.
                start(true);

                boolean getExtraParams = false;

                // Extra parameters are requested only for a vehicle found locally that has not yet
                // received them; a missing vehicle means none are requested.
                VehicleEntity vehicle
                        = VehicleManager.getInstance().getVehicleById(VehicleId);
                if (vehicle != null) {
                    if (!vehicle.hasReceivedExtraParam())
                        getExtraParams = true;
                }

                DoLogin(CrewMemberIds, DrugBoxIds, getExtraParams);

            } else {
                PdaApp.logToLogFile("RestartAfterConnectionFailure() - Internet not available");
                UpdateConnectionNotification(CONNECTION_STATUS_DISCONNECTED, "");
            }
        } catch (Exception e) {
            PdaApp.logToLogFile("RestartAfterConnectionFailure(): Exception: " + e.getMessage());
        }

    }


    /**
     * Runs on its own thread so a slow update check does not hold up the purge and later ticks of
     * the common timer.
     */
    private void performSoftwareUpdateCheck() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                AutoUpdater.getInstance().CheckForSoftwareUpdate(null);
            }
        }).start();
    }


    private void checkDailyInspectionOverdue() {

        PdaApp.logToLogFile("Timer - Vehicle Check");


        // When overdue, a VEHICLE_CHECK entry with a fresh random id and empty payload is added to
        // the incoming queue; every tick that finds it overdue adds another entry with a new id.
        if (VehicleInspectionManager.getInstance().isDailyVehicleInspectionOverdue(VehicleId,
                CrewMemberIds)) {

            IncomingMsgQueueEntity dailyVehInspectionMsg = new IncomingMsgQueueEntity(UUID.randomUUID(),
                    MessageType.VEHICLE_CHECK, "", VehicleId);
            IncomingMsgQueueManager.getInstance().CreateOrUpdateIncomingMsgQueue(dailyVehInspectionMsg);
        }
    }


    public void checkVehicleInventoryCheckOverdue() {

        PdaApp.logToLogFile("Timer - Inventory Check");

        // Same as the daily check, but queues a VEHICLE_INVENTORY_CHECK entry.
        if (VehicleInventoryCheckManager.getInstance().isVehicleInventoryCheckOverdue(VehicleId)) {

            IncomingMsgQueueEntity dailyInventoryMsg = new IncomingMsgQueueEntity(UUID.randomUUID(),
                    MessageType.VEHICLE_INVENTORY_CHECK, "", VehicleId);
            IncomingMsgQueueManager.getInstance().CreateOrUpdateIncomingMsgQueue(dailyInventoryMsg);
        }
    }

    /**
     * Runs on every connection check and every 2-minute tick. While the app is not exempt, it
     * posts notification -7, whose tap opens the system request to exempt this package; once
     * exempt, that notification is cancelled.
     */
    private void  checkBatteryOptimisationIsDisabled() {

        try {
            int notificationId = -7;
            boolean isBatteryOptimizationsDisabled = PdaApp.isIgnoringBatteryOptimizations();


            if (!isBatteryOptimizationsDisabled) {

                Intent intent = new Intent();

                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + PdaApp.context.getPackageName()));

                PendingIntent createAlertIntent = PendingIntent.getActivity(PdaApp.context,
                        0, intent, PendingIntent.FLAG_IMMUTABLE);

                NotificationUtils.GetInstance().showNotification(notificationId,
                        NotificationUtils.GetInstance().getNotificationBuild( R.drawable.ic_warning_filled,
                        "Click here to resolve",
                        "RMS - Battery Optimisation Detected",
                        "", createAlertIntent, true),
                        true,  true);

                PdaApp.logToLogFile("Battery optimisation is enabled - notification shown to disable it");
            }
            else{
                NotificationUtils.GetInstance().cancel(notificationId);
            }
        }
        catch (Exception e) {
            PdaApp.logToLogFile("checkBatteryOptimisationIsDisabled(): Exception: " + e.getMessage());
        }

    }

    /**
     * Rejects a null stream, then gets the read task from getInstance, hands it this service and
     * the socket stream, and starts it.
     */
    private void readMessages(InputStream is){

        if(is == null)
            throw new IllegalArgumentException("No input stream provided for read task");

        readTask = MessageManagerReadTask.getInstance();
        readTask.initialize(this, is);
        readTask.start();
    }

    public boolean getLoginResponseReceived(){

        return _loginResponseReceived;
    }

    /**
     * Only true changes the notification, to LOGGED_IN; false leaves it as it is.
     */
    public void setLoginResponseReceived(boolean value){

        PdaApp.logToLogFile("setLoginResponse - " + String.valueOf(value));

        _loginResponseReceived = value;

        if (value) {
            UpdateConnectionNotification(CONNECTION_STATUS_LOGGED_IN,"");
        }
    }


    /**
     * Same pattern as readMessages, for the socket's output stream and the write task.
     */
    private void writeMessages(OutputStream os){

        if(os == null)
            throw new IllegalArgumentException("No output stream provided for write task");

        writeTask = MessageManagerWriteTask.getInstance();
        writeTask.initialize(this, os);
        writeTask.start();
    }

    private void processMsgQueue(){

        // Uses the current VehicleId, so DoLogin must push any later change through setVehicleId.
        processIncomingMsgTask = IncomingMsgQueueProcessTask.getInstance();
        processIncomingMsgTask.initialize(this, VehicleId);
        processIncomingMsgTask.start();

    }

    /**
     * Resolves and connects to the server, then waits up to 20 seconds for the server's first
     * byte. If that byte is positive, the read timeout drops to 1 second and the read, write and
     * incoming-queue tasks start in that order before returning true. Any exception returns false.
     */
    private boolean openServerConnection(){

        InetAddress serverAddr;
        try {

            serverSocket = null;

            int socketTimeout = 20000; // 20 seconds

            if (!hasConnectionInfo()) {
                // fall back to the server details from config
                serverIP = ConfigManager.getInstance().getServerIp(PdaApp.context);
                serverPort = ConfigManager.getInstance().getServerPort(PdaApp.context);
            }

            serverAddr = InetAddress.getByName(serverIP);

            serverSocket = new Socket(serverAddr, serverPort);

            serverSocket.setSoTimeout(socketTimeout);

            int pingByte = serverSocket.getInputStream().read();
            // -1 means the server closed the stream, which throws into the catch and returns
            // false; a first byte of 0 also ends in false.
            if(pingByte == -1){
                throw new Exception();
            }else if(pingByte > 0){
                serverSocket.setSoTimeout(SOCKET_TIMEOUT);
                readMessages(serverSocket.getInputStream());
                writeMessages(serverSocket.getOutputStream());
                processMsgQueue();

                return true;
            }


        }catch (Exception e) {
        }
        return false;
    }

    /**
     * Sets connectionSuccess to false, stops the three worker tasks, passing STOP_THREAD_TIMEOUT,
     * then closes and nulls the socket so the next start opens a new one.
     */
    private void closeServerConnection(boolean stopTask){

        connectionSuccess = false;

        if (readTask != null) {
            readTask.stop(STOP_THREAD_TIMEOUT);
        }

        if (writeTask != null) {
            writeTask.stop(STOP_THREAD_TIMEOUT);
        }

        if (processIncomingMsgTask != null) {
            processIncomingMsgTask.stop(STOP_THREAD_TIMEOUT);
        }

        try {
            if (serverSocket != null) {

                serverSocket.close();
                serverSocket = null;
            }
        } catch (Exception e) {
        }

        // The flag decides only whether the disconnected notification is shown.
        if(stopTask){
            UpdateConnectionNotification(CONNECTION_STATUS_DISCONNECTED,"");
        }

    }


}
