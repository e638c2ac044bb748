package com.zalrorix.ptransport.serialize;

import com.zalrorix.ptransport.enums.MessageType;

import org.simpleframework.xml.transform.Transform;

/**
 * To Transform for MessageTypes
 * 
 * This transforms MessageType to Int and vice versa.
 */
public class MessageTypeTransform implements Transform<MessageType> {
	public MessageType read(String value) throws Exception {
		// An empty or non-numeric value throws NumberFormatException and fails the whole read.
		int id = Integer.parseInt(value);		
		return MessageType.parse(id);
	}

	public String write(MessageType value) throws Exception {
        // A null type is written as an empty string.
        if (value != null) {
			return Integer.toString(value.getMessageTypeId());
        }
		else
			return "";
	}
}
