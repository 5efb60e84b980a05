package info.quavono.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Opens the preferences file that AppSettings works on.
 */
public class ConfigLoader {
    Context context;

    public ConfigLoader(Context context) {
        this.context = context;
    }

    public SharedPreferences load() {
        return context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }
}
