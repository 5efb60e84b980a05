package info.quavono.objet;

/**
 * A group of feeds, with whether the user follows it and its follower count.
 */
public class Group {
    public String ID = "";
    public String IMAGE = "";
    public String LIBELLE = "";
    public Category CATEGORY = new Category();
    public Flux[] FLUX;
    public boolean FOLLOWED = false;
    public int NB_FOLLOWERS = 0;
}
