/*
 * Stores Java-serialized objects as one file per key under the directory that
 * AppDirectories.getStorageDirectory() returns, and reads or deletes them by the same key.
 * saveObject, loadObject and deleteObject each build a path from the storage directory, a
 * separator, the key and a suffix. Each passes that path through isInsideStorageDirectory before
 * touching the disk, so a key such as "../x" is refused. Failures show up as a false or null
 * return plus logger entries, and some paths also write a message into the shared lastError field.
 * The guard fields are static and shared by all instances, and with their initial values every
 * guard test takes the branch that changes nothing.
 */
package app.serial;

import android.content.Context;

import com.konylabs.android.KonyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjectFileStore {

    public static final String firstDecodedText;
    public static final String secondDecodedText;
    public Context context;
    /**
     * Holds a message from a failed call. saveObject sets it on a blank key, a non-Serializable
     * object or an I/O failure, but leaves it untouched on success or when the path is refused.
     * loadObject clears it first and sets it only on a blank key. deleteObject sets it only on a
     * blank key and never clears it.
     */
    public String lastError;
    // State for the opaque guard checks below; the checks never alter the store's results.
    public static int guardSeed = 67;
    /**
     * Each guard test compares n*(n+1) % 2 with guardExpected. n*(n+1) is always even, and int
     * overflow keeps that parity, so while guardStep is 1 and guardExpected is 0 the test matches:
     * with n = 67, 67*68 = 4556 and 4556 % 2 = 0.
     */
    public static int guardExpected = 0;
    public static int guardStep = 1;
    public static int guardModulus = 2;

    static {
        char c = (char) (FirstDecodeKey.value() ^ 0xcfc29de3);
        char c1 = (char) (SecondDecodeKey.value() ^ 0x3d043ada);
        // guardOffset() returns 1, so this is (67+1)*67 % 2 = 0, which equals guardExpected, and
        // the reassignments are skipped.
        if ((guardSeed + guardOffset()) * guardSeed % guardModulus != guardExpected) {
            guardSeed = nextGuardSeed();
            guardExpected = nextGuardSeed();
        }
        firstDecodedText = CharSequenceBuilder.decodePair("", c, c1);
        secondDecodedText = CharSequenceBuilder.decodePair("",
                (char) (ThirdDecodeKey.value() ^ 0xed8cee3c),
                (char) (ThirdDecodeKey.value() ^ 0xed8cee0e));
        // Exits on the first pass.
        while (true) {
            // (3+9) % 2 + 1 is 1, so the first condition holds and the loop breaks at once.
            if ((3 + 3 * 3) % 2 + 1 == 1 || 4 * (4 + 1) % 2 == 0) {
                break;
            }
        }
    }

    /**
     * Only stores the context; no file is opened or checked here.
     */
    public ObjectFileStore(Context context) {
        this.context = context;
    }

    /**
     * Returns true only after the whole object has been written and both streams closed. An
     * existing file for the same key is overwritten.
     */
    public boolean saveObject(String key, Object object) {
        // A key that is null or only whitespace is rejected. A key with surrounding spaces passes
        // and is used untrimmed in the path.
        if (key == null || key.trim().length() < 1) {
            this.lastError = CharSequenceBuilder.decodePair("",
                    (char) (FourthDecodeKey.value() ^ 0x15966c33),
                    (char) (SecondDecodeKey.value() ^ 0x3d043ad5));
            return false;
        }
        // A null object fails instanceof too, so null can never be stored.
        if (!(object instanceof Serializable)) {
            this.lastError = CharSequenceBuilder.decodePair("",
                    (char) (SecondDecodeKey.value() ^ 0x3d043a90),
                    (char) (FirstDecodeKey.value() ^ 0xcfc29de0));
            return false;
        }
        try {
            StringBuilder filePath = new StringBuilder().append(AppDirectories.getStorageDirectory())
                    .append(File.separator);
            if ((guardSeed + guardStep) * guardSeed % guardModulus != guardExpected) {
                guardSeed = nextGuardSeed();
                guardExpected = nextGuardSeed();
            }
            String path = filePath.append(key)
                    .append(CharSequenceBuilder.decodePair("",
                            (char) (FirstDecodeKey.value() ^ 0xcfc29d83),
                            (char) (ThirdDecodeKey.value() ^ 0xed8cee0d))).toString();
            // A refused path returns false without setting lastError, unlike the other failures.
            if (!isInsideStorageDirectory(new File(path))) {
                return false;
            }
            // Parent directories are not created. A key like "a/b" with no "a" folder therefore
            // ends in FileNotFoundException and the catch below.
            FileOutputStream fileOutputStream = new FileOutputStream(path);
            try {
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
                objectOutputStream.writeObject(object);
                objectOutputStream.flush();
                // Closing the ObjectOutputStream also closes fileOutputStream, so the finally
                // close is a repeat. The finally still matters when writeObject throws, for
                // example NotSerializableException for a non-serializable field, which is an
                // IOException. A partly written file can remain in that case.
                objectOutputStream.close();
            }
            finally {
                fileOutputStream.close();
            }
            return true;
        }
        catch (FileNotFoundException e) {
            KonyApplication.getKonyLoggerInstance().log(0,
                    CharSequenceBuilder.decodePair("",
                            (char) (FourthDecodeKey.value() ^ 0x15966c65),
                            (char) (SecondDecodeKey.value() ^ 0x3d043ada)),
                    "" + e.getMessage());
            this.lastError = CharSequenceBuilder.decodeTriple("",
                    (char) (FirstDecodeKey.value() ^ 0xcfc29d9f),
                    (char) (FirstDecodeKey.value() ^ 0xcfc29d5b),
                    (char) (FourthDecodeKey.value() ^ 0x15966c62));
            return false;
        }
        catch (IOException e) {
            KonyApplication.getKonyLoggerInstance().log(0,
                    CharSequenceBuilder.decodeTriple("",
                            (char) (SecondDecodeKey.value() ^ 0x3d043aa5),
                            (char) (SecondDecodeKey.value() ^ 0x3d043ae9),
                            (char) (ThirdDecodeKey.value() ^ 0xed8cee09)),
                    "" + e.getMessage());
            this.lastError = CharSequenceBuilder.decodePair("",
                    (char) (SecondDecodeKey.value() ^ 0x3d043a16),
                    (char) (FourthDecodeKey.value() ^ 0x15966c69));
            return false;
        }
    }

    /**
     * Returns the stored object, or null for a blank key, a refused path, a missing file or any
     * read failure. Since saveObject never writes null, a null result means nothing usable was
     * read.
     */
    public Object loadObject(String key) {
        // Cleared first, so after this call lastError describes this call only.
        this.lastError = null;
        KonyApplication.getKonyLoggerInstance().log(0,
                CharSequenceBuilder.decodeTriple("",
                        (char) (FirstDecodeKey.value() ^ 0xcfc29db8),
                        (char) (FirstDecodeKey.value() ^ 0xcfc29d95),
                        (char) (FourthDecodeKey.value() ^ 0x15966c63)),
                CharSequenceBuilder.decodeTriple("",
                        (char) (SecondDecodeKey.value() ^ 0x3d043aa7),
                        (char) (FourthDecodeKey.value() ^ 0x15966c5a),
                        (char) (SecondDecodeKey.value() ^ 0x3d043ad9)) + key);
        if (key == null || key.trim().length() < 1) {
            this.lastError = CharSequenceBuilder.decodePair("",
                    (char) (FirstDecodeKey.value() ^ 0xcfc29d53),
                    (char) (SecondDecodeKey.value() ^ 0x3d043adc));
            return null;
        }
        String filePath = AppDirectories.getStorageDirectory() + File.separator + key
                + CharSequenceBuilder.decodeTriple("",
                        (char) (FourthDecodeKey.value() ^ 0x15966c41),
                        (char) (ThirdDecodeKey.value() ^ 0xed8ceefa),
                        (char) (FirstDecodeKey.value() ^ 0xcfc29de0));
        try {
            // getCanonicalFile inside the check can throw IOException, which the catch below turns
            // into null.
            if (!isInsideStorageDirectory(new File(filePath))) {
                return null;
            }
            boolean exists = new File(filePath).exists();
            if ((guardSeed + guardStep) * guardSeed % guardModulus != guardExpected) {
                guardSeed = nextGuardSeed();
                guardExpected = 98;
            }
            // A missing file is logged and returns null without touching lastError. A file removed
            // between this check and the open lands in the FileNotFoundException catch instead.
            if (!exists) {
                KonyApplication.getKonyLoggerInstance().log(0,
                        CharSequenceBuilder.decodeTriple("",
                                (char) (FourthDecodeKey.value() ^ 0x15966c82),
                                (char) (FirstDecodeKey.value() ^ 0xcfc29d17),
                                (char) (SecondDecodeKey.value() ^ 0x3d043adc)),
                        CharSequenceBuilder.decodeTriple("",
                                (char) (ThirdDecodeKey.value() ^ 0xed8ceeef),
                                (char) (ThirdDecodeKey.value() ^ 0xed8ceeb2),
                                (char) (ThirdDecodeKey.value() ^ 0xed8cee0c)) + key);
                return null;
            }
            // try-with-resources closes the file even when readObject throws.
            try (FileInputStream fileInputStream = new FileInputStream(filePath)) {
                return new ClassDescriptorInputStream(fileInputStream).readObject();
            }
        }
        catch (FileNotFoundException e) {
            KonyApplication.getKonyLoggerInstance().log(3,
                    CharSequenceBuilder.decodePair("",
                            (char) (ThirdDecodeKey.value() ^ 0xed8ceefd),
                            (char) (ThirdDecodeKey.value() ^ 0xed8cee09)),
                    CharSequenceBuilder.decodePair("",
                            (char) (FourthDecodeKey.value() ^ 0x15966c44),
                            (char) (SecondDecodeKey.value() ^ 0x3d043adc)) + e);
            return null;
        }
        catch (IOException e) {
            KonyApplication.getKonyLoggerInstance().log(3,
                    CharSequenceBuilder.decodeTriple("",
                            (char) (SecondDecodeKey.value() ^ 0x3d043a51),
                            (char) (FirstDecodeKey.value() ^ 0xcfc29d89),
                            (char) (FourthDecodeKey.value() ^ 0x15966c63)),
                    CharSequenceBuilder.decodeTriple("",
                            (char) (FourthDecodeKey.value() ^ 0x15966c44),
                            (char) (ThirdDecodeKey.value() ^ 0xed8cee6e),
                            (char) (ThirdDecodeKey.value() ^ 0xed8cee09)) + e);
            return null;
        }
        catch (ClassNotFoundException e) {
            KonyApplication.getKonyLoggerInstance().log(3,
                    CharSequenceBuilder.decodeTriple("",
                            (char) (ThirdDecodeKey.value() ^ 0xed8cee31),
                            (char) (ThirdDecodeKey.value() ^ 0xed8cee66),
                            (char) (ThirdDecodeKey.value() ^ 0xed8cee0d)),
                    CharSequenceBuilder.decodePair("",
                            (char) (FourthDecodeKey.value() ^ 0x15966c26),
                            (char) (SecondDecodeKey.value() ^ 0x3d043ade)) + e);
            return null;
        }
    }

    /**
     * Returns true only if the file existed inside the storage directory and File.delete
     * succeeded. A missing file also gives false, so callers cannot tell "absent" from "failed" by
     * the result.
     */
    public boolean deleteObject(String key) {
        KonyApplication.getKonyLoggerInstance().log(0,
                CharSequenceBuilder.decodeTriple("",
                        (char) (FourthDecodeKey.value() ^ 0x15966c0c),
                        (char) (SecondDecodeKey.value() ^ 0x3d043aa7),
                        (char) (SecondDecodeKey.value() ^ 0x3d043adf)),
                CharSequenceBuilder.decodePair("",
                        (char) (ThirdDecodeKey.value() ^ 0xed8ceef2),
                        (char) (ThirdDecodeKey.value() ^ 0xed8cee0c)) + key);
        if (key == null || key.trim().length() < 1) {
            this.lastError = CharSequenceBuilder.decodeTriple("",
                    (char) (ThirdDecodeKey.value() ^ 0xed8cee10),
                    (char) (SecondDecodeKey.value() ^ 0x3d043aec),
                    (char) (FirstDecodeKey.value() ^ 0xcfc29de3));
            return false;
        }
        File file = new File(AppDirectories.getStorageDirectory() + File.separator + key
                + CharSequenceBuilder.decodeTriple("",
                        (char) (ThirdDecodeKey.value() ^ 0xed8cee9b),
                        (char) (FourthDecodeKey.value() ^ 0x15966ce0),
                        (char) (ThirdDecodeKey.value() ^ 0xed8cee0b)));
        // With guardSeed 67 and guardStep 1, 67*68 % 2 = 0, so case 0 is taken and nothing
        // changes.
        switch (guardSeed * (guardSeed + guardStep) % guardModulus) {
            case 0:
                break;
            default: {
                guardSeed = 62;
                guardExpected = nextGuardSeed();
                break;
            }
        }
        // The check runs in its own try because this method has no outer catch. An IOException
        // from canonicalisation becomes false.
        try {
            if (!isInsideStorageDirectory(file)) {
                return false;
            }
        }
        catch (IOException e) {
            return false;
        }
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * Walks upward from the canonical parent of the file and returns true once an ancestor equals
     * the canonical storage directory. Canonical paths resolve ".." and symbolic links. For key
     * "sub/a", the parent is base/sub, then base, so the result is true. For "../a", the walk
     * starts at base's parent and only climbs higher, so the result is false.
     */
    private static boolean isInsideStorageDirectory(File file) throws IOException {
        File base = new File(AppDirectories.getStorageDirectory() + File.separator).getCanonicalFile();
        for (File current = file.getCanonicalFile().getParentFile(); current != null;
                current = current.getParentFile()) {
            if (current.equals(base)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Always returns 35, the value the guard branches would assign.
     */
    public static int nextGuardSeed() {
        return 35;
    }

    /**
     * Always returns 1, which makes the static guard test match the instance ones that use
     * guardStep.
     */
    public static int guardOffset() {
        return 1;
    }

}
