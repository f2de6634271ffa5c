package util;

import java.util.Objects;

public final class Equality {
    private Equality() {
    }

    // Null-safe: two nulls are equal, and a null never equals a non-null.
    public static boolean areEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }
}
