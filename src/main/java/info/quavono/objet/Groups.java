package info.quavono.objet;

/**
 * One page of groups.
 */
public class Groups {
    public Group[] GROUP;
}
