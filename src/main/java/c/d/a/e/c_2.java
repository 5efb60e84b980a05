package c.d.a.e;

/**
 * An error the server reported, with its error code.
 */
public class c_2 extends Exception {
    public final int code;

    public c_2(String message, int code) {
        super(message);
        this.code = code;
    }
}
