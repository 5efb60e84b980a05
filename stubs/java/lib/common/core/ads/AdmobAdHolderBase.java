// Stand-in for the maker's ads library: an AdMob native ad row (no ad arrives here).
package lib.common.core.ads;

import android.app.Activity;
import android.view.View;

public class AdmobAdHolderBase extends AdViewHolder {
    public AdmobAdHolderBase(Activity activity, View itemView, View icon, View title, View description, View sponsored, View callToAction, View media, View adView) {
        super(itemView);
    }
}
