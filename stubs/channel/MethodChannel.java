package channel;

import callback.Result;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain stand-in for the Flutter engine's method channel. The app sets a handler on a channel by
 * name; invokeMethod plays the Dart side's call and reaches the handler last set on that name.
 */
public final class MethodChannel {
    private static final Map<String, MethodHandler> HANDLERS = new HashMap<>();

    public final String name;

    public MethodChannel(String name) {
        this.name = name;
    }

    public void setMethodCallHandler(MethodHandler handler) {
        HANDLERS.put(this.name, handler);
    }

    /**
     * Flutter's invokeMethod calls Dart; this one calls the handler set here.
     */
    public void invokeMethod(String method, Map<String, ?> arguments, Result result) {
        MethodHandler handler = HANDLERS.get(this.name);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        handler.handle(new MethodCall(method, arguments), result);
    }
}
