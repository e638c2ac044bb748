package com.zalrorix.ptransport.serialize;

/**
 * Wraps any error raised while (de)serializing an object.
 */
public class SerializeException extends Exception {
    public SerializeException(Throwable cause) {
        super(cause);
    }
}
