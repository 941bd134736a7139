/*
 * Returns the absolute path of the private files folder of the host application's context.
 */
package app.serial;

import com.konylabs.android.KonyApplication;

public class AppDirectories {

    // The application's private files directory.
    public static String getStorageDirectory() {
        return KonyApplication.getAppContext().getFilesDir().getAbsolutePath();
    }

}
