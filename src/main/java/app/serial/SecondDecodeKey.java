// Stand-in: the key CharTableB under another name.
package app.serial;

public class SecondDecodeKey {

    public static int value() {
        return CharTableB.key();
    }

}
