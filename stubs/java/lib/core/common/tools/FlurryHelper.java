// Stand-in for the maker's Flurry analytics helper: no analytics service is reached here.
package lib.core.common.tools;

import android.content.Context;

public class FlurryHelper {
    public static void init(Context context, String key) {
    }
}
