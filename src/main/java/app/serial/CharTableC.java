// Stand-in for one of the four keys of the hidden strings; StringDecoder ignores it.
package app.serial;

public class CharTableC {

    public static int key() {
        return 0;
    }

}
