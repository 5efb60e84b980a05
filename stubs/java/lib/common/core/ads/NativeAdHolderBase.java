// Stand-in for the maker's ads library: a row of the maker's own native ads (none arrives here).
package lib.common.core.ads;

import android.app.Activity;
import android.view.View;

import lib.common.core.util.AdConfig;

public abstract class NativeAdHolderBase extends AdViewHolder {
    public NativeAdHolderBase(Activity activity, View itemView, AdConfig config, View icon, View cover, View title, View description, View sponsored, View callToAction, View view, View image) {
        super(itemView);
    }

    public abstract String getAppName();

    public abstract int getIconResource();
}
