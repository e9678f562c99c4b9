/*
 * Two static helpers that return "" instead of throwing. One reads the first line of a file,
 * trimmed. The other reads an Android system property through reflection on
 * android.os.SystemProperties.
 */
package com.draveza.android.dc.api;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.Charset;

import com.draveza.android.dc.utils.LogUtil;

public class FileUtils {

    public FileUtils() {
    }

    public static String readFirstLine(File f) {
        String line = "";
        FileInputStream fileInputStream = null;
        BufferedReader myReader = null;

        // For example, a file holding "  abc  \nxyz" gives "abc", and an empty file gives ""
        // because readLine returns null.
        try {
            fileInputStream = new FileInputStream(f.getAbsolutePath());
            myReader = new BufferedReader(new InputStreamReader(fileInputStream, Charset.defaultCharset()));
            String temp = myReader.readLine();
            if (temp != null) {
                line = temp.trim();
            }
            // The finally block still runs after this return, closing the reader and then the
            // stream.
            return line;
        } catch (FileNotFoundException notFoundEx) {
            LogUtil.logException(notFoundEx);
        } catch (IOException ioEx) {
            LogUtil.logException(ioEx);
        }
        finally {
            if (myReader != null) {
                try {
                    myReader.close();
                } catch (IOException closeEx) {
                    LogUtil.logException(closeEx);
                }
            }

            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException closeEx) {
                    LogUtil.logException(closeEx);
                }
            }

        }
        // Reached only when opening or reading fails.
        return "";
    }

    public static String getSystemProperty(String key) {
        try {
            // Any failure, including a missing class or a non-String result, ends in the catch and
            // returns "".
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = systemPropertiesClass.getMethod("get", String.class);
            Object property = getMethod.invoke(null, key);
            return property == null ? "" : ((String) property).trim();
        } catch (Exception e) {
            return "";
        }
    }
}
