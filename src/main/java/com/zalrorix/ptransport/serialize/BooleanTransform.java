/*
 * Maps Boolean values to the strings "1" and "0" and back for Simple XML serialization.
 */
package com.zalrorix.ptransport.serialize;

import org.simpleframework.xml.transform.Transform;

/**
 * Bool (de)serializer for XML message.
 *
 * Serialized to 0/1 (not lowercase true/false).
 *
 */
public class BooleanTransform implements Transform<Boolean> {

    private static final String BOOLEAN_TRUE = "1";
    private static final String BOOLEAN_FALSE = "0";
	
	/**
	 * Only exactly "1" reads as true; null, "true" or any other text reads as false.
	 */
	public Boolean read(String value) throws Exception {
        return (value != null && value.equals(BOOLEAN_TRUE));
    }

	public String write(Boolean value) throws Exception {
		// Null writes as "0", the same as false.
		if (value != null && value)
            return BOOLEAN_TRUE;
        else
            return BOOLEAN_FALSE;
	}

}
