package com.zalrorix.ptransport.serialize;

import java.util.UUID;

import org.simpleframework.xml.transform.Transform;

/**
 * To Transform for UUIDs.
 * 
 * This transforms UUIDs to Strings and vice versa.
 */
public class UUIDTransform implements Transform<UUID> {
	public UUID read(String value) throws Exception {
        // Malformed text makes UUID.fromString throw IllegalArgumentException and fails the whole
        // read.
        if (value != null)
            return UUID.fromString(value);
        else
        	return null;
	}

	/**
	 * Converts the UUID to a String.
	 */
	public String write(UUID value) throws Exception {
        // A null UUID is written as an empty string.
        if (value != null)
			return value.toString();
		else
			return "";
	}

}
