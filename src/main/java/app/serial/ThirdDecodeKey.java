// Stand-in: the key CharTableA under another name.
package app.serial;

public class ThirdDecodeKey {

    public static int value() {
        return CharTableA.key();
    }

}
