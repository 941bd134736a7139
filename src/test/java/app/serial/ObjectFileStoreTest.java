/*
 * Exercises ObjectFileStore against the Robolectric files folder: round trips, key checks, failure
 * results and logging. A failed call reports through its return value, false or null, and the
 * public lastError field. Tests reset that field between calls, so each call is shown to set it on
 * its own. Log counts are taken from ShadowLog after clearing it.
 */
package app.serial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ObjectFileStoreTest {

    private Context context;
    private ObjectFileStore store;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication().getApplicationContext();
        store = new ObjectFileStore(context);
    }

    @Test
    public void savesLoadsReplacesAndDeletes() throws IOException {
        assertTrue(store.saveObject("notes", "hello"));
        File file = new File(context.getFilesDir(), "notes");
        assertTrue(file.isFile());
        assertEquals("hello", store.loadObject("notes"));
        // No open file descriptor of the process may still point at the stored file, which shows
        // the save and the load closed their streams.
        for (File descriptor : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(file.getCanonicalPath(), descriptor.getCanonicalPath());
        }
        assertTrue(store.saveObject("notes", "bye"));
        assertEquals("bye", store.loadObject("notes"));
        assertTrue(store.deleteObject("notes"));
        assertNull(store.loadObject("notes"));
        // Deleting a key that was already deleted gives false.
        assertFalse(store.deleteObject("notes"));
    }

    @Test
    public void blankKeyFailsEachCallWithLastError() {
        assertFalse(store.saveObject(" ", "hello"));
        assertNotNull(store.lastError);
        store.lastError = null;
        assertNull(store.loadObject(""));
        assertNotNull(store.lastError);
        store.lastError = null;
        assertFalse(store.deleteObject(null));
        assertNotNull(store.lastError);
    }

    @Test
    public void saveFailsForUnserializableObjectOrMissingFolder() {
        assertFalse(store.saveObject("plain", new Object()));
        assertNotNull(store.lastError);
        store.lastError = null;
        ShadowLog.clear();
        // The missing folder makes the write fail, and exactly one log entry is expected for that
        // failed call.
        assertFalse(store.saveObject("missing/notes", "hello"));
        assertNotNull(store.lastError);
        assertEquals(1, ShadowLog.getLogs().size());
    }

    @Test
    public void loadReturnsNullForAbsentOrUnreadableFile() throws IOException {
        ShadowLog.clear();
        // An absent file gives two log entries, against the single entry for a failed save.
        assertNull(store.loadObject("absent"));
        assertEquals(2, ShadowLog.getLogs().size());
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "broken"))) {
            // Three bytes are shorter than an object stream header, so reading them fails.
            out.write(new byte[] {1, 2, 3});
        }
        ShadowLog.clear();
        assertNull(store.loadObject("broken"));
        // For the broken file, the second log entry is at ERROR priority.
        assertEquals(Log.ERROR, ShadowLog.getLogs().get(1).type);
    }

    @Test
    public void keysOutsideTheStorageDirectoryAreRefused() throws IOException {
        File outside = new File(context.getFilesDir().getParentFile(), "x");
        assertFalse(store.saveObject("../x", "outside"));
        assertFalse(outside.exists());
        // The test writes a valid object outside the folder itself, so a null load below comes
        // from the refused key and not from a missing file.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(outside))) {
            out.writeObject("outside");
        }
        assertNull(store.loadObject("../x"));
        assertFalse(store.deleteObject("../x"));
        assertTrue(outside.exists());
    }

    @Test
    public void callsLogThroughAppLoggerToAndroidLog() {
        ShadowLog.clear();
        store.deleteObject("notes");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        assertEquals(1, logs.size());
        // AppLogger maps level 0 to Log.DEBUG, so a single DEBUG entry shows the delete logged
        // once at the lowest level.
        assertEquals(Log.DEBUG, logs.get(0).type);
    }

}
