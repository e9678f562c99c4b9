package com.obratix.android.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A Serializable object as Base64 text, for keeping it in preferences or a text file.
 */
public class SerializeUtils {

    /**
     * Returns null when the object cannot be serialized.
     */
    public static String serialize(Object object) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        } catch (IOException e) {
            LogUtils.printExceptionStackTrace(e);
            return null;
        }
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Returns null for null, empty or unreadable text.
     */
    public static Object deSerialization(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            LogUtils.printExceptionStackTrace(e);
            return null;
        }
    }
}
