package com.dormefen.sdk.abroadlib.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Object (de)serialization to Base64 text and plain text file helpers.
 */
public class FileUtil {

    /**
     * Java-serializes object and returns the bytes as one line of Base64.
     */
    public static String serialize(Object object) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(object);
        oos.close();
        return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Reverses serialize. Text that is not valid Base64 throws IllegalArgumentException.
     */
    public static Object deSerialization(String str) throws IOException, ClassNotFoundException {
        byte[] bytes = Base64.decode(str, Base64.NO_WRAP);
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
        try {
            return ois.readObject();
        } finally {
            ois.close();
        }
    }

    public static boolean isExist(String path) {
        return new File(path).exists();
    }

    /**
     * Creates an empty file, and its parent directories when missing. False when it cannot.
     */
    public static boolean createFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            LogUtils.e("FileUtil createFile " + e.getMessage());
            return false;
        }
    }

    /**
     * The whole file as UTF-8 text, or "" when it cannot be read.
     */
    public static String readFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogUtils.e("FileUtil readFile " + e.getMessage());
            return "";
        }
    }

    /**
     * Replaces the file's content with content as UTF-8. A failure is only logged.
     */
    public static void writeFile(String content, String path) {
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogUtils.e("FileUtil writeFile " + e.getMessage());
        }
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }
}
