/*
 * Runs the store by hand: the key and value come from JVM system properties, with notes and hello
 * as defaults. It prints each call's result followed by lastError, for a save, a load, a delete
 * and a second load of the deleted key.
 */
package example;

import app.serial.ObjectFileStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The app's part: saves the "value" property under the "key" one, loads it, deletes it and loads again.
@RunWith(RobolectricTestRunner.class)
public class ObjectFileStoreExample {

    @Test
    public void run() {
        // System.getProperty returns the given default when the property is unset.
        String key = System.getProperty("key", "notes");
        String value = System.getProperty("value", "hello");
        ObjectFileStore store = new ObjectFileStore(RuntimeEnvironment.getApplication().getApplicationContext());
        System.out.println("saveObject: " + store.saveObject(key, value) + ", lastError: " + store.lastError);
        System.out.println("loadObject: " + store.loadObject(key) + ", lastError: " + store.lastError);
        System.out.println("deleteObject: " + store.deleteObject(key) + ", lastError: " + store.lastError);
        System.out.println("loadObject: " + store.loadObject(key) + ", lastError: " + store.lastError);
    }

}
