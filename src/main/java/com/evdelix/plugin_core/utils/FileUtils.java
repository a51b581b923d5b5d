package com.evdelix.plugin_core.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    /**
     * The file's md5 as lowercase hex, or null when the file cannot be read.
     */
    public static String getMd5ByFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // Each byte gives two hex digits, so the 16-byte digest always prints as 32
                // characters.
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True only when both files can be read and have the same md5.
     */
    public static boolean compareMd5(File file1, File file2) {
        String md5 = getMd5ByFile(file1);
        // Two unreadable or missing files never compare equal.
        return md5 != null && md5.equals(getMd5ByFile(file2));
    }

    public static void copyFile(File src, File dest) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            copyFile(in, dest.getAbsolutePath());
        }
    }

    /**
     * Writes the stream to path (replacing the file) and closes the stream.
     */
    public static void copyFile(InputStream in, String path) throws IOException {
        // Declaring in as a resource closes the caller's stream too, even when opening path fails.
        try (InputStream input = in; OutputStream out = new FileOutputStream(path)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = input.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        }
    }

    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * The text of a saved file, lines joined without separators; "" when it is missing or
     * unreadable.
     */
    public static String readSaveFileStr(Context context, String path) {
        StringBuilder sb = new StringBuilder();
        File file = new File(path);
        if (!file.exists()) {
            return "";
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops the line breaks, so "a\nb" comes back as "ab".
                sb.append(line);
            }
        } catch (Exception e) {
            // A read error part way returns the lines read so far, not "".
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Names of the entries in dir, or null when dir is not a readable folder.
     */
    public static List<String> getFilesAllName(String dir) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return null;
        }
        List<String> names = new ArrayList<>();
        for (File file : files) {
            // Only names, not paths. Their order is whatever listFiles gives, which is
            // unspecified.
            names.add(file.getName());
        }
        return names;
    }
}
