/*
 * Resolves each class descriptor read from the stream to a local class and, when that class is
 * serializable but its serialVersionUID differs, returns the local descriptor instead, so objects
 * written by another class version still deserialize. Some stream class names are first redirected
 * to one fixed local name; names that cannot be resolved are logged and left unchanged.
 */
package app.serial;

import com.konylabs.android.KonyApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public class ClassDescriptorInputStream extends ObjectInputStream{
	/**
	 * Assigned once, in the static initializer, when the class loads.
	 */
	private static final String decodedValue;

    public ClassDescriptorInputStream(InputStream in) throws IOException {
		super(in);
	}

	@Override
	public ObjectStreamClass readClassDescriptor()
		throws IOException, ClassNotFoundException {
		ObjectStreamClass resultClassDescriptor =  super.readClassDescriptor();
        Class localClass;
        try {
            String className = resultClassDescriptor.getName();


            // A name is redirected only if it starts with the decoded prefix, lacks the decoded
            // suffix, and has under four characters after index 16; a 18-character name leaves 2.
            if(className.startsWith(StringDecoder.decode("", (char)(CharTableA.key()^0xed8ceedc), (char)(CharTableA.key()^0xed8cee0c)))
                    && !className.endsWith(StringDecoder.decode("", (char)(CharTableC.key()^0xcfc29d92), (char)(CharTableB.key()^0x3d043ad5)))
                    && className.substring(16).length() < 4)
            {
                // map matching stream class names to a single local class name
                className = StringDecoder.decode("", (char)(CharTableA.key()^0xed8cee01), (char)(CharTableB.key()^0x3d043adc));
            }

            localClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
                KonyApplication.getKonyLoggerInstance().log(2,
                        StringDecoder.decode("", (char)(CharTableD.key()^0x15966ce8), (char)(CharTableD.key()^0x15966c69)),
                        StringDecoder.decode("", (char)(CharTableA.key()^0xed8cee78), (char)(CharTableC.key()^0xcfc29de6))
                                + resultClassDescriptor.getName() + "" + e.getMessage() );
            // Unresolvable names skip the UID comparison entirely.
            return resultClassDescriptor;
        }

        // lookup returns null for non-serializable classes.
        ObjectStreamClass localClassDescriptor = ObjectStreamClass.lookup(localClass);
        if (localClassDescriptor != null) { // only if class implements serializable
            final long localSUID = localClassDescriptor.getSerialVersionUID();
            final long streamSUID = resultClassDescriptor.getSerialVersionUID();
            // For example, stream UID 1 and local UID 2 yield the local descriptor, avoiding the
            // InvalidClassException that a mismatch otherwise raises.
            if (streamSUID != localSUID) { // check for serialVersionUID mismatch.
                resultClassDescriptor = localClassDescriptor;
            }
        }

		return resultClassDescriptor;
	}

    static {
        decodedValue = StringDecoder.decode("", (char)(CharTableA.key()^0xed8cee25), (char)(CharTableB.key()^0x3d043ad9),
                (char)(CharTableC.key()^0xcfc29de4));
    }
}
