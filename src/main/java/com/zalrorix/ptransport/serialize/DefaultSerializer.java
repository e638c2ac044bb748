/*
 * Wraps one Simple XML Persister that reads objects from, and writes them to, streams as XML, with
 * a matcher that gives Boolean, UUID and MessageType values their own string forms. Any failure in
 * either direction is logged under the shared log tag and rethrown as a SerializeException.
 */
package com.zalrorix.ptransport.serialize;

import android.util.Log;

import com.zalrorix.ptransport.enums.MessageType;
import com.zalrorix.ptransport.log.Logger;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;
import org.simpleframework.xml.transform.Matcher;
import org.simpleframework.xml.transform.Transform;

/**
 * Default XML (de)serialiser.
 */
public class DefaultSerializer implements ObjectSerializer {
    /**
     * Character encoding for the stream.
     */
    private static final String CHARACTER_ENCODING = "UTF-8";
    /**
     * The Persister to use.
     */
    private Persister persister;
	
    /**
     * Constructor.
     */
    public DefaultSerializer() {
        // No indentation and an empty prolog
        Format format = new Format(0, "");
        // Every read and write on this instance goes through this one persister and its matcher.
        persister = new Persister(new DefaultMatcher(), format);
	}
	
    @SuppressWarnings("unchecked")
    public <T> T read(Class<? extends T> type, InputStream in) throws SerializeException {
    	try {
    		return persister.read(type, in);
    	}
        catch (Exception e) {
        	Log.e(Logger.TAG, e.toString());
            // Callers only ever see SerializeException, built from the underlying exception.
            throw new SerializeException(e);
        }
	}

    public void write(Object object, OutputStream out) throws SerializeException {
    	try {
    		// Output bytes are UTF-8, the same encoding the read task uses to decode the socket
    		// stream.
    		persister.write(object, out, CHARACTER_ENCODING);
    	}
        catch (Exception e) {
            Log.e(Logger.TAG, e.toString());
            throw new SerializeException(e);
        }
	}
    
    /**
     * A Matcher for basic types.
     */
    public static class DefaultMatcher implements Matcher {
        @SuppressWarnings("unchecked")
    	public Transform match(Class type) throws Exception {
            if (type.equals(Boolean.class))
                return new BooleanTransform();
            if (type.equals(UUID.class))
            	return new UUIDTransform();
            if (type.equals(MessageType.class))
            	return new MessageTypeTransform();
            // Returning null leaves every other type to the persister's built-in handling.
            return null;
        }
	}

}
