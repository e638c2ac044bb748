package com.zalrorix.ptransport.services;

import android.content.Context;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.dbentities.IncomingMsgQueueEntity;
import com.zalrorix.ptransport.entityManagers.IncomingMsgQueueManager;
import com.zalrorix.ptransport.enums.MessageType;
import com.zalrorix.ptransport.messages.MessageManager;
import com.zalrorix.ptransport.utils.SoundUtils;

import java.util.List;

/** Background task to process incoming messages */
public class IncomingMsgQueueProcessTask extends Thread {
	private boolean running = true;
	private Context context;
	/**
	 * Stays -1 until a vehicle id is given; initialize ignores a null id.
	 */
	private Integer vehicleId = -1;
	private boolean entryProcessed = false;
	private boolean queueEmpty = false;
	
	private static IncomingMsgQueueProcessTask instance;
	
	/**
	 * Constructor
	 */
	private IncomingMsgQueueProcessTask(){}
	
	/**
	 * Return an instance of this class. An existing instance is stopped and replaced.
	 *
	 * @return	Instance of IncomingMsgQueueProcessTask.
	 */
	public static synchronized IncomingMsgQueueProcessTask getInstance() {
		// A Thread cannot be started twice, so every call after the first stops the previous
		// thread, waiting up to 2 seconds, and returns a new one that is not yet started.
		if(instance == null)
		{
			instance = new IncomingMsgQueueProcessTask();
		} else {
			instance.stop(2000L);
			instance = null;
			instance = new IncomingMsgQueueProcessTask();
		}		
		return instance;
	}
	
	/**
	 * Initialise this task. 
	 *
	 * @param 	context			Context for handling notifications.
	 * @param 	vehicleId					Id of the Vehicle to be handled.
	 */
	public void initialize(Context context, Integer vehicleId){
		this.context = context;
		if (vehicleId != null)
			this.vehicleId = vehicleId;
	}
		
	
	/**
	 * Change the vehicle Id for which this task is operating.
	 * 
	 * @param vehicleId Id of the vehicle to set.
	 */
	public void setVehicleId(Integer vehicleId)
	{
		this.vehicleId = vehicleId;
	}
	
	@Override
	public void run() {
		running = true;
		PdaApp.logToLogFile("Starting Incoming Message processing task");
		Object incomingMsgLock = MessageManagerService.getIncomingMsgLock();
		MessageManager msgManager = MessageManager.getInstance();
		
		try
		{
			// Entries still flagged in process at startup were left by a run that ended
			// mid-message. They are cleared here before the wait loop starts.
			List<IncomingMsgQueueEntity> incomingMsgInProcess = IncomingMsgQueueManager.getInstance().getIncomingMsgInProcess();
			if (incomingMsgInProcess != null && incomingMsgInProcess.size() > 0)
			{
				for (IncomingMsgQueueEntity incomingMsgQueueEntity : incomingMsgInProcess) {
					incomingMsgQueueEntity.setMsgInProcess(false);					
					IncomingMsgQueueManager.getInstance().CreateOrUpdateIncomingMsgQueue(incomingMsgQueueEntity);
				}
			}
			while(running)
			{
				processIncomingMsgQueue(msgManager);
				if (entryProcessed)
					continue;
				synchronized(incomingMsgLock)
				{
					// Blocks until MessageManagerReadTask notifies this lock after queuing a
					// message. The queue is drained entry by entry before waiting again.
					if (!queueEmpty || IncomingMsgQueueManager.getInstance().getNextIncomingMsg(vehicleId) == null)
						incomingMsgLock.wait();
				}
			}
		}
		catch(InterruptedException iex){
			// NO-OP
		}
		catch(Exception ex){
			PdaApp.logToLogFile("Error in processIncomingMsgQueue()");
		}		
	}

	/**
	 * Process the incoming Message queue.
	 * 		- Get the next message.
	 * 		- Process its entry in the queue.
	 * 
	 * @param msgManager	The MessageManager to use.
	 */
	public void processIncomingMsgQueue(MessageManager msgManager)
	{
		entryProcessed = false;
		queueEmpty = false;
		try {
			IncomingMsgQueueEntity incomingMsgQueueEntity = IncomingMsgQueueManager.getInstance().getNextIncomingMsg(vehicleId);
			queueEmpty = incomingMsgQueueEntity == null;
			// While the service is stopping, only ACK entries are processed.
			if (incomingMsgQueueEntity != null && (!MessageManagerService.isStopping || incomingMsgQueueEntity.getMsgType().equals(MessageType.RMS_TO_PDA_ACK)))
			{
				switch (incomingMsgQueueEntity.getMsgType()) {					
				case SENDMESSAGE:
				case RMS_TO_PDA_SEND_PTS_RUN:	
				case RMS_TO_PDA_SEND_RESPONDER_JOB_CANCELLATION:
				case RMS_TO_PDA_SEND_RESPONDER_JOB:
					// If a notification sound for these types is still playing, the entry is left
					// untouched and this wake-up ends without processing anything.
					if (SoundUtils.isPlayingAnyIncomingQueueNotificationSound())
					{												
						PdaApp.logToLogFile("Ignored queue [" + incomingMsgQueueEntity.getMsgType().toString() + "] - already a notification running");
						return;
					}
					
					break;
				default:
					break;
				}
				PdaApp.logToLogFile("Incoming: " +incomingMsgQueueEntity.getMsgType().toString()+" [Id:"+ incomingMsgQueueEntity.getFirstSetOfMsgId().toString()+"]");
				// Re-reads the entry by id to confirm it is still stored before marking it.
				IncomingMsgQueueEntity queueEntity = IncomingMsgQueueManager.getInstance().getIncomingMsgQueueById(incomingMsgQueueEntity.getMsgId());
				if (queueEntity != null)
				{
					// The in-process flag is saved before handling. If the app dies during
					// processRepsonse, the flag is reset the next time run starts.
					incomingMsgQueueEntity.setMsgInProcess(true);						
					IncomingMsgQueueManager.getInstance().CreateOrUpdateIncomingMsgQueue(incomingMsgQueueEntity);
					msgManager.processRepsonse(incomingMsgQueueEntity, context, vehicleId);
					entryProcessed = true;
					PdaApp.logToLogFile("Processed:" +incomingMsgQueueEntity.getMsgType().toString()+" [Id:"+ incomingMsgQueueEntity.getFirstSetOfMsgId().toString()+"]");	
				}
				else{
					PdaApp.logToLogFile("Incoming message not exists");
				}
			}
		}
		catch(Exception ex)		
		{
			PdaApp.logToLogFile("Failed to process incoming message queue: "+ ex.getMessage());
			// Errors are logged and swallowed, so the run loop keeps waiting for further
			// notifications.
			System.gc();
		}		
	}
	
	/**
	 * Stop this Task.
	 * 
	 * @param timeout	Time to wait in the shutdown.
	 */
	public synchronized void stop(long timeout)
	{
		// Clearing running first means the interrupt ends the wait and the loop does not resume.
		// join may return after the timeout while the thread is still alive.
		running = false;
		try {
			this.interrupt();
			this.join(timeout);
		} catch (InterruptedException e) {
			// no-op
		}
	}
}
