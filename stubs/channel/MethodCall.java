package channel;

import java.util.Map;

/** Stand-in for the Flutter engine's method call: a method name and its map of arguments. */
public final class MethodCall {
    public final String method;
    private final Map<String, ?> arguments;

    public MethodCall(String method, Map<String, ?> arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    // The argument under key, or null when there is none.
    public Object argument(String key) {
        return this.arguments == null ? null : this.arguments.get(key);
    }
}
