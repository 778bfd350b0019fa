package com.sytavo.cscswlaundry.utils;

import com.sytavo.cscswlaundry.MyApplication;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logs a line and also appends it, with the time, to log.txt in the app's private files.
 */
public class LogToFile {

    public static void w(String tag, String msg) {
        LogUtils.w(tag, msg);
        File file = new File(MyApplication.Companion.getAppContext().getFilesDir(), "log.txt");
        try (FileWriter writer = new FileWriter(file, true)) {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            writer.write(time + " W/" + tag + ": " + msg + "\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
