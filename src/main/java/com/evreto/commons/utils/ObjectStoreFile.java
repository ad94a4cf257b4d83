package com.evreto.commons.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A helper class that provides a store to Object. This Object must be Serializable.
 *
 * This class provides basic protocol to add/get files where the content can be
 * Object that extends Serializable interface.
 *
 * @param <T> The Class type stored in file
 */
public class ObjectStoreFile<T> {
    /**
     * The writer and reader are opened lazily and independently, so a file can be written and then
     * re-read through newReader without reopening the writer.
     */
    private File file;
    private ObjectOutputStream outputStream;
    private ObjectInputStream inputStream;

    public ObjectStoreFile(File file) {
        this.file = file;
    }

    /**
     * Return the next object read from the file
     * 
     * @return the object, or null if it could not be read
     * 
     * @throws Exception never thrown, failures are returned as null
     */
    @SuppressWarnings("unchecked")
    synchronized public T get() throws Exception {
        try {
            // Before newReader is called, inputStream is null and the resulting exception is
            // swallowed, so get returns null. End of file also returns null.
            return (T) inputStream.readObject();
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Force to create a new reader
     * 
     * @throws Exception if failed to open input stream
     */
    synchronized public void newReader() throws Exception {
        if (inputStream != null) {
            inputStream.close();
        }

        // Each call starts reading again from the first object in the file.
        inputStream = new ObjectInputStream(new FileInputStream(file));
    }

    /**
     * Write an object to the file
     * 
     * @param object to store in the file
     * 
     * @throws Exception when object is not Serializable or stream is not
     *             accessible
     */
    synchronized public void put(T object) throws Exception {
        if (outputStream == null) {
            // The first put truncates the file, because FileOutputStream is opened without append.
            outputStream = new ObjectOutputStream(new FileOutputStream(file));
        }

        outputStream.writeObject(object);
        outputStream.flush();
        // reset clears the back-reference table, so a changed object written again is stored in
        // full and the stream does not keep every written object alive.
        outputStream.reset();
    }

    /**
     * Close input and output streams
     * 
     * @throws Exception in case of exception
     */
    synchronized public void close() throws Exception {
        if (outputStream != null) {
            outputStream.flush();
            outputStream.close();
        }

        if (inputStream != null) {
            inputStream.close();
        }

        outputStream = null;
        inputStream = null;
    }

    public String getFileName() {
        return file.getPath();
    }
}
