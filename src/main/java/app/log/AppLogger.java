/*
 * Static Android logging helpers that prefix each message with the file, method and line of the
 * calling code and send it to logcat under the tag SSLOG or a caller-given tag. Every public
 * method checks the shared enabled flag, and the If variants also check the condition, before any
 * stack walk, returning 0 in place of Log's byte count. buildMessage hands each line to
 * writeToFile with logToFile false, so that call returns before touching storage.
 */
package app.log;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class AppLogger {
    private static boolean enabled = true;

    private static String buildMessage(String message) {

        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // Frame 4 is read as the call site, and Math.min clamps to the last frame so a shorter
        // trace cannot index past the end.
        StackTraceElement l = trace[Math.min(4, trace.length - 1)];
        String log = "[" + l.getFileName() + " > " + l.getMethodName() + " > line." + l.getLineNumber() + "] "
                + message;
        AppLogger.writeToFile(log, false);
        return log;
    }

    public static int debug(String message) {
        if (!enabled) {
            return 0;
        }
        return Log.d("SSLOG", buildMessage(message));
    }

    public static int debugWithTag(String tag, String message){
        if (!enabled) {
            return 0;
        }
        return Log.d(tag, buildMessage(message));
    }

    public static int debugWithTagIf(String tag, String message, boolean condition){
        if (!enabled) {
            return 0;
        }
        if (!condition) {
            return 0;
        }
        return Log.d(tag, buildMessage(message));
    }

    public static int debugIf(String message, boolean condition) {
        if (!enabled) {
            return 0;
        }
        if (!condition) {
            return 0;
        }
        return Log.d("SSLOG", buildMessage(message));
    }

    public static int error(String message) {
        if (!enabled) {
            return 0;
        }
        return Log.e("SSLOG", buildMessage(message));
    }

    public static int errorWithTag(String tag, String message){
        if (!enabled) {
            return 0;
        }
        return Log.e(tag, buildMessage(message));
    }

    public static int errorIf(String message, boolean condition) {
        if (!enabled) {
            return 0;
        }
        if (!condition) {
            return 0;
        }
        return Log.e("SSLOG", buildMessage(message));
    }

    public static String currentTimestamp(){
        // One hour (3600000 ms) is added, and the pattern ends in the literal digits 0000, so a
        // clock time of 14:25 formats as hour 15 followed by 0000, and every call within one clock
        // hour gives the same string.
        long timeInMilliseconds = System.currentTimeMillis() + 3600000;
        Date d = new Date(timeInMilliseconds);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH0000", Locale.getDefault());

        return sdf.format(d);
    }

    /**
     * Appends data, prefixed with a MM/dd/yyyy HH:mm:ss time, to Lbs/<currentTimestamp()>.txt
     * under external storage, so there is one file per hour value.
     */
    private static void writeToFile(String data, boolean logToFile){

        if ( !logToFile )
            return;

        String baseFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Lbs/";
        String path = baseFolder + currentTimestamp() + ".txt";

        File file = new File(path);

        if (!file.exists()){
            try {
                // mkdirs creates the Lbs folder first because createNewFile needs the parent to
                // exist, and IO failures here are ignored.
                file.getParentFile().mkdirs();
                file.createNewFile();
            } catch (IOException e) {}
        } else {
            try {
                String timeStamp = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH).format(System.currentTimeMillis());

                // Opening with append true keeps earlier lines, and closing on each call leaves no
                // file held open between calls.
                BufferedWriter buf = new BufferedWriter(new FileWriter(path, true));
                buf.write(timeStamp + ": " + data);
                buf.write("\n");
                buf.flush();
                buf.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
}
