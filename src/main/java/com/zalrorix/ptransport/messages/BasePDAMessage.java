package com.zalrorix.ptransport.messages;

import com.zalrorix.ptransport.dbentities.PDAMessageEntity;
import com.zalrorix.ptransport.enums.MessageType;

import java.util.UUID;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * Message sent between RMS and PDA.
 */
@Root(name="PdaMsg")
@Order(elements={"MsgId", "MsgType", "RequiresAck", "MsgData"})
public class BasePDAMessage {
	@Element(name = "MsgId")
	private UUID msgId;

	@Element(name = "MsgType")
	private MessageType msgType;

	@Element(name = "RequiresAck")
	private Boolean requiresAck;

	// Optional element, so a message without MsgData deserializes with msgData left null.
	@Element(required = false, name = "MsgData")
	private String msgData;

	// Not annotated, so Simple neither writes nor reads it; only the entity constructor sets it.
	private String gpsData;
	
	/**
	 * Default Constructor
	 */
	public BasePDAMessage() {}
	
	/**
	 * A constructor for creating the message
	 * @param pdaMessageEntity	The entity to copy
	 */
	public BasePDAMessage(PDAMessageEntity pdaMessageEntity)
	{
		// Copies gpsData as well, though that field never reaches the serialized XML.
		this.msgId = pdaMessageEntity.getMsgId();
		this.msgType = pdaMessageEntity.getMsgType();
		this.requiresAck = pdaMessageEntity.getRequiresAck();
		this.gpsData = pdaMessageEntity.getGpsData();
		this.msgData = pdaMessageEntity.getMsgData();
	}

	/**
	 * A useful constructor for creating messages to send to the RMS.
	 * 
	 * @param msgId
	 *            The Message ID (UUID).
	 * @param msgType
	 *            The Message Type.
	 * @param requiresAck
	 *            Does the message require an ACK.
	 * @param data
	 *            The data of the message.
	 */
	public BasePDAMessage(UUID msgId, MessageType msgType, Boolean requiresAck, String data) {
		this.msgId = msgId;
		this.msgType = msgType;
		this.requiresAck = requiresAck;
		this.msgData = data;
	}

	/**
	 * Return the first 8 characters of a message id, without dashes
	 * @return	The first 8 characters of the message id
	 */
	public String getFirstSetOfMsgId() {
		// A UUID string is 36 characters and its first 8 hold no dash, e.g. "123e4567-e89b-..."
		// gives "123e4567". A null id gives an empty string.
		if (msgId != null && msgId.toString().length() > 8)
			return this.msgId.toString().replace("-", "").substring(0, 8);
		else
			return "";
	}
	
	/**
	 * Gets Msg ID
	 * 
	 * @return UUID Message ID.
	 */
	public UUID getMsgId() {
		return msgId;
	}

	/**
	 * Gets Msg Type.
	 * 
	 * @return MessageType object.
	 */
	public MessageType getMsgType() {
		return msgType;
	}

	/**
	 * Does the message requires and ACK.
	 * @return Boolean to indicate if an ACK is required.
	 */
	public Boolean getRequiresAck() {
		return requiresAck;
	}

	/**
	 * The data of the message.
	 * 
	 * @return Data of the message as a string.
	 */
	public String getMsgData() {
		return msgData;
	}

	/**
	 * 
	 * @return	The gps data for this message.
	 */
	public String getGpsData() {
		return gpsData;
	}
	
	@Override
	public String toString()
	{
		// gpsData is left out, null fields print as "null", and the result ends with a colon.
		String resultString = "";
		
		resultString += this.msgId + ":";
		resultString += this.msgType + ":";
		resultString += this.requiresAck + ":";
		resultString += this.msgData + ":";
		
		return resultString;
	}
}
