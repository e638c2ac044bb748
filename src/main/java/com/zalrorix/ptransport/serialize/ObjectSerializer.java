package com.zalrorix.ptransport.serialize;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The object (de)serializer.
 */
public interface ObjectSerializer {
    /**
     * Reads an object from an InputStream.
     * @param <T>		Type to return.
     * @param type		Class that matches the type.
     * @param in		Input.
     * @return			Deserialized object.
     * @throws SerializeException Error while deserializing object.
     */
    <T> T read (Class<? extends T> type, InputStream in) throws SerializeException;

    /**
     * Writes an object to the OutputStream.
     * @param object	Object to serialise.
     * @param out		Serialized object as a stream of bytes.
     * @throws SerializeException Error in serializing the object.
     */
    void write (Object object, OutputStream out) throws SerializeException;
}
