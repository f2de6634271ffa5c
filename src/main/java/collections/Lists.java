package collections;

import java.util.Arrays;
import java.util.List;

public final class Lists {
    private Lists() {
    }

    // A fixed-size list view of the array, in its order.
    @SafeVarargs
    public static <T> List<T> asList(T... elements) {
        return Arrays.asList(elements);
    }
}
