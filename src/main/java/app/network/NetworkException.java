package app.network;

import java.io.IOException;

/**
 * A failure with the SDK's numeric error code; shouldLock tells the loaders to lock the source
 * the data came from.
 */
public class NetworkException extends IOException {
    private final int code;
    private final boolean shouldLock;

    public NetworkException(boolean logged, int code, String description) {
        // shouldLock defaults to true.
        this(logged, code, description, true);
    }

    public NetworkException(boolean logged, int code, String description, boolean shouldLock) {
        super(description);
        this.code = code;
        this.shouldLock = shouldLock;
        // logged only adds a debug line; the code and description are kept either way.
        if (logged) {
            DebugLog.Logger.debug("NetworkException " + code + ": " + description);
        }
    }

    public int getErrorCode() {
        return code;
    }

    public String getDescription() {
        // The description is the exception message.
        return getMessage();
    }

    public boolean shouldLock() {
        return shouldLock;
    }
}
