package com.allerio.android.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

/**
 * Reading and writing of small text files (UTF-8). Paths may be plain file paths or file:// URLs.
 */
public class FileIoUtil {

    /**
     * @return the whole file as text, or null if it cannot be read
     */
    public static String readFileAsString(String path) {
        File file = toFile(path);
        if (file == null || !file.exists()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        try {
            InputStreamReader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            try {
                char[] buffer = new char[8192];
                int count;
                while ((count = reader.read(buffer)) != -1) {
                    sb.append(buffer, 0, count);
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            Log.e("MitaTia", "^ FILEIO: could not read " + path + ": " + e.getMessage());
            return null;
        }
        return sb.toString();
    }

    /**
     * Reads a file holding one JSON array. Never null: a file that is missing or not a JSON array
     * gives [{}].
     */
    public static JSONArray readFileAsJsonArray(String path) {
        String content = readFileAsString(path);
        if (content != null) {
            try {
                return new JSONArray(content);
            } catch (Exception e) {
                Log.e("MitaTia", "^ FILEIO: not a JSON array: " + path);
            }
        }
        JSONArray empty = new JSONArray();
        empty.put(new JSONObject());
        return empty;
    }

    /**
     * Reads lines of two columns separated by a tab (or, in a line without a tab, by the first
     * comma). Blank lines and lines with one column are skipped.
     *
     * @return the pairs; empty if the file cannot be read
     */
    public static ArrayList<String[]> readTwoColumnFile(String path) {
        ArrayList<String[]> result = new ArrayList<String[]>();
        File file = toFile(path);
        if (file == null || !file.exists()) {
            return result;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    int split = line.indexOf('\t');
                    if (split < 0) {
                        split = line.indexOf(',');
                    }
                    if (split > 0) {
                        result.add(new String[] { line.substring(0, split).trim(), line.substring(split + 1).trim() });
                    }
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            Log.e("MitaTia", "^ FILEIO: could not read " + path + ": " + e.getMessage());
        }
        return result;
    }

    /**
     * Writes text to a file.
     *
     * @param append add to the end of the file rather than replace it
     * @param createDirs create missing parent directories first
     * @return true on success
     */
    public static boolean writeToFile(String path, String content, boolean append, boolean createDirs) {
        File file = toFile(path);
        if (file == null) {
            return false;
        }
        if (createDirs && file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try {
            Writer writer = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8");
            try {
                writer.write(content == null ? "" : content);
            } finally {
                writer.close();
            }
            return true;
        } catch (Exception e) {
            Log.e("MitaTia", "^ FILEIO: could not write " + path + ": " + e.getMessage());
            return false;
        }
    }

    private static File toFile(String path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        return new File(path);
    }
}
