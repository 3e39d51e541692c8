/*
 * Writes and reads whole objects through Java serialization in the app's private file area. A
 * stored class must therefore be Serializable and readable by the class version that reads it
 * back.
 */
package com.welvato.helpers;

import android.content.Context;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps serialised objects in private files, one file per name.
 */
public class StorageHelper {

    public static void writeObject(Context context, String name, Object object) throws IOException {
        // MODE_PRIVATE replaces any earlier file of the same name instead of appending to it.
        ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(name, Context.MODE_PRIVATE));
        try {
            out.writeObject(object);
        } finally {
            out.close();
        }
    }

    /**
     * Null where nothing is stored under that name.
     */
    public static Object readObject(Context context, String name) throws IOException, ClassNotFoundException {
        // Checking for the file first turns a name that was never written into null instead of a
        // FileNotFoundException.
        if (!context.getFileStreamPath(name).exists()) {
            return null;
        }
        ObjectInputStream in = new ObjectInputStream(context.openFileInput(name));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }
}
