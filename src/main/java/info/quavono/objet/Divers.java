package info.quavono.objet;

/**
 * Answer to a save or unsave: the user's number of saved articles.
 */
public class Divers {
    public int NB_SAVED = 0;
}
