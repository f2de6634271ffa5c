package text;

public final class Strings {
    private Strings() {
    }

    // True when text is empty or holds only white space.
    public static boolean isBlank(CharSequence text) {
        return text.toString().isBlank();
    }
}
