package info.quavono.objet;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * An article's age: SECONDES is how long ago it was published when the server answered.
 */
public class DateCountdown {
    public long SECONDES = 0;

    /**
     * The age as text, e.g. "5 minutes ago".
     */
    public String getTextAffichage(Context context) {
        long now = System.currentTimeMillis();
        return DateUtils.getRelativeTimeSpanString(now - SECONDES * 1000, now, DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
