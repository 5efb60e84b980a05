package info.quavono.utils;

/**
 * An error the server reported, with its error code.
 */
public class ServerException extends Exception {
    public final int code;

    public ServerException(String message, int code) {
        super(message);
        this.code = code;
    }
}
