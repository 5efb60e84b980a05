// Stand-in for the maker's ads library: a Facebook native ad row (no ad arrives here).
package lib.common.core.ads;

import android.app.Activity;
import android.view.View;

public class FacebookAdHolderBase extends AdViewHolder {
    public FacebookAdHolderBase(Activity activity, View itemView, View title, View description, View sponsored, View callToAction, View view, View adChoices, View media, View adLayout, View icon, View image) {
        super(itemView);
    }
}
