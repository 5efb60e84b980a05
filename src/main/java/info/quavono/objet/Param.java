package info.quavono.objet;

/**
 * The app's parameters from the server.
 */
public class Param {
    public boolean IS_WITH_GROUP = false;
    public String URL_NOS_APPS = "";
    public String SPECIAL_TEXT = "";
}
