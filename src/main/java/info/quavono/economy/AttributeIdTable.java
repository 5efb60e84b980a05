package info.quavono.economy;

/**
 * Attribute arrays of the custom views.
 */
public class AttributeIdTable {
    /**
     * 0 the label, 1 the text size.
     */
    public static final int[] ComposantOnOffComplet = R.styleable.ComposantOnOffComplet;
}
