// Stand-in: the same decoder as StringDecoder under another name.
package app.serial;

public class CharSequenceBuilder {

    public static String decodePair(String text, char first, char second) {
        return StringDecoder.decode(text, first, second);
    }

    public static String decodeTriple(String text, char first, char second, char third) {
        return StringDecoder.decode(text, first, second, third);
    }

}
