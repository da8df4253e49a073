/*
 * Reads and writes small files: UTF-8 text from the app's assets, strings in the app-private file
 * store, and raw bytes under a given directory. Each method catches its I/O errors, prints the
 * stack trace and carries on, so callers get empty text or a null path instead of an exception.
 * The two write methods are static synchronized, so they share the class lock and never overlap.
 */
package com.kr.libcommon.tools;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    public static String readAssetsFile2String(Context context, String fileName) {
        StringBuilder result = new StringBuilder();
        //Get an assets directory resource manager
        AssetManager mgr = context.getAssets();
        //Open the asset file as an input stream and read it as UTF-8 text
        try (InputStream is = mgr.open(fileName); BufferedReader bf = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
            //String type for receiving a line
            String line;
            //Cycle from stream
            while ((line = bf.readLine()) != null) {
                result.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // readLine already drops line ends and the lines are joined with nothing between them, so
        // an asset holding "a b" and "c" on two lines comes back as "abc"; a missing asset gives
        // an empty string.
        return result.toString().replace("\n", "").replace(" ", "").replace("\t","");
    }

    public synchronized static void saveData(Context context, String fileName, String data) {
        // MODE_PRIVATE replaces any earlier contents of the file instead of appending.
        try (FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            fos.write(data.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized static String saveFile(String fileUrl, String fileName, byte[] data) {
        String path = null;
        File appDir = new File(fileUrl, fileName);
        try (FileOutputStream output = new FileOutputStream(appDir)) {
            output.write(data);
            // The path is set only after the write succeeds, so a missing directory or a failed
            // write returns null.
            path = appDir.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return path;
    }

    public static String getData(Context context, String fileName) {
        StringBuilder result = new StringBuilder();

        try (FileInputStream fis = context.openFileInput(fileName)) {

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(fis, StandardCharsets.UTF_8))) {
                String str = null;

                while ((str = reader.readLine()) != null) {
                    result.append(str);
                            // Every line, the last one included, gets a '\n' back, so a file
                            // without a trailing newline gains one; a missing file returns an
                            // empty string.
                            result.append('\n');
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result.toString();
    }
}
