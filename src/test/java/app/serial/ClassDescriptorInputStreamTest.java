/*
 * Checks how ObjectFileStore reads serialized objects whose class descriptor no longer matches a
 * local class. setUp serializes one Note and records where its class name ends in the stream. Each
 * test patches one byte relative to that offset, writes the bytes into the files folder and loads
 * them through the store.
 */
package app.serial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.util.Log;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ClassDescriptorInputStreamTest {

    /**
     * Small serializable type whose stream descriptor the tests alter; its serialVersionUID of 1
     * is the value the first test changes.
     */
    static class Note implements Serializable {
        private static final long serialVersionUID = 1L;
        String text;
        int count;
    }

    private Context context;
    private ObjectFileStore store;
    private byte[] bytes;
    /**
     * Offset just past the class name in bytes; in the descriptor, the class's 8-byte big-endian
     * serialVersionUID follows it.
     */
    private int nameEnd;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication().getApplicationContext();
        store = new ObjectFileStore(context);
        Note note = new Note();
        note.text = "hello";
        note.count = 7;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ObjectOutputStream objects = new ObjectOutputStream(out)) {
            objects.writeObject(note);
        }
        bytes = out.toByteArray();
        byte[] name = Note.class.getName().getBytes(StandardCharsets.UTF_8);
        // Scans until the class name is found; the name is plain ASCII, so its UTF-8 bytes match
        // the stream's encoding byte for byte.
        for (int i = 0; nameEnd == 0; i++) {
            if (new String(bytes, i, name.length, StandardCharsets.ISO_8859_1)
                    .equals(new String(name, StandardCharsets.ISO_8859_1))) {
                nameEnd = i + name.length;
            }
        }
    }

    private void writeStored(String key) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), key))) {
            out.write(bytes);
        }
    }

    @Test
    public void loadsObjectSavedUnderAnotherSerialVersionUid() throws Exception {
        // nameEnd + 7 is the low byte of the UID, so the stream now claims 2 while the class
        // declares 1; a plain ObjectInputStream must reject that, yet the store is expected to
        // load it.
        bytes[nameEnd + 7] = 2;
        try {
            new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
            fail();
        } catch (InvalidClassException expected) {
        }
        writeStored("old");
        Note note = (Note) store.loadObject("old");
        assertEquals("hello", note.text);
        assertEquals(7, note.count);
    }

    @Test
    public void unknownStreamClassIsLoggedAndLoadsNull() throws IOException {
        // Changes the name's last character so that no such class exists; the store must return
        // null and log a warning.
        bytes[nameEnd - 1] = 'X';
        writeStored("unknown");
        ShadowLog.clear();
        assertNull(store.loadObject("unknown"));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(item -> item.type == Log.WARN));
    }

}
