package info.quavono.objet;

/**
 * The error fields any API answer may carry.
 */
public class Error {
    private boolean ERROR = false;
    private String ERROR_MESSAGE = "";
    private int ERROR_CODE = 0;

    public boolean isERROR() {
        return ERROR;
    }

    public String getERROR_MESSAGE() {
        return ERROR_MESSAGE;
    }

    public int getERROR_CODE() {
        return ERROR_CODE;
    }
}
