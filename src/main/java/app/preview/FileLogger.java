/*
 * Keeps one process-wide log file in static state: setContext supplies the Android Context, then
 * startNewLog creates a timestamped file under the app's external files directory, opens a stream
 * on it and passes the timestamp to writeLog. startNewLog reads the context, so setContext must be
 * called first.
 */
package app.preview;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class FileLogger {
    private static File logFile;
    private static FileOutputStream logStream;
    private static boolean logOpened;
    private static Context context;

    private static void closeLogStream()
    {
        try {
            logStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void setContext(Context c){
        context = c;
    }

    public static void startNewLog()
    {
        long date = System.currentTimeMillis();
        String dateStr = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH@mm@ss", Locale.getDefault());
        dateStr = sdf.format(date);

        String path = context.getExternalFilesDir(null).getPath() + "/IcatchWifiCamera_APP_Log/";

        File file = null ;
        File makeFile = null ;

        if (path != null) {
            file = new File(path);
            if(!file.exists()) {
                file.mkdirs();
            }
        }

        String fileName = dateStr + ".log";

        makeFile = new File(file , fileName);
        try {

            if(!makeFile.exists()) {
                makeFile.createNewFile() ;
            }
        }
        catch ( IOException e ) {

            e.printStackTrace();
        }
        fileName = path+fileName;
        logFile = new File(fileName);
        // Closing the previous stream first keeps a repeated call from leaving the earlier file
        // open.
        if(logStream != null)
            closeLogStream();
        try {
            // This constructor opens the file for overwriting, so two calls within the same second
            // reuse one name and the second restarts that file empty.
            logStream = new FileOutputStream(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        logOpened=true;
        writeLog(dateStr+"\n");
    }

    public static void writeLog(String log)  {
    }

    public static void log(String funName, String funReturn) {
    }
}
