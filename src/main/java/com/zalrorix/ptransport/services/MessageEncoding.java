package com.zalrorix.ptransport.services;

/**
 * Constants for the encoding of message to send/receive.
 */
public interface MessageEncoding {
	/** XML end of message tag */
	String END_OF_MESSAGE_XML_TAG = "</PdaMsg>";
	/** Encoding of the message */
	String MESSAGE_ENCODING = "UTF-8";
}
