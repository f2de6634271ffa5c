package callback;

/**
 * Stand-in for the Flutter engine's method-channel result: the answer that goes back to the app's
 * Dart side. The engine is the host and is not rebuilt here.
 */
public interface Result {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
