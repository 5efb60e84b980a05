package info.quavono.objet;

/**
 * A feed of a group. NOTIF is the user's notification flag for it; A_LA_UNE feeds get
 * notifications when the group is followed.
 */
public class Flux {
    public String ID = "";
    public String LIBELLE = "";
    public Category CATEGORY = new Category();
    public boolean NOTIF = false;
    public boolean A_LA_UNE = false;
}
