/*
 * A category's label, which defaults to an empty string.
 */
package info.quavono.objet;

public class Category {
    public String LIBELLE = "";
}
