// Stand-in for one of the four keys of the hidden strings; StringDecoder ignores it.
package app.serial;

public class CharTableD {

    public static int key() {
        return 0;
    }

}
