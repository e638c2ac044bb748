/*
 * Handles a crash on the thread it is installed on. It writes the app version, Android release,
 * manufacturer, model and stack trace to the daily log, and schedules the splash screen to
 * relaunch about 100 ms later through AlarmManager with a crash flag. It then cancels all
 * notifications, records an abnormal exit in config, finishes the activity and ends the process
 * with status 2.
 */
package com.zalrorix.ptransport;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.zalrorix.ptransport.config.ConfigManager;
import com.zalrorix.ptransport.ui.SplashScreenActivity;
import com.zalrorix.ptransport.utils.NotificationUtils;

public class PtsUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Activity activity;

    public PtsUncaughtExceptionHandler(Activity a) {
        activity = a;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {

        String lineSpacer = "\n";

        String stackTrace = "";
        stackTrace += "Version: " + PdaApp.getApplicationVersion() + lineSpacer;
        stackTrace += "Android: " + Build.VERSION.RELEASE + lineSpacer;
        stackTrace += "Manufacturer: " + Build.MANUFACTURER + lineSpacer;
        stackTrace += "Model: " + Build.MODEL + lineSpacer;
        stackTrace += "StackTrace:" + Log.getStackTraceString(e);

        PdaApp.logToLogFile("Unhandled Exception Thrown" + lineSpacer + stackTrace + "Restarting Application" + lineSpacer);

        /*
        * Restart the Application.
        * */

        Intent intent = new Intent(activity, SplashScreenActivity.class);
        // Marks the relaunched splash screen as starting after a crash.
        intent.putExtra(PdaApp.TAG_INTENT_APP_CRASH, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_ONE_SHOT lets the alarm fire the intent once. FLAG_IMMUTABLE is required for apps
        // targeting API 31 and above.
        PendingIntent pendingIntent = PendingIntent.getActivity(PdaApp.context, 0,
                intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager mgr = (AlarmManager) PdaApp.context.getSystemService(Context.ALARM_SERVICE);
        // The alarm is held by the system, so it still fires after System.exit below ends this
        // process.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);

        NotificationUtils.GetInstance().cancelAll();
        ConfigManager.getInstance().setAppExitAbnormally(true);
        this.activity.finish(); //close the current activity
        System.exit(2); //Abnormal exit code
    }
}
