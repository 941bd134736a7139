// Stand-in: the key CharTableC under another name.
package app.serial;

public class FirstDecodeKey {

    public static int value() {
        return CharTableC.key();
    }

}
