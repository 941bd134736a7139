// Stand-in for the decoder of the code's hidden strings: it hands back the text it is given,
// unchanged, and ignores the key chars.
package app.serial;

public class StringDecoder {

    public static String decode(String text, char... key) {
        return text;
    }

}
