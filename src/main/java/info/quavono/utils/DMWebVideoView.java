package info.quavono.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The article viewer's WebView; videos in the page may go full screen on their own when allowed.
 */
public class DMWebVideoView extends WebView {
    boolean allowAutomaticNativeFullscreen = false;

    public DMWebVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAllowAutomaticNativeFullscreen(boolean allow) {
        allowAutomaticNativeFullscreen = allow;
    }
}
