/*
 * Starts the message service's server connection off the main thread and reports the result to a
 * StartCommsListener on the main thread. startComms queues the start on a new single-thread
 * executor. It then queues a second step on the same executor, which posts the result handling to
 * the main looper, where the listener hears success or failure.
 */
package com.zalrorix.ptransport.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalrorix.ptransport.config.ConfigManager;
import com.zalrorix.ptransport.services.MessageManagerService;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class StartCommsTask {

    private Context context;
    private StartCommsListener listener;
    private MessageManagerService messageManagerService;

    public StartCommsTask(Context context,
                          MessageManagerService messageManagerService,
                          StartCommsListener listener) {
        this.context = context;
        this.messageManagerService = messageManagerService;
        this.listener = listener;
    }

    public void startComms(){
        // A new executor is created on every call, so two calls can run their starts in parallel.
        Executor executor = Executors.newSingleThreadExecutor();
        FutureTask<Boolean> task = new FutureTask<>(() -> {
            return startServerSocketComs();
        });

        executor.execute(task);

        Handler handler = new Handler(Looper.getMainLooper());
        // Queued on the same single-thread executor, so the post happens only after the task has
        // finished and task.get() on the main thread returns without blocking.
        executor.execute(() -> handler.post(() -> {

            try {
                // If startServerSocketComs throws, get rethrows it wrapped, the catch below
                // swallows it, and neither listener method is called.
                boolean success = task.get();

                // With a null listener the result is dropped.
                if(listener != null){
                    if (success) {
                        listener.onCommsStartSuccess();
                    }else{
                        listener.onCommsStartFailure();
                    }
                }

            } catch (Exception ignored) {

            }
        }));
    }


    private boolean startServerSocketComs() {

        // Without a service the start counts as a failure, and onCommsStartFailure is called.
        if (messageManagerService != null) {

            //Get communication details
            String serverIp = ConfigManager.getInstance().getServerIp(context);
            // Server IP and port are read from ConfigManager on each start and handed to the
            // service before it starts.
            Integer serverPort = ConfigManager.getInstance().getServerPort(context);

            //Set communication details/start service
            messageManagerService.setConnectionInfo(serverIp, serverPort);

            // The result of start(false) is the value delivered to the listener.
            return messageManagerService.start(false);
        }

        return  false;
    }
}
