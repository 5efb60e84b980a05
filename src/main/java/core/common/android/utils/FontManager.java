/*
 * The two typefaces are loaded once in the constructor and only returned by the getters. The
 * static helpers walk a view tree depth-first and change only TextView nodes.
 */
package core.common.android.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The app's two typefaces, read from assets/fonts, and helpers that apply a typeface or a text
 * colour to every TextView under a view.
 */
public class FontManager {
    /**
     * Text colour of the lists, a dark grey.
     */
    static final int TEXT_COLOR = 0xFF333333;

    Typeface defaultTypeface;
    Typeface emphasisTypeface;

    public FontManager(AssetManager assets) {
        defaultTypeface = Typeface.createFromAsset(assets, "fonts/DejaVuSans.ttf");
        emphasisTypeface = Typeface.createFromAsset(assets, "fonts/DejaVuSans-Bold.ttf");
    }

    /**
     * A TextView gets the typeface and is not searched further. A ViewGroup passes it on to each
     * child in turn. Any other view is left unchanged.
     */
    public static void applyTypeface(View view, Typeface typeface) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTypeface(group.getChildAt(i), typeface);
            }
        }
    }

    /**
     * Same walk as applyTypeface, setting the text colour instead of the typeface.
     */
    public static void applyColor(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyColor(group.getChildAt(i), color);
            }
        }
    }

    public Typeface getDefaultTypeface() {
        return defaultTypeface;
    }

    public Typeface getEmphasisTypeface() {
        return emphasisTypeface;
    }

    /**
     * Returns the fixed TEXT_COLOR constant, the same for every instance, whatever fonts were
     * loaded.
     */
    public int getColor() {
        return TEXT_COLOR;
    }
}
