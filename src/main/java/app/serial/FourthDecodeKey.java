// Stand-in: the key CharTableD under another name.
package app.serial;

public class FourthDecodeKey {

    public static int value() {
        return CharTableD.key();
    }

}
