/*
 * Keeps a database-backed queue of outgoing messages and turns incoming server messages into local
 * database changes, broadcasts and notifications. Each send method builds its payload through
 * OutgoingMessageData, wraps it in a PDAMessageEntity under a new random UUID and stores it
 * through addMessageToQueue. When asked to, addMessageToQueue also wakes every thread waiting on
 * the shared messageQueueLock. The sending side reads the queue through getNextUnsentMessage,
 * which returns the unsent row with the lowest msgPriority, and removes rows through deleteMessage
 * or clearMessageByType. processRepsonse switches on the type of an IncomingMsgQueueEntity, parses
 * it with JsonMsgParser and writes entities through the manager singletons, then deletes the
 * incoming row unless its type must stay queued. setDatabaseHelper must run before anything is
 * queued, because addMessageToQueue and clearMessageByType throw a RuntimeException while no
 * helper is set.
 */
package com.zalrorix.ptransport.messages;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.autoupdater.AutoUpdater;
import com.zalrorix.ptransport.config.ConfigManager;
import com.zalrorix.ptransport.db.DatabaseHelper;
import com.zalrorix.ptransport.db.DatabaseHelperAccess;
import com.zalrorix.ptransport.db.dao.PDAMessageDAO;
import com.zalrorix.ptransport.dbentities.DrugBoxEntity;
import com.zalrorix.ptransport.dbentities.FormTemplateCompletedEntity;
import com.zalrorix.ptransport.dbentities.FormTemplateEntity;
import com.zalrorix.ptransport.dbentities.FormTemplateFieldsEntity;
import com.zalrorix.ptransport.dbentities.GpsLocationEntity;
import com.zalrorix.ptransport.dbentities.IncomingMsgQueueEntity;
import com.zalrorix.ptransport.dbentities.JobEntity;
import com.zalrorix.ptransport.dbentities.JobForcedFormTemplateEntity;
import com.zalrorix.ptransport.dbentities.PDAMessageEntity;
import com.zalrorix.ptransport.dbentities.ResponderJobEntity;
import com.zalrorix.ptransport.dbentities.TextMessageEntity;
import com.zalrorix.ptransport.dbentities.VehicleEntity;
import com.zalrorix.ptransport.dbentities.VehicleInspectionEntity;
import com.zalrorix.ptransport.dbentities.VehicleInspectionItemEntity;
import com.zalrorix.ptransport.dbentities.VehicleInventoryCheckEntity;
import com.zalrorix.ptransport.dbentities.VehicleRunEntity;
import com.zalrorix.ptransport.dbentities.VehicleRunItemEntity;
import com.zalrorix.ptransport.dbentities.VehicleShiftBreakEntity;
import com.zalrorix.ptransport.dbentities.VehicleShiftEntity;
import com.zalrorix.ptransport.entityManagers.DrugBoxManager;
import com.zalrorix.ptransport.entityManagers.DrugManager;
import com.zalrorix.ptransport.entityManagers.FormTemplateFieldsManager;
import com.zalrorix.ptransport.entityManagers.FormTemplateManager;
import com.zalrorix.ptransport.entityManagers.IncomingMsgQueueManager;
import com.zalrorix.ptransport.entityManagers.JobForcedFormTemplateManager;
import com.zalrorix.ptransport.entityManagers.JobsManager;
import com.zalrorix.ptransport.entityManagers.MedicalHistoryManager;
import com.zalrorix.ptransport.entityManagers.ResponderJobOutcomeCodeManager;
import com.zalrorix.ptransport.entityManagers.ResponderJobPriorityManager;
import com.zalrorix.ptransport.entityManagers.ResponderJobTypeManager;
import com.zalrorix.ptransport.entityManagers.ResponderJobsManager;
import com.zalrorix.ptransport.entityManagers.TextMessagesManager;
import com.zalrorix.ptransport.entityManagers.VehicleInspectionManager;
import com.zalrorix.ptransport.entityManagers.VehicleInventoryItemManager;
import com.zalrorix.ptransport.entityManagers.VehicleManager;
import com.zalrorix.ptransport.entityManagers.VehicleRunItemManager;
import com.zalrorix.ptransport.entityManagers.VehicleRunManager;
import com.zalrorix.ptransport.entityManagers.VehicleShiftManager;
import com.zalrorix.ptransport.enums.FormForceOnJobLevel;
import com.zalrorix.ptransport.enums.JobStatus;
import com.zalrorix.ptransport.enums.MessageAckType;
import com.zalrorix.ptransport.enums.MessageType;
import com.zalrorix.ptransport.enums.ResponderJobStatus;
import com.zalrorix.ptransport.jsonMessage.JsonMsgParser;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ACKMsg;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.DrugBoxMsg;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.DrugsMsg;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ExtraParamsMsg;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.FormFieldsMsg;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.FormsMsg;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.InventoryItemsMsg;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.LoginMsg;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.MedicalHistoryMsg;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ParamChangeMsg;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ResponderJobCancelMsg;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ResponderJobMsg;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ResponderJobOutcomeCodeMsg;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ResponderJobPriorityMsg;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ResponderJobTypeMsg;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.TakeOutDrugBoxDrugsResponseMsg;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.TextMessageMsg;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.ValidateMsg;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.VehicleRunMsg;
import com.zalrorix.ptransport.jsonMessage.mapper.IncomingMsg.VehicleShiftsMsg;
import com.zalrorix.ptransport.jsonMessage.mapper.OutgoingMsg.DrugDetails;
import com.zalrorix.ptransport.jsonMessage.mapper.OutgoingMsg.JobInfoUpdateFields;
import com.zalrorix.ptransport.jsonMessage.mapper.OutgoingMsg.OutgoingMessageData;
import com.zalrorix.ptransport.location.LocationUpdateReceiver;
import com.zalrorix.ptransport.services.MessageManagerService;
import com.zalrorix.ptransport.ui.BaseActivity;
import com.zalrorix.ptransport.ui.helperClasses.DrugRecordCheckDetail;
import com.zalrorix.ptransport.utils.DisplayUtils;
import com.zalrorix.ptransport.utils.FileUtils;
import com.zalrorix.ptransport.utils.NotificationUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.io.File;
import java.io.FilenameFilter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Process-wide singleton; the dbHelper field used by every query comes from DatabaseHelperAccess
 * and is set through setDatabaseHelper.
 */
public class MessageManager extends DatabaseHelperAccess {
	// This action is used to inform the app that login was successful
	public static final String ACTION_LOGIN_SUCCESS = "com.zalrorix.ptransport.ACTION_LOGIN_SUCCESS";
	
	// This action is used to inform the app that login failed - Invalid
	public static final String ACTION_LOGIN_FAIL = "com.zalrorix.ptransport.ACTION_LOGIN_FAIL";
	
	// This action is used to inform the app that login failed - App requires update
	public static final String ACTION_LOGIN_FAIL_UPD_REQUIRE = "com.zalrorix.ptransport.ACTION_LOGIN_FAIL_UPD_REQUIRE";
	
	// This action is used to inform the app that pda is valid
	public static final String ACTION_VALIDATE_SUCCESS = "com.zalrorix.ptransport.ACTION_VALIDATE_SUCCESS";
	
	// This action is used to inform the app that pda is not valid
	public static final String ACTION_VALIDATE_FAIL = "com.zalrorix.ptransport.ACTION_VALIDATE_FAIL";
	
	// This action is used to inform the app that pda is not valid - App requires update
	public static final String ACTION_VALIDATE_FAIL_UPD_REQUIRE = "com.zalrorix.ptransport.ACTION_VALIDATE_FAIL_UPD_REQUIRE";
	
	// This action is used to inform the app that parameter received 
	public static final String ACTION_PARAMS_UPDATE = "com.zalrorix.ptransport.ACTION_PARAMS_UPDATE";

	// This action is used to communicate a new message id
	public static final String ACTION_NEW_MESSAGE_ID = "com.zalrorix.ptransport.ACTION_NEW_MESSAGE_ID";
	
	// This action is used to communicate a new message
	public static final String ACTION_NEW_MESSAGE = "com.zalrorix.ptransport.ACTION_NEW_MESSAGE";
	
	// This action is used to notify the base activity of a new received run. 
	public static final String ACTION_NEW_RUN = "com.zalrorix.ptransport.ACTION_NEW_RUN";
	
	// This action is used to notify the runs activity of a new received run. 
	public static final String ACTION_REQUEST_RUN = "com.zalrorix.ptransport.ACTION_REQUEST_RUN";
	/**
	 * Extra key under which the ACTION_REQUEST_RUN broadcast carries its text, either the raw
	 * reply data or a localized "all runs received" string.
	 */
	public static final String ACTION_REQUEST_RUN_MSG = "com.zalrorix.ptransport.ACTION_REQUEST_RUN_MSG";
	
	// This action is used to communicate a new run to receive all jobs.
	public static final String ACTION_NEW_RUN_ID = "com.zalrorix.ptransport.ACTION_NEW_RUN_ID";

	//  This action is used to communicate a responder job id
	public static final String ACTION_NEW_RESPONDER_JOB = "com.zalrorix.ptransport.ACTION_NEW_RESPONDER_JOB";
	public static final String ACTION_NEW_RESPONDER_JOB_ID = "com.zalrorix.ptransport.ACTION_NEW_RESPONDER_JOB_ID";
	
	//  This action is used to communicate a responder job cancel id
	public static final String ACTION_RESPONDER_JOB_CANCEL_ID = "com.zalrorix.ptransport.ACTION_RESPONDER_JOB_CANCEL_ID";

	//  This action is used to communicate an incoming message queue id
	public static final String ACTION_INCOMING_MSG_QUEUE_ID = "com.zalrorix.ptransport.ACTION_INCOMING_MSG_QUEUE_ID";
	
	// This action is used to communication run Id and mark Run as "View All Jobs"
	public static final String ACTION_RUN_ID_TO_VIEW_JOBS = "com.zalrorix.ptransport.ACTION_RUN_ID_TO_VIEW_JOBS";
	
	// These actions are used to inform the app of the software download result
	public static final String ACTION_SOFT_DOWNLOAD_SUCCESS = "com.zalrorix.ptransport.ACTION_SOFT_DOWNLOAD_SUCCESS";
	public static final String ACTION_SOFT_DOWNLOAD_FAIL = "com.zalrorix.ptransport.ACTION_SOFT_DOWNLOAD_FAIL";
	
	//This action is used to inform the app when the parameters have been changed
	public static final String ACTION_PARAMETER_CHANGE = "com.zalrorix.ptransport.ACTION_PARAMETER_CHANGE";
	
	// System broadcast sent when the device time is changed
	public static final String ACTION_SYSTEM_TIME_CHANGED = "android.intent.action.TIME_SET";
	
	/**
	 * Created lazily by getInstance and then shared, so every caller works on the same parser and
	 * the same database helper.
	 */
	private static MessageManager instance;
	
	/**
	 * One parser reused for every incoming type that processRepsonse decodes.
	 */
	private JsonMsgParser jsonParser;
	
	/**
	 * Static monitor shared by every queue producer and by whatever waits for new outgoing rows;
	 * addMessageToQueue calls notifyAll on it, and waiters reach it through getMessageQueueLock.
	 */
	private static Object messageQueueLock = new Object();
	
	/**
	 * Private so that instances come only from getInstance; it only caches the parser singleton,
	 * and the database helper is set separately afterwards.
	 */
	private MessageManager()
	{
		jsonParser = JsonMsgParser.getInstance();
	}
	
	/**
	 * Synchronized so that two threads calling this for the first time cannot each build their own
	 * instance and then disagree about which database helper is set.
	 */
	public static synchronized MessageManager getInstance()
	{
		if (instance == null)
			instance = new MessageManager();
		return instance;
	}
	
	/**
	 * A thread that waits for new messages must synchronize on this same object before calling
	 * wait, or addMessageToQueue's notifyAll will never reach it.
	 */
	public static Object getMessageQueueLock()
	{
		return messageQueueLock;
	}
	
	/**
	 * Only delegates to the base class, but it has to be called before queuing: without a helper,
	 * addMessageToQueue and clearMessageByType throw, and the other query methods dereference the
	 * unset helper.
	 */
	public void setDatabaseHelper(DatabaseHelper dbHelper)
	{
		super.setDatabaseHelper(dbHelper);
	}
	

	/** Gets the message specified by the UUID
	 * @param msgId UUID of the message to look for
	 * @return null if message not found or there was an SQLException, the message if found.
	 */
	public PDAMessageEntity getById(UUID msgId)
	{
		PDAMessageEntity ret = null;
		
		// An SQLException is printed and null is returned, so a caller cannot tell a missing
		// message from a failed query.
		try {
			ret = dbHelper.getMessagesDao().queryForId(msgId);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return ret;
	}
	
	
	/** Fetches all messages in the queue
	 * @return returns a non-null list that contains all messages in the queue in no particular order.
	 * @throws SQLException
	 */
	public List<PDAMessageEntity> getAllMessages() throws SQLException
	{
		// Unlike most lookups here, this lets the SQLException reach the caller instead of
		// swallowing it.
		Dao<PDAMessageEntity, UUID> msgDao = dbHelper.getMessagesDao();
		
		return msgDao.queryForAll();
	}
	
	
	/**
	 * Counts every queued row except heartbeats, whether sent or not, by loading the matching rows
	 * and taking the list size; a query failure is logged and reported as 0.
	 */
	public int getAllOutgoingMessagesCount()
	{
		
		try{
			Dao<PDAMessageEntity, UUID> msgDao = dbHelper.getMessagesDao();
			QueryBuilder<PDAMessageEntity, UUID> queryBuilder = msgDao.queryBuilder();
			
			// notIn with a single value works as "not equal": a queue holding two TRACKING rows
			// and one HEARTBEAT row gives a count of 2.
			queryBuilder.where().notIn("msgType",MessageType.HEARTBEAT);
			PreparedQuery<PDAMessageEntity> query = queryBuilder.prepare();						
			List<PDAMessageEntity> ret = msgDao.query(query);
			return ret.size();	
		}catch(SQLException ex)
		{
			PdaApp.logToLogFile("Exception in MessageManager.getAllOutgoingMessagesCount() " + ex.getMessage());
		}
		return 0;
	}	
	
	
	/**
	 * True when any LOGOUT row exists, including one already marked sent; a query failure is
	 * printed and reported as false.
	 */
	public boolean hasLogoutMessageWaiting() 
	{
		try {
			Dao<PDAMessageEntity, UUID> msgDao = dbHelper.getMessagesDao();
			QueryBuilder<PDAMessageEntity, UUID> queryBuilder = msgDao.queryBuilder();			
			queryBuilder.where().eq("msgType",MessageType.LOGOUT);		
			PreparedQuery<PDAMessageEntity> query = queryBuilder.prepare();						
			List<PDAMessageEntity> ret = msgDao.query(query);
			
			return ret.size() > 0;
			
		} catch (SQLException e) {
			
			e.printStackTrace();
		}
		
		return false;
	}
		
	/**
	 * Returns the first unsent LOGOUT row by ascending msgPriority, or null; sendLogoutRequest
	 * clears earlier LOGOUT rows before adding one, so that path leaves at most one to find.
	 */
	public PDAMessageEntity getUnsentLogoutMessage() throws SQLException
	{
		Dao<PDAMessageEntity, UUID> msgDao = dbHelper.getMessagesDao();
		QueryBuilder<PDAMessageEntity, UUID> queryBuilder = msgDao.queryBuilder();
		Where<PDAMessageEntity, UUID> where = queryBuilder.where();
		
		where.eq("sent", false);
		where.and();
		where.eq("msgType", MessageType.LOGOUT);
		
		queryBuilder.orderBy("msgPriority", true);
		
		List<PDAMessageEntity> messages = msgDao.query(queryBuilder.prepare());	
		
		if (messages.size() > 0)
			return messages.get(0);
		
		return null;
	}
	
	/**
	 * Looks the row up through PDAMessageDAO, passing a blank entity that carries only the id as
	 * the key, instead of using the ORMLite Dao directly as getById does.
	 */
	public PDAMessageEntity getMessageById(UUID msgId)
	{
		PDAMessageDAO pdaMessageDao = new PDAMessageDAO();
		PDAMessageEntity msg = new PDAMessageEntity();
		msg.setMsgId(msgId);
		return pdaMessageDao.read(msg, dbHelper);
	}
	
	/** Gets the top of the outgoing message queue, which is the next unsent message
	 * @return Returns the next unsent message, or NULL if there are no unsent messages
	 * @throws SQLException
	 */
	public PDAMessageEntity getNextUnsentMessage() throws SQLException
	{
		// Head of the queue: unsent rows sorted by ascending msgPriority, so with unsent rows of
		// priority 3 and 1 the priority 1 row comes back; the query gives no order among equal
		// priorities.
		Dao<PDAMessageEntity, UUID> msgDao = dbHelper.getMessagesDao();
		QueryBuilder<PDAMessageEntity, UUID> queryBuilder = msgDao.queryBuilder();
		
		queryBuilder.where().eq("sent", false);
		queryBuilder.orderBy("msgPriority", true);
		
		List<PDAMessageEntity> messages = msgDao.query(queryBuilder.prepare());	
		
		if (messages.size() > 0)
			return messages.get(0);
		
		return null;
	}

	
	/** Sends a VALIDATE message to the RMS
	 * @param appVer
	 * @throws SQLException if there was a problem adding the message to the queue 
	 */
	public void requestValidate(String appVer, String sdkVer) throws SQLException
	{
		// Always clear messages from type when resending
		clearMessageByType(MessageType.VALIDATE);
		
		// The earlier VALIDATE rows were removed just above, so at most one validation request is
		// pending; note that only appVer goes into the payload.
		UUID uuid = UUID.randomUUID();
		
		String messageData = OutgoingMessageData.getValidateRequestMessageData(appVer);
		
		PDAMessageEntity msg = new PDAMessageEntity(uuid, MessageType.VALIDATE, false, messageData);
		
		// Queued with notify set so that the waiting sender wakes at once instead of holding the
		// request until something else is queued.
		addMessageToQueue(msg, true);
	}
	
	
	/** Sends a params message to the RMS
	 * @throws SQLException if there was a problem adding the message to the queue 
	 */
	public void requestParamsData(String appVer) throws SQLException
	{
		// Always clear messages from type when resending
		clearMessageByType(MessageType.PARAMS);
		
		// As with VALIDATE, the fresh PARAMS request replaces any pending one; the reply handled
		// in processRepsonse clears this row again.
		UUID uuid = UUID.randomUUID();
		
		String messageData = OutgoingMessageData.getParamsRequestMessageData(appVer);
		
		PDAMessageEntity msg = new PDAMessageEntity(uuid, MessageType.PARAMS, false, messageData);
		
		addMessageToQueue(msg, true);
	}
	
	
	/** Sends a drug record check report message
	 * @param records
	 * @param generalNumber
	 * @param generalMovement
	 * @param vehicleKeyNumber
	 * @param comments
	 * @throws SQLException
	 */
	public void sendRecordCheckDrugReport(
									List<DrugRecordCheckDetail> records, 
									Integer generalNumber, 
									Integer generalMovement,
									Integer vehicleKeyNumber,
									String comments) throws SQLException
	{
		// The report is queued without notifyAll, so it waits in the table until the queue is next
		// woken by another message.
		UUID uuid = UUID.randomUUID();
		
		String messageData = OutgoingMessageData.getDrugRecordCheckCheckMessageData(
													records, generalNumber, 
													generalMovement, vehicleKeyNumber, comments);
		
		PDAMessageEntity msg = new PDAMessageEntity(uuid, MessageType.PDA_TO_RMS_DRUG_RECORD_CHECK, true, messageData);
		
		// Add single message.
		addMessageToQueue(msg, false);
	}
		
	
	/** Sends a vehicle inventory check report message followed by one message per image
	 * @param invCheck
	 * @param imageDirPath
	 * @throws SQLException
	 */
	public void sendVehicleInventoryReport(
									VehicleInventoryCheckEntity invCheck,
									final String imageDirPath) throws SQLException
	{
		// The report row is created before any image row, so a sender that walks the queue in
		// priority order never finds image rows without their report already stored.
		UUID uuid = UUID.randomUUID();
		
		String messageData = OutgoingMessageData.getVehicleInventoryCheckMessageData(invCheck, invCheck.getVehInvCheckTotalImages());
		
		PDAMessageEntity msg = new PDAMessageEntity(uuid, MessageType.VEHICLE_INVENTORY_CHECK, true, messageData);
		
		// Add single message.
		addMessageToQueue(msg, false);
		
		File imageDir = invCheck.getImageStorageFolder();
		// Only files ending in ".jpg" in any letter case are picked up; listFiles returns null
		// when the folder cannot be listed, which the check below handles.
		File[] imageFiles = imageDir.listFiles(new FilenameFilter() {
			
			public boolean accept(File dir, String filename) {
				return filename.toLowerCase().endsWith(".jpg");
			}
		});
		
		// Java gives no fixed order for listFiles, so the images may be queued in any order,
		// unlike SendCompletedFormImages which sorts them.
		if(imageFiles != null )
		{
			// Send out each image.
			for (File imageFile : imageFiles) {
				// The file name sent is made relative: "/s/inv/12/a.jpg" with folder "/s/inv/12"
				// becomes "a.jpg", and any remaining imageDirPath text is then removed as well.
				messageData = OutgoingMessageData.getVehicleInventoryImages(
						invCheck,
						imageFile,
						imageFile.toString().replace(invCheck.getImageStorageFolder().toString() + "/", "").replace(imageDirPath,""));
				
				// An empty payload from the builder means no image message is queued for that
				// file.
				if(messageData.length() > 0 && messageData.equals("") == false)
				{
					uuid = UUID.randomUUID();
					PDAMessageEntity imagemsg = new PDAMessageEntity(uuid, MessageType.VEHICLE_INVENTORYCHECK_IMAGE, true, messageData);
					// Each image is queued with notify set, so the first image also wakes the
					// sender for the report row queued without notify above.
					addMessageToQueue(imagemsg, true);
				}
			}
		}		
	}
	
	
	/** Sends an ACK to the RMS, 
	 *  Note: we do not check the message type for known ACK types.
	 * @param messageId ID of the message to ACK 
	 * @param messageType Type of the message originally received
	 * @throws SQLException if the ACK couldn't be queued
	 */
	public UUID sendAckResponse(String messageId, MessageAckType messageType) throws SQLException
	{
		// Always clear messages from type when resending
		clearMessageByType(MessageType.RMS_TO_PDA_ACK);
		
		// Any earlier ACK rows were deleted first, so only the newest ACK stays queued even if an
		// older one has not been sent yet; the returned UUID lets the caller track this ACK row.
		UUID uuid = UUID.randomUUID();
			
		String messageData = OutgoingMessageData.getAckMessageData(messageId, messageType);
			
		PDAMessageEntity msg = new PDAMessageEntity(uuid, MessageType.RMS_TO_PDA_ACK, false, messageData);
			
		addMessageToQueue(msg, true);
		
		return uuid;
	}
	
	/** Sends a create new Patient Transport job message to the RMS
	 * @throws SQLException if there was a problem adding the message to the queue 
	 */
	public void sendCreateNewPTSJob(String messageData) throws SQLException
	{
		// The caller supplies the finished payload; nothing here builds or checks it.
		UUID uuid = UUID.randomUUID();
		
		PDAMessageEntity msg = new PDAMessageEntity(uuid, MessageType.PDA_TO_RMS_CREATE_NEW_PTS_JOB, true, messageData);
		
		addMessageToQueue(msg, true);
	}
	
	/** Sends a create new responder job message to the RMS
	 * @throws SQLException if there was a problem adding the message to the queue 
	 */
	public void sendCreateNewResponderJob(String messageData) throws SQLException
	{
		UUID uuid = UUID.randomUUID();
		
		PDAMessageEntity msg = new PDAMessageEntity(uuid, MessageType.PDA_TO_RMS_CREATE_NEW_RESPONDER_JOB, true, messageData);
		
		addMessageToQueue(msg, true);
	}
	
	
	/** Sends a Change vehicle driver message to the RMS
	 * @throws SQLException if there was a problem adding the message to the queue 
	 */
	public void sendChangeVehicleDriver(int vehicleId, short driverID) throws SQLException
	{
		// The driver id is a short, widened by the payload builder alongside the int vehicle id.
		UUID uuid = UUID.randomUUID();
		
		String messageData = OutgoingMessageData.getChangeDriverMessageData(vehicleId, driverID);
		
		PDAMessageEntity msg = new PDAMessageEntity(uuid, MessageType.CHANGE_VEHICLE_DRIVER, true, messageData);
		addMessageToQueue(msg, true);
	}
	
	/** Sends a send vehicle shift update message to the RMS
	 * @throws SQLException if there was a problem adding the message to the queue 
	 */
	public void sendVehicleShiftUpdate(int vehicleId, VehicleShiftEntity shiftEntity) throws SQLException
	{
		// Each shift update gets its own row; nothing earlier of this type is cleared, so every
		// update is sent in turn.
		UUID uuid = UUID.randomUUID();
		
		String messageData = OutgoingMessageData.getVehicleShiftUpdateMsg(vehicleId, shiftEntity);
		
		PDAMessageEntity msg = new PDAMessageEntity(uuid, MessageType.SEND_VEHICLE_SHIFT_UPDATE, true, messageData);
		addMessageToQueue(msg, true);
	}
	
	/** Sends a send vehicle shift break message to the RMS
	 * @throws SQLException if there was a problem adding the message to the queue 
	 */
	public void sendVehicleShiftBreak(int vehicleId, VehicleShiftBreakEntity shiftBreak) throws SQLException
	{
		UUID uuid = UUID.randomUUID();
		
		String messageData = OutgoingMessageData.getVehicleShiftBreakMsg(vehicleId, shiftBreak);
		
		PDAMessageEntity msg = new PDAMessageEntity(uuid, MessageType.SEND_VEHICLE_SHIFT_BREAK, true, messageData);
		addMessageToQueue(msg, true);
	}	

	/** Sends a Run Acceptance message to the RMS
	 * @throws SQLException if there was a problem adding the message to the queue 
	 */
	public void SendRunAcceptance(String hardwareSerialNumber, int runId) throws SQLException
	{
		// Acceptance messages are queued without notify, unlike the create-job messages above.
		UUID uuid = UUID.randomUUID();
		
		String messageData = OutgoingMessageData.getRunAcceptanceMessageData(hardwareSerialNumber, runId);
		
		PDAMessageEntity msg = new PDAMessageEntity(uuid, MessageType.PDA_TO_RMS_ACCEPT_PTS_RUN, true, messageData);
		
		addMessageToQueue(msg, false);
	}
	
	/** Sends a Job Cancellation Acceptance message to the RMS
	 * @throws SQLException if there was a problem adding the message to the queue 
	 */
	public void SendResponderJobCancelAcceptance(String hardwareSerialNumber, int resJobId, int resJobCancelId) throws SQLException
	{
		UUID uuid = UUID.randomUUID();
		
		// Both the responder job id and the id of the cancellation being accepted go into the
		// payload.
		String messageData = OutgoingMessageData.getResponderJobCancelAcceptanceMsgData(hardwareSerialNumber, resJobId, resJobCancelId);
		
		PDAMessageEntity msg = new PDAMessageEntity(uuid, MessageType.PDA_TO_RMS_ACCEPT_RESPONDER_JOB_CANCELLATION, true, messageData);
		
		addMessageToQueue(msg, false);
	}
	
	/** Sends a Responder Job Acceptance message to the RMS
	 * @throws SQLException if there was a problem adding the message to the queue 
	 */
	public void SendResponderJobAcceptance(String hardwareSerialNumber, int jobNumber) throws SQLException
	{
		UUID uuid = UUID.randomUUID();
		
		String messageData = OutgoingMessageData.getResponderJobAcceptanceMessageData(hardwareSerialNumber, jobNumber);
		
		PDAMessageEntity msg = new PDAMessageEntity(uuid, MessageType.PDA_TO_RMS_ACCEPT_RESPONDER_JOB, true, messageData);
		
		addMessageToQueue(msg, false);
	}
	

	/** Sends a Job DNR/TS Check message to the RMS
	 * @throws SQLException if there was saving data to the DB. 
	 */
	public void SendDNRCheck(JobEntity jobEntity, short checkType, String checkNumber, Date checkDateTime, boolean dispositionFile, String checkNotes, boolean pdaIsSpecificToCurrentJob) throws SQLException
	{
		// The job is identified by its job number, and the builder takes checkNumber and
		// checkDateTime before checkType, a different order from this method's parameters.
		UUID uuid = UUID.randomUUID();
		
		String messageData = OutgoingMessageData.getJobDNRCheckMessageData(
				jobEntity.getJobNumber(), checkNumber, checkDateTime, checkType, 
				dispositionFile,
				checkNotes, pdaIsSpecificToCurrentJob);
		
		PDAMessageEntity msg = new PDAMessageEntity(uuid, MessageType.JOB_DNR_INFO, true, messageData);
		addMessageToQueue(msg, true);
	}
	
	/** Sends a send receive all runs request message to the RMS
	 * @throws SQLException if there was a problem adding the message to the queue 
	 */
	public void SendReceiveAllRunRequest(int vehicleId) throws SQLException
	{
		// Always clear messages from type when resending
		clearMessageByType(MessageType.REQUEST_RECEIVE_ALL_CURRENT_RUNS);
		// Any pending run request is cleared first, so repeated presses leave a single request;
		// the replies arrive as REQUEST_RECEIVE_ALL_CURRENT_RUNS and
		// REQUEST_RECEIVE_ALL_CURRENT_RUNS_RESULT.
		UUID uuid = UUID.randomUUID();
		
		String messageData = OutgoingMessageData.getReceiveAllRunRequestMessageData(vehicleId);
		
		PDAMessageEntity msg = new PDAMessageEntity(uuid, MessageType.REQUEST_RECEIVE_ALL_CURRENT_RUNS, false, messageData);
		addMessageToQueue(msg, false);
	}

	
	/** Sends the login request message to the RMS
	 * @param btMacAddress Device ID
	 * @param vehicleId Vehicle id of the vehicle being logged into
	 * @param driverId Driver Id
	 * @throws SQLException if there was a problem adding the message to the queue 
	 */
	public void sendLoginRequest(String btMacAddress, int vehicleId, int driverId, List<Integer> crewList, List<Integer> drugBoxList, boolean requiresExtraParams)  throws SQLException
	{
		try {
			// Only the sizes of the crew and drug box lists are logged, with 0 standing in for a
			// null list.
			PdaApp.logToLogFile("Login request building: Device ID: " + btMacAddress + " | Vehicle ID: " + vehicleId + " | Driver ID: " + driverId + " | Crew Members Count: " + (crewList != null?crewList.size():0)  + " | Drug Boxes Count: " + (drugBoxList != null?drugBoxList.size():0) + " | Requires Extra Param Response: " + requiresExtraParams);
			
			// When extra parameters are requested, the stored inventory items and the vehicle's
			// received date are cleared now; processing SEND_EXTRA_PARAMS later refills the items
			// and stamps the date again.
			if(requiresExtraParams)
			{
				VehicleInventoryItemManager.getInstance().deleteAll();
				// Clear the vehicle received extra contents date if we are getting extra param contents only.
				clearVehicleReceivedExtraParams(vehicleId);
			}
			
			// Always clear messages from type when resending
			clearMessageByType(MessageType.LOGIN);
			
			UUID uuid = UUID.randomUUID();
			
			// The PIN login time kept by PdaApp goes into the payload alongside the ids and lists.
			String messageData = OutgoingMessageData.getLoginRequestMessageData(btMacAddress, vehicleId, driverId, crewList, drugBoxList, requiresExtraParams, PdaApp.getPinLoginDateTime());
			PDAMessageEntity msg = new PDAMessageEntity(uuid, MessageType.LOGIN, false, messageData);
			
			PdaApp.logToLogFile("Adding the login message to the outgoing table.");
			addMessageToQueue(msg, true);
		}
		catch(Exception ex)
		{
			// Every exception, including an SQLException from queuing, ends here and is only
			// logged, so despite the throws clause the caller is never told that the login was not
			// queued.
			PdaApp.logToLogFile("Exception in MessageManager.java - sendLoginRequest() - " + Log.getStackTraceString(ex));
		}
		
	}
	
	
	/**
	 * Clearing first keeps a single LOGOUT row, which hasLogoutMessageWaiting and
	 * getUnsentLogoutMessage rely on.
	 */
	public void sendLogoutRequest(String hardwareAddress, int vehicleId) throws SQLException
	{
		// Always clear messages from type when resending
		clearMessageByType(MessageType.LOGOUT);
		
		UUID uuid = UUID.randomUUID();
		
		String messageData = OutgoingMessageData.getLogoutRequestMessageData(hardwareAddress, vehicleId);
		PDAMessageEntity msg = new PDAMessageEntity(uuid, MessageType.LOGOUT, false, messageData);
		
		addMessageToQueue(msg, true);
	}
	
	
	/** Sends a repeating heartbeat to the RMS
	 * @throws SQLException if there was a problem adding the message to the queue 
	 */
	public void sendHeartbeat() throws SQLException
	{
		// Only add a HB message if there are no current messages in the queue
		PDAMessageEntity pendingMsg = getNextUnsentMessage();
		
		// Any unsent row of any type suppresses the heartbeat, because that row's own delivery
		// serves the same purpose; only its type is logged.
		if (pendingMsg != null)
		{
			PdaApp.logToLogFile("Pending message to send: " + pendingMsg.getMsgType().toString());
		}
		else
		{
			// With no unsent rows left, any heartbeat rows still present are already sent, so
			// clearing them keeps old heartbeats from piling up in the table.
			clearMessageByType(MessageType.HEARTBEAT);
			
			UUID uuid = UUID.randomUUID();
			
			String messageData = OutgoingMessageData.getHeartbeatRequestMessageData();
			PDAMessageEntity msg = new PDAMessageEntity(uuid, MessageType.HEARTBEAT, true, messageData);
			addMessageToQueue(msg, true);
		}
	}
	
	public void sendVehicleInspectionReport(VehicleInspectionEntity inspection) throws SQLException
	{
		// The inspection row goes in first without notify; the image rows that follow are queued
		// with notify and so wake the sender for both.
		UUID uuid = UUID.randomUUID();
		// first of all must send the master Inspection message
		String messageData = OutgoingMessageData.getVehicleInspectionMessageData(inspection);
		
		PDAMessageEntity msg = new PDAMessageEntity(uuid, MessageType.VEHICLE_CHECK, true, messageData);
		addMessageToQueue(msg, false);
		
		// now send item images
		
		List <VehicleInspectionItemEntity> inspectionItems = VehicleInspectionManager.getInstance().getAllItemsForInspectionId(inspection.getVehInsId());
		// Only items flagged as having a photo are asked for images, and each is asked for photo
		// slots 1 to 5; two such items can thus produce up to ten image messages.
		for (VehicleInspectionItemEntity item : inspectionItems) {
			if (item.getVehInsItemHasPhoto()) {
				for (int i = 1; i <=5; i++) {
					messageData = OutgoingMessageData.getVehicleInspectionItemImage(inspection, item, i);
					if (messageData != "") {
						uuid = UUID.randomUUID();
						msg = new PDAMessageEntity(uuid, MessageType.VEHICLE_CHECK_IMAGE, true, messageData);
						addMessageToQueue(msg, true);
					}
				}
			}
		}
		
	}
	
	public void sendNewTreatmentMessageData(int jobId,
			int medicalHistoryId, 
			String treatmentGiven,
			String treatmentNotes,
			int vehicleId,
			List<DrugDetails> drugsList) throws SQLException
	{
		// Treatment, notes and the drug list travel in one message queued without notify.
		UUID uuid = UUID.randomUUID();
		
		String messageData = OutgoingMessageData.getNewTreatmentMessageData(jobId, medicalHistoryId, treatmentGiven, treatmentNotes, vehicleId, drugsList);
		PDAMessageEntity msg = new PDAMessageEntity(uuid, MessageType.PDA_TO_RMS_NEW_PATIENT_TREATMENT, true, messageData);
		
		addMessageToQueue(msg, false);
	}
	
	public void sendDrugSpillageMessageData(int jobId, int vehicleId, Date dateTime, String details, List<DrugDetails> drugsList) throws SQLException
	{ 
		UUID uuid = UUID.randomUUID();
		// The date is formatted to text with DisplayUtils.formatDateAsDDMMYYHHMM before it reaches
		// the payload builder.
		String messageData = OutgoingMessageData.getDrugSpillageMessageData(jobId, vehicleId, DisplayUtils.formatDateAsDDMMYYHHMM(dateTime), details, drugsList);
		PDAMessageEntity msg = new PDAMessageEntity(uuid, MessageType.PDA_TO_RMS_DRUG_SPILLAGE, true, messageData);
		
		addMessageToQueue(msg, false);
	}
	
	public void sendDrugReturnMessageData(int drugBoxId, Date returnedDateTime, int vehicleId) throws SQLException
	{ 
		UUID uuid = UUID.randomUUID();
		// The return time is formatted the same way as in the spillage message before it goes into
		// the payload.
		String messageData = OutgoingMessageData.getDrugBoxReturnMessageData(drugBoxId, DisplayUtils.formatDateAsDDMMYYHHMM(returnedDateTime), vehicleId);
		PDAMessageEntity msg = new PDAMessageEntity(uuid, MessageType.PDA_TO_RMS_RETURN_DRUG_BOX, true, messageData);
		
		addMessageToQueue(msg, false);
	}
	
	public UUID sendTakeOutDrugBoxMessageData(int drugBoxId, Date takenDateTime, int vehicleId) throws SQLException
	{ 
		UUID uuid = UUID.randomUUID();
		String messageData = OutgoingMessageData.getTakeOutDrugBoxMessageData(drugBoxId, DisplayUtils.formatDateAsDDMMYYHHMM(takenDateTime), vehicleId);
		// This request is created with false as the third constructor argument, like the other
		// request types here, and queued with notify; the returned UUID identifies the row to the
		// caller.
		PDAMessageEntity msg = new PDAMessageEntity(uuid, MessageType.PDA_TO_RMS_TAKE_OUT_DRUG_BOX_REQUEST, false, messageData);
		
		addMessageToQueue(msg, true);
		
		return uuid;
	}
	
	public void sendTextMessage(TextMessageEntity msgEntity) throws SQLException {
		UUID uuid = UUID.randomUUID();
		// Outgoing text and read receipts below are both queued without notify.
		String messageData = OutgoingMessageData.getTextMessageMessageData(msgEntity);
		PDAMessageEntity msg = new PDAMessageEntity(uuid, MessageType.SENDMESSAGE, true, messageData);
		addMessageToQueue(msg, false);
	}
	
	public void sendTextMessageRead(TextMessageEntity msgEntity) throws SQLException {
		UUID uuid = UUID.randomUUID();
		String messageData = OutgoingMessageData.getTextMessageReadMessageData(msgEntity);
		PDAMessageEntity msg = new PDAMessageEntity(uuid, MessageType.DOMESSAGEREAD, true, messageData);
		addMessageToQueue(msg, false);
	}
	
	public void SendErrorLogFiles(String filePath) throws SQLException {
		UUID uuid = UUID.randomUUID();
		// Called once per zipped log by SendErrorLogs; the payload is built from the file path.
		String messageData = OutgoingMessageData.getErrorLogsMessageData(filePath);
		PDAMessageEntity msg = new PDAMessageEntity(uuid, MessageType.LOG_FILE_RESPONSE, true, messageData);
		addMessageToQueue(msg, true);
	}
	
	public void SendJobEvent(int jobId, int runId, int vehicleId, Date date, String notes) throws SQLException {
		UUID uuid = UUID.randomUUID();
		// Events and notes below share the queue-without-notify pattern; only the event carries
		// the vehicle id.
		String messageData = OutgoingMessageData.getJobEventMessageData(jobId, runId, vehicleId, date, notes);
		PDAMessageEntity msg = new PDAMessageEntity(uuid, MessageType.SEND_JOB_EVENT, true, messageData);  
		addMessageToQueue(msg, false);
	}
	
	public void SendJobNotes(int jobId, int runId, Date date, String notes) throws SQLException {
		UUID uuid = UUID.randomUUID();
		String messageData = OutgoingMessageData.getJobNotesMessageData(jobId, runId, date, notes);
		PDAMessageEntity msg = new PDAMessageEntity(uuid, MessageType.SEND_JOB_NOTES, true, messageData);
		addMessageToQueue(msg, false);
	}

 
	public void SendJobCompleteMsg(int jobId, Date completedDate, int vehicleId, Short endingOdometer, int runId, String notes, String signatureImagePath) throws SQLException {
		UUID uuid = UUID.randomUUID();
		// The last known GPS location is read at queuing time, not when the row is finally sent.
		String messageData = OutgoingMessageData.getJobCompletedMessageData(vehicleId, jobId, runId, completedDate, endingOdometer,notes, signatureImagePath, LocationUpdateReceiver.GetLastKnownLocation());
		PDAMessageEntity msg = new PDAMessageEntity(uuid, MessageType.COMPLETE, true, messageData);
		addMessageToQueue(msg, false);
	}

	public void SendJobCancellationMsg(JobEntity jobEntity, int jobNumber, int runId, String notes) throws SQLException {
		UUID uuid = UUID.randomUUID();
		// Both the job entity and a separate job number are handed to the payload builder.
		String messageData = OutgoingMessageData.getJobCancellationMessageData(jobEntity, jobNumber, runId, notes);
		PDAMessageEntity msg = new PDAMessageEntity(uuid, MessageType.PDA_TO_RMS_CANCEL_PTS_JOB, true, messageData);
		addMessageToQueue(msg, false);
	}
	
	public void SendResponderJobActionMsg(ResponderJobEntity jobEntity, Date actionDateTime, int vehicleId, Integer createdMedicalHistoryId) throws SQLException {
		UUID uuid = UUID.randomUUID();
		String messageData = OutgoingMessageData.getResponderJobActionMessageData(jobEntity, actionDateTime, vehicleId, createdMedicalHistoryId, LocationUpdateReceiver.GetLastKnownLocation());

		// UNKNOWN_MESSAGE_TYPE stays when the status has no mapping, and the message is then still
		// queued with that type.
		MessageType newStatus = MessageType.UNKNOWN_MESSAGE_TYPE;
		
		// The job's status at call time picks the next stage's type: an ACCEPTED job sends the
		// on-route message, an ON_ROUTE job sends the with-patient message.
		switch(jobEntity.getJobStatus())
		{
			case ACCEPTED:
				newStatus = MessageType.PDA_TO_RMS_ON_ROUTE_RESPONDER_JOB;
				break;
			case ON_ROUTE:
				newStatus = MessageType.PDA_TO_RMS_WITH_PATIENT_RESPONDER_JOB;
				break;
			default:
				break;	
				
		}
		
		PDAMessageEntity msg = new PDAMessageEntity(uuid, newStatus, true, messageData);
		addMessageToQueue(msg, false);
	}
	
	public void SendResponderJobCompletionMsg(ResponderJobEntity jobEntity, Date actionDateTime, int vehicleId, String notes, Short endingOdometer, String signatureImagePath) throws SQLException {
		UUID uuid = UUID.randomUUID();
		// Completion carries notes, the odometer reading, the signature path and the last known
		// location.
		String messageData = OutgoingMessageData.getResponderJobCompletionMessageData(jobEntity, actionDateTime, vehicleId, notes, endingOdometer, signatureImagePath, LocationUpdateReceiver.GetLastKnownLocation());
		PDAMessageEntity msg = new PDAMessageEntity(uuid, MessageType.PDA_TO_RMS_COMPLETE_RESPONDER_JOB, true, messageData);
		addMessageToQueue(msg, false);
	}
	
	public void SendJobActionMsg(JobEntity jobEntity, Date actionDateTime, int vehicleId, Integer createdMedicalHistoryId) throws SQLException {
		UUID uuid = UUID.randomUUID();
		String messageData = OutgoingMessageData.getJobActionMessageData(jobEntity, actionDateTime, vehicleId, createdMedicalHistoryId, LocationUpdateReceiver.GetLastKnownLocation());

		MessageType newStatus = MessageType.UNKNOWN_MESSAGE_TYPE;
		
		// Maps the status at call time to the next stage: ACCEPTED gives ONROUTE, AT_PICKUP gives
		// CLEARPICKUP, CLEAR_DROPOFF gives COMPLETE; any other status keeps UNKNOWN_MESSAGE_TYPE.
		switch(jobEntity.getJobStatus())
		{
			case CLEAR_DROPOFF:
				newStatus = MessageType.COMPLETE;
				break;
			case ACCEPTED:
				newStatus = MessageType.ONROUTE;
				break;
			case ON_ROUTE:
				newStatus = MessageType.ATPICKUP;
				break;
			case AT_PICKUP:
				newStatus = MessageType.CLEARPICKUP;
				break;
			case CLEAR_PICKUP:
				newStatus = MessageType.ATDROPOFF;
				break;
			case AT_DROPOFF:
				newStatus = MessageType.CLEARDROPOFF;
				break;	
			default:
				break;
				
		}
		
		PDAMessageEntity msg = new PDAMessageEntity(uuid, newStatus, true, messageData);
		addMessageToQueue(msg, false);
	}
	
	public void SendJobDelay(int jobId, int vehicleId, int runId, Integer delayTypeId, short delayMinutes, String notes, short statusId) throws SQLException {
		UUID uuid = UUID.randomUUID();
		// statusId is the job status at the time of the delay and is passed through unchanged.
		String messageData = OutgoingMessageData.getJobDelayMessageData(jobId, vehicleId, runId, delayTypeId, delayMinutes, notes, statusId); 
		PDAMessageEntity msg = new PDAMessageEntity(uuid, MessageType.SEND_JOB_DELAY, true, messageData);
		addMessageToQueue(msg, false);
	}
	
	public void SendFuelEntry(int fillUpType, String cardNumber, String odometer, String fuelTypeId, Integer cost, String location) throws SQLException {
		UUID uuid = UUID.randomUUID();
		// Odometer and fuel type arrive as text and the cost as a nullable Integer; all are passed
		// through to the builder.
		String messageData = OutgoingMessageData.getFuelEntryMessageData(fillUpType, cardNumber, odometer, fuelTypeId, cost, location); 
		PDAMessageEntity msg = new PDAMessageEntity(uuid, MessageType.FUEL_ENTRY, true, messageData);
		addMessageToQueue(msg, false);
	}	
	
	public void SendCompletedFormImages(FormTemplateCompletedEntity compFormEntity) throws SQLException {
		
		File imageDir = compFormEntity.getImageStorageFolder();
		// Same ".jpg" filter as the inventory images, in any letter case.
		File[] imageFiles = imageDir.listFiles(new FilenameFilter() {
			
			public boolean accept(File dir, String filename) {
				
				return filename.toLowerCase().endsWith("."+"jpg");
			}
		});
		
		// A folder that cannot be listed means no images are sent and the method returns quietly.
		if(imageFiles == null)
			return;
		
		int numFiles = imageFiles.length;
		// Sorting by ascending modification time queues the oldest image first; Long.compare
		// avoids the overflow that subtracting two long timestamps into an int could cause.
		if(numFiles > 1)
		{
			// Oldest image first
			Arrays.sort(imageFiles, new Comparator<File>() {
				
				public int compare(final File file1, final File file2)
				{
					return Long.compare(file1.lastModified(), file2.lastModified());
				}
			});
		}

		for (File imageFile : imageFiles) {
			UUID uuid = UUID.randomUUID();
			// The relative name drops the folder path and its slash, so "/f/7/b.jpg" in folder
			// "/f/7" becomes "b.jpg".
			String messageData = OutgoingMessageData.getCompletedFormImageMsgData(
					compFormEntity,
					imageFile,
					 imageFile.toString().replace(compFormEntity.getImageStorageFolder().toString() + "/", ""));
			// Files whose payload comes back empty produce no message.
			if(messageData.length() > 0 && messageData.equals("") == false)
			{
				PDAMessageEntity msg = new PDAMessageEntity(uuid, MessageType.SEND_COMPLETED_FORM_IMAGES, true, messageData);
				addMessageToQueue(msg, true);
			}
		}
	}
	
	public void SendCompletedForm(FormTemplateCompletedEntity compFormEntity)  throws SQLException {
		
		UUID uuid = UUID.randomUUID();
		// The form row is created before SendCompletedFormImages queues the images, so the form
		// precedes its pictures in the table.
		String messageData = OutgoingMessageData.getCompletedFormMessageData(compFormEntity);
		PDAMessageEntity msg = new PDAMessageEntity(uuid, MessageType.SEND_COMPLETED_FORMS, true, messageData);
		addMessageToQueue(msg, true);
		
		SendCompletedFormImages(compFormEntity);
	}
	
	
	public void SendPanicAlert(int vehicleId, List<Integer> runIds) throws SQLException {
		UUID uuid = UUID.randomUUID();
		// The ids of all affected runs travel in one message, queued without notify.
		String messageData = OutgoingMessageData.getPanicAlertMessageData(vehicleId, runIds);
		PDAMessageEntity msg = new PDAMessageEntity(uuid, MessageType.PDA_TO_RMS_SEND_PANIC_ALERT, true, messageData);
		addMessageToQueue(msg, false);
	}

	
	public void SendDelayStatus(int vehicleId, int jobId, Date delayStatusExpiryDateTime) throws SQLException {
		UUID uuid = UUID.randomUUID();
		// The expiry time of the delay status is passed through unformatted.
		String messageData = OutgoingMessageData.getDelayStatusMessageData(vehicleId, jobId, delayStatusExpiryDateTime);
		PDAMessageEntity msg = new PDAMessageEntity(uuid, MessageType.PDA_TO_RMS_NOTIFY_DELAY_STATUS, true, messageData);
		addMessageToQueue(msg, false);
	}
	
	public UUID SendHandoverDetails(int jobId, int runId, int vehicleId, String notes, String sigPath, byte[] sigBytes, boolean sendImgBytesInMsg, String pdaSerialNumber, String receivedDateTimeString) throws SQLException {
			UUID uuid = UUID.randomUUID();
			// sendImgBytesInMsg, sigBytes and sigPath are all handed to the builder; the returned
			// UUID identifies the queued row.
			String messageData = OutgoingMessageData.getHandoverMessageData(jobId, runId, vehicleId, notes, sigPath, sigBytes, sendImgBytesInMsg, pdaSerialNumber, receivedDateTimeString);
			PDAMessageEntity msg = new PDAMessageEntity(uuid, MessageType.SEND_PICKUP_DROPOFF_HANDOVER, true, messageData);
			addMessageToQueue(msg, false);
			
			return uuid;
	}	
	
	public UUID SendJobInfoUpdateDetails(int runId, int jobId, int vehicleId, List <JobInfoUpdateFields> jobInfoUpdateFields) throws SQLException {
			UUID uuid = UUID.randomUUID();
			// Several changed fields travel in one message; the UUID is returned to the caller.
			String messageData = OutgoingMessageData.getJobInfoUpdateMessageData(runId, jobId, vehicleId, jobInfoUpdateFields);
			PDAMessageEntity msg = new PDAMessageEntity(uuid, MessageType.SEND_JOB_INFO_UPDATE, true, messageData);
			addMessageToQueue(msg, false);
			
			return uuid;
	}	
	
	
	/** Sends tracking data to the RMS
	 * @param dataList The list of GPS locations to send along in the message
	 * @throws SQLException
	 */
	public void sendTrackingData(GpsLocationEntity[] dataList) throws SQLException
	{
		UUID uuid = UUID.randomUUID();
		
		// All the given GPS points go into a single message, and it is queued with notify.
		String messageData = OutgoingMessageData.getTrackingRequestMessageData(dataList);
		PDAMessageEntity msg = new PDAMessageEntity(uuid, MessageType.TRACKING, true, messageData);
		
		addMessageToQueue(msg, true);
	}
	
	
	/** Clears out all pending messages of the provided "msgType"
	 * @param msgType type of message to look for when purging
	 * @throws SQLException
	 */
	public void clearMessageByType(MessageType msgType) throws SQLException
	{
		// Removes every row of the type, sent or not, one delete per row; without a helper it
		// throws rather than silently doing nothing.
		if (dbHelper != null)
		{
			Dao<PDAMessageEntity, UUID> msgDao = dbHelper.getMessagesDao();

			List<PDAMessageEntity> messages = msgDao.queryForEq("msgType", msgType);
			
			// Iterate and delete
			for (PDAMessageEntity msg : messages)
				msgDao.delete(msg);
		}
		else
			throw new RuntimeException("Database helper not set in MessageManager::clearMessageByType");
	}
	
	/** Removes the specified message from the queue
	 * @param msg
	 */
	public void deleteMessage(PDAMessageEntity msg)
	{
		Dao<PDAMessageEntity, UUID> msgDao;
		
		try {
			// Deletes by id alone, so the passed entity only needs its id; an SQLException is
			// printed and not passed on.
			msgDao = dbHelper.getMessagesDao();
			
			msgDao.deleteById(msg.getMsgId());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/** Method for processing incoming messages (all incoming message responses/requests go through here)
	 * @param incomingMsg IncomingMsgQueueEntity containing the message we are about to process 
	 * @param context Context object for sending broadcast messages
	 * @throws SQLException
	 */
	public void processRepsonse(IncomingMsgQueueEntity incomingMsg, Context context, Integer vehicleId) throws SQLException
	{
		// Each case parses its payload and acts on it; after the switch, the incoming row is
		// deleted unless its type is in the keep list at the end.
		switch(incomingMsg.getMsgType())
		{
			case VALIDATE:
			{
				ValidateMsg validateMsg = jsonParser.GetValidateResponse(incomingMsg.getMsgData());
				// Updates the global date after validating the API level
				if(validateMsg.getApiLevelExpiryDate() != null) {
					// The expiry date is copied into BaseActivity's static fields only when
					// present.
					BaseActivity.ApilevelExpiryDate = validateMsg.getApiLevelExpiryDate();
				}
				// The two expiry flags are only ever raised to true here; nothing in this case
				// sets them back to false.
				if(validateMsg.getApiLevelExpired()) {
					BaseActivity.ApilevelExpired = validateMsg.getApiLevelExpired();
				}
				if(validateMsg.getApiLevelExpsIn2Months()) {
					BaseActivity.ApilevelExpiresIn2Months = validateMsg.getApiLevelExpsIn2Months();
				}
				
				// A valid device wins over a requires-update flag; only an invalid device is
				// checked for the update flag.
				if(validateMsg.getPDAIsValid()) {					
					context.sendBroadcast(new Intent(ACTION_VALIDATE_SUCCESS));
				}
				else if(validateMsg.getPDARequiresUpdate())
				{
					context.sendBroadcast(new Intent(ACTION_VALIDATE_FAIL_UPD_REQUIRE));
				}
				else
				{
					context.sendBroadcast(new Intent(ACTION_VALIDATE_FAIL));
				}
				// Passing the incoming type removes the outgoing VALIDATE request, since the
				// request and its reply share the same MessageType.
				clearMessageByType(incomingMsg.getMsgType());
				
				break;
			}
			
			case PARAMS:
			{
				try{
						// On any exception the broadcast and the clear are skipped, so the
						// outgoing PARAMS request stays queued.
						jsonParser.GetParamsMsg(incomingMsg.getMsgData()).SaveParamMsgInDB();
						
						context.sendBroadcast(new Intent(ACTION_PARAMS_UPDATE));
					
						clearMessageByType(incomingMsg.getMsgType());
				}
				catch(Exception ex)
				{
					PdaApp.logToLogFile("Exception incoming param message - " + ex.getMessage()); 
				}
				
				break;
			}
			
			case LOGIN:
			{
				PdaApp.logToLogFile("Processing LOGIN message - MessageManager.java");
				LoginMsg loginMsg = jsonParser.GetLoginResponse(incomingMsg.getMsgData());  
				
				// Invalid is checked first, so an invalid device always gets LOGIN_FAIL whatever
				// its update flag says.
				if (loginMsg.getPDAIsValid() == false )
					context.sendBroadcast(new Intent(ACTION_LOGIN_FAIL));
				else if(loginMsg.getPDARequiresUpdate())
				{
					context.sendBroadcast(new Intent(ACTION_LOGIN_FAIL_UPD_REQUIRE));
				}
				else
				{
					context.sendBroadcast(new Intent(ACTION_LOGIN_SUCCESS));
				}
				
				// Clears the outgoing LOGIN request after the outcome is broadcast.
				clearMessageByType(incomingMsg.getMsgType());
				
				break;
			}
			
			case REQUEST_RECEIVE_ALL_CURRENT_RUNS_RESULT:
			{
				String msgTxt;
				msgTxt = incomingMsg.getMsgData(); 
				
				Intent intent = new Intent(ACTION_REQUEST_RUN);
				intent.putExtra(ACTION_REQUEST_RUN_MSG, msgTxt);
				
				// This ordered broadcast goes through PdaApp.context instead of the context passed
				// in.
				PdaApp.context.sendOrderedBroadcast(intent, null);
				
				PdaApp.logToLogFile(msgTxt + " - " + incomingMsg.getMsgType().toString());
				break;
				
			}
			
			case REQUEST_RECEIVE_ALL_CURRENT_RUNS:
			{
				// Runs arrive one message at a time; a message that fails to parse or lacks a run
				// id is ignored.
				VehicleRunMsg runMsg = jsonParser.GetVehicleRunMsg(incomingMsg.getMsgData());
				if(runMsg != null && runMsg.getRId() != null)
				{
					DoRunMessage(runMsg);
					
					showNewRunNotification(runMsg, incomingMsg);
					
					// Only the message flagged as the last run triggers the localized "all runs
					// received" broadcast.
					if(runMsg.getLastRun()) {
						
						String msgTxt = PdaApp.context.getString(R.string.new_run_all_run_received);
						
						Intent intent = new Intent(ACTION_REQUEST_RUN);
						intent.putExtra(ACTION_REQUEST_RUN_MSG, msgTxt);
						
						PdaApp.context.sendOrderedBroadcast(intent, null); 
						
						PdaApp.logToLogFile(msgTxt + " - " + incomingMsg.getMsgType().toString());
					}
				}
				
				break;
			}
			
			case RMS_TO_PDA_SEND_PTS_RUN:
			{
				// Unlike the reply above, this path neither checks the parsed run for null nor
				// checks its id.
				VehicleRunMsg runMsg = jsonParser.GetVehicleRunMsg(incomingMsg.getMsgData());
				
				DoRunMessage(runMsg);
				
				showNewRunNotification(runMsg, incomingMsg);
				break;
			}

			case RMS_TO_PDA_SEND_RESPONDER_JOB:
			{
				ResponderJobMsg respJobMsg = jsonParser.GetResponderJobMsg(incomingMsg.getMsgData());
				
				ResponderJobEntity existingJob = ResponderJobsManager.getInstance().getJobById(respJobMsg.getJId());
						
				// The incoming job is built from the message and the current vehicle id first, so
				// it can either be stored as new or merged into the stored job.
				ResponderJobEntity job = new ResponderJobEntity(respJobMsg, vehicleId);
				
				if(existingJob != null)
				{
					// Open or cancelled jobs are merged and notified again; a COMPLETE job only
					// has its incoming row deleted, and other statuses leave the job and the row
					// untouched.
					switch(existingJob.getJobStatus())
					{
					// update existing job
					case ACCEPTED:
					case ON_ROUTE:
					case NEW: 
					case CANCELLED: 
					case WITH_PATIENT:
						// A cancelled job that is sent again goes back to NEW
						if (existingJob.getJobStatus() == ResponderJobStatus.CANCELLED)
							existingJob.setJobStatus(ResponderJobStatus.NEW);
						existingJob.updateFromJob(job);
						ResponderJobsManager.getInstance().CreateOrUpdateJob(existingJob);
						showNewResJobNotification(respJobMsg, incomingMsg);
						break;
					case COMPLETE:
						// Explicit delete is needed because this type is in the keep list after
						// the switch.
						IncomingMsgQueueManager.getInstance().DeleteIncomingMsgQueue(incomingMsg);
						break;
					default:
						break;
					}
				}
				else
				{
					// add job
					job.setJobStatus(ResponderJobStatus.NEW);
					
					ResponderJobsManager.getInstance().CreateOrUpdateJob(job);
					
					showNewResJobNotification(respJobMsg, incomingMsg);
				}
					
				break;
			}
			
			case RMS_TO_PDA_SEND_RESPONDER_JOB_CANCELLATION:
			{
				ResponderJobCancelMsg resJobCancelMsg = jsonParser.GetResponderJobCancelMsg(incomingMsg.getMsgData()); 
				
				ResponderJobEntity job = ResponderJobsManager.getInstance().getJobById(resJobCancelMsg.getJId());
				
				// Only a job that is still open changes to CANCELLED and raises a notification;
				// cancelling an unknown, cancelled or complete job just drops the incoming row.
				if (job != null) {
					if ((job.getJobStatus() != ResponderJobStatus.CANCELLED) && (job.getJobStatus() != ResponderJobStatus.COMPLETE))
					{
						job.setJobStatus(ResponderJobStatus.CANCELLED);
						
						ResponderJobsManager.getInstance().CreateOrUpdateJob(job);
						
						showCancelResJobNotification(resJobCancelMsg, incomingMsg);
					}
					else
					{
						IncomingMsgQueueManager.getInstance().DeleteIncomingMsgQueue(incomingMsg);
					}
				}
				else
				{
					IncomingMsgQueueManager.getInstance().DeleteIncomingMsgQueue(incomingMsg);
				}
				
				break;
			}
			
			case RMS_TO_PDA_DRUG_BOX_DRUGS_RESPONSE:
			{
				try
				{
					TakeOutDrugBoxDrugsResponseMsg drugBoxDrugsMsg = jsonParser.GetTakeOutDrugBoxDrugsResponseMsg(incomingMsg.getMsgData());
					
					// The box must already be stored; it is reassigned to the vehicle named in the
					// reply before its drugs are stored.
					DrugBoxEntity drugBox = DrugBoxManager.getInstance().getDrugBoxById(drugBoxDrugsMsg.getDrugBoxId());
					drugBox.setAssignedVehicleId(drugBoxDrugsMsg.getVehicleId());
					DrugBoxManager.getInstance().CreateOrUpdateDrugBox(drugBox);
					
					if(drugBoxDrugsMsg != null && drugBoxDrugsMsg.getDrugs().size() > 0)
					{
						PdaApp.logToLogFile("Drug box drugs: received [" + drugBoxDrugsMsg.getDrugs().size() + "] drugs");
						
						//Process Drugs Data
						for(DrugsMsg drugsMsg : drugBoxDrugsMsg.getDrugs())
						{
							try {
		
								if(drugsMsg.getDrugId() != null)
								{
									DrugManager.getInstance().CreateOrUpdateDrug(drugsMsg);
								}
							}
							catch(Exception ex)
							{
								PdaApp.logToLogFile("Exception: " + Log.getStackTraceString(ex));
								continue;
							}
						}
					}
					else
					{
						PdaApp.logToLogFile("Drug box drugs: received [" + 0 + "] drugs");
					}
				}
				catch(Exception ex)
				{
					PdaApp.logToLogFile("Exception incoming param message - " + ex.getMessage()); 
				}
				
				break;
			}
			
			case SEND_EXTRA_PARAMS:
			{
				try {
			
					ExtraParamsMsg extraParamsMsg = jsonParser.GetExtraParamsMsg(incomingMsg.getMsgData()); 
					
					//Process Forms Data
					FormTemplateManager.getInstance().DeleteAllUnusedFormTemplates();
					
					List<FormsMsg> formsList = extraParamsMsg.getFormsMsg();
					
					if(formsList != null && formsList.size() > 0)
					{
						PdaApp.logToLogFile("Extra Params: received [" + formsList.size() + "] forms");
						
						for(FormsMsg formsMsg : formsList) {
							
							if(!FormTemplateManager.getInstance().canFormTemplateBeAdded(formsMsg.getTemplateId(), formsMsg.getTemplateVersion()))
								continue;
								
							try {
								
								//Add Form fields for the given template id
								List<FormFieldsMsg> formFields = formsMsg.getFields();
								
								// A template is stored only when it has fields; each field starts
								// with an empty value.
								if(formFields != null && formFields.size() > 0)
								{
									FormTemplateEntity formTemplateEntity = new FormTemplateEntity(formsMsg.getTemplateId(),
											formsMsg.getTemplateName(), Integer.valueOf(formsMsg.getTemplateVersion()),
											formsMsg.isPTJobRelated(), formsMsg.isResponderJobRelated(), true,
											formsMsg.isShowEmailOption()); 		
									FormTemplateManager.getInstance().CreateOrUpdateFormTemplate(formTemplateEntity);
				
									for(FormFieldsMsg formFieldsMsg : formFields) {
										FormTemplateFieldsEntity formTemplateFieldsEntity = new FormTemplateFieldsEntity(formFieldsMsg.getFieldId(),
												formsMsg.getTemplateId(), formsMsg.getTemplateVersion(), "",
												formFieldsMsg.getLabel(), formFieldsMsg.getMinLength(), formFieldsMsg.getMaxLength(),
												formFieldsMsg.getAllowedItems(), formFieldsMsg.getFieldType(), formFieldsMsg.isMandatory(),
												formFieldsMsg.getSortOrder(), formFieldsMsg.getDescriptor()); 
										FormTemplateFieldsManager.getInstance().CreateOrUpdateFormTemplateFields(formTemplateFieldsEntity);
									}
								}
							}
							catch(Exception ex)
							{
								PdaApp.logToLogFile("Exception: " + Log.getStackTraceString(ex));
								continue;
							}
						}
					}
					else
					{
						PdaApp.logToLogFile("Extra Params: received [" + 0 + "] forms");
					}
					
					// Inventory items are wiped and rebuilt from this message alone.
					VehicleInventoryItemManager.getInstance().deleteAll();
					
					//Process Vehicle Inventory Data
					List<InventoryItemsMsg> inventoryItems = extraParamsMsg.getVehicleInventoryMsg();
					
					if(inventoryItems != null && inventoryItems.size() > 0)
					{
						PdaApp.logToLogFile("Extra Params: received [" + inventoryItems.size() + "] vehicle inventories");
						
						for(InventoryItemsMsg inventoryItem : inventoryItems)
						{
							VehicleInventoryItemManager.getInstance().createOrUpdate(inventoryItem);
						}
					}
					else
					{
						PdaApp.logToLogFile("Extra Params: received [" + 0 + "] vehicle inventories");
					}
					
					//Process Vehicle Shifts Data
					PdaApp.logToLogFile("Processing VEHICLE_SHIFTS " );
					List<VehicleShiftsMsg> vehicleShifts = extraParamsMsg.getVehicleShiftsMsg();
					
					if(vehicleShifts != null && vehicleShifts.size() > 0)
					{
						PdaApp.logToLogFile("Extra Params: received [" + vehicleShifts.size() + "] shifts");
						
						for(VehicleShiftsMsg vehicleShiftsMsg : vehicleShifts)
						{
							try {
		
								// Shifts are not wiped: a known shift is overwritten only while it
								// has not started, so the server cannot change a shift already in
								// progress.
								if(vehicleShiftsMsg.getShiftId() != null)
								{
									// only update shifts that have not been started yet
									VehicleShiftEntity vse = VehicleShiftManager.getInstance().getById(vehicleShiftsMsg.getShiftId());
									if ((vse == null) || (vse.isShiftNotStarted()))
										VehicleShiftManager.getInstance().CreateOrUpdateVehicleShift(vehicleShiftsMsg);
								}
							}
							catch(Exception ex)
							{
								PdaApp.logToLogFile("Exception: " + Log.getStackTraceString(ex));
								continue;
							}
						}
					}
					else
					{
						PdaApp.logToLogFile("Extra Params: received [" + 0 + "] shifts");
					}
					
					//Process Responder Job Priority Data
					ResponderJobPriorityManager.getInstance().DeleteAllResponderJobPriority();
					
					List<ResponderJobPriorityMsg> responderJobPriorities = extraParamsMsg.getResponderJobPriority();
					
					if(responderJobPriorities != null && responderJobPriorities.size() > 0)
					{
						PdaApp.logToLogFile("Extra Params: received [" + responderJobPriorities.size() + "] responder job priorities");
						
						for(ResponderJobPriorityMsg responderJobPriorityMsg : responderJobPriorities)
						{
							try {
		
								if(responderJobPriorityMsg.getPriorityId() != null)
								{
									ResponderJobPriorityManager.getInstance().CreateOrUpdateResponderJobPriority(responderJobPriorityMsg);
								}
							}
							catch(Exception ex)
							{
								PdaApp.logToLogFile("Exception: " + Log.getStackTraceString(ex));
								continue;
							}
						}
					}
					else
					{
						PdaApp.logToLogFile("Extra Params: received [" + 0 + "] responder job priorities");
					}
					
					//Process Responder Job Type Data
					ResponderJobTypeManager.getInstance().DeleteAllResponderJobType();
					
					List<ResponderJobTypeMsg> responderJobTypes = extraParamsMsg.getResponderJobType();
					
					if(responderJobTypes != null && responderJobTypes.size() > 0)
					{
						PdaApp.logToLogFile("Extra Params: received [" + responderJobTypes.size() + "] responder job types");
						
						for(ResponderJobTypeMsg responderJobTypeMsg : responderJobTypes)
						{
							try {
		
								if(responderJobTypeMsg.getTypeId() != null)
								{
									ResponderJobTypeManager.getInstance().CreateOrUpdateResponderJobType(responderJobTypeMsg);
								}
							}
							catch(Exception ex)
							{
								PdaApp.logToLogFile("Exception: " + Log.getStackTraceString(ex));
								continue;
							}
						}
					}
					else
					{
						PdaApp.logToLogFile("Extra Params: received [" + 0 + "] responder job types");
					}
					
					//Process Responder Job Outcome Code Data
					ResponderJobOutcomeCodeManager.getInstance().DeleteAllResponderJobOutcomeCode();
					
					List<ResponderJobOutcomeCodeMsg> responderJobOutcomeCodes = extraParamsMsg.getResponderJobOutcomeCodes();
					
					// A null list logs zero; an empty but non-null list reaches the else branch
					// inside and logs zero there.
					if(responderJobOutcomeCodes == null)
						PdaApp.logToLogFile("Extra Params: received [" + 0 + "] responder job outcome codes");
						
					else
					{
						PdaApp.logToLogFile("Extra Params: received [" + responderJobOutcomeCodes.size() + "] responder job outcome codes");
					
						if(responderJobOutcomeCodes != null && responderJobOutcomeCodes.size() > 0)
						{
							for(ResponderJobOutcomeCodeMsg responderJobOutcomeCodeMsg : responderJobOutcomeCodes)
							{
								try {
			
									if(responderJobOutcomeCodeMsg.getId() != null)
									{
										ResponderJobOutcomeCodeManager.getInstance().CreateOrUpdateResponderJobOutcomeCode(responderJobOutcomeCodeMsg);
									}
								}
								catch(Exception ex)
								{
									PdaApp.logToLogFile("Exception: " + Log.getStackTraceString(ex));
									continue;
								}
							}
						}
						else
						{
							PdaApp.logToLogFile("Extra Params: received [" + 0 + "] responder job outcome codes");
						}
					}

					//Process Medical History Data
					MedicalHistoryManager.getInstance().DeleteAllMedicalHistory();
					
					List<MedicalHistoryMsg> medicalHistoryItems = extraParamsMsg.getMedicalHistoryMsgs();
					
					if(medicalHistoryItems != null && medicalHistoryItems.size() > 0)
					{
						PdaApp.logToLogFile("Extra Params: received [" + medicalHistoryItems.size() + "] medical history items");
						
						for(MedicalHistoryMsg medicalHistoryMsg : medicalHistoryItems)
						{
							try {
		
								if(medicalHistoryMsg.getMedicalHistoryId() != null)
								{
									MedicalHistoryManager.getInstance().CreateOrUpdateMedicalHistory(medicalHistoryMsg);
								}
							}
							catch(Exception ex)
							{
								PdaApp.logToLogFile("Exception: " + Log.getStackTraceString(ex));
								continue;
							}
						}
					}
					else
					{
						PdaApp.logToLogFile("Extra Params: received [" + 0 + "] medical history items");
					}

					List<DrugBoxMsg> vehicleDrugBoxList = new ArrayList<DrugBoxMsg>();
					
					// Dump all the drug box data
					DrugBoxManager.getInstance().DeleteAllDrugBox();
					// Only used for the log line.
					int totalDrugBoxCount = 0;
					
					List<DrugBoxMsg> drugBoxList = extraParamsMsg.getDrugBoxesMsg();
					if(drugBoxList != null && drugBoxList.size() > 0)
					{ 
						totalDrugBoxCount = drugBoxList.size(); 
						
						PdaApp.logToLogFile("Extra Params: received [" + totalDrugBoxCount + "] drug boxes");
						
						for(DrugBoxMsg drugBoxMsg : drugBoxList)
						{
							try
							{
								// Drug boxes are stored without an id check; a failure is logged
								// and the loop moves on.
								DrugBoxManager.getInstance().CreateOrUpdateDrugBox(drugBoxMsg);
							}
							catch(Exception ex)
							{
								PdaApp.logToLogFile("Exception: " + Log.getStackTraceString(ex));
								continue;
							}
						}
					}
					else
					{
						PdaApp.logToLogFile("Extra Params: received [" + 0 + "] drug boxes");
					}
					
					//Process Drugs Data
					DrugManager.getInstance().DeleteAllDrug();
					
					List<DrugsMsg> drugsList = extraParamsMsg.getDrugsMsg();
					
					if(drugsList != null && drugsList.size() > 0)
					{
						PdaApp.logToLogFile("Extra Params: received [" + drugsList.size() + "] drugs");
						
						for(DrugsMsg drugsMsg : drugsList)
						{
							try {
		
								if(drugsMsg.getDrugId() != null)
								{
									DrugManager.getInstance().CreateOrUpdateDrug(drugsMsg);
								}
							}
							catch(Exception ex)
							{
								PdaApp.logToLogFile("Exception: " + Log.getStackTraceString(ex));
								continue;
							}
						}
					}
					else
					{
						PdaApp.logToLogFile("Extra Params: received [" + 0 + "] drugs");
					}
						
					// Check / update extra params received.
					VehicleEntity vehicle = VehicleManager.getInstance().getVehicleById(vehicleId); 
					// Stamping the received date marks that extra parameters arrived;
					// sendLoginRequest clears it when new ones are requested.
					if(vehicle != null)
					{
						vehicle.setVehicleExtraParamsReceivedDt(new Date());
						VehicleManager.getInstance().CreateOrUpdateVehicle(vehicle);
					}
					
					// Reached only if nothing outside the per-item catches threw; otherwise the
					// outer catch logs, and both the date stamp and this clear are skipped.
					clearMessageByType(incomingMsg.getMsgType());
				}
				catch(Exception ex)
				{
					PdaApp.logToLogFile("Exception incoming param message - " + ex.getMessage()); 
				}
				
				break;
			}
			
			case SENDMESSAGE:
			{
				TextMessageMsg txtMessage = jsonParser.GetTextMessage(incomingMsg.getMsgData());
				
				// test if we already have the message in the DB
				TextMessageEntity dbMsg = TextMessagesManager.getInstance().getMessageByMsgSendId(txtMessage.getMsgSendId());
				// The send id guards against storing a message twice, but the notification is
				// shown even for a duplicate.
				if (dbMsg == null) {
				
					dbMsg = new TextMessageEntity(txtMessage);
					dbMsg.setTextMsgVehicleId(vehicleId);
					TextMessagesManager.getInstance().CreateUpdateTextMessage(dbMsg);
				}
				
				NotificationUtils.GetInstance().ShowNewMessageNotification(incomingMsg.getMsgId().toString());
				
				PdaApp.logToLogFile("Text Message Notification of MsgSendId# " + dbMsg.getTextMsgSendId() + " - " + incomingMsg.getMsgType().toString());
				
				break;
			}
			
			case RMS_TO_PDA_ACK:
			{
				
				// Parse the ACK message
				ACKMsg ackResponse = jsonParser.GetACKResponse(incomingMsg.getMsgData());
				
				// Log the ACK for debug purposes
				PdaApp.logToLogFile("Processing ACK for MsgId:" + ackResponse.getFirstSetOfMsgId());
				// Looks up the outgoing row the ACK refers to; getInstance() is this same
				// singleton.
				PDAMessageEntity msg = getInstance().getById(ackResponse.getAckMessageId());
			
				// Make sure the message exists
				if(msg != null)
				{
					// An ACK for a row that is no longer queued is only logged.
					msg.doAck();
				}
				else
				{
					PdaApp.logToLogFile("ACK for MsgId:" + ackResponse.getAckMessageId() + " not exists");
				}
				break;
			}
			
			case LOG_FILE_REQUEST:
			{
				PdaApp.logToLogFile("Processing LOG_FILE_REQUEST message - MessageManager.java");
				// Zips and queues recent log files on this thread.
				SendErrorLogs();
				break;
			}
			
			// For when the parameters have been changed on the CMS
			case PARAMETER_CHANGE:
			{
				ParamChangeMsg paramMsg = jsonParser.GetParamChangeMsg(incomingMsg.getMsgData());
				// An empty key means the change is ignored and no broadcast is sent.
				if(paramMsg.getParamKey().equals("") == false)
				{
					PdaApp.logToLogFile("Parameter Change: Key: " + paramMsg.getParamKey() + ", Value: " + paramMsg.getParamValue());
					ConfigManager.getInstance().SetParameter(paramMsg.getParamKey(), paramMsg.getParamValue());
					
					Intent intent = new Intent(ACTION_PARAMETER_CHANGE);
					PdaApp.context.sendBroadcast(intent);
				}
				break;
			}
			
			case SOFTWARE_UPDATE:
			{
				PdaApp.logToLogFile("Force update check from server.");
				// The update check is only started when online, and then on its own thread so that
				// processRepsonse does not block on the network.
				if(MessageManagerService.isOnline() == true)
				{
					new Thread(new Runnable() {
			  		  public void run() {
			  			AutoUpdater.getInstance().CheckForSoftwareUpdate(null);
			  		  }
			  		}).start();
				}
				else
				{
					PdaApp.logToLogFile("processRepsonse() - No internet connection, cannot check for update.");
				}
				break;
			}
			
			case DAILYVEHICLECHECK:
			case VEHICLE_CHECK:
			{
				// Both inspection types show the same daily-inspection notification.
				NotificationUtils.GetInstance().showDailyInspectionNotification();
				PdaApp.logToLogFile("Notification of Daily Vehicle Check...");
				break;
			}
			
			case VEHICLE_INVENTORY_CHECK:
			{
				// The inventory notification is tied to the current vehicle id.
				NotificationUtils.GetInstance().showVehicleInventoryCheckNotification(vehicleId);
				PdaApp.logToLogFile("Notification of Daily Inventory Check...");
				break;
			}
			
			
			case PARAMETER_REQUEST:
			{
				// Replies with every configuration value.
				SendParameterList();
				break;
			}
			
			default:
				// Unhandled types do nothing here but are still deleted below.
				break;
		}
		
		
		// For ALL message types we want to delete the messages once processed, but we need to keep these 
		// particular message types in the queue as they are needed to display the jobs/runs/messages in the app.
		int msgType = incomingMsg.getMsgType().getMessageTypeId();
		
		// Only these four types stay in the incoming queue, since the app reads them to show
		// messages, runs and jobs; a LOGIN reply is deleted while a SENDMESSAGE row stays.
		if (msgType != MessageType.SENDMESSAGE.getMessageTypeId() &&
			msgType != MessageType.RMS_TO_PDA_SEND_PTS_RUN.getMessageTypeId() && 
			msgType != MessageType.RMS_TO_PDA_SEND_RESPONDER_JOB.getMessageTypeId() && 
			msgType != MessageType.RMS_TO_PDA_SEND_RESPONDER_JOB_CANCELLATION.getMessageTypeId())
		{
			IncomingMsgQueueManager.getInstance().DeleteIncomingMsgQueue(incomingMsg);
		}
	}
	
	/**
	 * Counterpart of the date stamp in SEND_EXTRA_PARAMS; nothing happens for an unknown vehicle.
	 */
	private void clearVehicleReceivedExtraParams(int vehicleId)
	{
		// Check / update extra params received.
		VehicleEntity vehicle = VehicleManager.getInstance().getVehicleById(vehicleId); 
		if(vehicle != null)
		{
			vehicle.setVehicleExtraParamsReceivedDt(null);
			VehicleManager.getInstance().CreateOrUpdateVehicle(vehicle);
		}
	}
	
	private void showNewResJobNotification(ResponderJobMsg respJobMsg, IncomingMsgQueueEntity incomingMsg)
	{
		// The incoming message id is passed as text so the notification refers back to the queued
		// row.
		NotificationUtils.GetInstance().ShowNewResJobNotification(respJobMsg.getJId(), incomingMsg.getMsgId().toString());
		
		PdaApp.logToLogFile(PdaApp.context.getString(R.string.new_res_job_notification_log) + respJobMsg.getJId() + " - " + incomingMsg.getMsgType().toString());
	}

	private void showCancelResJobNotification(ResponderJobCancelMsg resJobCancelMsg, IncomingMsgQueueEntity incomingMsg)
	{
		// Carries both the cancellation id and the job id together with the message id.
		NotificationUtils.GetInstance().ShowCancelResJobNotification(resJobCancelMsg.getJCancelId(), resJobCancelMsg.getJId(), incomingMsg.getMsgId().toString());
		
		PdaApp.logToLogFile(PdaApp.context.getString(R.string.cancel_res_job_notification_log) + resJobCancelMsg.getJId() + " - " + incomingMsg.getMsgType().toString());
	}
	
	private void showNewRunNotification(VehicleRunMsg runMsg, IncomingMsgQueueEntity incomingMsg)
	{
		NotificationUtils.GetInstance().ShowNewRunNotification(runMsg.getRId(), incomingMsg.getMsgId().toString());
		
		// The log line shows only the first group of the UUID, from
		// DisplayUtils.getFirstSetOfUUID.
		PdaApp.logToLogFile(PdaApp.context.getString(R.string.new_run_notification_log) + runMsg.getRCode() + " | msgId:" + DisplayUtils.getFirstSetOfUUID(incomingMsg.getMsgId()) + " | " + incomingMsg.getMsgType().toString());
	}
	
	
	/** Adds a message to the outgoing message queue
	 * @param msg
	 * @param shouldNotify true if SENDING or RECEIVING (THE MESSAGE QUEUE) needs to be woken up
	 * @throws SQLException
	 */
	private void addMessageToQueue(PDAMessageEntity msg, boolean shouldNotify) throws SQLException
	{
		if (dbHelper != null)
		{
			Dao<PDAMessageEntity, UUID> msgDao = dbHelper.getMessagesDao();

			// The row is stored before any notify, so a thread woken below always finds it in the
			// table.
			msgDao.create(msg);
			if (shouldNotify)
			{
				if (messageQueueLock != null)
				{
					// notifyAll must be called while holding the monitor, or Java throws
					// IllegalMonitorStateException; every waiter wakes, not just one.
					synchronized (messageQueueLock)
					{
						messageQueueLock.notifyAll();
					}
				}
				else
				{
					throw new RuntimeException("messageQueueLock is NULL");
				}
			}	
		}
		else
			throw new RuntimeException("Database helper not set in MessageManager::addMessageToQueue");
	}
	
 	private void DoRunMessage(VehicleRunMsg runMsg)
	{

		// The entity is built from the message first; on the existing-run path below, its id is
		// what new run items are keyed to.
		VehicleRunEntity newRun = new VehicleRunEntity(runMsg);
		VehicleRunEntity existingRun = VehicleRunManager.getInstance().getVehicleRunById(runMsg.getRId());
		
		// Check for existance of run
		if(existingRun == null)
		{
			
			// New run: every job in the message is stored as NEW, and a job already stored, even
			// under another run, is deleted first so it moves to this run.
			VehicleRunManager.getInstance().CreateOrUpdateRun(newRun);
			
			//Add Jobs to run
			for(VehicleRunMsg.JobDetailsMsg jobMsg : runMsg.GetJobs())
			{
				JobEntity existingJob = JobsManager.getInstance().getJobById(jobMsg.getJId());
				if(existingJob != null) {
					
					JobsManager.getInstance().DeleteJob(existingJob);
				}
				
				JobEntity job = new JobEntity(jobMsg);
				job.setJobStatus(JobStatus.NEW);
				JobsManager.getInstance().CreateOrUpdateJob(job);
			}
			
			//Add run items to newly saved run
			for(VehicleRunMsg.RunItemDetailsMsg runItemMsg : runMsg.GetRunItems()) {
				
				// Run items are attached to the run by id after the run itself is saved.
				VehicleRunItemEntity runItem = new VehicleRunItemEntity(newRun.getId(), runItemMsg);
				
				VehicleRunItemManager.getInstance().CreateOrUpdateVehicleRunItem(runItem);
			}
		}
		else
		{
			// The existing run is flagged as having received an update before its jobs are
			// reconciled.
			existingRun.setVehicleRunUpdateReceived(true);
			VehicleRunManager.getInstance().CreateOrUpdateRun(existingRun);
			
			// Check jobs against current run
			for(VehicleRunMsg.JobDetailsMsg jobMsg : runMsg.GetJobs())
			{
				// A job found under a different run is deleted and recreated as NEW with its
				// update flag cleared; one already in this run is merged through updateFromJob.
				JobEntity newJob = new JobEntity(jobMsg);
				newJob.setJobStatus(JobStatus.NEW);
				
				JobEntity existingJob = JobsManager.getInstance().getJobById(jobMsg.getJId());
				
				// If existing job exists update it otherwise add new job
				if(existingJob != null) {
					
					// Check to see whether job is still for this run.
					if(existingJob.getJobVehicleRunId() != existingRun.getId()) {
						// Deleting first makes the recreated job belong only to this run.
						JobsManager.getInstance().DeleteJob(existingJob);
						
						newJob.setJobStatus(JobStatus.NEW);
						newJob.setJobUpdateReceived(false);
						JobsManager.getInstance().CreateOrUpdateJob(newJob);
					}
					else {
						existingJob.updateFromJob(newJob);
						JobsManager.getInstance().CreateOrUpdateJob(existingJob);
					}
				}
				else {
					
					newJob.setJobStatus(JobStatus.NEW);
					newJob.setJobUpdateReceived(false);
					JobsManager.getInstance().CreateOrUpdateJob(newJob);
				}	
			}
			
			// Remove jobs from run that the server no longer sent.
			List<JobEntity> runJobList =  existingRun.getAllRunJobs();
			// Open jobs missing from the message become REMOVED: with jobs 10, 11 and 12 (12
			// COMPLETE) and a message naming only 10, job 11 is removed and 12 stays.
			for(JobEntity existingJob : runJobList)
			{
				if(runMsg.containsJobId(existingJob.getJobNumber()) == false && 
						existingJob.getJobStatus() != JobStatus.COMPLETE && existingJob.getJobStatus() != JobStatus.CANCELLED) {
					existingJob.setJobStatus(JobStatus.REMOVED);
					JobsManager.getInstance().CreateOrUpdateJob(existingJob);
				}
			}
			
			for(VehicleRunMsg.RunItemDetailsMsg runItemMsg : runMsg.GetRunItems()) {
				
				VehicleRunItemEntity runItem = new VehicleRunItemEntity(newRun.getId(), runItemMsg);
				
				// Items are matched by run id, job id and item type; a match is merged and
				// anything else is added.
				VehicleRunItemEntity existingRunItem = VehicleRunItemManager.getInstance().getRunItem(existingRun.getId(), runItemMsg.getIJobId(), runItemMsg.getIType());
				if(existingRunItem != null)
				{
					existingRunItem.updateFromRunItem(runItem);
					VehicleRunItemManager.getInstance().CreateOrUpdateVehicleRunItem(existingRunItem);
				}
				else {
					VehicleRunItemManager.getInstance().CreateOrUpdateVehicleRunItem(runItem);
				}
			}
		}
		
		for(VehicleRunMsg.ForcedJobFormTemplateDetailsMsg jobFormMsg : runMsg.GetJobForms())
		{
			// Forced-form entries with a null job id, template id or job level are skipped.
			if(jobFormMsg.getJobId() != null && jobFormMsg.getTemplateId() != null && jobFormMsg.getPDAJobLevel() != null)
			{
				JobForcedFormTemplateEntity existingForcedTemplateEntity = JobForcedFormTemplateManager.getInstance().getForcedFormTemplate(jobFormMsg.getJobId(), jobFormMsg.getTemplateId(), FormForceOnJobLevel.parse(jobFormMsg.getPDAJobLevel()));
				
				// Only missing entries are created; an existing one is left as is and never
				// updated.
				if(existingForcedTemplateEntity == null)
				{
					JobForcedFormTemplateEntity jobForcedFormTemplateEntity;
					jobForcedFormTemplateEntity = new JobForcedFormTemplateEntity(jobFormMsg.getJobId().intValue(), jobFormMsg.getTemplateId().intValue(), jobFormMsg.getPDAJobLevel());
					JobForcedFormTemplateManager.getInstance().CreateOrUpdate(jobForcedFormTemplateEntity);
				}
			}
		}
	}
	
	/** Sends all configuration values to the CMS
	 */
	private void SendParameterList()
	{
		// Collects every configuration value as text and wraps it as a PARAMETER_REQUEST reply.
		String configMessageData = ConfigManager.getInstance().GetAllConfigValues(PdaApp.context);
		
		UUID uuid = UUID.randomUUID();
		String messageData = OutgoingMessageData.getParamRequestMessageData(configMessageData);
		
		PDAMessageEntity msg = new PDAMessageEntity(uuid, MessageType.PARAMETER_REQUEST, true, messageData);
		
		try {
			// An SQLException here is caught and nothing else happens, so the reply is simply not
			// queued.
			addMessageToQueue(msg, true);
		} catch (SQLException e) {
		}
	}
	
	private void SendErrorLogs()
	{
		// Only log files modified within the last 7 days are sent
		Calendar calendar = Calendar.getInstance();
		// The cutoff is seven days before now: a log last modified eight days ago is left out, one
		// from yesterday is sent.
		calendar.add(Calendar.DATE, -7);
		final Date lastModifiedLimit = new Date(calendar.getTimeInMillis());
		
		File errorFolder = PdaApp.STORAGE_ROOT_FILE;
		
		// Keeps files ending in "_log.txt" in any letter case that were modified after the cutoff;
		// a folder that cannot be listed gives null, and then nothing is sent.
		File[] logFiles = errorFolder.listFiles(new FilenameFilter() {
			
			public boolean accept(File dir, String filename) {
				File file = new File(dir, filename);
				Date fileDateTime = new Date(file.lastModified());
					
				return filename.toLowerCase().endsWith("_log.txt") && fileDateTime.after(lastModifiedLimit);
			}
		});
	
		// Send out each zipped log file.
		if(logFiles != null && logFiles.length > 0) {
			
			for(int i = 0; i < logFiles.length; i++)
			{
				// Each log is zipped and queued only if the zip exists, and a queuing failure is
				// logged before the loop moves to the next file.
				File zippedLogFile = FileUtils.GetZipFileFromLogFile(logFiles[i]);
				
				if(zippedLogFile != null && zippedLogFile.exists()) {
					
					PdaApp.logToLogFile("Queued to send zip file: " + zippedLogFile.getPath());
					
					try {
						SendErrorLogFiles(zippedLogFile.getPath());
					} catch (SQLException e) {
						
						PdaApp.logToLogFile("MessageManager.SendErrorLogs() - " + Log.getStackTraceString(e));
					}
				}
			}
		}
	}
}
