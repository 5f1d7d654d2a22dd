/*
 * Mirrors log calls to the system log and appends each one as a timestamped line to a text file on
 * external storage. Each level method passes the message on to write(), which prefixes the level
 * letter to the tag. The file path is chosen on the first write from the current time and kept in
 * PublicMembers.Strings.LOG_FILE, so later writes go to that file while the field holds it;
 * creating a new file prunes older .txt logs in the same folder. Failures are printed and
 * swallowed, so logging never throws to the caller, and close() hands the current file to the
 * media scanner.
 */
package com.velnelin.mk3starter.classes;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class Log {
    // Keeps only the 20 most recent .txt log files in the log directory
    private static boolean deleteOldestLog(String filePath) {
        try {
            List<String> files = new ArrayList<>();
            File[] allContents = new File(filePath).getParentFile().listFiles();
            // If the folder cannot be listed the array is null, the loop throws and false is
            // returned.
            for (File file : allContents) {
                if (!file.isDirectory() && file.getName().toUpperCase().endsWith(".TXT"))
                    files.add(file.getPath());
            }
            // File names are yyyyMMdd_HHmmss_SSS timestamps in one folder, so sorting the paths
            // puts the oldest first.
            Collections.sort(files);
            int filesToKeep = 20;
            // Deletes from the front of the sorted list: with 23 files the first 3 go.
            for (int i = 0; i < files.size() - filesToKeep; i++)
                new File(files.get(i)).delete();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Always returns 0, whether or not the file write succeeds.
     */
    public static int d(String tag, String msg) {
        android.util.Log.d(tag, msg);
        write("(D) " + tag, msg);
        return 0;
    }

    public static int e(String tag, String msg) {
        android.util.Log.e(tag, msg);
        write("(E) " + tag, msg);
        return 0;
    }

    public static int i(String tag, String msg) {
        android.util.Log.i(tag, msg);
        write("(I) " + tag, msg);
        return 0;
    }

    public static int v(String tag, String msg) {
        android.util.Log.v(tag, msg);
        write("(V) " + tag, msg);
        return 0;
    }

    public static int w(String tag, String msg) {
        android.util.Log.w(tag, msg);
        write("(W) " + tag, msg);
        return 0;
    }

    public static void write(String tag, String msg) {
        try {
            if (TextUtils.isEmpty(PublicMembers.Strings.LOG_FILE)) {
                String logDir = String.format("%s/%s/%s", Environment.getExternalStorageDirectory(), "com.velnelin.mk3starter", "log");
                // The millisecond part makes two files started in the same second get distinct
                // names.
                PublicMembers.Strings.LOG_FILE = String.format("%s/%s.txt", logDir, new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(Calendar.getInstance().getTime()));
                File directory = new File(logDir);
                if (!directory.exists()) directory.mkdirs();
            }

            File file = new File(PublicMembers.Strings.LOG_FILE);
            // Pruning runs only when the file is newly created, so once per log file rather than
            // once per line.
            if (!file.exists()) {
                file.createNewFile();
                Log.deleteOldestLog(file.getPath());
            }

            String line = String.format("%s %s %s", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(Calendar.getInstance().getTime()), tag, msg);

            // Opens in append mode and closes after every line, so each line is on disk before the
            // call returns.
            BufferedWriter buf = new BufferedWriter(new FileWriter(file, true));
            buf.append(line);
            buf.newLine();
            buf.flush();
            buf.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void close() {
        new MediaScannerHelper().addFile(PublicMembers.Strings.LOG_FILE);
    }
}
