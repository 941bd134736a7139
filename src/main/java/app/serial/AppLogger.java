package app.serial;

import android.util.Log;

public class AppLogger {

    // Levels 0 to 3 write at Android's DEBUG, INFO, WARN and ERROR priorities.
    public void log(int level, String tag, String message) {
        Log.println(Log.DEBUG + level, tag, message);
    }

}
