package channel;

import callback.Result;

/** Stand-in for the Flutter engine's method-call handler, the code a channel hands each call to. */
public interface MethodHandler {
    void handle(MethodCall methodCall, Result result);
}
