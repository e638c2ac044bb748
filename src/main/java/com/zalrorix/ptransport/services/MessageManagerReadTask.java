package com.zalrorix.ptransport.services;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.config.ConfigManager;
import com.zalrorix.ptransport.dbentities.IncomingMsgQueueEntity;
import com.zalrorix.ptransport.entityManagers.IncomingMsgQueueManager;
import com.zalrorix.ptransport.enums.MessageAckType;
import com.zalrorix.ptransport.enums.MessageType;
import com.zalrorix.ptransport.jsonMessage.JsonMsgParser;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.LoginMsg;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.TextMessageMsg;
import com.zalrorix.ptransport.messages.BasePDAMessage;
import com.zalrorix.ptransport.messages.MessageManager;
import com.zalrorix.ptransport.serialize.DefaultSerializer;
import com.zalrorix.ptransport.ui.MainMenuActivity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.UUID;

/**
 * Background thread for Read processing of the TCP Socket.
 */
public class MessageManagerReadTask extends Thread {
	/** Flag to give status of the thread. This allows it to be shutdown cleanly */
	public boolean running = true;
	/** Input stream for reading */
	private InputStream inputStream;
	/** The Time a Message was last received. */
	private long lastMessageReceivedDateTime = 0;
	/** Id of the Vehicle that this task is associated with */
	private Integer vehicleId = -1;
	/**
	 * May be null if initialize was not called; the login case checks it before use.
	 */
	private MessageManagerService messageManagerService;
	
	/** The instance of this task. It is a singleton */
	private static MessageManagerReadTask instance;
	
	/**
	 * Constructor.
	 */
	private MessageManagerReadTask(){}

	/**
	 * Get the time that the last message was received on the TCP connect.
	 * @return Time in milliseconds.
	 */
	public long getLastMessageReceivedDateTime()
	{
		return lastMessageReceivedDateTime;
	}
	
	/**
	 * Get the instance of this class. An existing instance is stopped and replaced.
	 * 
	 * @return	The singleton instance of the MessageManagerReadTask.
	 */
	public static synchronized MessageManagerReadTask getInstance() {
		// A Thread cannot be restarted, so an existing task is stopped, waiting up to 2 seconds,
		// and replaced by a new, unstarted instance.
		if(instance == null)
		{
			instance = new MessageManagerReadTask();
		} else {
			instance.stop(2000L);
			instance = null;
			instance = new MessageManagerReadTask();
		}		
		return instance;
	}
	
	/**
	 * Initialise the task.
	 *
	 * @param 	messageManagerService				MessageManagerService.
	 * @param 	inputStreamForReading			InputStream for reading.
	 */
	public void initialize(MessageManagerService messageManagerService, InputStream inputStreamForReading)
	{
		this.messageManagerService = messageManagerService;
		this.inputStream = inputStreamForReading;
	}
	
	/**
	 *  Set the Id of the Vehicle for which this is running.
	 * @param veh           VehicleId
	 */
	public void setVehicleId(Integer veh)
	{
		this.vehicleId = veh;
	}
	
	@Override
	public void run() {
		running = true;
		PdaApp.logToLogFile("Starting read task");
		try
		{			
			DefaultSerializer serializer = new DefaultSerializer();
			StringBuilder messageBuilder = new StringBuilder(1024);
			char[] buffer = new char[1024];
			InputStreamReader reader = new InputStreamReader(this.inputStream, MessageEncoding.MESSAGE_ENCODING);
			// A message from RMS can be
			// (a) Response to Command sent by PDA
			// (b) Request from RMS that can be
			//     (i)  Require ACK response from PDA
			//     (ii) Not require ACK response from PDA
			// There can be many messages within the socket stream. As a result,
			// we need to parse the stream looking for end of message tags, and process the message in the stream
			while(running)
			{
				try
				{
					// Blocks until data arrives. A read timeout raises SocketTimeoutException,
					// which the loop ignores; -1 means the stream has ended.
					int readed = reader.read(buffer);
					
					if (readed > 0) {
						messageBuilder.append(buffer, 0, readed);

						// Find the end tag in the stream
						// If there are multiple messages, strip off each message, one by one 

						int index = messageBuilder.indexOf(MessageEncoding.END_OF_MESSAGE_XML_TAG);
						// Splits off every complete message now in the buffer. Text after the last
						// end tag stays in messageBuilder for the next read. For example,
						// "<PdaMsg>A</PdaMsg><PdaMsg>B" handles A and keeps "<PdaMsg>B".
						while(index != -1) {
							// Get the next message to process
							String part1 = messageBuilder.substring(0,index + MessageEncoding.END_OF_MESSAGE_XML_TAG.length());
							// The rest of the stream. Other messages will come here
							String part2 = messageBuilder.substring(index + MessageEncoding.END_OF_MESSAGE_XML_TAG.length());
							
							// Setup the buffer for processing of the current message
							ByteArrayInputStream bufferForProcessing = new ByteArrayInputStream(part1.getBytes());
							// Process the message
							try
							{
								BasePDAMessage basePDAMessage = serializer.read(BasePDAMessage.class, bufferForProcessing);
									
								PdaApp.logToLogFile("Received: " + basePDAMessage.getMsgType().toString()+ " [MsgId:" + basePDAMessage.getFirstSetOfMsgId() + "]");
									
								// Updated only after a message parses, so unparsable data does not
								// count as received.
								lastMessageReceivedDateTime = (new Date()).getTime();
								
								processResponse(basePDAMessage);
							}
							catch(Exception e) {
								// A message that fails to parse or process is dropped, and
								// splitting continues with the remaining text.
								PdaApp.logToLogFile("Error serialising : " + e.getMessage());	
							}
							
							// Set messageBuilder to part2
							messageBuilder.setLength(0);
							// The index is taken on part2 and is still valid once part2 is copied
							// back into messageBuilder, which then holds the same text.
							index = part2.indexOf(MessageEncoding.END_OF_MESSAGE_XML_TAG);
							messageBuilder.append(part2);
						}
					}

					// End of stream: the connection is closed, so the thread ends instead of
					// spinning on -1.
					if (readed == -1) {
						running = false;
						PdaApp.logToLogFile("Failed to read: socket is dead.");
					}
				}
				catch(SocketTimeoutException e){
					// No message within the time period. Continue trying to read from it
				}
				catch(Exception e){
					// Any read error other than a timeout ends the thread.
					running = false;
					PdaApp.logToLogFile("Error reading from socket: " + e.getMessage());
				}			
			}
		}
		catch(Exception e){
			PdaApp.logToLogFile("Error in message read thread");
		}
		
		PdaApp.logToLogFile("Stopped - Read task" + (MessageManagerService.isOnline() ? "" : " | Internet not available"));
	}
	
	/**
	 * Stop this task.
	 * 
	 * @param timeout	How long to wait in this shutdown event.
	 */
	public synchronized void stop(long timeout)
	{
		// Interrupting does not unblock a plain socket read. The loop only sees running as false
		// after the current read returns or times out.
		running = false;
		try {
			this.interrupt();
			this.join(timeout);
		} catch (InterruptedException e) {
			PdaApp.logToLogFile("ReadTask stop() - : " + e.getMessage());
		}
	}
	
	/**
	 * Process the repsonse from the RMS
	 * 		- Generate and ACK if required.
	 * 		- Add to the processing queue
	 * 
	 * @param basePDAMessage	The response message for processing.
	 * @throws Exception		Thrown if there is an error processing the message.
	 */
	private void processResponse(BasePDAMessage basePDAMessage) throws Exception{
		
		// While stopping, only ACK messages are handled; all others are dropped without an ACK and
		// without being queued.
		if (!MessageManagerService.isStopping || basePDAMessage.getMsgType().equals(MessageType.RMS_TO_PDA_ACK))
		{		
			UUID ackMsgId = null;
			// Deserialized messages always have a value here, because RequiresAck is a required
			// element and BooleanTransform never returns null.
			if(basePDAMessage.getRequiresAck())	{
				// Only these types send an ACK. For any other type the ACK log line shows an empty
				// id.
				switch(basePDAMessage.getMsgType())
				{
					case SENDMESSAGE:
						ackMsgId = MessageManager.getInstance().sendAckResponse(basePDAMessage.getMsgId().toString(), MessageAckType.RECEIVED_TEXT_MESSAGE);
						break;						
					case RMS_TO_PDA_SEND_PTS_RUN:
						ackMsgId = MessageManager.getInstance().sendAckResponse(basePDAMessage.getMsgId().toString(), MessageAckType.RECEIVED_PTS_RUN);
						break;
					case RMS_TO_PDA_SEND_RESPONDER_JOB:
						ackMsgId = MessageManager.getInstance().sendAckResponse(basePDAMessage.getMsgId().toString(), MessageAckType.RECEIVED_RESPONDER_JOB_SEND);
						break;	
					case RMS_TO_PDA_SEND_RESPONDER_JOB_CANCELLATION:
						ackMsgId = MessageManager.getInstance().sendAckResponse(basePDAMessage.getMsgId().toString(), MessageAckType.RECEIVED_RESPONDER_JOB_CANCEL);
						break;
					case REQUEST_RECEIVE_ALL_CURRENT_RUNS:
						ackMsgId = MessageManager.getInstance().sendAckResponse(basePDAMessage.getMsgId().toString(), MessageAckType.RECEIVED_REQUESTED_PTS_RUN);
						break;	
					case SEND_EXTRA_PARAMS:
						ackMsgId = MessageManager.getInstance().sendAckResponse(basePDAMessage.getMsgId().toString(), MessageAckType.RECEIVED_EXTRA_PARAM);
						break;
					default:
						break;
				}

				String substringToAdd = "";
		
				// Logs the first 8 characters of the ACK id.
				if (ackMsgId != null && ackMsgId.toString().length() > 8)
					substringToAdd = ackMsgId.toString().substring(0, 8);

				PdaApp.logToLogFile("Ack [MsgId:" + substringToAdd + "] - for[" + basePDAMessage.getMsgType().toString() +"]");
			}
			
			// Add to processing queue.
			IncomingMsgQueueEntity incomingMsgQueueEntity = new IncomingMsgQueueEntity(basePDAMessage.getMsgId(),
											basePDAMessage.getMsgType(),
											basePDAMessage.getMsgData(),
											vehicleId.intValue());
				
			// Cases are ordinals of MessageType
			int msgTypeOrdinal = basePDAMessage.getMsgType().ordinal();
			// The case numbers depend on the declaration order of MessageType constants. Inserting
			// or reordering constants silently reroutes messages to different branches.
			switch(msgTypeOrdinal)
			{
				// Stored with its send id but the processing task is not woken, so it waits for a
				// later notification.
				case 5:
					TextMessageMsg textMessageMsg = JsonMsgParser.getInstance().GetTextMessage(basePDAMessage.getMsgData());
					incomingMsgQueueEntity.setMsgTextMsgSendId(textMessageMsg.getMsgSendId());
					IncomingMsgQueueManager.getInstance().CreateOrUpdateIncomingMsgQueue(incomingMsgQueueEntity);
					PdaApp.logToLogFile("MessageSendId# " + textMessageMsg.getMsgSendId() + " has been received. -"+ basePDAMessage.getMsgType().toString());
					return;
				// Stored without waking the processing task.
				case 20:
					IncomingMsgQueueManager.getInstance().CreateOrUpdateIncomingMsgQueue(incomingMsgQueueEntity);
					return;
				// This type is never queued. It records the employee ids and the inventory check
				// date, then clears pending outgoing messages of the same type.
				case 3:
					if (messageManagerService != null)
						messageManagerService.setLoginResponseReceived(true);				
					LoginMsg loginResponseMsg = JsonMsgParser.getInstance().GetLoginResponse(basePDAMessage.getMsgData());
					String empGUIDs = loginResponseMsg.getEmpGUID();
					
					ConfigManager.getInstance().setEmpGUIDs(empGUIDs);
					
					ConfigManager.getInstance().setVehInventoryCheckDueDt(PdaApp.context, loginResponseMsg.getVehicleInventoryCheckDueDt(), true); 
					
					// Clear pending login messages if any.
					MessageManager.getInstance().clearMessageByType(basePDAMessage.getMsgType());
					
					return;
				// Only these ordinals fall through to the store-and-notify path below.
				case 21:
				case 1:
				case 2:
				case 27:
				case 33:
				case 19:
				case 31:
				case 22:
					// Queued and the processing task is notified
					break;
				// Every other type is stored without a notification, so it waits for the next
				// wake-up.
				default:
					IncomingMsgQueueManager.getInstance().CreateOrUpdateIncomingMsgQueue(incomingMsgQueueEntity);
					return;
			}

			// For these types, earlier queued entries of the same type are deleted first, so only
			// the newest one remains.
			if (basePDAMessage.getMsgType().equals(MessageType.LOG_FILE_REQUEST) || basePDAMessage.getMsgType().equals(MessageType.VALIDATE) || basePDAMessage.getMsgType().equals(MessageType.PARAMS))
			{
				IncomingMsgQueueManager.getInstance().DeleteIncomingMsgQueueByType(basePDAMessage.getMsgType());
			}
			IncomingMsgQueueManager.getInstance().CreateOrUpdateIncomingMsgQueue(incomingMsgQueueEntity);
			// The monitor must be held to call notifyAll. This wakes IncomingMsgQueueProcessTask,
			// which waits on the same lock.
			synchronized(MessageManagerService.getIncomingMsgLock())
			{
				MessageManagerService.getIncomingMsgLock().notifyAll();
			}

			// Reached only for the notifying ordinals above; any other type has already returned.
			if ((basePDAMessage.getMsgType() == MessageType.REQUEST_RECEIVE_ALL_CURRENT_RUNS) 
				|| (basePDAMessage.getMsgType() == MessageType.REQUEST_RECEIVE_ALL_CURRENT_RUNS_RESULT)) {
				//Stop timer to check run if Request run or this result run found.
				MainMenuActivity.stopRequestRunTimer();
			}
		}
	}
}
